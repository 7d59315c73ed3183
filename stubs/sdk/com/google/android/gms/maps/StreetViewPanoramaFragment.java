package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Google Maps SDK's street-view fragment (the real SDK needs Google Play
 * services, which these machines lack). Its view is a plain TextView; the panorama exists once
 * that view does, and the callbacks asked for before then are called at that point.
 */
public class StreetViewPanoramaFragment extends Fragment {
	private StreetViewPanorama panorama;
	private final List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<OnStreetViewPanoramaReadyCallback>();

	public static StreetViewPanoramaFragment newInstance() {
		return new StreetViewPanoramaFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setGravity(Gravity.CENTER);
		panorama = new StreetViewPanorama(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnStreetViewPanoramaReadyCallback callback : callbacks) {
			callback.onStreetViewPanoramaReady(panorama);
		}
		callbacks.clear();
	}

	/**
	 * The SDK requires this to be called on the main thread; this stub does not check.
	 */
	public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
		if (panorama != null) {
			callback.onStreetViewPanoramaReady(panorama);
		} else {
			callbacks.add(callback);
		}
	}
}
