package com.google.android.gms.maps;

/**
 * Plain stand-in for the Google Maps SDK's street-view ready callback (the real SDK needs Google
 * Play services, which these machines lack).
 */
public interface OnStreetViewPanoramaReadyCallback {
	void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
