package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's tile overlay (the Amap SDK is not served here): the map keeps it with its provider and
 * whether it is shown. The stand-in map draws no tiles, so it asks the provider for none.
 */
public final class TileOverlay {
	private final TileOverlayOptions options;

	/**
	 * Made by AMap.addTileOverlay.
	 */
	public TileOverlay(TileOverlayOptions options) {
		this.options = options;
	}

	public void setVisible(boolean visible) {
		options.visible = visible;
	}
}
