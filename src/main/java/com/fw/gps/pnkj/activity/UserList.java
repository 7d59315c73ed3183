/*
 * Requests the user list for the signed-in login once, in onCreate, and appends each returned name
 * to an ArrayAdapter. The ID sent is the user id for login type 0 and the device id otherwise,
 * with TypeID telling which.
 */
package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the users of the signed-in login: for an account its users, for a device the
 * account that holds it and that account's users.
 */
public class UserList extends BActivity implements ResponseListener {

	private ArrayAdapter<String> userAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlist);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserList.this.finish();
			}
		});
		// Each name goes into the tv_name view of a search_device_item row; the adapter starts
		// empty.
		userAdapter = new ArrayAdapter<String>(this, R.layout.search_device_item, R.id.tv_name);
		((ListView) findViewById(R.id.listView)).setAdapter(userAdapter);

		WebServiceRequest request = new WebServiceRequest(this, 0, true, "GetUserList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			params.put("ID", AppSettings.getInstance(this).getUserId());
		} else {
			params.put("ID", AppSettings.getInstance(this).getDeviceId());
		}
		params.put("TypeID", AppSettings.getInstance(this).getLoginType());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String requestAction, int requestCode, String result) {
		try {
			JSONObject resultObject = new JSONObject(result);
			switch (resultObject.getInt("state")) {
			case 0:
				JSONArray arr = resultObject.getJSONArray("arr");
				// getString throws on an entry without a name. Names added before that entry stay
				// in the list, and the rest are skipped by the catch.
				for (int i = 0; i < arr.length(); i++) {
					userAdapter.add(arr.getJSONObject(i).getString("name"));
				}
				break;
			// 2002 shows the no-result message and adds nothing.
			case 2002:
				Toast.makeText(this, R.string.no_result, 3000).show();
				break;
			default:
				Toast.makeText(this, R.string.getdataerror, 3000).show();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
