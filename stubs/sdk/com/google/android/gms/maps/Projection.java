package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Plain stand-in for the Google Maps SDK's projection (the real SDK needs Google Play services,
 * which these machines lack). At zoom z, 256 * 2^z pixels span 360 degrees of longitude; a degree
 * of latitude takes 1 / cos(latitude of the target) times as many pixels, so the visible region is
 * symmetric around the target.
 */
public class Projection {
	private final LatLng target;
	private final double scale;
	private final int width;
	private final int height;

	/**
	 * The bearing is ignored here, while the SDK's projection turns with the camera's bearing.
	 */
	Projection(CameraPosition camera, int width, int height) {
		target = camera.target;
		scale = 256 * Math.pow(2, camera.zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public VisibleRegion getVisibleRegion() {
		double halfLongitude = width / 2.0 / scale;
		double halfLatitude = height / 2.0 * Math.cos(Math.toRadians(target.latitude)) / scale;
		return new VisibleRegion(new LatLngBounds(
				new LatLng(target.latitude - halfLatitude, target.longitude - halfLongitude),
				new LatLng(target.latitude + halfLatitude, target.longitude + halfLongitude)));
	}

	/**
	 * The pixel of the map view that shows the point (the markers place themselves with it).
	 */
	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(width / 2.0 + (point.longitude - target.longitude) * scale),
				(int) Math.round(height / 2.0 - (point.latitude - target.latitude) * scale
						/ Math.cos(Math.toRadians(target.latitude))));
	}
}
