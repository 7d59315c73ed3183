package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's tile overlay options (the Amap SDK is not served here).
 */
public class TileOverlayOptions {
	float zIndex;
	TileProvider tileProvider;
	boolean visible = true;

	public TileOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
