/*
 * Lets the user pick a date range and one of two report kinds, fetches that report from the web
 * service and opens ReportView with the reply. Tab clicks set parkingMode. The two date buttons
 * open CalendarView, and onActivityResult writes the chosen strings into startDate and endDate.
 * The search button checks the range before sending one of two requests, each with its own request
 * code, which comes back in notifyListeners and decides which report flag is forwarded.
 */
package com.fw.gps.pnkj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.DateHelper;
import com.fw.gps.util.WebServiceRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends BActivity implements android.view.View.OnClickListener,
		WebServiceRequest.ResponseListener {

	/**
	 * Comes from the "DeviceID" intent extra; -1 marks it absent, and onCreate then falls back to
	 * the device stored in AppSettings.
	 */
	private int deviceId;
	private TextView mileageText;
	private TextView parkingText;
	private View mileageIndicator;
	private View parkingIndicator;
	/**
	 * False until the parking tab is clicked, so a search made without choosing a tab requests the
	 * mileage report.
	 */
	private boolean parkingMode;
	private Button startButton;
	private Button endButton;
	/**
	 * Plain date strings as DateHelper and CalendarView produce them; the time of day is appended
	 * only when a request is built.
	 */
	private String startDate;
	private String endDate;
	private Activity activity;
	/**
	 * Passed to WebServiceRequest and handed back to notifyListeners, where they select how the
	 * reply is forwarded.
	 */
	private final int mileageReportType = 0;
	private final int stopReportType = 1;
	/**
	 * Request codes for the two CalendarView launches; being final with constant initializers is
	 * what lets onActivityResult use them as case labels.
	 */
	private final int startPickerCode = 0;
	private final int endPickerCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		activity = this;
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.rl_mileage_count).setOnClickListener(this);
		findViewById(R.id.rl_parking).setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_end).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);

		mileageText = (TextView) findViewById(R.id.tv_mileage_count);
		parkingText = (TextView) findViewById(R.id.tv_parking);
		mileageIndicator = findViewById(R.id.v_mileage_count);
		parkingIndicator = findViewById(R.id.v_parking);
		startButton = (Button) findViewById(R.id.btn_start);
		endButton = (Button) findViewById(R.id.btn_end);

		// Buttons and fields start from the same DateHelper value, so a search before any picking
		// covers a single day.
		startButton.setText(DateHelper.dateOffsetFromToday(-2));
		endButton.setText(DateHelper.dateOffsetFromToday(-2));
		startDate = DateHelper.dateOffsetFromToday(-2);
		endDate = DateHelper.dateOffsetFromToday(-2);

		if (deviceId == -1) {
			deviceId = AppSettings.getInstance(this).getDeviceId();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.rl_mileage_count:
			mileageText.setTextColor(getResources().getColor(R.color.blue_light));
			mileageIndicator.setBackgroundColor(getResources().getColor(
					R.color.blue_light));
			parkingText.setTextColor(getResources().getColor(R.color.black_t));
			parkingIndicator.setBackgroundColor(getResources().getColor(
					R.color.grey_t));
			parkingMode = false;
			break;
		case R.id.rl_parking:
			mileageText.setTextColor(getResources().getColor(R.color.black_t));
			mileageIndicator.setBackgroundColor(getResources().getColor(
					R.color.grey_t));
			parkingText.setTextColor(getResources().getColor(R.color.blue_light));
			parkingIndicator.setBackgroundColor(getResources().getColor(
					R.color.blue_light));
			parkingMode = true;
			break;
		case R.id.btn_search:
			// The range is checked before any request; when DateHelper.isBeforeDate rejects it,
			// only a toast is shown and nothing is sent.
			if (DateHelper.isBeforeDate(startDate, endDate)) {
				if(parkingMode)
					requestStopReport();
				else 
					requestMileageReport();
			} else {
				Toast.makeText(activity, R.string.select_right_time,
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.btn_start:
			Intent startIntent = new Intent(activity, CalendarView.class);
			// The same -2 used for the default dates is passed to CalendarView as its "limit"
			// extra.
			startIntent.putExtra("limit", -2);
			// The distinct request code tells onActivityResult which of the two dates the returned
			// value replaces.
			startActivityForResult(startIntent, startPickerCode);
			break;
		case R.id.btn_end:
			Intent endIntent = new Intent(activity, CalendarView.class);
			endIntent.putExtra("limit", -2);
			startActivityForResult(endIntent, endPickerCode);
			break;
		}
	}

	/**
	 * Sends the "GetReportPN" query with the start at 00:00:00 and the end at 23:59:59, so a range
	 * from day D to day D spans all of D; the reply arrives in notifyListeners tagged with
	 * mileageReportType.
	 */
	private void requestMileageReport() {

		WebServiceRequest request = new WebServiceRequest(activity, mileageReportType,
				false, "GetReportPN");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("DeviceID", deviceId);
		properties.put("StartDates", startDate + " 00:00:00");
		properties.put("EndDates", endDate + " 23:59:59");
		properties.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.addListener(this);
		request.execute(properties);
	}
	/**
	 * Builds the same properties as requestMileageReport but calls "GetStopReport" with
	 * stopReportType, so only the method name and request code differ.
	 */
	private void requestStopReport() {

		WebServiceRequest request = new WebServiceRequest(activity, stopReportType,
				false, "GetStopReport");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("DeviceID", deviceId);
		properties.put("StartDates", startDate + " 00:00:00");
		properties.put("EndDates", endDate + " 23:59:59");
		properties.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		request.addListener(this);
		request.execute(properties);
	}

	/**
	 * When "state" is 0 and the "reports" array is not empty, the whole unparsed reply string goes
	 * to ReportView, which parses it again. An empty array shows no_result and any other state
	 * shows getdataerror. A JSONException is only printed, so the user sees nothing.
	 */
	@Override
	public void notifyListeners(String action, int requestCode,
			String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if(requestCode == mileageReportType) {
			if (jo.getInt("state") == 0) {
				JSONArray jsonArray = jo.getJSONArray("reports");
				if(jsonArray.length()>0){
					Intent intent = new Intent(activity, ReportView.class);
					intent.putExtra("DeviceID", deviceId);
					intent.putExtra("reports", result);
					// TF tells ReportView which adapter and title to use: the report this reply
					// holds, whichever tab is selected by now.
					intent.putExtra("TF", false);
					startActivity(intent);
				}else{
					Toast.makeText(activity, R.string.no_result,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(activity, R.string.getdataerror,
						Toast.LENGTH_LONG).show();
			}
			} else if (requestCode == stopReportType) {
				if (jo.getInt("state") == 0) {
					JSONArray jsonArray = jo.getJSONArray("reports");
					if(jsonArray.length()>0){
						Intent intent = new Intent(activity, ReportView.class);
						intent.putExtra("DeviceID", deviceId);
						intent.putExtra("reports", result);
						intent.putExtra("TF", true);
						startActivity(intent);
					}else{
						Toast.makeText(activity, R.string.no_result,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity, R.string.getdataerror,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only RESULT_OK replaces a date; a cancelled picker leaves the previous string and button
	 * text in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case startPickerCode:
			if (resultCode == RESULT_OK) {
				// The "Date" string is stored unchanged and is the exact text later compared by
				// isBeforeDate and sent to the server.
				startDate = data.getStringExtra("Date");
				startButton.setText(startDate);
			}
			break;
		case endPickerCode:
			if (resultCode == RESULT_OK) {
				endDate = data.getStringExtra("Date");
				endButton.setText(endDate);
			}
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
}
