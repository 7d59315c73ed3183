package com.fw.map.util;

/**
 * Distances between points, as DistanceUtil measures them.
 */
public class GeoUtils {
	/**
	 * Metres between two points in degrees.
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		// Delegates, so both classes always give the same metres.
		return DistanceUtil.distanceBetween(lat1, lng1, lat2, lng2);
	}
}
