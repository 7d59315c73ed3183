package com.fw.gps.model;

/**
 * A device position as each screen fills it; the screens name some of the same values
 * differently (DeviceTracking, DeviceHistoryView, DeviceHistoryView2, WebTracking, Monitoring).
 */
public class DeviceLocation {
	public int id;
	public int deviceId;
	public int userId;
	public String name;
	public String deviceName;
	public String userName;
	public String positionTime;
	public String pointTime;
	public double lat;
	public double lng;
	public double latitude;
	public double longitude;
	public String course;
	public double speed;
	public int status;
	public String statusText;
	public String statusNote;
	public String statusDetail;
	public boolean stop;
	public boolean stopped;
	public boolean isStop;
	public String stopMinutes;
	public String stopTime;
	public String parkingMinutes;
	public String stm;
	public int gps;
	public int gpsType;
	public int isGps;
	public int locationType;
	public int positioningType;
	public int markerType;
	public int battery;
	public int model;
	public int accOn;
	public String centerPhone;
}
