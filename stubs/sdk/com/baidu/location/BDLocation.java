package com.baidu.location;

/**
 * Plain stand-in for the Baidu SDK's location fix (the Baidu SDK is not served here): degrees in the frame the client was asked
 * for, and the accuracy radius in metres.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
