package com.baidu.mapapi.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the Baidu map fragment (the Baidu SDK is not served here). Its view is the map view, made when the fragment
 * makes its view; until then the map view and the map are null. Other threads may ask for them.
 */
public class MapFragment extends Fragment {
	private volatile MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		return mapView;
	}

	public MapView getMapView() {
		return mapView;
	}

	public BaiduMap getBaiduMap() {
		MapView view = mapView;
		return view == null ? null : view.map;
	}
}
