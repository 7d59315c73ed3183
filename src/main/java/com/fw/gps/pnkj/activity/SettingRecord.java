/*
 * Fetches the selected device's command list once, in onCreate, and shows it through an inner
 * adapter. A successful reply replaces the records array, which the adapter reads directly, and
 * notifyDataSetChanged then redraws the list. Until then the array is empty and the list shows
 * nothing. Each row shows the command, its send time, and either the device's reply or a waiting
 * text.
 */
package com.fw.gps.pnkj.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
 * Lists the commands sent to the selected device, newest first: send time, command and the
 * device's reply.
 */
public class SettingRecord extends BActivity implements ResponseListener {

	/**
	 * Starts empty, so getCount returns 0 before the reply arrives; on success it is replaced, not
	 * appended to.
	 */
	private JSONArray records = new JSONArray();
	private RecordAdapter recordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_record);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingRecord.this.finish();
			}
		});
		// Created before the request is sent, so notifyListeners has an adapter to notify.
		recordAdapter = new RecordAdapter(this);
		((ListView) findViewById(R.id.listView)).setAdapter(recordAdapter);

		WebServiceRequest request = new WebServiceRequest(this, 0, true, "GetCommandList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String requestAction, int requestCode, String result) {
		try {
			JSONObject resultObject = new JSONObject(result);
			switch (resultObject.getInt("state")) {
			case 0:
				// Assigning a new array is enough, because the adapter reads this outer field on
				// every call.
				records = resultObject.getJSONArray("arr");
				recordAdapter.notifyDataSetChanged();
				break;
			// 2002 shows the no-result message and leaves the list as it was.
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

	private class RecordAdapter extends BaseAdapter {
		private Context context;

		public RecordAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return records.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record; getView reads the records by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = convertView;
			// Rows are recycled: a convertView that is handed in is reused, and only its texts are
			// set again below.
			if (layout == null) {
				layout = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
			}
			// Fields are read with optString, which gives "" for a missing field, so a record
			// without a send time shows a blank instead of throwing.
			JSONObject record = records.optJSONObject(position);
			((TextView) layout.findViewById(R.id.list_item_textView_Name)).setText(record.optString("command"));
			((TextView) layout.findViewById(R.id.list_item_textView_SendTime)).setText(record.optString("sendTime"));
			// A command the device has not answered yet shows the waiting text instead of a reply.
			if (record.optInt("isResponse") == 1) {
				((TextView) layout.findViewById(R.id.list_item_textView_Status)).setText(record.optString("response"));
			} else {
				((TextView) layout.findViewById(R.id.list_item_textView_Status)).setText(R.string.commandsendwaitresponse);
			}
			return layout;
		}
	}
}
