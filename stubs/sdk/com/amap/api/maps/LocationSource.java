package com.amap.api.maps;

import android.location.Location;

/**
 * Plain stand-in for the Amap location source (the Amap SDK is not served here): the app's own source of my-location fixes,
 * which the map activates while its my-location layer is on.
 */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
