package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu's street-level panorama at the selected device's position (DeviceTracking opens it on
 * every map but Google's).
 */
public class PanoViewB extends BActivity implements WebServiceRequest.ResponseListener {

	private PanoramaView panoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.panoviewb);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PanoViewB.this.finish();
			}
		});
		panoramaView = (PanoramaView) findViewById(R.id.panorama);

		// The panorama takes Baidu coordinates, so the position is asked for in Baidu's frame.
		WebServiceRequest request = new WebServiceRequest(this, 0, true, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("Model", 0);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("MapType", "BaiDu");
		params.put("Language", Locale.getDefault().toString());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String action, int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("state") == 0) {
				panoramaView.setPanorama(Double.parseDouble(jsonObject.getString("lng")), Double.parseDouble(jsonObject.getString("lat")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
