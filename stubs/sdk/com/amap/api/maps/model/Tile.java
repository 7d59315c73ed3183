package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's tile (the Amap SDK is not served here): an encoded image of the given size in pixels.
 */
public final class Tile {
	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
