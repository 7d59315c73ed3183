/*
 * Hosts one of three map engine fragments, chosen by an integer map type, and forwards each
 * MapController call to whichever engine is current. It keeps its own camera status, an overlay
 * registry keyed by uuid, the selected marker and the location and compass flags, so that when an
 * engine reports it has loaded, the stored state and every overlay are pushed into it again.
 * Engine events are relayed to the listeners set on this fragment. The map type is saved in the
 * config shared preferences, and a provider-change receiver lives between onResume and onPause.
 */
package com.fw.map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.Application;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 对 百度 google 等地图的封装
 */
public class MapFragment2 extends BaseMapFragment implements MapController {
    /**
     * Lets the outer loaded listener fire on the first engine load only; loads after a type switch
     * still replay state but stay silent.
     */
    private boolean firstLoad = true;
    private String providersChangedAction = LocationManager.PROVIDERS_CHANGED_ACTION;
    /**
     * Application context used for preferences, system services, toasts and receiver registration;
     * it must be declared before prefs because field initializers run in order.
     */
    private Context context = Application.getInstance();
    /**
     * Overlays added through this fragment, kept across engine switches so syncOverlays can replay
     * them; adding an overlay with an existing uuid replaces its entry.
     */
    private ConcurrentMap<String, Overlay2> overlays = new ConcurrentHashMap<String, Overlay2>();
    private SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    /**
     * Last known camera status; setMapStatus merges into it, and an engine's change callback
     * replaces it with the engine's own object.
     */
    private MapStatus2 mapStatus = new MapStatus2();
    private int mapType;
    private int tileType;
    private boolean myLocationEnabled;
    private boolean compassEnabled;

    private BaiduMapFragment baiduFragment;
    private GoogleMapView googleFragment;
    private AmapMapFragment amapFragment;
    
    /**
     * Null until showMapFragment adds an engine, so each forwarding method checks it and otherwise
     * only updates local state.
     */
    private MapController currentMapView; // 当前的mapview
    private OnMapStatusChangedListener mapStatusListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMyLocationListener myLocationListener;
    private OnPopClickListener popClickListener;
    private OnGeocodeListener geocodeListener;
    private OnButtonListener buttonListener;
    /**
     * Marker whose info window syncOverlays reopens; set by the show, update and refresh calls and
     * cleared by hideInfoWindow.
     */
    private Marker2 selectedMarker;
    private GpsStateReceiver providerReceiver;
    public static MapFragment2 newInstance() {
        return new MapFragment2();
    }

    /**
     * Starts at zoom 2.8 with a fixed center until a status is set, and falls back to type 1 and
     * tile type 1 when nothing was saved.
     */
    public MapFragment2() {
        mapStatus.setZoom(2.8f);
        mapStatus.setCenter(new GeoPoint(1, 27.4545,104.011));

        mapType = prefs.getInt("FMapView.MapType", 1);
        tileType = prefs.getInt("FMapView.TileType", 1);
    }
    /**
     * Static copy of the saved map type shared by the two static helpers; 0 means not read yet, so
     * a stored 0 is read again on every call.
     */
    private static int cachedMapType = 0;
    /**
     * Writes both keys with two separate commits and refreshes the cached type; it does not switch
     * a live fragment, which needs setMapType.
     */
    public static void saveMapType(int mapType, int tileType){
    	SharedPreferences prefs = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    	prefs.edit().putInt("FMapView.MapType", mapType).commit();
        prefs.edit().putInt("FMapView.TileType", tileType).commit();
        cachedMapType = mapType;
    }
    
    /**
     * Maps the cached type to a name: 2, 3 or 4 give Google, 1 gives BaiDu, 5 gives TDT, and
     * anything else, including nothing saved since the default read here is 0, gives an empty
     * string.
     */
    public static String getMapTypeName(){
        if(cachedMapType == 0){
            SharedPreferences prefs = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
        	cachedMapType = prefs.getInt("FMapView.MapType", 0);
        }

        if(cachedMapType == 2 || cachedMapType == 3 || cachedMapType == 4){
            return "Google";
        }else if(cachedMapType == 1){
            return "BaiDu";
        }else if(cachedMapType == 5){
            return "TDT";
        }
        
        return "";
    }
    
    /**
     * Picks the GeoPoint's first argument from the cached type: 2 to 4 use 2, 1 uses 3 and 5 uses
     * 1, so type 1 with 30.5, 114.3 gives GeoPoint(3, 30.5, 114.3); any other type returns null.
     */
    public static GeoPoint createGeoPoint(double latitude, double longitude){
        if(cachedMapType == 0){
            SharedPreferences prefs = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
        	cachedMapType = prefs.getInt("FMapView.MapType", 0);
        }

        GeoPoint latlng = null;
        if(cachedMapType == 2 || cachedMapType == 3 || cachedMapType == 4){
            latlng = new GeoPoint(2, latitude, longitude);
        }else if(cachedMapType == 1){
            latlng = new GeoPoint(3, latitude, longitude);
        }else if(cachedMapType == 5){
            latlng = new GeoPoint(1, latitude, longitude);
        }	
        return latlng;
    }
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fmapview,container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The status goes in first; with no engine yet this only merges it into the stored status,
		// which showMapFragment then hands to the new engine.
		setMapStatus(mapStatus);
		setMapType(mapType, tileType);

	}
	
	@Override
	public void setOnFMapStatusChangedListener(
			OnMapStatusChangedListener listener) {
		this.mapStatusListener = listener;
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

	/**
	 * Merges the given status with the stored one and mutates both: a null center is filled from
	 * the store, otherwise stored; a zoom of zero or less is filled from the store, otherwise
	 * stored with the stored bounds cleared. A status with no center and zoom 15 gets the stored
	 * center, the store gets zoom 15 and no bounds, and the filled status goes to the engine.
	 */
	@Override
	public void setMapStatus(MapStatus2 status) {
		if(status.getCenter() == null){
			status.setCenter(mapStatus.getCenter());
		}else{
			mapStatus.setCenter(status.getCenter());
		}
		
		if(status.getZoom() <= 0f){
			status.setZoom(mapStatus.getZoom());
		}else{
			mapStatus.setZoom(status.getZoom());
			mapStatus.setNortheast(null);
			mapStatus.setSouthwest(null);
		}
		
		if(Application.isDebug){
			Log.i("MapView", "FMapView.setMapStatus:" + status.toString());
		}
		
		if(currentMapView != null){
			currentMapView.setMapStatus(status);
		}
	}
	
	/**
	 * The same type only forwards the tile type to the current engine; a different type removes
	 * the current engine fragment, clears its overlays, resets every stored overlay's tag and adds
	 * the new engine. The old type is compared before the fields are updated, so the assignments
	 * must stay last; the new engine's load callback, which reads the tileType field, then sees
	 * the new value.
	 */
	@Override
	public void setMapType(int mapType, int tileType) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		
		if(currentMapView != null){
			if(this.mapType != mapType){
				fragmentTransaction.remove((Fragment) currentMapView);
				currentMapView.clearOverlays();
				for(Map.Entry<String, Overlay2> entry : overlays.entrySet()){
					entry.getValue().setTag(null);
				}
				
				showMapFragment(mapType, fragmentTransaction);
			}else{
				currentMapView.setMapType(mapType, tileType);
			}
		}else{
			showMapFragment(mapType, fragmentTransaction);
		}
		
		fragmentTransaction.commit();
		
		this.mapType = mapType;
		this.tileType = tileType;
	}
	
	public int getMapType(){
		return this.mapType;
	}
	
	/**
	 * Type 2 uses the Google view, type 1 uses Baidu, and types 3 to 5 share the Amap fragment.
	 * Any other value adds nothing and leaves currentMapView unchanged.
	 */
	private void showMapFragment(final int mapType, FragmentTransaction fragmentTransaction) {
		switch(mapType){
			case 2:
				// A fresh engine is created on each switch, and each callback relays to this
				// fragment's listener as it is when the event fires, not when it is wired.
				googleFragment = GoogleMapView.newInstance();
				googleFragment.clearOverlays();
				googleFragment.setOnFMapStatusChangedListener(new OnMapStatusChangedListener() {
					@Override
					public void onMapStatusChanged(MapStatus2 mapStatus) {
						// Replaces the stored status with the engine's object, so later merges in
						// setMapStatus write into it.
						MapFragment2.this.mapStatus = mapStatus;
						
						if(mapStatusListener != null){
							mapStatusListener.onMapStatusChanged(mapStatus);
						}
					}
				});
				// On load the stored status and this call's type go in first, location only when a
				// provider is on and without a toast, then compass, then every stored overlay and
				// the selected marker.
				googleFragment.setOnFMapLoadedListener(new OnMapLoadedListener() {
					@Override
					public void onMapLoaded() {
						if(MapFragment2.this.mapStatus != null){
							googleFragment.setMapStatus(MapFragment2.this.mapStatus);
						}
						
						googleFragment.setMapType(mapType, tileType);
						
						if(isLocationEnabled(false)){
							googleFragment.setMyLocationEnabled(MapFragment2.this.myLocationEnabled);
						}
						googleFragment.setCompassEnabled(MapFragment2.this.compassEnabled);
						syncOverlays();
						
						if(firstLoad){
							firstLoad = false;
								if(mapLoadedListener != null){
									mapLoadedListener.onMapLoaded();
								}
						}
					}
				});
				googleFragment.setOnFMyLocationListener(new OnMyLocationListener() {	
					@Override
					public void onMyLocation(GeoPoint position) {
						if(myLocationListener != null){
							myLocationListener.onMyLocation(position);
						}
					}
				});
				googleFragment.setOnPopClickListener(new OnPopClickListener() {	
					@Override
					public void onPopClick(Marker2 marker) {   
						if(popClickListener != null){
							popClickListener.onPopClick(marker);
						}
					}
				});
				googleFragment.setOnGeocodeListener(new OnGeocodeListener() {	
					@Override
					public void onGeocode(String address) {
						if(geocodeListener != null){
							geocodeListener.onGeocode(address);
						}
					}
				});
				googleFragment.setOnButtonListener(new OnButtonListener() {	
					@Override
					public void onButtonClick(View view) {
						if (buttonListener != null) {
							buttonListener.onButtonClick(view);
						}
					}
				});
                // Added with its own toString as the fragment tag and given the stored status
                // before the transaction commits; the load callback sets it again once the map is
                // ready.
                fragmentTransaction.add(R.id.fMapView, googleFragment, googleFragment.toString());
                googleFragment.setMapStatus(mapStatus);
                
				currentMapView = googleFragment;
				break;
			case 1:
				// Same wiring as the Google case, using the Baidu fragment.
				baiduFragment = BaiduMapFragment.newInstance();
                baiduFragment.clearOverlays();
                baiduFragment.setOnFMapStatusChangedListener(new OnMapStatusChangedListener() {
					@Override
					public void onMapStatusChanged(MapStatus2 mapStatus) {
						MapFragment2.this.mapStatus = mapStatus;
						
						if(mapStatusListener != null){
							mapStatusListener.onMapStatusChanged(mapStatus);
						}
					}
                });
				baiduFragment.setOnFMapLoadedListener(new OnMapLoadedListener() {
					@Override
					public void onMapLoaded() {
						if(MapFragment2.this.mapStatus != null){
							baiduFragment.setMapStatus(MapFragment2.this.mapStatus);
						}
						
						baiduFragment.setMapType(mapType, tileType);
						
						if(isLocationEnabled(false)){
							baiduFragment.setMyLocationEnabled(MapFragment2.this.myLocationEnabled);
						}
						baiduFragment.setCompassEnabled(MapFragment2.this.compassEnabled);
						syncOverlays();

						if(firstLoad){
							firstLoad = false;
								if(mapLoadedListener != null){
									mapLoadedListener.onMapLoaded();
								}
						}
					}
				});

				baiduFragment.setOnFMyLocationListener(new OnMyLocationListener() {	
					@Override
					public void onMyLocation(GeoPoint position) {
						if(myLocationListener != null){
							myLocationListener.onMyLocation(position);
						}
					}
				});

				baiduFragment.setOnPopClickListener(new OnPopClickListener() {	
					@Override
					public void onPopClick(Marker2 marker) {   
						if(popClickListener != null){
							popClickListener.onPopClick(marker);
						}
					}
				});

				baiduFragment.setOnGeocodeListener(new OnGeocodeListener() {	
					@Override
					public void onGeocode(String address) {
						if(geocodeListener != null){
							geocodeListener.onGeocode(address);
						}
					}
				});

				baiduFragment.setOnButtonListener(new OnButtonListener() {	
					@Override
					public void onButtonClick(View view) {
						if (buttonListener != null) {
							buttonListener.onButtonClick(view);
						}
					}
				});

                fragmentTransaction.add(R.id.fMapView, baiduFragment, baiduFragment.toString());
                baiduFragment.setMapStatus(mapStatus);
                
				currentMapView = baiduFragment;
				break;
			// Types 3, 4 and 5 share one Amap fragment; the load callback passes the actual type
			// to it through setMapType.
			case 3:
			case 4:
			case 5:
			amapFragment = AmapMapFragment.newInstance();
				amapFragment.clearOverlays();
				amapFragment.setOnFMapStatusChangedListener(new OnMapStatusChangedListener() { 
					@Override
					public void onMapStatusChanged(MapStatus2 mapStatus) {
						MapFragment2.this.mapStatus = mapStatus;
						
						if(mapStatusListener != null){
							mapStatusListener.onMapStatusChanged(mapStatus);
						}
					}
				});
				amapFragment.setOnFMapLoadedListener(new OnMapLoadedListener() {
					@Override
					public void onMapLoaded() {
						if(MapFragment2.this.mapStatus != null){
							amapFragment.setMapStatus(MapFragment2.this.mapStatus);
						}
						
						amapFragment.setMapType(mapType,tileType);
						
						if(isLocationEnabled(false)){
							amapFragment.setMyLocationEnabled(MapFragment2.this.myLocationEnabled);
						}
						amapFragment.setCompassEnabled(MapFragment2.this.compassEnabled);
						syncOverlays();
						
						if(firstLoad){
							firstLoad = false;
								if(mapLoadedListener != null){
									mapLoadedListener.onMapLoaded();
								}
						}
					}
				});
				amapFragment.setOnFMyLocationListener(new OnMyLocationListener() {	
					@Override
					public void onMyLocation(GeoPoint position) {
						if(myLocationListener != null){
							myLocationListener.onMyLocation(position);
						}
					}
				});
				amapFragment.setOnPopClickListener(new OnPopClickListener() {	
					@Override
					public void onPopClick(Marker2 marker) {   
						if(popClickListener != null){
							popClickListener.onPopClick(marker);
						}
					}
				});
				amapFragment.setOnGeocodeListener(new OnGeocodeListener() {	
					@Override
					public void onGeocode(String address) {
						if(geocodeListener != null){
							geocodeListener.onGeocode(address);
						}
					}
				});
				amapFragment.setOnButtonListener(new OnButtonListener() {
					
					@Override
					public void onButtonClick(View view) {
						if(buttonListener != null){
							buttonListener.onButtonClick(view);

						}
					}
				});
				
                fragmentTransaction.add(R.id.fMapView, amapFragment, amapFragment.toString());
                amapFragment.setMapStatus(mapStatus);
                
				currentMapView = amapFragment;
				break;
		}
	}
	
	/**
	 * Replays stored overlays into the current engine in the map's iteration order, not insertion
	 * order; the exact class check skips subclasses of Marker2 and Polyline2. The selected
	 * marker's info window is then reopened.
	 */
	private void syncOverlays() {
		if(currentMapView != null){
			for(Map.Entry<String, Overlay2> entry : overlays.entrySet()){
				if(entry.getValue().getClass() == Marker2.class){
					currentMapView.addMarker((Marker2) entry.getValue());
				}else if(entry.getValue().getClass() == Polyline2.class){
					currentMapView.addPolyline((Polyline2) entry.getValue());
				}
			}
			
			if(selectedMarker != null){
				currentMapView.showInfoWindow(selectedMarker);
			}
		}
	}
	
	@Override
	public void setZoom(float zoom) {
		if(currentMapView != null){
			currentMapView.setZoom(zoom);
		}
	}

	/**
	 * Asks the engine rather than returning the stored copy, and returns null while no engine
	 * exists.
	 */
	@Override
	public MapStatus2 getMapStatus() {
		if(currentMapView != null){
			return currentMapView.getMapStatus();
		}else{
			return null;
		}
	}
	
	/**
	 * Clears only the engine's overlays before destroying it; the registry keeps them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(currentMapView != null){
			currentMapView.clearOverlays();
			currentMapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(currentMapView != null){
			currentMapView.onPause();
		}
		// Nulling the field after unregistering lets the next onResume register again and stops a
		// second pause from unregistering twice.
		if(providerReceiver != null){
			context.unregisterReceiver(providerReceiver);
			providerReceiver = null;
		}
	}
	
	/**
	 * Registered on resume and unregistered on pause, once each even when the screen also calls
	 * these itself.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(currentMapView != null){
			currentMapView.onResume();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(providersChangedAction);
		// A repeated resume without a pause keeps the existing receiver instead of registering a
		// second one.
		if(providerReceiver == null){
			providerReceiver = new GpsStateReceiver();
			context.registerReceiver(providerReceiver, filter);
		}
	}

	@Override
	public float getMaxZoomLevel() {
		if(currentMapView != null){
			return currentMapView.getMaxZoomLevel();
		}else{
			return -1f;
		}
	}
	
	@Override
	public float getMinZoomLevel() {
		if(currentMapView != null){
			return currentMapView.getMinZoomLevel();
		}else{
			return -1f;
		}
	}
	
	/**
	 * The flag is always stored but reaches the engine only when the GPS or network provider is
	 * on; otherwise a toast is shown and the receiver applies the flag once a provider comes back.
	 */
	@Override
	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		
		if(isLocationEnabled(true) && currentMapView != null){
			currentMapView.setMyLocationEnabled(this.myLocationEnabled);
		}
	}
	
	@Override
	public void setCompassEnabled(boolean enabled) {
		this.compassEnabled = enabled;
		
		if(currentMapView != null){
			currentMapView.setCompassEnabled(this.compassEnabled);
		}
	}
	
	/**
	 * True when either the GPS or the network provider is on; only setMyLocationEnabled passes
	 * true to get the toast, while the load callbacks and the receiver pass false.
	 */
	private boolean isLocationEnabled(boolean toast) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);  
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  
		 
		if(gps || network){
			return true;
		}else{ 
			if(toast){
				Toast.makeText(context, R.string.checkGPS_PS, Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
	
	/**
	 * Registers the marker under its uuid even with no engine, so the next load replays it.
	 */
	@Override
	public void addMarker(Marker2 marker) {
		overlays.put(marker.getUuid(), marker);	
		if(currentMapView != null){
			currentMapView.addMarker(marker);
		}
	}
	
	/**
	 * Acts only when the registry holds the marker's uuid, so a marker not added here is ignored;
	 * the engine drops it before the registry does.
	 */
	@Override
	public void removeMarker(Marker2 marker) {
		Overlay2 overlay = overlays.get(marker.getUuid());
		if(overlay != null){
			if(currentMapView != null){
				currentMapView.removeMarker(marker);
			}
			overlays.remove(marker.getUuid());	
		}
	}
	
	@Override
	public void addPolyline(Polyline2 polyline) {
		overlays.put(polyline.getUuid(), polyline);	
		if(currentMapView != null){
			currentMapView.addPolyline(polyline);
		}
	}
	
	/**
	 * Empties the registry too, so nothing is replayed after a switch; selectedMarker is left as
	 * it is.
	 */
	@Override
	public void clearOverlays() {
		if(currentMapView != null){
			currentMapView.clearOverlays();
		}
		overlays.clear();
	}
	
	/**
	 * Route points are not stored, so a later engine switch does not replay them.
	 */
	@Override
	public void setRoutePoints(List<GeoPoint> points) {
		if(currentMapView != null){
			currentMapView.setRoutePoints(points);
		}
	}
	
	/**
	 * The marker is remembered even with no engine, so syncOverlays opens its window after the
	 * next load; updateInfoWindow and refreshInfoWindow keep it the same way.
	 */
	@Override
	public void showInfoWindow(Marker2 marker) {	
		if(currentMapView != null){
			currentMapView.showInfoWindow(marker);
		}
		selectedMarker = marker;
	}
	
	@Override
	public void updateInfoWindow(Marker2 marker) {
		if(currentMapView != null){
			currentMapView.updateInfoWindow(marker);
		}
		selectedMarker = marker;
	}
	
	@Override
	public void refreshInfoWindow(Marker2 marker) {
		if(currentMapView != null){
			currentMapView.refreshInfoWindow(marker);
		}
		selectedMarker = marker;
	}
	
	@Override
	public void hideInfoWindow() {
		if(currentMapView != null){
			currentMapView.hideInfoWindow();
		}
		selectedMarker = null;
	}
	
	@Override
	public void reverseGeocode(GeoPoint point) {
		if(currentMapView != null){
			currentMapView.reverseGeocode(point);
		}
	}

	/**
	 * Turns the my-location layer off while location is disabled and restores the saved choice
	 * when it comes back.
	 */
	class GpsStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while an engine exists; the action is compared with String.matches, so it
			// is read as a regular expression.
			if(intent.getAction().matches(providersChangedAction) && currentMapView != null){
				if(isLocationEnabled(false)){
					currentMapView.setMyLocationEnabled(MapFragment2.this.myLocationEnabled);
				}else{
					currentMapView.setMyLocationEnabled(false);
				}
			}
		}
	};

}
