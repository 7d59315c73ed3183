package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for the Baidu SDK's marker (the Baidu SDK is not served here): drawn by the map view with its icon's anchor on
 * the position, turned counter-clockwise by its rotation.
 */
public class Marker extends Overlay {
	LatLng position;
	float rotate;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options);
		position = options.position;
		rotate = options.rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
		map.view.invalidate();
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.view.invalidate();
	}
}
