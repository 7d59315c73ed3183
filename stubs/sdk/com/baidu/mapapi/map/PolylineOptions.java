package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Plain stand-in for the Baidu SDK's polyline options (the Baidu SDK is not served here).
 */
public class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	boolean dottedLine;
	BitmapDescriptor customTexture;
	int width;
	int zIndex;
	int color;

	/**
	 * The stub stores the list as given without checking it, unlike Baidu, which throws
	 * IllegalArgumentException for a null list or fewer than two points.
	 */
	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions dottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions customTexture(BitmapDescriptor customTexture) {
		this.customTexture = customTexture;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
