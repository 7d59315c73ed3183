package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Baidu location client (the Baidu SDK is not served here). It takes fixes
 * from Android's LocationManager (the network, and GPS when the options open it) at the options'
 * interval, turns them from WGS-84 into GCJ-02 (the usual offset transform, nothing outside China)
 * and, for "bd09ll", on into BD-09 (the usual x_pi transform), and passes them to its listeners on
 * the main thread.
 */
public class LocationClient {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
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
				lat += dLat * 180.0 / (A * (1 - EE) / (magic * Math.sqrt(magic)) * Math.PI);
				lng += dLng * 180.0 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
			}
			if ("bd09ll".equals(option.coorType)) {
				double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
				double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
				lat = z * Math.sin(theta) + 0.006;
				lng = z * Math.cos(theta) + 0.0065;
			}
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(new BDLocation(lat, lng, location.getAccuracy()));
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if ((option.openGps || !provider.equals(LocationManager.GPS_PROVIDER)) && manager.isProviderEnabled(provider)) {
				// A span under 1000 ms gives continuous fixes here, unlike Baidu's client, which
				// then locates only once.
				manager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		manager.removeUpdates(fixListener);
	}
}
