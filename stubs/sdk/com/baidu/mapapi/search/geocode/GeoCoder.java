package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Plain stand-in for the Baidu SDK's geocoder (the Baidu SDK is not served here). With no address data and no network here, a
 * reverse geocode answers at once, on the calling thread, with the point itself written as an
 * address: degrees to five places with their hemisphere, e.g. "39.91500N 116.40400E".
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.location;
		String address = String.format(Locale.US, "%.5f%s %.5f%s", Math.abs(point.latitude), point.latitude < 0 ? "S" : "N",
				Math.abs(point.longitude), point.longitude < 0 ? "W" : "E");
		if (listener != null) {
			listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
		}
	}
}
