package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Street View at the selected device's position (DeviceTracking opens it on the Google
 * map).
 */
public class PanoViewG extends BActivity implements WebServiceRequest.ResponseListener {

	private StreetViewPanorama panorama;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.panoviewg);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PanoViewG.this.finish();
			}
		});

		StreetViewPanoramaFragment panoramaFragment = StreetViewPanoramaFragment.newInstance();
		getFragmentManager().beginTransaction().replace(R.id.panoView, panoramaFragment).commit();
		panoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
			@Override
			public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
				panorama = streetViewPanorama;
				// The position is asked for in the Google map's frame.
				WebServiceRequest request = new WebServiceRequest(PanoViewG.this, 0, true, "GetTracking");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID", AppSettings.getInstance(PanoViewG.this).getDeviceId());
				params.put("Model", 0);
				params.put("TimeZones", AppSettings.getInstance(PanoViewG.this).getTimeZone());
				params.put("MapType", "Google");
				params.put("Language", Locale.getDefault().toString());
				request.addListener(PanoViewG.this);
				request.execute(params);
			}
		});
	}

	@Override
	public void notifyListeners(String action, int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("state") == 0) {
				panorama.setPosition(new LatLng(Double.parseDouble(jsonObject.getString("lat")), Double.parseDouble(jsonObject.getString("lng"))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
