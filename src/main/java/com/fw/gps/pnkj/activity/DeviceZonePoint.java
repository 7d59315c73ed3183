package com.fw.gps.pnkj.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapStatus2;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds (extra "New" true) or edits one circular geofence of the selected device. The fence centre
 * is the centre of the map: the device's position for a new fence, the fence's own for an edited
 * one (extras "id", "name", "lat", "lng", "radius"). Saving returns result code 1, on which
 * DeviceZone reloads its list.
 */
public class DeviceZonePoint extends BActivity implements WebServiceRequest.ResponseListener {

	private MapFragment2 mapFragment;
	private EditText nameEdit, radiusEdit;
	/** 0 for a new fence, as DeviceZone's fence pages take it. */
	private int geofenceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezonepoint);

		nameEdit = (EditText) findViewById(R.id.editText_name);
		radiusEdit = (EditText) findViewById(R.id.editText_radius);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceZonePoint.this.finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveGeofence();
			}
		});

		mapFragment = MapFragment2.newInstance();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.mapView, mapFragment);
		transaction.commit();

		if (getIntent().getBooleanExtra("New", true)) {
			geofenceId = 0;
			WebServiceRequest request = new WebServiceRequest(this, 0, true, "GetTracking");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
			params.put("Model", 0);
			params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
			params.put("MapType", MapFragment2.getMapTypeName());
			params.put("Language", Locale.getDefault().toString());
			request.addListener(this);
			request.execute(params);
		} else {
			geofenceId = getIntent().getIntExtra("id", 0);
			nameEdit.setText(getIntent().getStringExtra("name"));
			radiusEdit.setText(getIntent().getStringExtra("radius"));
			centerMap(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lng")));
		}
	}

	private void centerMap(double latitude, double longitude) {
		MapStatus2 status = new MapStatus2();
		status.setZoom(16.0F);
		status.setTarget(MapFragment2.createGeoPoint(latitude, longitude));
		mapFragment.setMapStatus(status);
	}

	private void saveGeofence() {
		String name = nameEdit.getText().toString().trim();
		String radius = radiusEdit.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, R.string.fence_name_cannot_be_null, 3000).show();
			return;
		}
		if (radius.length() == 0) {
			Toast.makeText(this, R.string.radius_cannot_be_null, 3000).show();
			return;
		}
		GeoPoint center = mapFragment.getMapStatus().getCenter();
		WebServiceRequest request = new WebServiceRequest(this, 1, true, "SaveGeofence");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("GeofenceID", geofenceId);
		params.put("FenceName", name);
		params.put("Lat", center.getLatitude());
		params.put("Lng", center.getLongitude());
		params.put("Radius", radius);
		params.put("MapType", MapFragment2.getMapTypeName());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String action, int requestCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (requestCode == 0) {
				// A device without a position leaves the map where it is.
				if (jsonObject.getInt("state") == 0) {
					centerMap(Double.parseDouble(jsonObject.getString("lat")), Double.parseDouble(jsonObject.getString("lng")));
				}
			} else if (jsonObject.getInt("state") == 0) {
				Toast.makeText(this, R.string.saveSucess, 3000).show();
				setResult(1);
				finish();
			} else {
				Toast.makeText(this, R.string.savefailed, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
