package com.baidu.mapapi.search.core;

/**
 * Plain stand-in for the Baidu SDK's place near a searched point (the Baidu SDK is not served here). The stand-in geocoder knows
 * no places, so none is made.
 */
public class PoiInfo {
	String name;
	String direction;
	int distance;

	public String getName() {
		return name;
	}

	public String getDirection() {
		return direction;
	}

	public int getDistance() {
		return distance;
	}
}
