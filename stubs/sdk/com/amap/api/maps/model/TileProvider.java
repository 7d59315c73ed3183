package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's tile provider (the Amap SDK is not served here): gives the image of tile x, y at a zoom
 * level, or null when it has none.
 */
public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
