package com.fw.gps.pnkj.bean;

/**
 * One row of the monitoring info window: name, battery text, battery level and status note.
 */
public class DeviceInfo {
	private String name;
	private String power;
	private int battery;
	private String info;

	/**
	 * Fields are set only here and have no setters. battery is the numeric level, and power is the
	 * text shown.
	 */
	public DeviceInfo(String name, String power, int battery, String info) {
		this.name = name;
		this.power = power;
		this.battery = battery;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getPower() {
		return power;
	}

	public int getBattery() {
		return battery;
	}

	public String getInfo() {
		return info;
	}

}
