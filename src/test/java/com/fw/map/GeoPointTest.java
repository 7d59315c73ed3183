package com.fw.map;

import static org.junit.Assert.assertEquals;

import com.fw.map.util.DistanceUtil;

import org.junit.Test;

public class GeoPointTest {
	/**
	 * About a metre, in degrees.
	 */
	private static final double METRE = 1e-5;

	/**
	 * Published values of the open formulas for the point (39.915, 116.404) in Beijing.
	 */
	@Test
	public void convertsBetweenTheFramesAndBack() {
		GeoPoint wgs = new GeoPoint(1, 39.915, 116.404);
		// The tolerance is METRE, about a metre. The shift into GCJ-02 here is some 140 m north
		// and 540 m east.
		assertEquals(39.91640428, wgs.getGcjLatitude(), METRE);
		assertEquals(116.41024450, wgs.getGcjLongitude(), METRE);
		GeoPoint gcj = new GeoPoint(2, wgs.getGcjLatitude(), wgs.getGcjLongitude());
		// GCJ-02 back to WGS-84 is approximate, so the round trip is checked to the same metre.
		assertEquals(39.915, gcj.getWgsLatitude(), METRE);
		assertEquals(116.404, gcj.getWgsLongitude(), METRE);

		// BD-09 (39.92133699, 116.41036949) is GCJ-02 (39.915, 116.404).
		GeoPoint bd = new GeoPoint(3, 39.92133699, 116.41036949);
		assertEquals(39.915, bd.getGcjLatitude(), METRE);
		assertEquals(116.404, bd.getGcjLongitude(), METRE);
		assertEquals(39.91359572, bd.getWgsLatitude(), METRE);
		assertEquals(116.39775550, bd.getWgsLongitude(), METRE);

		// Outside China the GCJ-02 offset is not applied.
		GeoPoint paris = new GeoPoint(1, 48.8566, 2.3522);
		// Delta 0: outside China the coordinates must come back exactly unchanged.
		assertEquals(48.8566, paris.getGcjLatitude(), 0);
		assertEquals(2.3522, paris.getGcjLongitude(), 0);
	}

	/**
	 * Nashville BNA to Los Angeles LAX, the usual haversine example: 2887.26 km on a sphere of
	 * 6372.8 km, a little less on the mean earth sphere.
	 */
	@Test
	public void measuresTheGreatCircleDistance() {
		// The tolerance is a thousandth of the distance, 2.887 km. The mean-sphere radius of
		// 6371.0 km gives about 0.8 km less, inside it.
		assertEquals(2887260, DistanceUtil.distanceBetween(36.12, -86.67, 33.94, -118.40), 2887.26);
	}
}
