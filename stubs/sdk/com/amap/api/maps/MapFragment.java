package com.amap.api.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the Amap map fragment (the Amap SDK is not served here). Its map exists from the start (made with the
 * context given to MapsInitializer); the fragment's view is the map's plain FrameLayout.
 */
public class MapFragment extends Fragment {
	private final AMap map = new AMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.view;
	}

	public AMap getMap() {
		return map;
	}
}
