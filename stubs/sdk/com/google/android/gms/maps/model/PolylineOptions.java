package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Google Maps SDK's polyline options (the real SDK needs Google Play services, which these machines lack).
 */
public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Colour and width default to 0 here; the SDK defaults to black and a width of 10.
	 */
	int color;
	float width;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
