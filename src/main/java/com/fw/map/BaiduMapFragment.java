/*
 * Shows a Baidu map inside a nested SDK MapFragment and implements MapController on it: markers
 * drawn as Android views, polylines as SDK overlays, the user's location layer with an optional
 * compass marker, info windows in three styles, and reverse geocoding. A Timer polls until the SDK
 * map and its view exist, then mapHandler wires the SDK listeners and replays the stored location
 * flag and MapStatus2, so calls made before loading are kept in fields and applied later.
 * itemsByKey, keyed by UUID, is the shared registry that markers, polylines and info windows read
 * to find the view or overlay last drawn for an item. popMode, set by the info window methods and
 * by sticky EventBus events, decides which of the three pop views addMarker redraws and
 * hideInfoWindow removes. Zoom crosses the interface as a scale value, converted by scaleToZoom
 * and zoomToScale.
 */
package com.fw.map;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.activity.DeviceHistory;
import com.fw.gps.pnkj.bean.DeviceInfo;
import com.fw.gps.pnkj.model.ItemList;
import com.fw.gps.pnkj.model.Placeholder;
import com.fw.gps.pnkj.model.Record;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaiduMapFragment extends BaseMapFragment implements MapController {
    public static BaiduMapFragment newInstance() {
        return new BaiduMapFragment();
    }

      /**
       * Plain info window, used when popMode is 0. It is null while hidden and reused for every
       * marker while shown.
       */
      private View popView = null;
    private TextView popText;
    private MapView mapView;
    private MapFragment mapFragment;
    /**
     * Starts as an empty MapStatus2 so that notifyMapStatus and getMapStatus have an object to
     * fill before any status is set. setMapStatus replaces it with the caller's object, and later
     * status changes then write into that object.
     */
    private MapStatus2 mapStatus = new MapStatus2();
    private BaiduMap baiduMap; 
    /**
     * Remembered so mapHandler can reapply it once the map exists, and so onResume restarts the
     * location client only when it is true.
     */
    private boolean locationEnabled;
    private boolean compassEnabled;

	LocationClient locationClient;
    /**
     * Last fix that passed the (0,0) filter. The sensor listener reuses it to redraw the heading
     * without waiting for a new fix.
     */
    private BDLocation lastLocation;
    private Marker2 selectedItem;
    private OnMapStatusChangedListener statusListener;
    private OnMapLoadedListener loadedListener; 
    private OnMyLocationListener locationListener;
    private OnPopClickListener popClickListener;
    private OnGeocodeListener geocodeResultListener;
    private OnButtonListener buttonListener;//设置按钮监听
    private Marker compassMarker;
    /**
     * Previous raw sensor reading, compared against the next one. azimuth below is the integer
     * heading last pushed to the location layer.
     */
    private Double lastAzimuth = 0.0;
    private int azimuth = 0 ;
    private View trackPopView = null;
    private int deviceType = 0;
    private Button settingButton;
    private ImageView batteryIcon;
    private View monitorPopView = null;
    /**
     * Replaced by onEventMonitor. refreshInfoWindow picks the entry whose position equals a
     * marker's device index.
     */
    private List<DeviceInfo> monitorItems = new ArrayList<DeviceInfo>();
    /**
     * 弹出窗口类型：0 普通，1 跟踪，2 监控
     */
    int popMode;
    /**
     * These widget references are shared by trackPopView and monitorPopView. They point into
     * whichever of the two was inflated most recently.
     */
    private TextView deviceNameText;
    private TextView powerText;
    private Button historyButton;
    private TextView statusText;
    /**
     * Cached from Record events by onEventTrack and read by updateInfoWindow when it fills the
     * tracking window.
     */
    private String deviceName;
    private String devicePower;
    private int batteryLevel;
    private String deviceStatus;
    
    
    /**
     * Non-null only while the map is still being polled for. It is cleared by the poll itself or
     * by onDestroy.
     */
    private Timer timer;
  
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fmapview_baidu, container, false);
        // Read on each view creation. The tracking and monitor windows check it when labelling the
        // setting button.
        deviceType = AppSettings.getInstance(context).getDeviceType();
        return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The SDK map lives in a child MapFragment placed into R.id.bdMapView. Its MapView and
		// BaiduMap are not available right after commit, which is why the timer below polls for
		// them.
		mapFragment = new MapFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.bdMapView, mapFragment);
		ft.commit();
		// Unregistered in onDestroy. Because the subscribers are sticky, the latest Record,
		// ItemList or Placeholder already posted is delivered right away and sets popMode.
		EventBus.getDefault().register(this);
		timer = new Timer();
		// Runs on the Timer's own thread, first after 100 ms and then every 100 ms. Once both
		// objects exist it cancels itself and hands setup to mapHandler, so the SDK calls run on
		// the handler's thread instead.
		timer.schedule(new TimerTask(){
			        @Override
			        public void run() {
						mapView = mapFragment.getMapView();
						baiduMap = mapFragment.getBaiduMap();
						
						if (mapView != null && baiduMap != null) {
							timer.cancel();
							timer = null;
							mapHandler.sendEmptyMessage(0);
						}
			        }
			    }, 100, 100);

	}

	/**
	 * Handles the single ready message: it wires the SDK listeners, then replays state kept while
	 * the map was missing. The location layer and status are applied before loadedListener fires,
	 * so that listener sees the restored map. Any exception is printed and the remaining steps are
	 * skipped.
	 */
	private Handler mapHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		try {
    			super.handleMessage(msg);
				mapView.showScaleControl(true);//显示比例尺
				mapView.showZoomControls(false);//不显示缩放按钮
				 
					baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
						@Override
						public void onMapStatusChangeStart(MapStatus mapStatus) {
							
						}

						@Override
						public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
							
						}

						@Override
						public void onMapStatusChange(MapStatus mapStatus) {
							
							// Keeps the compass marker's rotation equal to the map's rotation
							// while the map turns.
							if (compassMarker != null) {
								compassMarker.setRotate(mapStatus.rotate);
							} 
						}

						@Override
						public void onMapStatusChangeFinish(MapStatus mapStatus) {
							
							if (compassMarker != null) {
								compassMarker.setRotate(mapStatus.rotate);
							} 
							// Only the end of a change is reported to statusListener, not each
							// intermediate frame.
							notifyMapStatus(mapStatus);
						}
					});
		        	
					baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
						@Override
						public boolean onMarkerClick(Marker marker) {
							// Finds the wrapper for the SDK Marker that was tapped. Markers
							// without an entry in markersByOverlay are ignored.
							Marker2 item = markersByOverlay.get(marker);
							if (item != null && item.markerClickListener != null) {
								item.markerClickListener.onMarkerClick(item);
							}
							return false;
						}
					});
					
				// Replays the flag, so a setMyLocationEnabled(true) that arrived before loading
				// turns on the location layer here.
				setMyLocationEnabled(locationEnabled);

				// Applies the stored status, converting its scale back to a clamped SDK zoom.
				if(mapStatus != null)
					setMapStatus(mapStatus);
				if(loadedListener != null)
					loadedListener.onMapLoaded();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
	};

	
	@Override
	public void setMyLocationEnabled(boolean enable) {
		
		// Stored even while the map is not ready, so mapHandler can apply it later.
		locationEnabled = enable;
		if (enable) {
			// The client is created and configured only once, and later enables just start it
			// again. This means the location listener is registered a single time.
			if(locationClient == null) {
				locationClient = new LocationClient(context);
				locationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						// 忽略 (0,0) 附近的无效坐标
						if (location != null && (location.getLongitude() != 0.0 || location.getLatitude() != 0.0)
								&& !(location.getLongitude() < 0.00000001 && location.getLatitude() < 0.00000001 && location.getLongitude() > -0.00000001 && location.getLatitude() > -0.00000001)) {
							// Reached only for a non-null fix that is not within 1e-8 degrees of
							// (0,0) on both axes. For example, (0.000000005, -0.000000002) is
							// dropped, while longitude 0.0 with latitude 31.2 is kept.
							lastLocation = location;
							if(locationListener != null) {
								// locationListener is told before the map is touched, so it still
								// receives fixes while baiduMap is null.
								GeoPoint gp = new GeoPoint(3, location.getLatitude(), location.getLongitude());
								locationListener.onMyLocation(gp);
							}
			                if (baiduMap != null) {
				                // azimuth holds the latest compass heading from sensorListener, so
				                // each new fix keeps the current direction.
				                MyLocationData locData = new MyLocationData.Builder()
				                .accuracy(location.getRadius())
				                // 设置定位数据的方向信息.
				                .direction(azimuth)
				                .latitude(location.getLatitude())
				                .longitude(location.getLongitude())
				                .build();
				                baiduMap.setMyLocationData(locData);
				                
				                // On the first fix after the compass is enabled, a flat marker is
				                // created. Its centred anchor places it on the fix and zIndex 9
				                // draws it above lower overlays. Later fixes only move it and
				                // match its rotation to the map.
				                if (compassEnabled) {
				                	if (compassMarker == null) {
										BitmapDescriptor myLocIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_compass);
										MarkerOptions options = new MarkerOptions().position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
												.icon(myLocIcon).zIndex(9).anchor(0.5f, 0.5f).draggable(true).flat(true).rotate(baiduMap.getMapStatus().rotate);
												compassMarker = (Marker)(baiduMap.addOverlay(options));
									} else {
										compassMarker.setPosition(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
										compassMarker.setRotate(baiduMap.getMapStatus().rotate);
									}
				                }
			                
			                }
						}
					}
				});
		
				// Turns on GPS, requests bd09ll coordinates and asks for a fix every 10 × 1000 =
				// 10000 ms. The fixes are placed on the map without any conversion.
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);//打开gps
				option.setCoorType("bd09ll");//设置坐标类型
				option.setScanSpan(10 * 1000);//定位间隔
				locationClient.setLocOption(option);
			} 
			// Started on every enable, including repeated ones.
			locationClient.start();

			// If the map is not ready yet, the layer is enabled later by mapHandler's replay.
			if (baiduMap != null) {
				baiduMap.setMyLocationEnabled(true);//启用位置图层
			} 
		} else {
			if (locationClient != null) {
				// Stopping keeps the client object, so a later enable reuses it with its listener
				// and options.
				locationClient.stop();
			} 
			if (baiduMap != null) {
				baiduMap.setMyLocationEnabled(false);//禁用位置图层
			} 
		}		
		
	}

	@Override
	public void setCompassEnabled(boolean enable) {

		compassEnabled = enable;
		if (compassEnabled) {
			// Needs the map to be loaded, since baiduMap is used directly here. NORMAL mode with
			// direction drawing on lets the layer show the heading that sensorListener feeds
			// through MyLocationData.direction.
			baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
	        // This listener is unregistered on disable and in onPause, and registered again in
	        // onResume while the compass stays enabled.
	        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		} else {
			if (compassMarker != null) {
				// The marker is removed and forgotten on disable. If the compass is enabled again,
				// the next location fix creates a fresh one.
				compassMarker.remove();
				compassMarker = null;
			} 

	        sensorManager.unregisterListener(sensorListener);
		}
		
	}

	/**
     * 方向传感器监听器
     */
private SensorEventListener sensorListener = new SensorEventListener() {
	
	@Override
	public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[DATA_X] is the azimuth in degrees.
        double x = event.values[SensorManager.DATA_X];
        // lastAzimuth takes every reading, so the threshold compares consecutive readings. A
        // change from 10.0 to 11.5 applies heading 11, while 10.0 to 10.8 leaves the heading as it
        // was.
        if (Math.abs(x - lastAzimuth) > 1) {
        	azimuth = (int) x;
	        if(lastLocation != null) {
	            MyLocationData locData = new MyLocationData.Builder()
	                    .accuracy(lastLocation.getRadius())
	                    // 设置定位数据的方向信息.
	                    .direction(azimuth)
	                    .latitude(lastLocation.getLatitude())
	                    .longitude(lastLocation.getLongitude())
	                    .build();
	            // Reuses the last fix, so the heading turns between the 10 s location updates.
	            baiduMap.setMyLocationData(locData);
	        }
        }
        lastAzimuth = x;
        
        
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
	}
	
}; 
	
	/**
	 * pi × earthRadius ≈ 20037508.34, and this product drives both scale/zoom conversions below.
	 */
	private int earthRadius = 6378137;
	private double pi = 3.1415926536;

	/**
	 * Converts SDK bounds into the shared MapStatus2. The centre is the plain midpoint of the
	 * corners, and the zoom is stored as a scale value. It writes into the existing mapStatus.
	 */
	private void notifyMapStatus(MapStatus s) {
		GeoPoint neCoors = new GeoPoint(3, s.bound.northeast.latitude, s.bound.northeast.longitude);
		GeoPoint swCoors = new GeoPoint(3, s.bound.southwest.latitude, s.bound.southwest.longitude);
		GeoPoint cCoors = new GeoPoint(3, (s.bound.northeast.latitude + s.bound.southwest.latitude)/2, (s.bound.northeast.longitude + s.bound.southwest.longitude)/2);
		// Zoom is stored as a scale value. For example, SDK zoom 18 becomes about 16.26.
		mapStatus.setZoom(zoomToScale(s.zoom));
		mapStatus.setNortheast(neCoors);
		mapStatus.setSouthwest(swCoors);
		mapStatus.setCenter(cCoors);

		if (Application.isDebug) {
			Log.i("MapView", "BDMapView.OnFMapStatusChanged:" + mapStatus.toString());
		}
		// The listener receives the shared mapStatus instance itself, so any reference it keeps
		// changes with later updates.
		if(statusListener != null)
			statusListener.onMapStatusChanged(mapStatus);
	}


	@Override
	public void setOnFMapStatusChangedListener(
			OnMapStatusChangedListener listener) {
		statusListener = listener;
	}

	@Override
	public void setOnFMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	@Override
	public void setOnFMyLocationListener(OnMyLocationListener listener) {
		locationListener = listener;
	}

	@Override
	public void setOnPopClickListener(OnPopClickListener listener) {
		popClickListener = listener;
	}

	@Override
	public void setOnGeocodeListener(OnGeocodeListener listener) {
		geocodeResultListener = listener;
		
	}
//设置按钮监听器
	@Override
	public void setOnButtonListener(OnButtonListener listener) {
		buttonListener = listener;
		
	}

	/**
	 * 设置地图全局状态
	 */
	@Override
    public void setMapStatus(MapStatus2 mapStatus) {
    	
    	if (Application.isDebug) {
    		Log.i("MapView", "BDMapView.setMapStatus:" + mapStatus.toString());
    	}
		// Keeps the caller's object rather than a copy, so later notifyMapStatus calls overwrite
		// the caller's fields.
		this.mapStatus = mapStatus;
		
		if(baiduMap != null) {
	        MapStatus.Builder builder = new MapStatus.Builder();
	        
	        // A null centre leaves the current target unchanged, so only the zoom may change.
	        if(mapStatus.getCenter() != null)
	            builder.target(new LatLng(mapStatus.getCenter().getLatitude(), mapStatus.getCenter().getLongitude()));
	        
	    	// A zoom of 0 or below means no zoom is requested. Example: scale 20 converts to zoom
	    	// ≈ 21.74. If the SDK's maximum is 21, z is clamped to 21 and the stored scale becomes
	    	// ≈ 19.26, so callers read back the level actually used.
	    	if(mapStatus.getZoom() > 0) {
	    		float z = scaleToZoom(mapStatus.getZoom());
	    		if(z > baiduMap.getMaxZoomLevel())
	    			z = baiduMap.getMaxZoomLevel();
	    		else if(z < baiduMap.getMinZoomLevel())
	    			z = baiduMap.getMinZoomLevel();
	    		mapStatus.setZoom(zoomToScale(z));
	    		builder.zoom(z);
	    	}
	    	
	    	baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
    	
    }

    @Override
    public void setMapType(int type, int mapSubType) {
    	// Only subtype 2 selects satellite imagery. Any other value gives the normal map.
    	if(mapSubType == 2)
			baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		else
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
	}

	@Override
	public void setZoom(float zoom) {
		// Uses the same conversion and clamping as setMapStatus. When the clamped level equals the
		// current SDK zoom, nothing is updated and no status is reported.
		float z = scaleToZoom(zoom);

    	if(z > baiduMap.getMaxZoomLevel())
    		z = baiduMap.getMaxZoomLevel();
    	else if(z < baiduMap.getMinZoomLevel())
    		z = baiduMap.getMinZoomLevel();

		if(z != baiduMap.getMapStatus().zoom) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(z));
			mapStatus.setZoom(zoomToScale(z));
			// Refreshes the corners and centre from the SDK after the zoom change and reports them
			// to statusListener.
			notifyMapStatus(baiduMap.getMapStatus());
		}
	}

	/**
	 * Reduces to scale + 19 − log2(π·R/256) − 1 ≈ scale + 1.744. For example, scale 15 gives zoom
	 * ≈ 16.74.
	 */
	private float scaleToZoom(float scale) {
		return (float)(19 - Math.log((pi * earthRadius)/(256 * Math.pow(2, scale - 1)))/Math.log(2));
	}

	/**
	 * Exact inverse of scaleToZoom, ≈ zoom − 1.744. For example, zoom 16.74 gives back scale 15.
	 */
	private float zoomToScale(float zoom) {
		return (float)(Math.log((pi * earthRadius)/(256 * Math.pow(2, 19 - zoom)))/Math.log(2) + 1);
	}
	/**
	 * 获取当前地图状态
	 * @return 当前地图状态
	 */
    @Override
	public MapStatus2 getMapStatus() {
		// Before the map loads, the stored status is returned as it is, possibly without corners.
		// After loading, a missing centre or corner is filled from the SDK on demand.
		if(baiduMap != null) {
			if(mapStatus == null || mapStatus.getCenter() == null || mapStatus.getNortheast() == null || mapStatus.getSouthwest() == null)
				notifyMapStatus(baiduMap.getMapStatus());
		}
		return mapStatus;
	}

	@Override
	public float getMaxZoomLevel() {
		// Needs the map to be loaded, like getMinZoomLevel below.
		return baiduMap.getMaxZoomLevel();
	}

	@Override
	public float getMinZoomLevel() {
		return baiduMap.getMinZoomLevel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The timer is still set only if the map never became ready. Cancelling it stops the
		// polling thread.
		if(timer != null) {
		    timer.cancel();
		    timer = null;
		}
		
		// The arrow texture is cached by addPolyline for the fragment's whole life and released
		// here.
		if(roadArrowIcon != null)
			roadArrowIcon.recycle();
		
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
    public void onPause() {
        super.onPause();
        // Location updates and sensor events stop while paused. onResume restarts each one only if
        // its flag is still set.
        if (locationClient != null) {
            locationClient.stop();
        }
        if (compassEnabled) {
        	 sensorManager.unregisterListener(sensorListener);
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(locationClient != null && locationEnabled) {
		    locationClient.start();
		}
		
		if (compassEnabled) {
        	 sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
	}

	/**
	 * 标记管理
	 */
	private Context context = Application.getInstance();
    /**
     * Holds one entry per UUID for markers and polylines alike, always the item drawn last. For a
     * marker, its data is the Android view. For a polyline, its tag is the SDK overlay.
     */
    private ConcurrentMap<String, Overlay2> itemsByKey = new ConcurrentHashMap<String, Overlay2>();
    /**
     * Maps SDK Marker objects to their wrappers for the marker click listener. clearOverlays
     * empties it.
     */
    private ConcurrentMap<Marker, Marker2> markersByOverlay = new ConcurrentHashMap<Marker, Marker2>();
    private SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    
    @Override
	public void addMarker(Marker2 item) {
		// Before the map is ready the marker is neither drawn nor recorded, so it has to be added
		// again after loading.
		if(baiduMap == null)
			return;
		
		// An earlier item with the same UUID lends its view and its last drawn icon id to this
		// call.
		Marker2 last = (Marker2) itemsByKey.get(item.getUuid());

		Drawable d;
		// getIconResId is a drawable resource id, and drawnIconResId remembers the id last
		// applied. When they match, the image is not loaded again.
		if(last != null && item.getIconResId() == last.getDrawnIconResId())
			d = null;
		else
			d = context.getResources().getDrawable(item.getIconResId());
			
		// Pins the view to the marker's map position. TYPE_ICON and TYPE_INFO items get a width of
		// 200 dp, and no width is set for the other types.
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
		builder.position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
		if(item.getType() == Overlay2.TYPE_POINT){
			builder.align(4, 32);
		} else if(item.getType() == Overlay2.TYPE_TEXT) {
			builder.align(4, 16);
		} else if(item.getType() == Overlay2.TYPE_ICON) {
			builder.width(dpToPx(200));
			builder.align(4, 32);
		} else if(item.getType() == Overlay2.TYPE_INFO) {
			builder.width(dpToPx(200));
			builder.align(4, 16);
		}
		// mapMode makes the view follow the map as it pans and zooms.
		builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);

		// A new view is built when no earlier item with this UUID exists or that item has no view.
		// Otherwise the earlier view is updated and moved in place, then handed to the new item
		// through setData.
		if (last == null || last.getData() == null) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Looks the item up by the view's UUID tag at click time. A click therefore
					// reaches the Marker2 stored most recently for that UUID, not the one present
					// when the view was made.
					Marker2 item = (Marker2) itemsByKey.get((String) view.getTag());
		            if (item != null && item.markerClickListener != null) {
		            	item.markerClickListener.onMarkerClick(item);
		            }           
				}
			};
			if(item.getType() == Overlay2.TYPE_ICON || item.getType() == Overlay2.TYPE_INFO) {
				// Icon and info types use a layout with a title and an image. Only the image takes
				// clicks, and it carries the UUID tag.
				RelativeLayout container = (RelativeLayout)LayoutInflater.from(this.getActivity()).inflate(R.layout.fmapview_baidu_marker, null);
				TextView textView = (TextView)container.findViewById(R.id.textView_map_item);
				ImageView imageView = (ImageView)container.findViewById(R.id.imageView_map_item);
				if(d != null)
					imageView.setImageDrawable(d);
				imageView.setOnClickListener(listener);
				imageView.setTag(item.getUuid());
				textView.setText(item.getTitle());
				item.setData(container);

				mapView.addView(container, builder.build());
			} else {
				ImageView image = new ImageView(context);
				if(d != null)
					image.setImageDrawable(d);
				item.setData(image);
				image.setTag(item.getUuid());
				image.setOnClickListener(listener);

				mapView.addView(image, builder.build());
			}
		} else {
			// Reuse path: only the drawable (when the icon id changed), the title and the position
			// are refreshed.
			if(item.getType() == Overlay2.TYPE_ICON || item.getType() == Overlay2.TYPE_INFO) {
				RelativeLayout container = (RelativeLayout)last.getData();
				TextView textView = (TextView)container.findViewById(R.id.textView_map_item);
				ImageView imageView = (ImageView)container.findViewById(R.id.imageView_map_item);
				if(d != null)
					imageView.setImageDrawable(d);
				container.setTag(item.getUuid());
				textView.setText(item.getTitle());

				mapView.updateViewLayout(container, builder.build());
				item.setData(container);
			} else {
				ImageView image = (ImageView)last.getData();
				if(d != null)
					image.setImageDrawable(d);
				
				mapView.updateViewLayout(image, builder.build());
				item.setData(image);
			} 
		}

		// Recorded after drawing, so a later call with the same icon id skips loading the
		// drawable.
		item.setDrawnIconResId(item.getIconResId());
		itemsByKey.put(item.getUuid(), item);
		
		// This compares object identity, so the info window follows the marker only when the very
		// instance last shown is added again. popMode picks which of the three windows is redrawn.
		if(selectedItem == item) {
			if(popMode == 1)
				updateInfoWindow(item);
			else if(popMode == 2)
				refreshInfoWindow(item);
			else
				showInfoWindow(item);
		}
	}
	
	
    @Override
	public void removeMarker(Marker2 item) {
		// An item with a view loses that view. An item with no view but an overlay tag, such as a
		// polyline, has its overlay removed. Unknown UUIDs are ignored.
		Overlay2 last = itemsByKey.get(item.getUuid());
		if(last != null){
			if(last.getData() != null)
				mapView.removeView((View)last.getData());
			else if(last.getTag() != null){
				((Overlay)last.getTag()).remove();
			}
			itemsByKey.remove(item.getUuid());
		}
	}
	
	@Override
	public void clearOverlays() {
		// removeAllViews also takes any open info window off the map.
		if(mapView != null)
			mapView.removeAllViews();
		// Polylines are map overlays, not views, so each is removed through its tag.
		for(Overlay2 item : itemsByKey.values()){
			if(item.getTag() != null)
				((Overlay)item.getTag()).remove();
		}
		// Both registries are emptied only after each stored overlay has been removed through its
		// tag.
		itemsByKey.clear();
		markersByOverlay.clear();
	}
	
	BitmapDescriptor roadArrowIcon;

	/**
	 * Redrawing a polyline with the same UUID first removes its old overlay, so only one line per
	 * key is shown. Arrow-textured items use the dotted arrow texture, loaded once and kept until
	 * onDestroy. Others use their own colour and width.
	 */
	@Override
	public void addPolyline(Polyline2 item) {
		// When the map is not ready nothing is drawn, but the item is still recorded below without
		// an overlay tag.
		if(baiduMap != null) {
		Polyline2 last = (Polyline2)itemsByKey.get(item.getUuid());
		// Removing the previous overlay for this UUID keeps a single line per key on the map.
		if(last != null) {
			if(last.getTag() != null){
		        ((Overlay)last.getTag()).remove();
			}
		}
		
        List<LatLng> points = new ArrayList<LatLng>();  
        for(int i = 0; i < item.getPoints().size(); i++) {
        	points.add(new LatLng(item.getPoints().get(i).getLatitude(), item.getPoints().get(i).getLongitude()));
        }
        
        PolylineOptions options;
        // The texture is loaded once from assets and then reused by every arrow line.
        if (item.isArrowTextured()) {
	        if (roadArrowIcon == null) {
    	        roadArrowIcon = BitmapDescriptorFactory.fromAsset("map_bd_road_green_arrow.png");              
	        }
            options = new PolylineOptions()
            .points(points)
            .dottedLine(true)
            .customTexture(roadArrowIcon)
            .width(15)
            .zIndex(100);
        } else {
           options = new PolylineOptions()
            .points(points)
            .color(item.getColor())
            .width(item.getWidth())
            .zIndex(100);
        }
        
        // The SDK overlay is kept in the item's tag, so removeMarker, clearOverlays and the next
        // addPolyline with this UUID can remove it.
        item.setTag(baiduMap.addOverlay(options));
		}
        itemsByKey.put(item.getUuid(), item);
	}

	@Override
	public void setRoutePoints(List<GeoPoint> points) {

		if(baiduMap == null)
			return;

		// With fewer than two points nothing changes. Otherwise the map fits the bounding box of
		// every point and the new status is reported.
		if(points.size() >= 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(int i = 0; i < points.size(); i++) {
                LatLng loc = new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude());
	            builder.include(loc);
            }
            
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            notifyMapStatus(baiduMap.getMapStatus());
		}
	}
	
	@Override
	public void showInfoWindow(Marker2 item) {
		// Set first, so hideInfoWindow targets this window style even when the marker has no view
		// and nothing gets shown.
		popMode = 0;
		Overlay2 last = itemsByKey.get(item.getUuid());
		// A window is shown only for a marker that already has a view in itemsByKey.
		if(last != null && last.getData()!= null) { 
			
			MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
			builder.position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
			// The window is anchored at the marker's position with a vertical offset of −10 dp.
			builder.yOffset(-dpToPx(10));
			builder.align(4, 16);
			
			builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			// A single window is inflated and then reused: later calls change only its text, tag
			// and position.
			if(popView == null) {
				popView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fmapview_pop_view,null);
				popText = (TextView) popView.findViewById(R.id.textcache);
				popText.setText(item.getSnippet());
				
				popView.setTag(item.getUuid());
				mapView.addView(popView, builder.build());
				
				// A click removes the window and clears the field, so the next call inflates a
				// fresh one. It then reports the item for the view's UUID tag, which is null if
				// that UUID is no longer registered.
				popView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(view != popView)
							mapView.removeView(popView);
						mapView.removeView(view);
						popView = null;
						if(popClickListener != null)
							popClickListener.onPopClick((Marker2) itemsByKey.get((String) view.getTag()));
						
					}
				});
				
			} else {
				popText.setText(item.getSnippet());	
				popView.setTag(item.getUuid());
				mapView.updateViewLayout(popView, builder.build());
			}
			selectedItem = item;
		}
	}
	
	
	
	/**
	 * Sticky and delivered on the main thread. Only non-empty texts and a battery level other than
	 * −1 overwrite the cached values, so a partial Record keeps the earlier ones. The cache
	 * appears the next time updateInfoWindow runs.
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
	public void onEventTrack(Record event) {
		popMode = 1;
		Log.e("aaa", "百度布局类似是:"+popMode);
			if(!TextUtils.isEmpty(event.getDeviceName())){
				deviceName = event.getDeviceName();
			}
			if(!TextUtils.isEmpty(event.getPowerText())){
				devicePower = event.getPowerText();
			}
			if(event.getBatteryLevel()!=-1){
				batteryLevel = event.getBatteryLevel();
			}
			if(!TextUtils.isEmpty(event.getStatusNote())){
				deviceStatus= event.getStatusNote();
			}
			
	}
	/**
	 * 监控信息
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
	public void onEventMonitor(ItemList event){
		// An empty list keeps the previous items.
		popMode = 2;
		Log.e("aaa", "百度布局类似是:"+popMode);
        if(event.getItems().size()!=0){
        	monitorItems = (event.getItems());
        }
	}
	/**
	 * 历史记录事件
	 */
	@Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
	public void onEventHistory(Placeholder p){
		// Switches back to the plain window style without touching any window already shown.
		popMode = 0;
		Log.e("aaa", "百度布局类似是:"+popMode);
	}
	@Override
	public void updateInfoWindow(Marker2 item) {
		popMode = 1;
		Overlay2 last = itemsByKey.get(item.getUuid());
		// As with showInfoWindow, only markers with a view get a window.
		if(last != null && last.getData()!= null) {

			MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
			builder.position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
			builder.yOffset(-dpToPx(10));
			builder.align(4, 16);
			
			builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			// Inflated once and then only refreshed. Name, power and status come from the fields
			// cached by onEventTrack, not from the marker itself.
			if(trackPopView == null) {
				trackPopView = LayoutInflater.from(this.getActivity()).inflate(R.layout.pop_view_tracking, null);
				deviceNameText = (TextView) trackPopView.findViewById(R.id.tv_device_name);
				powerText = (TextView) trackPopView.findViewById(R.id.tv_power);
				batteryIcon = (ImageView) trackPopView.findViewById(R.id.iv_power);
				statusText = (TextView) trackPopView.findViewById(R.id.textcache);
				deviceNameText.setText(deviceName);
				powerText.setText(devicePower);
				historyButton = (Button) trackPopView.findViewById(R.id.BUT_HIS);
				settingButton = (Button) trackPopView.findViewById(R.id.BUT_SET);
				if( deviceType == 5023 ||  deviceType == 5026 || deviceType == 5028){
					settingButton.setText(R.string.positioning_mode);//初始定位方式
				}else{
					settingButton.setText(R.string.positioning_mode);//定位方式
				}
				historyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//打开设备历史页面
						Intent deviceHistoryIntent = new Intent(context, DeviceHistory.class);
						startActivity(deviceHistoryIntent);
					}
				});
				
				settingButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Passes the clicked button to buttonListener when one is set.
						if(buttonListener!= null){
							buttonListener.onButtonClick(arg0);
						}							
					}
				});
				// Levels 1–17, 18–33, 34–50, 51–67, 68–83 and 84–100 select battery_2 through
				// battery_7. Zero and any value outside 0–100 select battery_1. For example, 40
				// gives battery_4.
				if(batteryLevel==0){
					batteryIcon.setImageResource(R.drawable.battery_1);
				} else if(batteryLevel>0&&batteryLevel<=17){
					batteryIcon.setImageResource(R.drawable.battery_2);
				} else if(batteryLevel>17&&batteryLevel<=33){
					batteryIcon.setImageResource(R.drawable.battery_3);
				} else if(batteryLevel>33&&batteryLevel<=50){
					batteryIcon.setImageResource(R.drawable.battery_4);
				} else if(batteryLevel>50&&batteryLevel<=67){
					batteryIcon.setImageResource(R.drawable.battery_5);
				} else if(batteryLevel>67&&batteryLevel<=83){
					batteryIcon.setImageResource(R.drawable.battery_6);
				} else if(batteryLevel>83&&batteryLevel<=100){
					batteryIcon.setImageResource(R.drawable.battery_7);
				} else{
					batteryIcon.setImageResource(R.drawable.battery_1);
				}
				trackPopView.setVisibility(View.VISIBLE);
				statusText.setText(deviceStatus);
				trackPopView.setTag(item.getUuid());
				mapView.addView(trackPopView, builder.build());
				
				trackPopView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(view != trackPopView)
							mapView.removeView(trackPopView);
						mapView.removeView(view);
						// Clearing the field makes the next updateInfoWindow inflate a new window.
						trackPopView = null;
						if(popClickListener != null)
							popClickListener.onPopClick((Marker2) itemsByKey.get((String) view.getTag()));
						
					}
				});
				
			} else {
				// Same texts and battery mapping as above, applied to the existing window before
				// it is moved.
				deviceNameText.setText(deviceName);
				powerText.setText(devicePower);
				if(batteryLevel==0){
					batteryIcon.setImageResource(R.drawable.battery_1);
				} else if(batteryLevel>0&&batteryLevel<=17){
					batteryIcon.setImageResource(R.drawable.battery_2);
				} else if(batteryLevel>17&&batteryLevel<=33){
					batteryIcon.setImageResource(R.drawable.battery_3);
				} else if(batteryLevel>33&&batteryLevel<=50){
					batteryIcon.setImageResource(R.drawable.battery_4);
				} else if(batteryLevel>50&&batteryLevel<=67){
					batteryIcon.setImageResource(R.drawable.battery_5);
				} else if(batteryLevel>67&&batteryLevel<=83){
					batteryIcon.setImageResource(R.drawable.battery_6);
				} else if(batteryLevel>83&&batteryLevel<=100){
					batteryIcon.setImageResource(R.drawable.battery_7);
				} else{
					batteryIcon.setImageResource(R.drawable.battery_1);
				}
				trackPopView.setVisibility(View.VISIBLE);
				statusText.setText(deviceStatus);
				trackPopView.setTag(item.getUuid());
				mapView.updateViewLayout(trackPopView, builder.build());
			}
			selectedItem = item;
		}
	}

	/**
	 * 刷新监控弹出窗口
	 */
	@Override
	public void refreshInfoWindow(Marker2 item) {
		popMode = 2;
		Overlay2 last = itemsByKey.get(item.getUuid());
		if(last != null && last.getData()!= null) {
			
			MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
			builder.position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
			builder.yOffset(-dpToPx(10));
			builder.align(4, 16);
			
			builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			if(monitorPopView == null) {
				// Uses the same layout as the tracking window, but as its own instance. The shared
				// widget fields are pointed at this view.
				monitorPopView = LayoutInflater.from(this.getActivity()).inflate(R.layout.pop_view_tracking, null);
				deviceNameText = (TextView) monitorPopView.findViewById(R.id.tv_device_name);
				powerText = (TextView) monitorPopView.findViewById(R.id.tv_power);
				batteryIcon = (ImageView) monitorPopView.findViewById(R.id.iv_power);
				statusText = (TextView) monitorPopView.findViewById(R.id.textcache);
				historyButton = (Button) monitorPopView.findViewById(R.id.BUT_HIS);
				settingButton = (Button) monitorPopView.findViewById(R.id.BUT_SET);
				if( deviceType == 5023 ||  deviceType == 5026 || deviceType == 5028){
					settingButton.setText(R.string.positioning_mode);//初始定位方式
				}else{
					settingButton.setText(R.string.positioning_mode);//定位方式
				}
				historyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//打开设备历史页面
						Intent deviceHistoryIntent = new Intent(context, DeviceHistory.class);
						startActivity(deviceHistoryIntent);
					}
				});
				
				settingButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(buttonListener!= null){
							buttonListener.onButtonClick(v);
						}							
					}
				});
				// Scans for the entry whose position equals the marker's device index, truncated
				// to int. If the index is outside the list, the texts keep their layout defaults.
				for (int i = 0;i<monitorItems.size();i++) {
					if((int)item.getDeviceIndex() == i){
						deviceNameText.setText(monitorItems.get(i).getName());//设备名称
						powerText.setText(monitorItems.get(i).getPower());//设备电量
						if(monitorItems.get(i).getBattery() == 0){
							batteryIcon.setImageResource(R.drawable.battery_1);
						} else if(monitorItems.get(i).getBattery()>0&&monitorItems.get(i).getBattery()<=17){
							batteryIcon.setImageResource(R.drawable.battery_2);
						} else if(monitorItems.get(i).getBattery()>17&&monitorItems.get(i).getBattery()<=33){
							batteryIcon.setImageResource(R.drawable.battery_3);
						} else if(monitorItems.get(i).getBattery()>33&&monitorItems.get(i).getBattery()<=50){
							batteryIcon.setImageResource(R.drawable.battery_4);
						} else if(monitorItems.get(i).getBattery()>50&&monitorItems.get(i).getBattery()<=67){
							batteryIcon.setImageResource(R.drawable.battery_5);
						} else if(monitorItems.get(i).getBattery()>67&&monitorItems.get(i).getBattery()<=83){
							batteryIcon.setImageResource(R.drawable.battery_6);
						} else if(monitorItems.get(i).getBattery()>83&&monitorItems.get(i).getBattery()<=100){
							batteryIcon.setImageResource(R.drawable.battery_7);
						} else{
							batteryIcon.setImageResource(R.drawable.battery_1);
						}
						statusText.setText(monitorItems.get(i).getInfo());//状态
					}
				}
				
				monitorPopView.setVisibility(View.VISIBLE);
				monitorPopView.setTag(item.getUuid());
				mapView.addView(monitorPopView, builder.build());
				
				monitorPopView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(view != monitorPopView)
							mapView.removeView(monitorPopView);
						mapView.removeView(view);
						monitorPopView = null;
						if(popClickListener != null)
							popClickListener.onPopClick((Marker2) itemsByKey.get((String) view.getTag()));
						
					}
				});
				
			} else {
				// If no entry matches, the texts set last time stay.
				for (int i = 0;i<monitorItems.size();i++) {
					if((int)item.getDeviceIndex() == i){
						deviceNameText.setText(monitorItems.get(i).getName());//设备名称
						powerText.setText(monitorItems.get(i).getPower());//设备电量
						if(monitorItems.get(i).getBattery() == 0){
							batteryIcon.setImageResource(R.drawable.battery_1);
						} else if(monitorItems.get(i).getBattery()>0&&monitorItems.get(i).getBattery()<=17){
							batteryIcon.setImageResource(R.drawable.battery_2);
						} else if(monitorItems.get(i).getBattery()>17&&monitorItems.get(i).getBattery()<=33){
							batteryIcon.setImageResource(R.drawable.battery_3);
						} else if(monitorItems.get(i).getBattery()>33&&monitorItems.get(i).getBattery()<=50){
							batteryIcon.setImageResource(R.drawable.battery_4);
						} else if(monitorItems.get(i).getBattery()>50&&monitorItems.get(i).getBattery()<=67){
							batteryIcon.setImageResource(R.drawable.battery_5);
						} else if(monitorItems.get(i).getBattery()>67&&monitorItems.get(i).getBattery()<=83){
							batteryIcon.setImageResource(R.drawable.battery_6);
						} else if(monitorItems.get(i).getBattery()>83&&monitorItems.get(i).getBattery()<=100){
							batteryIcon.setImageResource(R.drawable.battery_7);
						} else{
							batteryIcon.setImageResource(R.drawable.battery_1);
						}
						statusText.setText(monitorItems.get(i).getInfo());//状态
					}
				}
				monitorPopView.setVisibility(View.VISIBLE);
				monitorPopView.setTag(item.getUuid());
				mapView.updateViewLayout(monitorPopView, builder.build());
			}
			selectedItem = item;
		}		
	}
	
	@Override
	public void hideInfoWindow() {
		// Only the window for the current popMode is removed. A window of another style stays on
		// the map and keeps its field.
		if(popMode == 1){
			if(trackPopView != null) {
				mapView.removeView(trackPopView);
				trackPopView = null;
				selectedItem = null;
			}
		}else if(popMode == 2){
			if(monitorPopView != null) {
				mapView.removeView(monitorPopView);
				monitorPopView = null;
				selectedItem = null;
			}
		}else{
			if(popView != null) {
				mapView.removeView(popView);
				popView = null;
				selectedItem = null;
			}
		}
		
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
	 */
	public int dpToPx(float dp) {
	    final float scale = getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}


	@Override
	public void reverseGeocode(final GeoPoint point) {
		
		// The map does not move. The address comes back through geocodeHandler.
		new Thread(new Runnable(){
			@Override
	         public void run() {
				GeoCoder geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(geocodeListener);
				ReverseGeoCodeOption option = new ReverseGeoCodeOption();
				LatLng loc = new LatLng(point.getLatitude(), point.getLongitude());
				option.location(loc); 
				geoCoder.reverseGeoCode(option);  
			}
		}).start();	
		
	}

	
	OnGetGeoCoderResultListener geocodeListener = new OnGetGeoCoderResultListener() {
	    @Override
	    public void onGetGeoCodeResult(GeoCodeResult result) {
	    	// Forward geocoding results are checked and then dropped.
	    	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	    	    return;
	    	}

	    }

	    @Override
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	    	// A failed or empty search produces no call to geocodeResultListener.
	    	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	    	    return;
	    	}
	        StringBuilder sb = new StringBuilder();
	        sb.append(result.getAddress());
	        if(result.getPoiList() != null && result.getPoiList().size() > 0) {
	        	// At most two POIs are appended, each after a comma, as name, direction and
	        	// distance. Distances below 2000 get an m suffix. Larger ones are divided by 1000
	        	// and get a km suffix, so a POI at 350 adds its name and direction followed by
	        	// 350m.
	        	for(int i = 0; i < 2 && i < result.getPoiList().size(); i++) {
	        		sb.append(",");
	        		if(result.getPoiList().get(i).getDistance() < 2000)
	        			sb.append( result.getPoiList().get(i).getName() + result.getPoiList().get(i).getDirection() + result.getPoiList().get(i).getDistance() + "m");
	        		else
	        			sb.append( result.getPoiList().get(i).getName() + result.getPoiList().get(i).getDirection() + result.getPoiList().get(i).getDistance()/1000 + "km");
	        	}
	        }

	        // Posted to geocodeHandler, so the listener runs on the handler's thread rather than
	        // the one that delivered the result.
	        Message msg = new Message();
	        msg.obj = sb.toString();
	        geocodeHandler.sendMessage(msg);
	    }
	};

	/**
	 * Bound to the looper of the thread that constructed the fragment. An exception thrown by the
	 * listener is printed and not rethrown.
	 */
	private Handler geocodeHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		try {
    			super.handleMessage(msg);
				if(geocodeResultListener != null)
					geocodeResultListener.onGeocode((String)msg.obj);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
	};
	
}
