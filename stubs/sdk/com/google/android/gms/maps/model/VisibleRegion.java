package com.google.android.gms.maps.model;

/**
 * Plain stand-in for the Google Maps SDK's visible region (the real SDK needs Google Play services, which these machines lack).
 */
public class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
