package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Baidu map (the Baidu SDK is not served here). It keeps the status of one
 * map view (target, zoom; the map is never rotated), its overlays and its my-location data. At
 * zoom z, 256 * 2^z pixels span 360 degrees of longitude and a degree of latitude takes
 * 1 / cos(latitude of the target) times as many pixels, so the bounds shown are symmetric around
 * the target. A status change tells the listener on the next turn of the main looper. No tiles are
 * drawn and nothing is fetched.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	OnMarkerClickListener markerClickListener;
	MyLocationData locationData;
	boolean myLocationEnabled;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnMapStatusChangeListener statusChangeListener;
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;

	BaiduMap(MapView view) {
		this.view = view;
		setMapType(MAP_TYPE_NORMAL);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	/**
	 * The configuration is ignored here, unlike Baidu's map, which applies its location mode and
	 * icon.
	 */
	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
	}

	/**
	 * Marker options make a Marker; other options make a plain overlay.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public MapStatus getMapStatus() {
		double scale = scale();
		double halfLongitude = width() / 2.0 / scale;
		double halfLatitude = height() / 2.0 * Math.cos(Math.toRadians(target.latitude)) / scale;
		return new MapStatus(0, target, zoom, new LatLngBounds(
				new LatLng(target.latitude + halfLatitude, target.longitude + halfLongitude),
				new LatLng(target.latitude - halfLatitude, target.longitude - halfLongitude)));
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		double newZoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
		if (update.bounds != null) {
			LatLng northeast = update.bounds.northeast;
			LatLng southwest = update.bounds.southwest;
			target = new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
			// The largest zoom at which the bounds fit inside the view.
			double scale = Math.min(width() / (northeast.longitude - southwest.longitude),
					height() * Math.cos(Math.toRadians(target.latitude)) / (northeast.latitude - southwest.latitude));
			newZoom = Math.log(scale * 360 / 256) / Math.log(2);
		}
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		view.requestLayout();
		view.invalidate();
		final MapStatus status = getMapStatus();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeStart(status);
					statusChangeListener.onMapStatusChange(status);
					statusChangeListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	/**
	 * Without tiles the map type shows as the background: dark for the satellite map, light for
	 * the normal one.
	 */
	public void setMapType(int type) {
		view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF3B4A3F : 0xFFF2EFE9);
	}

	/**
	 * The pixel of the map view that shows the point.
	 */
	Point toScreenLocation(LatLng point) {
		// Latitude is linear here, unlike Baidu's Mercator projection, where it stretches toward
		// the poles.
		double scale = scale();
		return new Point((int) Math.round(width() / 2.0 + (point.longitude - target.longitude) * scale),
				(int) Math.round(height() / 2.0 - (point.latitude - target.latitude) * scale
						/ Math.cos(Math.toRadians(target.latitude))));
	}

	private double scale() {
		return 256 * Math.pow(2, zoom) / 360;
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
