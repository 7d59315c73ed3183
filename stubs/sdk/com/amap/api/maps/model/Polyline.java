package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Plain stand-in for the Amap SDK's polyline (the Amap SDK is not served here): the map keeps it with its options until it is
 * removed. It is not drawn.
 */
public final class Polyline {
	private final AMap map;
	private final PolylineOptions options;

	/**
	 * Made by AMap.addPolyline.
	 */
	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}
}
