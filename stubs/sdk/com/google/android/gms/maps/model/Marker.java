package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

/**
 * Plain stand-in for the Google Maps SDK's marker (the real SDK needs Google Play services, which
 * these machines lack): an ImageView on the map view showing the icon, placed so that its anchor
 * lies on the position, with the info window above it while one is shown.
 */
public final class Marker {
	private final GoogleMap map;
	private final ImageView view;
	private final float anchorU;
	private final float anchorV;
	private final float infoWindowAnchorU;
	private final float infoWindowAnchorV;
	private LatLng position;
	private String title;
	private View infoWindow;

	/**
	 * Made by GoogleMap.addMarker, which has added the view to the map view.
	 */
	public Marker(GoogleMap map, ImageView view, MarkerOptions options) {
		this.map = map;
		this.view = view;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		infoWindowAnchorU = options.infoWindowAnchorU;
		infoWindowAnchorV = options.infoWindowAnchorV;
		position = options.position;
		title = options.title;
		view.setRotation(options.rotation);
		setIcon(options.icon);
	}

	public void remove() {
		hideInfoWindow();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		map.remove(this);
	}

	public void setPosition(LatLng position) {
		this.position = position;
		place();
	}

	/**
	 * This turns about the view's centre, while the SDK turns a marker about its anchor.
	 */
	public void setRotation(float rotation) {
		view.setRotation(rotation);
	}

	public void setIcon(BitmapDescriptor icon) {
		if (icon != null) {
			icon.show(view);
		}
		place();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		hideInfoWindow();
		infoWindow = map.showInfoWindow(this);
		place();
	}

	public void hideInfoWindow() {
		if (infoWindow != null && infoWindow.getParent() != null) {
			((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
		}
		infoWindow = null;
	}

	/**
	 * Puts the icon and the info window where the camera shows the position (GoogleMap calls this
	 * when the camera or the view's size changes).
	 */
	public void place() {
		Point point = map.getProjection().toScreenLocation(position);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float left = point.x - anchorU * view.getMeasuredWidth();
		float top = point.y - anchorV * view.getMeasuredHeight();
		view.setTranslationX(left);
		view.setTranslationY(top);
		if (infoWindow != null) {
			infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			infoWindow.setTranslationX(left + infoWindowAnchorU * view.getMeasuredWidth() - infoWindow.getMeasuredWidth() / 2f);
			infoWindow.setTranslationY(top + infoWindowAnchorV * view.getMeasuredHeight() - infoWindow.getMeasuredHeight());
		}
	}
}
