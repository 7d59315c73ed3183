package com.google.android.gms.maps.model;

/**
 * Plain stand-in for the Google Maps SDK's marker options (the real SDK needs Google Play services, which these machines lack). By default the icon's bottom
 * centre lies on the position and the info window sits on the icon's top centre.
 */
public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1f;
	float infoWindowAnchorU = 0.5f;
	float infoWindowAnchorV = 0f;
	float rotation;
	String title;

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

	public MarkerOptions infoWindowAnchor(float u, float v) {
		infoWindowAnchorU = u;
		infoWindowAnchorV = v;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		this.rotation = rotation;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
