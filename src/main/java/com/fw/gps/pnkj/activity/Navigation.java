package com.fw.gps.pnkj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigates to the selected device: fetches its position and hands it to a navigation app with
 * the same geo: link as DeviceTracking's navigate button, then closes.
 */
public class Navigation extends BActivity implements WebServiceRequest.ResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigation.this.finish();
			}
		});

		WebServiceRequest request = new WebServiceRequest(this, 0, true, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("Model", 0);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment2.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String action, int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			GeoPoint deviceGeoPoint = null;
			if (jsonObject.getInt("state") == 0) {
				deviceGeoPoint = MapFragment2.createGeoPoint(Double.parseDouble(jsonObject.getString("lat")),
						Double.parseDouble(jsonObject.getString("lng")));
			}
			if (deviceGeoPoint != null) {
				Uri geoUri;
				// As in DeviceTracking: only zh-HK locales on the Google map use Google-frame
				// coordinates.
				if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("hk")
						&& MapFragment2.getMapTypeName().toLowerCase().equals("google")) {
					geoUri = Uri.parse("geo:" + deviceGeoPoint.getGoogleLatitude() + "," + deviceGeoPoint.getGoogleLongitude() + "?q=" + deviceGeoPoint.getGoogleLatitude() + "," + deviceGeoPoint.getGoogleLongitude());
				} else {
					geoUri = Uri.parse("geo:" + deviceGeoPoint.getLatitude() + "," + deviceGeoPoint.getLongitude() + "?q=" + deviceGeoPoint.getLatitude() + "," + deviceGeoPoint.getLongitude());
				}
				startActivity(new Intent(Intent.ACTION_VIEW, geoUri));
			}
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			finish();
		}
	}
}
