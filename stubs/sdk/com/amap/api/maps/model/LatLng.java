package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's point in degrees (the Amap SDK is not served here). Unless told not to check, it keeps the
 * latitude within -90..90 and brings the longitude into -180..180 (so a mask over the whole globe
 * is made unchecked).
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, true);
	}

	public LatLng(double latitude, double longitude, boolean check) {
		if (check) {
			latitude = Math.max(-90, Math.min(90, latitude));
			longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
		}
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
