/*
 * Unlike Amap's class, this stub keeps each value but offers no getters for it.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Amap SDK's polyline options (the Amap SDK is not served here).
 */
public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	boolean dottedLine;
	BitmapDescriptor customTexture;
	float width;
	int color;
	float zIndex;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor customTexture) {
		this.customTexture = customTexture;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
