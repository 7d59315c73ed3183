package com.fw.gps.model;

/** One circular geofence of GetGeofence. */
public class Geofence {
	public int id;
	public String name;
	public String lat;
	public String lng;
	public String radius;
	public String createTime;
}
