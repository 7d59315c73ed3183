/*
 * Hosts a Google Maps view inside a fragment and drives it through the MapController interface: it
 * moves the camera from MapStatus2 values, draws markers and polylines, and forwards camera,
 * location, load, marker, info-window and geocode events to listeners the host sets. The map
 * arrives asynchronously in onActivityCreated, so setMyLocationEnabled and setMapStatus store
 * their values and onMapReady re-applies them, while addMarker, addPolyline and setRoutePoints
 * check for a null map. overlays maps each uuid to its Marker2 or Polyline2 item, whose tag holds
 * the Google object, and markerItems maps each Google Marker back to its item for click dispatch.
 * Sticky EventBus events choose one of three info window adapters and set infoWindowMode, which
 * addMarker reads to refresh the selected marker's window. A compass marker follows location fixes
 * and the camera bearing, and reverse geocoding runs on a worker thread and returns through a
 * Handler.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.bean.DeviceInfo;
import com.fw.gps.pnkj.activity.DeviceHistory;
import com.fw.gps.pnkj.model.ItemList;
import com.fw.gps.pnkj.model.Placeholder;
import com.fw.gps.pnkj.model.Record;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment implements the map callbacks itself, so onMapReady registers this one instance for
 * all five of them; the listener fields below hold the host's callbacks that those events are
 * passed on to.
 */
public class GoogleMapView extends BaseMapFragment implements MapController,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener {
	/**
	 * 传感器监听管理
	 */
	private SensorManager sensorManager;
	/**
	 * 上次传感器值
	 */
	private Double lastSensorValue = 0.0;
	/**
	 * 朝向值
	 */
	private int sensorHeading = 0;
	/**
	 * 位置传感器事件监听
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// For a TYPE_ORIENTATION sensor, values[0] is the azimuth in degrees. The heading
			// changes only when a reading differs from the previous one by more than 1 degree, but
			// the previous value is updated on every event. For example, readings of 90.4 and then
			// 91.0 differ by 0.6, so sensorHeading keeps its old value, and the next reading is
			// compared against 91.0.
			double value = event.values[0];
			if (Math.abs(value - lastSensorValue) > 1)
				sensorHeading = (int) value;
			lastSensorValue = value;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/**
	 * 设置地图层级事件监听
	 */
	private Handler cameraHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Restores the listener that setMapStatus cleared. Camera moves made by setMapStatus
			// therefore never reach onCameraChange, so they do not overwrite mapStatus or notify
			// statusListener.
			map.setOnCameraChangeListener(GoogleMapView.this);
		};
	};

	/**
	 * Created on the first usable location fix while compassEnabled is set, then moved by later
	 * fixes and rotated by camera changes.
	 */
	private Marker compassMarker;
	private boolean compassEnabled;

	/**
	 * Application context, available in the constructor before the fragment is attached; it is
	 * used for the sensor service, resources, the geocoder and the history intent.
	 */
	private Context context = Application.getInstance();
	/**
	 * Holds the pending task that reattaches the camera listener; null when nothing is pending.
	 */
	private Timer timer;
	private GoogleMap map;
	private boolean myLocationEnabled;
	private OnMapStatusChangedListener statusListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMyLocationListener myLocationListener;
	private OnPopClickListener popClickListener;
	private OnGeocodeListener geocodeListener;
	private OnButtonListener buttonListener;
	/**
	 * Last requested or observed camera state. onCameraChange and getMapStatus mutate this same
	 * instance rather than replacing it.
	 */
	private MapStatus2 mapStatus = new MapStatus2();
	/**
	 * Keyed by item uuid, so adding an item with a known uuid updates or replaces the earlier
	 * entry instead of adding a second one.
	 */
	private ConcurrentMap<String, Overlay2> overlays;
	private ConcurrentMap<Marker, Marker2> markerItems;
	/**
	 * Marker whose info window was last opened through showInfoWindow, updateInfoWindow or
	 * refreshInfoWindow; addMarker compares against it to decide whether a window needs
	 * refreshing.
	 */
	private Marker selectedMarker;

	public static GoogleMapView newInstance() {
		return new GoogleMapView();
	}

	/**
	 * MapsInitializer runs here, before any map exists, so BitmapDescriptorFactory and
	 * CameraUpdateFactory can be used as soon as the map is ready.
	 */
	public GoogleMapView() {
		MapsInitializer.initialize(context);
		overlays = new ConcurrentHashMap<String, Overlay2>();
		markerItems = new ConcurrentHashMap<Marker, Marker2>();
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fmapview_google, container, false);
		// Read once here; the tracking and monitoring adapters compare it when they set the
		// setting button's text.
		deviceType = AppSettings.getInstance(context).getDeviceType();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The inner MapFragment is placed into ggMapView through the activity's fragment manager,
		// and the GoogleMap arrives later in onMapReady.
		final MapFragment fragment = new MapFragment();
		final FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		ft.replace(R.id.ggMapView, fragment);
		ft.commit();
		fragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				// Every method that touches the map depends on this assignment; before it runs,
				// map is null.
				GoogleMapView.this.map = map;
				map.setInfoWindowAdapter(new HistoryInfoWindowAdapter());
				map.setOnMyLocationChangeListener(GoogleMapView.this);
				map.setOnCameraChangeListener(GoogleMapView.this);
				map.getUiSettings().setMyLocationButtonEnabled(false);// 设置显示定位按钮和缩放工具
				map.getUiSettings().setZoomControlsEnabled(false);
				map.setOnMarkerClickListener(GoogleMapView.this);
				map.setOnInfoWindowClickListener(GoogleMapView.this);
				map.setOnMapLoadedCallback(GoogleMapView.this);

				// Re-applies the flag stored by setMyLocationEnabled, which may have been set before
				// the map existed.
				setMyLocationEnabled(myLocationEnabled);
				// Moves the camera to any status requested before the map existed. Which camera
				// move applies depends on the fields that status has set.
				if (mapStatus != null) {
					setMapStatus(mapStatus);
				}
				// The subscribers are sticky, so registering here, once the map exists, delivers the
				// last posted Record, ItemList or Placeholder right away and picks the matching info
				// window adapter.
				EventBus.getDefault().register(GoogleMapView.this);
			}
		});

	}

	@Override
	public void setMyLocationEnabled(boolean enabled) {
		// Stored even while map is null, so that onMapReady and onResume can restore the layer.
		myLocationEnabled = enabled;
		if (map != null)
			map.setMyLocationEnabled(myLocationEnabled);
	}

	@Override
	public void setCompassEnabled(boolean enabled) {
		// The flag also tells onPause and onResume whether to unregister and re-register the
		// sensor listener.
		compassEnabled = enabled;
		if (compassEnabled) {
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			if (compassMarker != null) {
				compassMarker.remove();
				compassMarker = null;
			}
			sensorManager.unregisterListener(sensorListener);
		}
	}

	@Override
	public void setOnFMapStatusChangedListener(OnMapStatusChangedListener listener) {
		this.statusListener = listener;
	}

	@Override
	public void setOnFMapLoadedListener(OnMapLoadedListener listener) {
		this.mapLoadedListener = listener;
	}

	@Override
	public void setOnFMyLocationListener(OnMyLocationListener listener) {
		this.myLocationListener = listener;
	}

	@Override
	public void setOnPopClickListener(OnPopClickListener listener) {
		this.popClickListener = listener;
	}

	@Override
	public void setOnGeocodeListener(OnGeocodeListener listener) {
		this.geocodeListener = listener;
	}

	@Override
	public void setOnButtonListener(OnButtonListener listener) {
		this.buttonListener = listener;
	}

	@Override
	public void setMapStatus(MapStatus2 status) {
		// Camera update priority: both corners use a bounds fit, then center with zoom greater
		// than 0, then center only, then zoom only around the current target. For example, center
		// (10, 20) with zoom 0 only pans, so the current zoom level is kept.
		if (Application.isDebug)
			Log.i("MapView", "GGMapView.setMapStatus:" + status.toString());

		mapStatus = status;
		if (map != null) {
			// Detached for the duration of this move, so the programmatic update is not reported
			// as a user camera change.
			map.setOnCameraChangeListener(null);

			if (status.getNortheast() != null && status.getSouthwest() != null) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(new LatLng(status.getNortheast().getLatitude(), status.getNortheast().getLongitude()));
				builder.include(new LatLng(status.getSouthwest().getLatitude(), status.getSouthwest().getLongitude()));
				// The padding of 0 fits the two corners exactly to the map's edges.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
			} else if (status.getCenter() != null && status.getZoom() > 0)
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(status.getCenter().getLatitude(), status.getCenter().getLongitude()), status.getZoom()));
			else if (status.getCenter() != null)
				map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(status.getCenter().getLatitude(), status.getCenter().getLongitude())));
			else if (status.getZoom() > 0)
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, status.getZoom()));

			// Cancelling the previous timer leaves only one reattach pending when calls come in
			// quick succession; the listener comes back 100 ms after the last call.
			if (timer != null)
				timer.cancel();
			// The timer is captured in ownTimer so the task can tell whether the field still
			// refers to it.
			final Timer ownTimer = timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Timer threads cannot touch the map, so the reattach is posted to
					// cameraHandler, which runs on the thread that created it. Only this task's
					// own timer is ended; a newer one may already be pending.
					cameraHandler.sendEmptyMessage(0);
					ownTimer.cancel();
					if (timer == ownTimer)
						timer = null;
				}
			}, 100);
		}
	}

	@Override
	public void setMapType(int type, int tileType) {
		// Only tileType is read: 2 selects the hybrid map and any other value selects the normal
		// map. The map must already be ready.
		if (tileType == 2) {
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void setZoom(float zoomLevel) {
		// Clamped into the map's range. For example, a request for 25 when the maximum is 21 moves
		// the camera to 21.
		if (zoomLevel > map.getMaxZoomLevel())
			zoomLevel = map.getMaxZoomLevel();
		else if (zoomLevel < map.getMinZoomLevel())
			zoomLevel = map.getMinZoomLevel();
		// A level equal to the current one leaves the camera and mapStatus unchanged.
		if (zoomLevel != map.getCameraPosition().zoom) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoomLevel));
			mapStatus.setZoom(zoomLevel);
		}
	}

	@Override
	public MapStatus2 getMapStatus() {
		if (map != null) {
			// The live camera is read only when the stored status lacks a center or a corner, or
			// when both corner raw latitudes are 0. Otherwise the stored status is returned, and
			// onCameraChange keeps it current. Without a map, the stored value is returned
			// unchanged.
			if (mapStatus == null
					|| mapStatus.getCenter() == null
					|| (mapStatus.getNortheast() == null || mapStatus.getSouthwest() == null)
					|| (mapStatus.getNortheast().getRawLatitude() == 0 && mapStatus.getSouthwest().getRawLatitude() == 0)) {
				GeoPoint northEast = new GeoPoint(2, map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,
						map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
				GeoPoint southWest = new GeoPoint(2, map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,
						map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
				GeoPoint center = new GeoPoint(2, map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
				mapStatus.setZoom(map.getCameraPosition().zoom);
				mapStatus.setCenter(center);
				mapStatus.setNortheast(northEast);
				mapStatus.setSouthwest(southWest);
			}
		}
		return mapStatus;
	}

	@Override
	public float getMaxZoomLevel() {
		// The map must be ready, because map is read directly here and in getMinZoomLevel.
		return map.getMaxZoomLevel();
	}

	@Override
	public float getMinZoomLevel() {
		return map.getMinZoomLevel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if registered, so a destroy before the map is ready does not fail.
		if( EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both layers are switched off, but myLocationEnabled and compassEnabled are kept, so
		// onResume can restore exactly what was active.
		if (map != null)
			map.setMyLocationEnabled(false);
		if (compassEnabled)
			sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (map != null)
			map.setMyLocationEnabled(myLocationEnabled);
		if (compassEnabled)
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onMyLocationChange(Location location) {
		if (location == null) {
			return;
		}
		// Fixes at (0, 0), or within 1e-8 degrees of it on both axes, are dropped. For example,
		// lat 5e-9 with lon -3e-9 returns here, while lat 0 with lon 0.1 passes.
		if (location.getLongitude() == 0 && location.getLatitude() == 0) {
			return;
		} else if (location.getLongitude() < 1.0E-08
				&& location.getLatitude() < 1.0E-08
				&& location.getLongitude() > -1.0E-08
				&& location.getLatitude() > -1.0E-08) {
			return;
		}
		// The compass marker exists only while compassEnabled is set. setCompassEnabled(false)
		// removes it, and the next fix after re-enabling recreates it.
		if (compassEnabled) {
			if (compassMarker == null) {
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(location.getLatitude(), location
						.getLongitude()));
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_compass));
				options.anchor(0.5f, 0.5f);
				// Rotating by the negative camera bearing keeps the compass image pointing to map
				// north when the map is rotated; a bearing of 30 gives a rotation of -30.
				options.rotation(-map.getCameraPosition().bearing);
				compassMarker = map.addMarker(options);
			} else {
				compassMarker.setPosition(new LatLng(location.getLatitude(),
						location.getLongitude()));
				compassMarker.setRotation(-map.getCameraPosition().bearing);
			}
		}
		if (myLocationListener != null) {
			GeoPoint p = new GeoPoint(2,
					location.getLatitude(), location.getLongitude());
			myLocationListener.onMyLocation(p);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Camera moves also turn the compass marker, not only location fixes.
		if (compassMarker != null) {
			compassMarker.setRotation(-position.bearing);
		}

		GeoPoint northEast;
		GeoPoint southWest;
		GeoPoint center;
		// Corners come from the visible region and the center from the camera target. The listener
		// receives the shared mapStatus instance, so any change it makes also changes the stored
		// status.
		northEast = new GeoPoint(2, map.getProjection()
				.getVisibleRegion().latLngBounds.northeast.latitude,
				map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
		southWest = new GeoPoint(2, map.getProjection()
				.getVisibleRegion().latLngBounds.southwest.latitude, map
				.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
		center = new GeoPoint(2, position.target.latitude,
				position.target.longitude);

		mapStatus.setZoom(position.zoom);
		mapStatus.setCenter(center);
		mapStatus.setNortheast(northEast);
		mapStatus.setSouthwest(southWest);

		if (Application.isDebug)
			Log.i("MapView", "GGMapView.OnFMapStatusChanged:" + mapStatus.toString());

		if (statusListener != null)
			statusListener.onMapStatusChanged(mapStatus);
	}

	@Override
	public void addMarker(Marker2 item) {
		// An item whose uuid already has a Google marker is updated in place (icon only if the
		// resource changed, title, position). Any other item gets a new marker, anchored according
		// to its type.
		if (map == null)
			return;
		Marker2 oldItem = (Marker2) overlays.get(item.getUuid());
		// getIconResId holds the icon resource id and getDrawnIconResId the id last drawn.
		// The icon is rebuilt only when the two differ.
		if (oldItem != null && oldItem.getTag() != null) {
			Marker marker = (Marker) oldItem.getTag();

			if (item.getType() == Overlay2.TYPE_POINT
					|| item.getType() == Overlay2.TYPE_TEXT) {
				if (item.getIconResId() != oldItem.getDrawnIconResId())
					marker.setIcon(BitmapDescriptorFactory.fromResource(item
							.getIconResId()));
			} else if (item.getType() == Overlay2.TYPE_ICON
					|| item.getType() == Overlay2.TYPE_INFO) {
				if (item.getIconResId() != oldItem.getDrawnIconResId()) {
					// ICON and INFO items keep their inflated view in data, so the existing view
					// is updated with the new image and rendered to a bitmap again.
					View view = (View) oldItem.getData();
					ImageView imageView = (ImageView) view
							.findViewById(R.id.imageView_map_item);
					imageView.setImageResource(item.getIconResId());
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(toBitmap(view)));
				}
				// The new item inherits the cached view, so the next update of this uuid can still
				// find it.
				item.setData(oldItem.getData());
			}
			// An empty snippet keeps the marker's previous title. The title matters, because every
			// adapter returns no window for an untitled marker.
			if (item.getSnippet() != null && item.getSnippet().length() > 0) {
				marker.setTitle(item.getSnippet());
			}
			marker.setPosition(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
			// The new item takes over the existing Google marker, and markerItems maps that marker
			// to it.
			item.setTag(marker);
			markerItems.put(marker, item);
		} else {
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
			// POINT icons are centered on the position, and TEXT icons sit with their bottom
			// center on it. A type outside the four listed gets the default marker icon.
			if (item.getType() == Overlay2.TYPE_POINT) {
				options.icon(BitmapDescriptorFactory.fromResource(item
						.getIconResId())).anchor(0.5f, 0.5f)
						.infoWindowAnchor(0.5f, 0.0f);
			} else if (item.getType() == Overlay2.TYPE_TEXT) {
				options.icon(
						BitmapDescriptorFactory.fromResource(item.getIconResId()))
						.anchor(0.5f, 1.0f).infoWindowAnchor(0.5f, 0.0f);
			} else if (item.getType() == Overlay2.TYPE_ICON) {
				// The label view (icon plus title) is drawn to one bitmap. The x anchor is the
				// icon's center as a fraction of the whole bitmap width, so the icon, not the
				// text, sits on the position. For example, a 40 px icon in a 200 px bitmap gives
				// 40 / 2.0 / 200 = 0.1.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fmapview_google_marker, null);

				TextView textView = (TextView) view
						.findViewById(R.id.textView_map_item);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageView_map_item);
				Drawable drawable = context.getResources().getDrawable(
						item.getIconResId());
				imageView.setImageDrawable(drawable);
				textView.setText(item.getTitle());
				item.setData(view);

				Bitmap bitmap = toBitmap(view);

				options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(
						(float) (drawable.getIntrinsicWidth() / 2.0 / bitmap.getWidth()),
						0.5f)
						.infoWindowAnchor(
								(float) (drawable.getIntrinsicWidth() / 2.0
										/ bitmap.getWidth()), 0.0f);
			} else if (item.getType() == Overlay2.TYPE_INFO) {
				// Same rendering as TYPE_ICON, but the y anchor is 1, so the icon's bottom edge
				// rests on the position instead of its middle.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fmapview_google_marker, null);

				TextView textView = (TextView) view
						.findViewById(R.id.textView_map_item);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageView_map_item);
				Drawable drawable = context.getResources().getDrawable(
						item.getIconResId());
				imageView.setImageDrawable(drawable);
				textView.setText(item.getTitle());
				item.setData(view);

				Bitmap bitmap = toBitmap(view);

				options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(
						(float) (drawable.getIntrinsicWidth() / 2.0 / bitmap.getWidth()),
						1f).infoWindowAnchor(
						(float) (drawable.getIntrinsicWidth() / 2.0 / bitmap.getWidth()),
						0f);
			}
			if (item.getSnippet() != null && item.getSnippet().length() > 0)
				options.title(item.getSnippet());

			Marker marker = map.addMarker(options);
			markerItems.put(marker, item);
			item.setTag(marker);
		}
		// Recorded so the next addMarker with this uuid can tell whether the icon must be redrawn.
		item.setDrawnIconResId(item.getIconResId());
		overlays.put(item.getUuid(), item);
		// If the marker being updated is the selected one, its info window is reopened so it shows
		// the new title. infoWindowMode picks the refresh call: 0 history, 1 tracking, 2 monitoring.
		if (selectedMarker == item.getTag()) {
			switch (infoWindowMode) {
			case 0:
				showInfoWindow(item);
				break;
			case 1:
				updateInfoWindow(item);
				break;
			case 2:
				refreshInfoWindow(item);
				break;
			default:
				showInfoWindow(item);
				break;
			}
		}
	}

	@Override
	public void removeMarker(Marker2 item) {
		// Only an entry whose tag is exactly of class Marker is removed; otherwise nothing
		// changes.
		Overlay2 oldItem = overlays.get(item.getUuid());
		if ((oldItem != null && oldItem.getTag() != null)
				&& oldItem.getTag().getClass() == Marker.class) {
			Marker marker = (Marker) oldItem.getTag();
			marker.remove();
			markerItems.remove(marker);
			overlays.remove(item.getUuid());
		}

	}

	@Override
	public void addPolyline(Polyline2 item) {
		// An existing polyline for this uuid is removed and redrawn in full from the points.
		// Without a map, the item is still stored in overlays, but no new line is drawn for it.
		if (map != null) {
			Polyline2 oldItem = (Polyline2) overlays.get(item.getUuid());
			if (oldItem != null && oldItem.getTag() != null) {
				((Polyline) oldItem.getTag()).remove();
			}
			PolylineOptions options = new PolylineOptions();
			for (int i = 0; i < item.getPoints().size(); i++) {
				options.add(new LatLng(item.getPoints().get(i).getLatitude(), item
						.getPoints().get(i).getLongitude()));
			}
			options.color(item.getColor());
			options.width(item.getWidth());
			item.setTag(map.addPolyline(options));
		}
		overlays.put(item.getUuid(), item);
	}

	@Override
	public void clearOverlays() {
		// map.clear removes every drawn object from the map, including markers that are not held
		// in overlays.
		if (map != null)
			map.clear();
		overlays.clear();
		markerItems.clear();
	}

	public static Bitmap toBitmap(View view) {
		// Measuring with UNSPECIFIED lets the view take its natural size; it is then laid out at
		// the origin. The returned bitmap is the view's own drawing cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void setRoutePoints(List<GeoPoint> pointList) {
		// Needs at least two points. The camera fits all of them with 100 px padding; this method
		// draws no line.
		if (map == null || pointList.size() < 2)
			return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < pointList.size(); i++)
			builder.include(new LatLng(pointList.get(i).getLatitude(), pointList.get(i).getLongitude()));
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
	}

	@Override
	public void showInfoWindow(Marker2 item) {
		// Does nothing unless the uuid is in overlays with a Marker tag. Any other selected
		// marker's window is hidden before this one becomes selectedMarker.
		Overlay2 oldItem = overlays.get(item.getUuid());
		if (oldItem != null && oldItem.getTag() != null
				&& oldItem.getTag().getClass() == Marker.class) {
			Marker marker = (Marker) oldItem.getTag();
			if (selectedMarker != null && selectedMarker != marker)
				selectedMarker.hideInfoWindow();
			selectedMarker = marker;
			selectedMarker.showInfoWindow();
		}
	}

	@Override
	public void updateInfoWindow(Marker2 item) {
		// Performs the same steps as showInfoWindow; addMarker calls it when infoWindowMode is 1.
		Overlay2 oldItem = overlays.get(item.getUuid());
		if (oldItem != null && oldItem.getTag() != null
				&& oldItem.getTag().getClass() == Marker.class) {
			Marker marker = (Marker) oldItem.getTag();
			if (selectedMarker != null && selectedMarker != marker)
				selectedMarker.hideInfoWindow();
			selectedMarker = marker;
			selectedMarker.showInfoWindow();
		}
	}
	@Override
	public void refreshInfoWindow(Marker2 item) {
		// Performs the same steps as showInfoWindow; addMarker calls it when infoWindowMode is 2.
		Overlay2 oldItem = overlays.get(item.getUuid());
		if (oldItem != null && oldItem.getTag() != null
				&& oldItem.getTag().getClass() == Marker.class) {
			Marker marker = (Marker) oldItem.getTag();
			if (selectedMarker != null && selectedMarker != marker)
				selectedMarker.hideInfoWindow();
			selectedMarker = marker;
			selectedMarker.showInfoWindow();
		}
	}


	@Override
	public void hideInfoWindow() {
		// selectedMarker is kept, so a later addMarker for that item reopens its window.
		if (selectedMarker != null)
			selectedMarker.hideInfoWindow();
	}

	@Override
	public void onMapLoaded() {
		if (mapLoadedListener != null)
			mapLoadedListener.onMapLoaded();
	}

	/**
	 * Filled by onEventTrack and read by TrackInfoWindowAdapter whenever it fills a window.
	 */
	private String deviceName;
	private String devicePower;
	private int battery;
	private String deviceNote;
	/**
	 * Both buttons are looked up again and given new listeners each time the tracking or
	 * monitoring adapter fills its window.
	 */
	private Button historyButton;
	private Button settingButton;
	/** 跟踪 1,监控 2，轨迹 0*/
	int infoWindowMode;

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventTrack(Record record) {
		// Sticky delivery on the main thread, after registration in onMapReady, so map is set.
		// Empty text fields and a battery level of -1 keep the previous values, which lets partial
		// records merge into what is already shown.
		infoWindowMode = 1;
		Log.e("aaa", "谷歌布局类似是:" + infoWindowMode);
		if (!TextUtils.isEmpty(record.getDeviceName())) {
			deviceName = record.getDeviceName();
		}
		if (!TextUtils.isEmpty(record.getPowerText())) {
			devicePower = record.getPowerText();
		}
		if (record.getBatteryLevel() != -1) {
			battery = record.getBatteryLevel();
		}
		if (!TextUtils.isEmpty(record.getStatusNote())) {
			deviceNote = record.getStatusNote();
		}
		map.setInfoWindowAdapter(new TrackInfoWindowAdapter());
	}

	// 车辆状态监控
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMonitor(ItemList items) {
		infoWindowMode = 2;
		Log.e("aaa", "谷歌布局类似是:" + infoWindowMode);
		// An empty list keeps the previous device list, so the windows go on showing the last
		// known data.
		if (items.getItems().size() != 0)
			deviceItems = items.getItems();
		map.setInfoWindowAdapter(new MonitorInfoWindowAdapter());
	}

	// 轨迹回放
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventHistory(Placeholder event) {
		infoWindowMode = 0;
		Log.e("aaa", "谷歌布局类似是:" + infoWindowMode);
		// Puts back the adapter that onMapReady installs first.
		map.setInfoWindowAdapter(new HistoryInfoWindowAdapter());
	}

	private int deviceType = 0;
	private List<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();

	/**
	 * The layout is inflated once per adapter and reused for each marker. An untitled marker gets
	 * null from both methods, which leaves the choice of window to the map.
	 */
	class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View layoutView = LayoutInflater.from(getActivity())
				.inflate(R.layout.pop_view_tracking, null);

		public TrackInfoWindowAdapter() {
			super();
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			if (marker.getTitle() == null || marker.getTitle().length() <= 0)
				return null;

			fillWindow(marker, layoutView);
			return layoutView;
		}

		private void fillWindow(Marker marker, View view) {
			TextView tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
			TextView tv_power = (TextView) view.findViewById(R.id.tv_power);
			ImageView iv_power = (ImageView) view.findViewById(R.id.iv_power);
			TextView textcache = (TextView) view.findViewById(R.id.textcache);
			tv_device_name.setText(deviceName);
			tv_power.setText(devicePower);
			historyButton = (Button) view.findViewById(R.id.BUT_HIS);
			settingButton = (Button) view.findViewById(R.id.BUT_SET);
			if (deviceType != 5023
					&& deviceType != 5026
					&& deviceType != 5028) {
				settingButton.setText(R.string.positioning_mode);
			} else {
				settingButton.setText(R.string.positioning_mode);
			}
			historyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(context,
							DeviceHistory.class));
				}
			});
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonListener != null) {
						buttonListener.onButtonClick(v);
					}
				}
			});

			// Battery levels map to seven images in steps of about one sixth. For example, 40
			// falls in (33, 50] and shows battery_4, while 0, negative values and values above 100
			// show battery_1.
			if (battery == 0) {
				iv_power.setImageResource(R.drawable.battery_1);
			} else if (battery > 0 && battery <= 17) {
				iv_power.setImageResource(R.drawable.battery_2);
			} else if (battery > 17 && battery <= 33) {
				iv_power.setImageResource(R.drawable.battery_3);
			} else if (battery > 33 && battery <= 50) {
				iv_power.setImageResource(R.drawable.battery_4);
			} else if (battery > 50 && battery <= 67) {
				iv_power.setImageResource(R.drawable.battery_5);
			} else if (battery > 67 && battery <= 83) {
				iv_power.setImageResource(R.drawable.battery_6);
			} else if (battery > 83 && battery <= 100) {
				iv_power.setImageResource(R.drawable.battery_7);
			} else {
				iv_power.setImageResource(R.drawable.battery_1);
			}
			textcache.setText(deviceNote);
		}

	}

	/**
	 * Uses the same layout as the tracking adapter, but takes its data from deviceItems, chosen by
	 * the marker title.
	 */
	class MonitorInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View layoutView = LayoutInflater.from(getActivity())
				.inflate(R.layout.pop_view_tracking, null);

		public MonitorInfoWindowAdapter() {
			super();
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			if (marker.getTitle() == null || marker.getTitle().length() <= 0)
				return null;

			fillWindow(marker, layoutView);
			return layoutView;
		}

		private void fillWindow(Marker marker, View view) {
			TextView tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
			TextView tv_power = (TextView) view.findViewById(R.id.tv_power);
			ImageView iv_power = (ImageView) view.findViewById(R.id.iv_power);
			TextView textcache = (TextView) view.findViewById(R.id.textcache);

			historyButton = (Button) view.findViewById(R.id.BUT_HIS);
			settingButton = (Button) view.findViewById(R.id.BUT_SET);
			if (deviceType != 5023
					&& deviceType != 5026
					&& deviceType != 5028) {
				settingButton.setText(R.string.positioning_mode);
			} else {
				settingButton.setText(R.string.positioning_mode);
			}
			historyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(context,
							DeviceHistory.class));
				}
			});
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonListener != null) {
						buttonListener.onButtonClick(v);
					}
				}
			});

			// The marker title is the item's index as a decimal string: title "3" shows
			// deviceItems.get(3). A title that matches no index leaves the reused view holding the
			// values from the previous fill.
			for (int i = 0; i < deviceItems.size(); i++) {
				if (marker.getTitle().equals("" + i)) {
					tv_device_name.setText(deviceItems.get(i).getName());
					tv_power.setText(deviceItems.get(i).getPower());
					if (deviceItems.get(i).getBattery() == 0) {
						iv_power.setImageResource(R.drawable.battery_1);
					} else if (deviceItems.get(i).getBattery() > 0
							&& deviceItems.get(i).getBattery() <= 17) {
						iv_power.setImageResource(R.drawable.battery_2);
					} else if (deviceItems.get(i).getBattery() > 17
							&& deviceItems.get(i).getBattery() <= 33) {
						iv_power.setImageResource(R.drawable.battery_3);
					} else if (deviceItems.get(i).getBattery() > 33
							&& deviceItems.get(i).getBattery() <= 50) {
						iv_power.setImageResource(R.drawable.battery_4);
					} else if (deviceItems.get(i).getBattery() > 50
							&& deviceItems.get(i).getBattery() <= 67) {
						iv_power.setImageResource(R.drawable.battery_5);
					} else if (deviceItems.get(i).getBattery() > 67
							&& deviceItems.get(i).getBattery() <= 83) {
						iv_power.setImageResource(R.drawable.battery_6);
					} else if (deviceItems.get(i).getBattery() > 83
							&& deviceItems.get(i).getBattery() <= 100) {
						iv_power.setImageResource(R.drawable.battery_7);
					} else {
						iv_power.setImageResource(R.drawable.battery_1);
					}
					textcache.setText(deviceItems.get(i).getInfo());
				}
			}
		}

	}

	/**
	 * Shows only the marker's title text, which addMarker takes from the item's snippet.
	 */
	class HistoryInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View layoutView = LayoutInflater.from(getActivity())
				.inflate(R.layout.fmapview_pop_view, null);

		public HistoryInfoWindowAdapter() {
			super();
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			if (marker.getTitle() == null || marker.getTitle().length() <= 0)
				return null;

			fillWindow(marker, layoutView);
			return layoutView;
		}

		private void fillWindow(Marker marker, View view) {
			TextView textView = (TextView) view.findViewById(R.id.textcache);
			textView.setText(marker.getTitle());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers not held in markerItems (such as the compass) skip the item callback. Returning
		// false keeps the map's default click handling in addition to the explicit showInfoWindow.
		Marker2 item = markerItems.get(marker);
		if (item != null && item.markerClickListener != null)
			item.markerClickListener.onMarkerClick(item);
		marker.showInfoWindow();
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clears the selection, so addMarker no longer reopens a window for this item. The
		// listener receives null when the marker is not in markerItems.
		marker.hideInfoWindow();
		if (selectedMarker != null)
			selectedMarker.hideInfoWindow();
		selectedMarker = null;

		if (popClickListener != null)
			popClickListener.onPopClick(markerItems.get(marker));
	}

	@Override
	public void reverseGeocode(final GeoPoint position) {
		// Each call starts its own thread, because Geocoder lookups block. Up to five results are
		// requested, but only the first address line is sent on; no result or an IOException means
		// the listener is not called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context);
				try {
					List<Address> result = geocoder.getFromLocation(position.getLatitude(), position.getLongitude(),5);
					if (result.size() > 0) {
						Message msg = new Message();
						msg.obj = result.get(0).getAddressLine(0);
						geocodeHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	/**
	 * Created together with the fragment, so onGeocode runs on that thread's looper; an exception
	 * thrown by the listener is caught and printed.
	 */
	private Handler geocodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (geocodeListener != null)
					geocodeListener.onGeocode((String) msg.obj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
