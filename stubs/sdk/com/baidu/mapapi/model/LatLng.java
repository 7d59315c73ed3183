package com.baidu.mapapi.model;

/**
 * Plain stand-in for the Baidu SDK's point in degrees (the Baidu SDK is not served here).
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
