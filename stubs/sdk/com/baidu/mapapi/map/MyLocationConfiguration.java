package com.baidu.mapapi.map;

/**
 * Plain stand-in for the Baidu SDK's my-location layer configuration (the Baidu SDK is not served here). The stand-in draws the
 * same plain dot whatever the configuration.
 */
public class MyLocationConfiguration {
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
	}

	public enum LocationMode {
		NORMAL
	}
}
