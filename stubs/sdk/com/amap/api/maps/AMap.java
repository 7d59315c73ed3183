package com.amap.api.maps;

import android.content.res.Resources;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Amap map (the Amap SDK is not served here). It keeps the camera,
 * markers, polylines, polygons and tile overlays of one map view, a plain FrameLayout. A marker is
 * an ImageView child of that view, placed at its position for the camera, and a tap on it goes to
 * the marker-click listener; an info window is the view the adapter gives, shown above its marker.
 * While the my-location layer is on, the map's location source is active. No tiles are drawn or
 * fetched, and no my-location dot is drawn.
 */
public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	final FrameLayout view = new FrameLayout(MapsInitializer.context);
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Object> shapes = new ArrayList<Object>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Marker infoWindowMarker;
	/**
	 * Takes the fixes of the active location source; the stand-in draws no dot for them.
	 */
	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
		}
	};

	AMap() {
		setMapType(MAP_TYPE_NORMAL);
		// The view's size is known only after layout, so the markers are placed again then.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				for (Marker marker : markers) {
					marker.place();
				}
			}
		});
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * Text is not drawn, so its layer order does not matter.
	 */
	public void setMapTextZIndex(int zIndex) {
	}

	/**
	 * Turning the layer on activates the location source, turning it off deactivates it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(locationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	/**
	 * No my-location dot is drawn, so its style is not used.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : camera.target;
		double zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
		if (update.bounds != null) {
			LatLng northeast = update.bounds.northeast;
			LatLng southwest = update.bounds.southwest;
			target = new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
			// The largest zoom at which the bounds fit inside the view less the padding.
			double scale = Math.min(Math.max(1, width() - 2 * update.padding) / (northeast.longitude - southwest.longitude),
					Math.max(1, height() - 2 * update.padding) * Math.cos(Math.toRadians(target.latitude))
							/ (northeast.latitude - southwest.latitude));
			zoom = Math.log(scale * 360 / 256) / Math.log(2);
		}
		camera = new CameraPosition(target, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.bearing);
		for (Marker marker : markers) {
			marker.place();
		}
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height());
	}

	/**
	 * Buildings, indoor maps and map text are not drawn, so there is nothing to show or hide.
	 */
	public void showBuildings(boolean enabled) {
	}

	public void showIndoorMap(boolean enabled) {
	}

	public void showMapText(boolean enabled) {
	}

	/**
	 * Without tiles the map type shows as the background: dark for the satellite map, light for
	 * the others.
	 */
	public void setMapType(int type) {
		view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF3B4A3F : 0xFFF2EFE9);
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		shapes.add(polygon);
		return polygon;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options);
		shapes.add(overlay);
		return overlay;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView markerView = new ImageView(view.getContext());
		view.addView(markerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		final Marker marker = new Marker(this, markerView, options);
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener that does not take the tap leaves the info window to open.
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		shapes.add(polyline);
		return polyline;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.remove();
		}
		shapes.clear();
	}

	/**
	 * Called by Marker.showInfoWindow: closes the window open on another marker and adds the view
	 * the adapter gives for this one (null when the adapter gives none).
	 */
	public View showInfoWindow(final Marker marker) {
		if (infoWindowMarker != null && infoWindowMarker != marker) {
			infoWindowMarker.hideInfoWindow();
		}
		infoWindowMarker = marker;
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window != null) {
			if (window.getParent() != null) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoWindowClickListener != null) {
						infoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
		}
		return window;
	}

	/**
	 * Called by Marker.remove and Polyline.remove.
	 */
	public void remove(Object overlay) {
		markers.remove(overlay);
		shapes.remove(overlay);
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
