package com.google.android.gms.maps.model;

/**
 * Plain stand-in for the Google Maps SDK's point in degrees (the real SDK needs Google Play services, which these machines lack).
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * These are kept as given; the SDK clamps latitude to ±90 and wraps longitude into [-180,
	 * 180).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
