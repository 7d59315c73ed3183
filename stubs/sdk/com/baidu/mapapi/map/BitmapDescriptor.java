package com.baidu.mapapi.map;

/**
 * Plain stand-in for the Baidu SDK's overlay image (the Baidu SDK is not served here): a drawable resource, or an asset file
 * named for a line texture (lines are not drawn). It holds no bitmap, so recycling frees nothing.
 */
public class BitmapDescriptor {
	final int resourceId;
	final String assetName;

	BitmapDescriptor(int resourceId, String assetName) {
		this.resourceId = resourceId;
		this.assetName = assetName;
	}

	public void recycle() {
	}
}
