package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Plain stand-in for the Google Maps SDK's street-view panorama (the real SDK needs Google Play
 * services, which these machines lack). No imagery is fetched: the panorama's view shows the
 * position it was set to as text.
 */
public class StreetViewPanorama {
	private final TextView view;

	StreetViewPanorama(TextView view) {
		this.view = view;
	}

	public void setPosition(LatLng position) {
		view.setText(String.format(Locale.US, "%.6f, %.6f", position.latitude, position.longitude));
	}
}
