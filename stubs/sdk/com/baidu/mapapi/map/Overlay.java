package com.baidu.mapapi.map;

/**
 * Plain stand-in for the Baidu SDK's overlay (the Baidu SDK is not served here): the map keeps it, with the options it was made
 * from, until it is removed. Lines are kept but not drawn.
 */
public class Overlay {
	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.overlays.remove(this);
		map.view.invalidate();
	}
}
