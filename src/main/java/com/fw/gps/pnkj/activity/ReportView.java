/*
 * Shows one report reply as a list, using the JSON string and boolean flag that Report puts in its
 * intent. onCreate parses the reply into the shared reports array and, by the "TF" flag, attaches
 * either the parking adapter or the mileage adapter with the matching title. Both adapters read
 * rows straight from that array by position. Each caches a row's views in a holder kept in the
 * view tag, so recycled rows skip the findViewById lookups.
 */
package com.fw.gps.pnkj.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.WebServiceRequest;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportView extends BActivity implements android.view.View.OnClickListener,
		WebServiceRequest.ResponseListener {

	private ListView listView;
	private TextView titleView;
	/**
	 * True selects the parking list and title; it keeps its false default when the intent carries
	 * no "TF" extra.
	 */
	private boolean parkingMode;
	/**
	 * The "reports" array from the forwarded reply; both adapters count and index their rows from
	 * it.
	 */
	JSONArray reports;
	SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ParkingAdapter parkingAdapter;
	private MileageAdapter mileageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_view);
		findViewById(R.id.btn_left).setOnClickListener(this);
		parkingMode = getIntent().getBooleanExtra("TF", parkingMode);
		try {
			// Parses the full reply again because Report forwards it as a raw string.
			reports = new JSONObject(getIntent().getStringExtra("reports")).getJSONArray("reports");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		listView = (ListView) findViewById(R.id.listView);
		titleView = (TextView) findViewById(R.id.tv_title);
		// Both adapters are built, but only the one matching parkingMode is attached.
		mileageAdapter = new MileageAdapter(this);
		parkingAdapter = new ParkingAdapter(this);
		if (parkingMode) {
			titleView.setText(R.string.parking);
			listView.setAdapter(parkingAdapter);
		} else{
			titleView.setText(R.string.mileage_count);
			listView.setAdapter(mileageAdapter);
		}
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Required by the listener interface; this screen starts no request, so nothing arrives here.
	 */
	@Override
	public void notifyListeners(String action, int requestCode,
			String result) {
	}
	/**
	 * Caches one row's views and is stored in that row's tag, so a recycled row reuses them.
	 */
	class MileageHolder {
		TextView nameView;
		TextView mileageView;
		TextView warnCountView;
		TextView stopCountView;
		TextView speedLimitCountView;
		TextView timeView;
		TextView calorieView;
	}

	private class MileageAdapter extends BaseAdapter {

		private Context context;

		public MileageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return reports.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the JSON item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MileageHolder holder;
			View view;
			// A null convertView means a fresh row, which is inflated and given a new holder as
			// its tag; otherwise the recycled view and its holder are reused.
			if (convertView == null) {
				holder = new MileageHolder();
				LayoutInflater li = LayoutInflater.from(context);
				view = li.inflate(R.layout.mileage_count_item, parent,
						false);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.mileageView = (TextView) view.findViewById(R.id.tv_mileage);
				holder.warnCountView = (TextView) view.findViewById(R.id.tv_warn_count);
				holder.stopCountView = (TextView) view.findViewById(R.id.tv_stop_count);
				holder.speedLimitCountView = (TextView) view.findViewById(R.id.tv_speed_limit_count);
				holder.timeView = (TextView) view.findViewById(R.id.tv_time);
				holder.calorieView = (TextView) view.findViewById(R.id.tv_burn_calories);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (MileageHolder) view.getTag();
			}
			try {
				JSONObject item = reports.getJSONObject(position);
				// Missing keys show "" or "0" instead of throwing, and the mileage column shows
				// the "step" value; a row with no "calorie" reads "0.0 cal".
				holder.nameView.setText(item.has("name") ? item.getString("name"): "");
				holder.mileageView.setText(item.has("step") ? item.getString("step") : "0");
				if(item.has("calorie"))
					holder.calorieView.setText(item.getString("calorie"));
				else
					holder.calorieView.setText("0.0 cal");
				holder.warnCountView.setText(item.has("warnCount") ? item.getString("warnCount") : "");
				holder.stopCountView.setText(item.has("stopCount") ? item.getString("stopCount") : "");
				holder.speedLimitCountView.setText(item.has("speedLimitCount") ? item.getString("speedLimitCount") : "");
				holder.timeView.setText(item.has("createDate") ? item.getString("createDate") : "");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return view;
		}

	}
	class ParkingHolder {
		TextView startTimeView;
		TextView endTimeView;
		TextView parkingTimeView;
		TextView addressView;
	}
	private class ParkingAdapter extends BaseAdapter {

		private Context context;

		public ParkingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return reports.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ParkingHolder holder;
			View view;
			if (convertView == null) {
				holder = new ParkingHolder();
				LayoutInflater li = LayoutInflater.from(context);
				view = li.inflate(R.layout.parking_item, parent,
						false);
				holder.startTimeView = (TextView) view.findViewById(R.id.tv_startTime);
				holder.endTimeView = (TextView) view.findViewById(R.id.tv_endTime);
				holder.parkingTimeView = (TextView) view.findViewById(R.id.tv_parkingTime);
				holder.addressView = (TextView) view.findViewById(R.id.tv_address);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ParkingHolder) view.getTag();
			}
			try {
				// Unlike the mileage rows, these keys are read without has checks, so a missing
				// key throws JSONException and the rest of the row is not filled.
				JSONObject item = reports.getJSONObject(position);
				holder.startTimeView.setText(item.getString("startTime"));
				holder.endTimeView.setText(item.getString("endTime"));
				
				// split the total minutes into days, hours and minutes
				int totalMinutes = Integer.parseInt(item.getString("timediffMinute"));
				// Example with timediffMinute 1570: days = 1570 / 1440 = 1, minutesOfDay = 130,
				// hours = 2, minutes = 10, giving 1 day, 2 hours, 10 minutes.
				int days = totalMinutes / (24 * 60);
				int minutesOfDay = totalMinutes - days * 24 * 60;
				int hours = minutesOfDay / 60;
				int minutes = minutesOfDay - hours * 60;
				// Days appear only when positive, and hours when hours or days are positive, so
				// 1450 gives 1 day, 0 hours, 10 minutes while 45 gives just 45 minutes; minutes
				// always appear.
				String parkingTimeStr = (days > 0 ? days
						+ getResources().getString(R.string.day) : "")
						+ (hours > 0 || days > 0 ? hours
								+ getResources().getString(R.string.hour) : "")
								+ minutes
								+ getResources().getString(R.string.minute);
				holder.parkingTimeView.setText(parkingTimeStr);
				// An empty address falls back to the longitude and latitude from the same item,
				// each after its localized label.
				if (item.getString("address").length() > 0) {
					holder.addressView
					.setText(item.getString("address"));
				} else {
					holder.addressView
					.setText(getResources().getString(R.string.lng)
							+ ":"
							+ item.getString("longitude")
							+ "  "
							+ getResources().getString(R.string.lat)
							+ ":"
							+ item.getString("latitude"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return view;
		}

	}
}
