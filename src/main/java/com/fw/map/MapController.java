/*
 * Defines the calls a screen uses to drive a map engine without knowing which one is shown:
 * listeners for map events, camera state, map and tile type, overlays, info windows, reverse
 * geocoding and lifecycle forwarding. Results come back through the nested listener interfaces,
 * since most methods return nothing. The two tile URL templates are built when the interface is
 * first initialized, from the package name, the saved user name and the default locale.
 */
package com.fw.map;

import android.view.View;

import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;

import java.util.List;
import java.util.Locale;

public interface MapController {
	/**
	 * Road-map tile template whose three %d slots are filled in x, y, z order by String.format; a
	 * locale of language en and country US gives hl=en-US, while an empty country leaves hl=en-.
	 */
	public static final String NORMAL_TILE_URL = "http://map.tileserver.example/api/Tile?p=" 
		+ Application.getInstance().getPackageName() + "&u=" 
		+ AppSettings.getInstance(Application.getInstance()).getUserName() + "&lyrs=m&hl="
		+ Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toUpperCase()
		+ "&x=%d&y=%d&z=%d&scale=2";
	/**
	 * Same template with lyrs=s,m in place of lyrs=m, so only the layer parameter differs.
	 */
	public static final String SATELLITE_TILE_URL = "http://map.tileserver.example/api/Tile?p=" 
		+ Application.getInstance().getPackageName() + "&u="
		+ AppSettings.getInstance(Application.getInstance()).getUserName() + "&lyrs=s,m&hl="
		+ Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toUpperCase()
		+ "&x=%d&y=%d&z=%d&scale=2";

	public abstract void setOnFMapStatusChangedListener(OnMapStatusChangedListener listener);
	public abstract void setOnFMapLoadedListener(OnMapLoadedListener listener);
	public abstract void setOnFMyLocationListener(OnMyLocationListener listener);
	public abstract void setOnPopClickListener(OnPopClickListener listener);
	public abstract void setOnGeocodeListener(OnGeocodeListener listener);
	public abstract void setOnButtonListener(OnButtonListener listener);
	
	/**
	 * MapFragment2 keeps its stored center when the given one is null and its stored zoom when the
	 * given zoom is zero or less.
	 */
	public abstract void setMapStatus(MapStatus2 status);
	
	public abstract void setMapType(int type, int tileType);
	public abstract void setZoom(float zoom);
	/**
	 * MapFragment2 returns -1 here and from getMinZoomLevel when no view exists.
	 */
	public abstract float getMaxZoomLevel();
	public abstract float getMinZoomLevel();
	public abstract void setMyLocationEnabled(boolean enabled);
	public abstract void setCompassEnabled(boolean enabled);
	
	public abstract void addMarker(Marker2 marker);
	public abstract void removeMarker(Marker2 marker);
	public abstract void addPolyline(Polyline2 polyline);
	public abstract void clearOverlays();
	
	public abstract void setRoutePoints(List<GeoPoint> points);
	public abstract void showInfoWindow(Marker2 marker);
	public abstract void updateInfoWindow(Marker2 marker);
	public abstract void refreshInfoWindow(Marker2 marker);
	public abstract void hideInfoWindow();
	
	public abstract void reverseGeocode(GeoPoint point);
	/**
	 * MapFragment2 returns null here until an engine fragment has been shown.
	 */
	public abstract MapStatus2 getMapStatus();
	public abstract void onDestroy();
	public abstract void onPause();
	public abstract void onResume();
	
	public static interface OnMapStatusChangedListener{
		public abstract void onMapStatusChanged(MapStatus2 mapStatus);
	}
	
	public static interface OnMapLoadedListener{
		public abstract void onMapLoaded();
	}
	
	public static interface OnMyLocationListener{
		public abstract void onMyLocation(GeoPoint position);
	}
	
	public static interface OnPopClickListener{
		public void onPopClick(Marker2 position);
	}
	
	public static interface OnGeocodeListener{
		public void onGeocode(String address);
	}
	
	public static interface OnButtonListener{
		public void onButtonClick(View view);
	}
}
