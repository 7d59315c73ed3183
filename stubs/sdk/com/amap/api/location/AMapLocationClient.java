package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Plain stand-in for the Amap location client (the Amap SDK is not served here). It takes fixes
 * from Android's LocationManager (GPS and network, every 2 s), turns them from WGS-84 into the
 * GCJ-02 degrees Amap reports (the usual offset transform, nothing outside China), and passes them
 * to its listener on the main thread.
 */
public class AMapLocationClient {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private final LocationManager manager;
	private AMapLocationListener listener;
	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				AMapLocation fix = new AMapLocation(location);
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				if (lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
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
					fix.setLatitude(lat + dLat * 180.0 / (A * (1 - EE) / (magic * Math.sqrt(magic)) * Math.PI));
					fix.setLongitude(lng + dLng * 180.0 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI));
				}
				listener.onLocationChanged(fix);
			}
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored here, unlike the Amap SDK, which applies the location mode and
	 * interval it holds. In this stub, updates always come every 2 s from whichever of GPS and
	 * network is enabled.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.isProviderEnabled(provider)) {
				manager.requestLocationUpdates(provider, 2000, 0, fixListener, Looper.getMainLooper());
			}
		}
	}

	public void stopLocation() {
		manager.removeUpdates(fixListener);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
