package com.amap.api.maps.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps.AMap;

/**
 * Plain stand-in for the Amap SDK's marker (the Amap SDK is not served here): an ImageView on the
 * map view showing the icon, placed so that its anchor lies on the position, with the info window
 * above it while one is shown. Its rotate angle turns it counter-clockwise.
 */
public final class Marker {
	private final AMap map;
	private final ImageView view;
	private final float anchorU;
	private final float anchorV;
	private final int infoWindowOffsetX;
	private final int infoWindowOffsetY;
	private LatLng position;
	private String title;
	private View infoWindow;

	/**
	 * Made by AMap.addMarker, which has added the view to the map view.
	 */
	public Marker(AMap map, ImageView view, MarkerOptions options) {
		this.map = map;
		this.view = view;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		infoWindowOffsetX = options.infoWindowOffsetX;
		infoWindowOffsetY = options.infoWindowOffsetY;
		position = options.position;
		title = options.title;
		setRotateAngle(options.rotateAngle);
		setIcon(options.icon);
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

	public void setPosition(LatLng position) {
		this.position = position;
		place();
	}

	public void remove() {
		hideInfoWindow();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		map.remove(this);
	}

	public void setRotateAngle(float angle) {
		view.setRotation(-angle);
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
	 * Puts the icon and the info window where the camera shows the position (AMap calls this when
	 * the camera or the view's size changes).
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
			infoWindow.setTranslationX(left + view.getMeasuredWidth() / 2f - infoWindow.getMeasuredWidth() / 2f + infoWindowOffsetX);
			infoWindow.setTranslationY(top - infoWindow.getMeasuredHeight() + infoWindowOffsetY);
		}
	}
}
