/*
 * Unlike Amap's class, this stub stores each value but has no getters.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for the Amap SDK's polygon options (the Amap SDK is not served here).
 */
public class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float zIndex;
	boolean visible = true;
	int fillColor;
	float strokeWidth;

	public PolygonOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public PolygonOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public PolygonOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}
}
