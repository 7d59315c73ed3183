/*
 * Collects a time window for the current device's track history, then either opens a web playback
 * page or asks the server for the points and hands a non-empty reply to DeviceHistoryView. The
 * today, yesterday and custom radio buttons fill startTime and endTime and keep startCalendar and
 * endCalendar in step with them. The four read-only fields open date and time pickers that edit
 * those calendars. The history button checks the window, then either builds a URL for Web or sends
 * a GetDevicesHistory WebServiceRequest whose reply arrives in notifyListeners. onCreate selects
 * today at its end, so both times are set before the button can be pressed.
 */
package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.map.MapFragment2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistory extends BActivity implements View.OnClickListener, WebServiceRequest.ResponseListener {
	private RadioButton todayRadio, yesterdayRadio, customRadio;
	private EditText startDateEdit, startTimeEdit, endDateEdit, endTimeEdit;
	/**
	 * These are the window that gets validated and sent. They are null until onClick(todayRadio)
	 * runs at the end of onCreate.
	 */
	private Date startTime, endTime;
	/**
	 * Each picker opens at the value held in these calendars and writes its result back into them,
	 * so every radio branch must resync them with setTime.
	 */
	private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();
	/**
	 * Slash dates fill the date fields, the full date-time form goes into the request parameters,
	 * and the HH:mm form fills the time fields without showing seconds.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private Button historyButton;

	/**
	 * Both boxes combine into the ShowLBS parameter, while the web playback URL reads only the LBS
	 * box.
	 */
	CheckBox lbsCheckBox;
	CheckBox wifiCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistory);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.lbsCheckBox = (CheckBox) findViewById(R.id.cb_lbs);
		this.wifiCheckBox = (CheckBox) findViewById(R.id.cb_wifi);

		todayRadio = (RadioButton) findViewById(R.id.radioButton_today);
		yesterdayRadio = (RadioButton) findViewById(R.id.radioButton_yesterday);
		customRadio = (RadioButton) findViewById(R.id.radioButton_customer);

		todayRadio.setOnClickListener(this);
		yesterdayRadio.setOnClickListener(this);
		customRadio.setOnClickListener(this);

		historyButton = (Button) findViewById(R.id.mychildhistory_button);
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Equal start and end times pass, because after() is strict. A reversed window
				// only shows a warning that closes on confirm or cancel, and nothing is sent.
				if (startTime.after(endTime)) {
					AlertDialog dialog = new AlertDialog.Builder(DeviceHistory.this).setTitle(R.string.waring).setMessage(R.string.waring_start_time_is_after_end).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).create();
					dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return;
				}
				// The span is measured in days, so anything over 24 hours is refused. For example,
				// 00:00 to 23:59:59 on the same day gives about 0.99999 and passes, while 00:00 on
				// day 1 to 00:01 on day 2 gives about 1.0007 and is rejected.
				long spanMillis = endTime.getTime() - startTime.getTime();
				double spanDays = spanMillis / (1000.0 * 60.0 * 60.0 * 24.0);
				if (spanDays > 1) {
					AlertDialog dialog = new AlertDialog.Builder(DeviceHistory.this).setTitle(R.string.waring).setMessage(R.string.waring_time).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).create();
					dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return;
				}

				// Product types 11 and 12 differ only in the page path. Both pass the device id,
				// dash-formatted times and an isLBS flag from the LBS box alone, then return
				// before any server request.
				if (AppSettings.getInstance(DeviceHistory.this).getProductType() == 11) {
					Intent intent = new Intent();
					SimpleDateFormat playbackTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String url = "http://www.tracker.example/webapp/playback.html?did=" + AppSettings.getInstance(DeviceHistory.this).getDeviceId() + "&stime=" + playbackTimeFormat.format(startTime) + "&etime=" + playbackTimeFormat.format(endTime) + "&tz=China Standard Time&isLBS=" + (lbsCheckBox.isChecked() ? "1" : "0") + "&t=zh-Cn&key=YOUR_API_KEY";
					intent.putExtra("url", url);
					intent.putExtra("title", getResources().getString(R.string.History));
					intent.setClass(DeviceHistory.this, Web.class);
					startActivity(intent);
					return;
				}
				if (AppSettings.getInstance(DeviceHistory.this).getProductType() == 12) {
					Intent intent = new Intent();
					SimpleDateFormat playbackTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String url = "http://www.tracker.example/webapp/playback-tdt.html?did=" + AppSettings.getInstance(DeviceHistory.this).getDeviceId() + "&stime=" + playbackTimeFormat.format(startTime) + "&etime=" + playbackTimeFormat.format(endTime) + "&tz=China Standard Time&isLBS=" + (lbsCheckBox.isChecked() ? "1" : "0") + "&t=zh-Cn&key=YOUR_API_KEY";
					intent.putExtra("url", url);
					intent.putExtra("title", getResources().getString(R.string.History));
					intent.setClass(DeviceHistory.this, Web.class);
					startActivity(intent);
					return;
				}

				// Any other product type sends the window with slash-formatted times and the
				// stored time zone. This activity is added as listener before execute, so the
				// reply reaches notifyListeners.
				WebServiceRequest request = new WebServiceRequest(DeviceHistory.this, 0, true, "GetDevicesHistory", true);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID", AppSettings.getInstance(DeviceHistory.this).getDeviceId());
				params.put("StartTime", dateTimeFormat.format(startTime));
				params.put("EndTime", dateTimeFormat.format(endTime));
				params.put("TimeZones", AppSettings.getInstance(DeviceHistory.this).getTimeZone());
				// Both boxes give 1, Wi-Fi only gives 2, LBS only gives 4, and neither gives 0
				// because the outer check skips the chain.
				int showLbs = 0;
				if (lbsCheckBox.isChecked() || wifiCheckBox.isChecked()) {
					if (lbsCheckBox.isChecked() && wifiCheckBox.isChecked()) {
						showLbs = 1;
					} else if (wifiCheckBox.isChecked()) {
						showLbs = 2;
					} else if (lbsCheckBox.isChecked()) {
						showLbs = 4;
					}
				}
				params.put("ShowLBS", Integer.valueOf(showLbs));
				params.put("MapType", MapFragment2.getMapTypeName());

				// The point count asked for is fixed at 10000, whatever the span.
				params.put("SelectCount", Integer.valueOf(10000));
				request.addListener(DeviceHistory.this);
				request.execute(params);
			}
		});
		startDateEdit = (EditText) findViewById(R.id.mychildhistory_editText_startdate);
		startTimeEdit = (EditText) findViewById(R.id.mychildhistory_editText_starttime);
		endDateEdit = (EditText) findViewById(R.id.mychildhistory_editText_enddate);
		endTimeEdit = (EditText) findViewById(R.id.mychildhistory_editText_endtime);

		// With no focus or cursor the soft keyboard never opens, so these fields change only
		// through the pickers. They stay disabled unless custom is chosen.
		startDateEdit.setCursorVisible(false);
		startDateEdit.setFocusable(false);
		startDateEdit.setFocusableInTouchMode(false);

		startTimeEdit.setCursorVisible(false);
		startTimeEdit.setFocusable(false);
		startTimeEdit.setFocusableInTouchMode(false);

		endDateEdit.setCursorVisible(false);
		endDateEdit.setFocusable(false);
		endDateEdit.setFocusableInTouchMode(false);

		endTimeEdit.setCursorVisible(false);
		endTimeEdit.setFocusable(false);
		endTimeEdit.setFocusableInTouchMode(false);

		startDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePickerDialog months are zero-based like Calendar.MONTH, so values pass
				// straight between them.
				new DatePickerDialog(DeviceHistory.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Picking a start date keeps the start hour and minute, and also moves the
						// end to the same day at 23:59 so the window stays within one day. The
						// end's seconds are left as they were. For example, choosing the 5th with
						// a start of 08:00 gives the 5th 08:00 to the 5th 23:59.
						startCalendar.set(Calendar.YEAR, year);
						startCalendar.set(Calendar.MONTH, monthOfYear);
						startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						startTime = startCalendar.getTime();
						startDateEdit.setText(dateFormat.format(startTime));

						endCalendar.set(Calendar.YEAR, year);
						endCalendar.set(Calendar.MONTH, monthOfYear);
						endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						endCalendar.set(Calendar.HOUR_OF_DAY, 23);
						endCalendar.set(Calendar.MINUTE, 59);
						endTime = endCalendar.getTime();
						endDateEdit.setText(dateFormat.format(endTime));
						endTimeEdit.setText(timeFormat.format(endTime));
					}
				}, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		startTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last argument true shows a 24-hour clock. Only the hour and minute change,
				// so the seconds keep their earlier value, which is 0 after today or yesterday set
				// the start.
				new TimePickerDialog(DeviceHistory.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						startCalendar.set(Calendar.MINUTE, minute);
						startTime = startCalendar.getTime();
						startTimeEdit.setText(timeFormat.format(startTime));
					}
				}, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();
			}
		});

		endDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(DeviceHistory.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Changing only the end date leaves the start alone, so a window longer
						// than a day is caught later by the span check.
						endCalendar.set(Calendar.YEAR, year);
						endCalendar.set(Calendar.MONTH, monthOfYear);
						endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						endTime = endCalendar.getTime();
						endDateEdit.setText(dateFormat.format(endTime));
					}
				}, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		endTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(DeviceHistory.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						endCalendar.set(Calendar.MINUTE, minute);
						endTime = endCalendar.getTime();
						endTimeEdit.setText(timeFormat.format(endTime));
					}
				}, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true).show();
			}
		});

		// This must run after the four fields are looked up, because it writes into them. It also
		// gives startTime and endTime their first values.
		onClick(todayRadio);
	}

	@Override
	public void onClick(View v) {
		// The three radio buttons are kept exclusive by hand: each branch checks its own button
		// and unchecks the other two.
		if (v == todayRadio) {
			todayRadio.setChecked(true);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(false);

			startDateEdit.setEnabled(false);
			startTimeEdit.setEnabled(false);
			endDateEdit.setEnabled(false);
			endTimeEdit.setEnabled(false);

			// The Date setters work in local time. The start becomes midnight today and the end
			// becomes the current moment with its seconds forced to 59. For example, at 14:27:10
			// the window is 00:00:00 to 14:27:59. The calendars are then synced so the pickers
			// open at these values.
			startTime = new Date();
			startTime.setHours(0);
			startTime.setMinutes(0);
			startTime.setSeconds(0);
			endTime = new Date();
			endTime.setSeconds(59);
			startDateEdit.setText(dateFormat.format(startTime));
			startTimeEdit.setText(timeFormat.format(startTime));
			endDateEdit.setText(dateFormat.format(endTime));
			endTimeEdit.setText(timeFormat.format(endTime));
			startCalendar.setTime(startTime);
			endCalendar.setTime(endTime);
		} else if (v == yesterdayRadio) {
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(true);
			customRadio.setChecked(false);

			startDateEdit.setEnabled(false);
			startTimeEdit.setEnabled(false);
			endDateEdit.setEnabled(false);
			endTimeEdit.setEnabled(false);

			// Today's 00:00:00 and 23:59:59 are built first and then moved back one day through
			// Calendar, which carries across month and year ends. For example, 1 March becomes the
			// last day of February.
			startTime = new Date();
			startTime.setHours(0);
			startTime.setMinutes(0);
			startTime.setSeconds(0);
			endTime = new Date();
			endTime.setHours(23);
			endTime.setMinutes(59);
			endTime.setSeconds(59);

			startCalendar.setTime(startTime);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
			endCalendar.setTime(endTime);
			endCalendar.add(Calendar.DAY_OF_YEAR, -1);
			startTime = startCalendar.getTime();
			endTime = endCalendar.getTime();

			startDateEdit.setText(dateFormat.format(startTime));
			startTimeEdit.setText(timeFormat.format(startTime));
			endDateEdit.setText(dateFormat.format(endTime));
			endTimeEdit.setText(timeFormat.format(endTime));
		} else if (v == customRadio) {
			// Custom leaves the current times as they are and only enables the fields, so editing
			// starts from whichever window was shown before.
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(true);

			startDateEdit.setEnabled(true);
			startTimeEdit.setEnabled(true);
			endDateEdit.setEnabled(true);
			endTimeEdit.setEnabled(true);
		}
	}

	@Override
	public void notifyListeners(String action, int requestCode, String response) {
		try {
			// Any state other than 0, or an empty "devices" array, counts as no result.
			JSONObject jsonObject = new JSONObject(response);
			int devicesSize = 0;
			int state = jsonObject.getInt("state");
			if (state == 0) {
				JSONArray devices = jsonObject.getJSONArray("devices");
				devicesSize = devices.length();
			}
			if (devicesSize == 0) {
				// Opening DeviceHistoryView only for a non-empty device list means that screen is
				// never started with an empty result from this path.
				Toast.makeText(this, R.string.no_result, 3000).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DeviceHistoryView.class);
				// The raw response is handed to DeviceHistoryView through the static
				// Application.historyJson rather than through the Intent.
				Application.historyJson = response;
				startActivity(intent);
			}
		} catch (JSONException e) {
			// Malformed JSON, or a missing "state" or "devices" field, is logged and shown as a
			// data error.
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, 3000).show();
		}
	}
}
