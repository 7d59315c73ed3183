package com.baidu.mapapi.search.geocode;

/**
 * Plain stand-in for the Baidu SDK's geocoder listener (the Baidu SDK is not served here).
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
