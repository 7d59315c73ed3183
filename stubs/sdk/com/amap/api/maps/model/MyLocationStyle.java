package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's my-location style (the Amap SDK is not served here). The stand-in map draws no my-location
 * dot, so the style has nothing to keep.
 */
public class MyLocationStyle {
	public MyLocationStyle myLocationType(int type) {
		return this;
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle interval(long interval) {
		return this;
	}

	public MyLocationStyle showMyLocation(boolean show) {
		return this;
	}
}
