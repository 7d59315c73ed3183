package com.baidu.mapapi.map;

/**
 * Plain stand-in for the Baidu SDK's overlay image factory (the Baidu SDK is not served here).
 */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromAsset(String assetName) {
		return new BitmapDescriptor(0, assetName);
	}
}
