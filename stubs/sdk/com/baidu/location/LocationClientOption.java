package com.baidu.location;

/**
 * Plain stand-in for the Baidu location client's options (the Baidu SDK is not served here): whether GPS is used, the coordinate
 * frame of the fixes ("bd09ll" for Baidu's own, otherwise GCJ-02) and the interval in ms.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
