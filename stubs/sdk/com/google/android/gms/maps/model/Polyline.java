package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Plain stand-in for the Google Maps SDK's polyline (the real SDK needs Google Play services, which these machines lack): the map keeps it with its points, colour
 * and width until it is removed. It is not drawn.
 */
public final class Polyline {
	private final GoogleMap map;
	private final PolylineOptions options;

	/**
	 * Made by GoogleMap.addPolyline.
	 */
	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}
}
