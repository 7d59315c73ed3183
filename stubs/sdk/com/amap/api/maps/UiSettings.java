package com.amap.api.maps;

/**
 * Plain stand-in for the Amap map UI settings (the Amap SDK is not served here). The stand-in map draws no buttons, scale, logo
 * or compass, so there is nothing to switch.
 */
public class UiSettings {
	UiSettings() {
	}

	/**
	 * Every setter does nothing here, unlike Amap, whose map applies each setting to its controls.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setLogoBottomMargin(int margin) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
