package com.fw.gps.model;

/** One alarm message of GetWarnList. */
public class WarnMessage {
	public int id;
	public String name;
	public String warn;
	public String createDate;
	public String deviceDate;
	public boolean read;
}
