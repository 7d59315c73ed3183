package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's visible region (the Amap SDK is not served here).
 */
public class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
