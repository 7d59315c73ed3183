package com.google.android.gms.maps;

/**
 * Plain stand-in for the Google Maps SDK's UI settings (the real SDK needs Google Play services,
 * which these machines lack). The stand-in map draws no buttons, so there is nothing to switch.
 */
public class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
