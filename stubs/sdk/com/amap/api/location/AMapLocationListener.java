package com.amap.api.location;

/**
 * Plain stand-in for the Amap location listener (the Amap SDK is not served here).
 */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
