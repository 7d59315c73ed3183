package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's polygon (the Amap SDK is not served here): the map keeps it with its options and whether it
 * is shown. It is not drawn.
 */
public final class Polygon {
	private final PolygonOptions options;

	/**
	 * Made by AMap.addPolygon.
	 */
	public Polygon(PolygonOptions options) {
		this.options = options;
	}

	public void setVisible(boolean visible) {
		options.visible = visible;
	}
}
