package com.fw.map;

/**
 * A point in the coordinate frame of the map it belongs to: 1 WGS-84 (GPS, Tianditu), 2 GCJ-02
 * (Amap, Google in China), 3 BD-09 (Baidu). The plain getters return the values as given; the Wgs,
 * Gcj and Google getters convert with the usual open formulas. The WGS-84/GCJ-02 offset applies
 * only inside China's box and is undone by iteration.
 */
public class GeoPoint {
	/**
	 * These are the Krasovsky ellipsoid's semi-major axis in metres and its eccentricity squared,
	 * as used by the GCJ-02 formula.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	/**
	 * This is the constant used by the BD-09 transform.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private final int coordType;
	private final double latitude;
	private final double longitude;

	public GeoPoint(int coordType, double latitude, double longitude) {
		this.coordType = coordType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getRawLatitude() {
		return latitude;
	}

	public double getRawLongitude() {
		return longitude;
	}

	public double getLat() {
		return latitude;
	}

	public double getLng() {
		return longitude;
	}

	public double getWgsLatitude() {
		// Each getter runs the full conversion, including the iteration, again.
		return toWgs()[0];
	}

	public double getWgsLongitude() {
		return toWgs()[1];
	}

	public double getGcjLatitude() {
		return toGcj()[0];
	}

	public double getGcjLongitude() {
		return toGcj()[1];
	}

	/**
	 * Google's maps of China are drawn in GCJ-02 (and in WGS-84 elsewhere, where the two agree).
	 */
	public double getGoogleLatitude() {
		return getGcjLatitude();
	}

	public double getGoogleLongitude() {
		return getGcjLongitude();
	}

	private double[] toGcj() {
		if (coordType == 1) {
			return wgsToGcj(latitude, longitude);
		} else if (coordType == 3) {
			// This step removes Baidu's 0.0065/0.006 shift and its small radial and angular terms.
			// The result is close to GCJ-02, not exact.
			double x = longitude - 0.0065;
			double y = latitude - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
			return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
		}
		// Type 2 and any unknown type are taken as GCJ-02 already.
		return new double[] { latitude, longitude };
	}

	private double[] toWgs() {
		if (coordType == 1) {
			return new double[] { latitude, longitude };
		}
		// BD-09 points reach WGS-84 through GCJ-02.
		double[] gcj = toGcj();
		double[] wgs = { gcj[0], gcj[1] };
		// Moves the guess by what it misses after the forward transform; a few rounds bring it
		// within a millimetre.
		for (int i = 0; i < 5; i++) {
			double[] back = wgsToGcj(wgs[0], wgs[1]);
			wgs[0] += gcj[0] - back[0];
			wgs[1] += gcj[1] - back[1];
		}
		return wgs;
	}

	private static double[] wgsToGcj(double lat, double lng) {
		// Outside this box the point is returned unchanged. There GCJ-02 equals WGS-84, and toWgs
		// makes no change.
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lng };
		}
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		return new double[] { lat + dLat * 180.0 / (A * (1 - EE) / (magic * Math.sqrt(magic)) * Math.PI),
				lng + dLng * 180.0 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI) };
	}

	@Override
	public String toString() {
		// The format is "type:lat,lng", for example "1:39.9,116.4".
		return coordType + ":" + latitude + "," + longitude;
	}
}
