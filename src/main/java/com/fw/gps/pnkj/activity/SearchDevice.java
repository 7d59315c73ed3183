/*
 * Searches the device list cached in Application and makes the tapped match the current device.
 * onCreate copies the cached JSON array into devices. The search button refills filteredDevices
 * with entries whose name contains the query or whose serial number equals it, ignoring case. The
 * adapter and the item click listener both index filteredDevices, which stays empty until the
 * first search. A tap stores the device's id, name and send command in AppSettings, broadcasts its
 * id and closes the screen.
 */
package com.fw.gps.pnkj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDevice extends BActivity implements android.view.View.OnClickListener {

	private ListView listView;
	private EditText searchInput;
	private DeviceAdapter deviceAdapter;
	private Activity activity;
	private List<DeviceInfo> devices;
	/**
	 * Filled only by filterDevices and shared by the adapter and the click handler, so a list
	 * position maps straight to an entry.
	 */
	List<DeviceInfo> filteredDevices = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		activity = this;
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.lv);
		loadDevices();
		deviceAdapter = new DeviceAdapter(activity);
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppSettings.getInstance(SearchDevice.this).setDeviceId(filteredDevices.get(position).id);
				AppSettings.getInstance(SearchDevice.this).setDeviceName(filteredDevices.get(position).name);
				AppSettings.getInstance(SearchDevice.this).setSendCommand(filteredDevices.get(position).sendCommand);
				Intent intent = new Intent();
				// The broadcast uses action "com.fw.gps.device" and carries the id and a true
				// "fromSearch" flag; it is sent only after the settings are saved.
				intent.setAction("com.fw.gps.device");
				intent.putExtra("deviceId", filteredDevices.get(position).id);
				intent.putExtra("fromSearch", true);
				sendBroadcast(intent);
				finish();
			}

		});
	}

	/**
	 * With no cached array the list stays empty. Every entry must have "id", "sn", "sendCommand",
	 * "name" and "status"; a missing key throws, and entries read before it are kept while the
	 * rest are skipped.
	 */
	private void loadDevices() {
		try {
			JSONObject jo;
			devices = new ArrayList<DeviceInfo>();
			if (Application.getCachedArray() != null) {
				for (int i = 0; i < Application.getCachedArray().length(); i++) {
					jo = Application.getCachedArray().getJSONObject(i);
					DeviceInfo dev = new DeviceInfo();
					dev.id = jo.getInt("id");
					dev.serialNumber = jo.getString("sn");
					dev.sendCommand = jo.getString("sendCommand");
					dev.name = jo.getString("name");
					dev.status = jo.getString("status");
					devices.add(dev);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			String searchText = searchInput.getText().toString().trim();
			// Blank or whitespace-only input is ignored, so the previous results stay on screen.
			if (!TextUtils.isEmpty(searchText)) {
				filterDevices(searchText);
			}
			break;
		case R.id.button_back:
			finish();
			break;
		}
	}

	/**
	 * Example: query "AB" becomes "ab" and matches a name containing "ab" in any case, or a serial
	 * number that is exactly "ab" in any case; a partial serial does not match.
	 */
	void filterDevices(String searchText) {
		searchText = searchText.toLowerCase();
		filteredDevices.clear();
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).name.toLowerCase().contains(searchText)
					|| devices.get(i).serialNumber.toLowerCase().equals(searchText)) {
				filteredDevices.add(devices.get(i));
			}
		}
		// When nothing matches, the list is left cleared and no_result is also shown.
		if (filteredDevices.size() <= 0) {
			Toast.makeText(this, R.string.no_result, 2000).show();
		}
		// Notifying after the clear and refill lets the list drop old rows even when nothing
		// matched.
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class DeviceHolder {
		TextView nameView;
		TextView statusView;
	}

	class DeviceInfo {
		int id;
		String sendCommand;
		String name;
		String status;
		String serialNumber;
	}
	private class DeviceAdapter extends BaseAdapter {

		private Context context;

		public DeviceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return filteredDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call, ignoring convertView, and fills it from
		 * filteredDevices at position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DeviceHolder holder;
			View view;

			holder = new DeviceHolder();
			LayoutInflater li = LayoutInflater.from(context);
			view = li.inflate(R.layout.search_device_item, parent, false);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.statusView = (TextView) view.findViewById(R.id.tv_status);
			holder.nameView.setText(filteredDevices.get(position).name);
			String statusText = "";
			int state;
			// status is either "<state>" or "<state>-<extra text>"
			if (filteredDevices.get(position).status.indexOf("-") >= 0) {
				String[] statusParts = filteredDevices.get(position).status.split("-");
				// Example: "2-abc" gives state 2 and extra "abc", shown as the stationary string,
				// a space, then "abc"; "3" gives the offline string followed by a space. Text
				// after a second dash is dropped.
				state = Integer.parseInt(statusParts[0]);
				if (statusParts.length > 1)
					statusText = statusParts[1];
			} else {
				state = Integer.valueOf(filteredDevices.get(position).status);
			}
			switch (state) {
			case 0:
				statusText = getResources().getString(R.string.notenabled) + " " + statusText;
				break;
			case 1:
				statusText = getResources().getString(R.string.movement) + " " + statusText;
				break;
			case 2:
				statusText = getResources().getString(R.string.stationary) + " " + statusText;
				break;
			case 3:
				statusText = getResources().getString(R.string.offline) + " " + statusText;
				break;
			case 4:
				statusText = getResources().getString(R.string.arrears) + " " + statusText;
				break;
			// An unknown state shows only the extra text, with no state label.
			default:
				break;
			}
			holder.statusView.setText(statusText);

			return view;
		}
	}
}
