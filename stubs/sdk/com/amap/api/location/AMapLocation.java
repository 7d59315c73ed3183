package com.amap.api.location;

import android.location.Location;

/**
 * Plain stand-in for the Amap SDK's location fix (the Amap SDK is not served here): an Android location in GCJ-02 degrees.
 */
public class AMapLocation extends Location {
	AMapLocation(Location location) {
		super(location);
	}

	/**
	 * 0 for a fix; the stand-in client passes on only the fixes it gets.
	 */
	public int getErrorCode() {
		// Amap itself gives a nonzero code when a fix fails.
		return 0;
	}
}
