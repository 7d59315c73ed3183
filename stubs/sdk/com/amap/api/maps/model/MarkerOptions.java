package com.amap.api.maps.model;

/**
 * Plain stand-in for the Amap SDK's marker options (the Amap SDK is not served here). By default the icon's bottom centre lies
 * on the position; the info window sits on the icon's top centre, moved by its offset in pixels.
 * The stand-in keeps markers in the order they were added, whatever their z-index.
 */
public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1f;
	int infoWindowOffsetX;
	int infoWindowOffsetY;
	String title;
	float rotateAngle;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions setInfoWindowOffset(int x, int y) {
		infoWindowOffsetX = x;
		infoWindowOffsetY = y;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * The z-index is ignored here, unlike Amap, which draws markers with a higher z-index on top.
	 */
	public MarkerOptions zIndex(float zIndex) {
		return this;
	}

	public MarkerOptions rotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
		return this;
	}
}
