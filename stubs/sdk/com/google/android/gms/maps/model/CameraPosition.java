package com.google.android.gms.maps.model;

/**
 * Plain stand-in for the Google Maps SDK's camera position (the real SDK needs Google Play services, which these machines lack).
 */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float bearing;

	/**
	 * A null target is kept here; the SDK throws.
	 */
	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
