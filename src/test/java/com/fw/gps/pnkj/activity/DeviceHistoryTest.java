/*
 * Tests the history screen reached from the tracking screen's drawer and the playback screens it
 * starts. History sends GetDevicesHistory with the chosen period, device and LBS flag, or refuses
 * a reversed or over-long custom period with a dialog. Once points arrive it starts
 * DeviceHistoryView, which reads the track from the static Application.historyJson. Map types 11
 * and 12 open a web page instead. The demo account's device is 101; its route points, seek bar
 * range, textcache info text and marker moves are checked against yesterday's track from the
 * server.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.map.MapFragment2;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryTest {
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void todayHasNoPointsAndYesterdayOpensThePlayback() throws Exception {
		DeviceHistory history = openHistory();
		history.findViewById(R.id.mychildhistory_button).performClick();
		AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// Today's period returns no points, so there is only the no-result toast and no playback.
		assertEquals(history.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());

		history.findViewById(R.id.radioButton_yesterday).performClick();
		((CheckBox) history.findViewById(R.id.cb_lbs)).setChecked(true);
		// With the LBS box ticked, the request's ShowLBS is 4 rather than a boolean.
		history.findViewById(R.id.mychildhistory_button).performClick();
		AppDriver.waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
		assertEquals(DeviceHistoryView.class.getName(), shadowOf(history).peekNextStartedActivity().getComponent().getClassName());
		Map<String, String> request = app.server.lastRequest("GetDevicesHistory");
		String yesterday = new SimpleDateFormat("yyyy/MM/dd").format(day(-1).getTime());
		// Yesterday is asked for as a whole day, 00:00:00 to 23:59:59, in slash-separated dates.
		assertEquals(yesterday + " 00:00:00", request.get("StartTime"));
		assertEquals(yesterday + " 23:59:59", request.get("EndTime"));
		assertEquals("101", request.get("DeviceID"));
		assertEquals("4", request.get("ShowLBS"));
		// With the LBS box the LBS point of yesterday's track comes too: 7 points.
		assertEquals(7, new JSONObject(Application.historyJson).getJSONArray("devices").length());
	}

	@Test
	public void aCustomPeriodIsRefusedWhenReversedOrLongerThanADay() throws Exception {
		DeviceHistory history = openHistory();
		history.findViewById(R.id.radioButton_customer).performClick();
		Calendar before = day(-2);
		history.findViewById(R.id.mychildhistory_editText_startdate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
		// The start is two days back at 17:00.
		pressOk();
		history.findViewById(R.id.mychildhistory_editText_starttime).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 0);
		pressOk();
		// An end time of 16:00 makes the start fall after the end, which is refused.
		pickEndTime(history, 16);
		assertRefused(history, R.string.waring_start_time_is_after_end);

		history.findViewById(R.id.mychildhistory_editText_enddate).performClick();
		Calendar after = day(-1);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(after.get(Calendar.YEAR), after.get(Calendar.MONTH), after.get(Calendar.DAY_OF_MONTH));
		pressOk();
		// Start two days back at 17:00 and end yesterday at 18:00 give 25 hours, more than a day,
		// which is refused.
		pickEndTime(history, 18);
		assertRefused(history, R.string.waring_time);
		// Neither refusal sent a request.
		assertNull(app.server.lastRequest("GetDevicesHistory"));

		// The day before yesterday, 17:00 to 18:00: four points.
		history.findViewById(R.id.mychildhistory_editText_startdate).performClick();
		// Confirming the start date again brings the end date back to that day, as the EndTime
		// below shows.
		pressOk();
		pickEndTime(history, 18);
		history.findViewById(R.id.mychildhistory_button).performClick();
		AppDriver.waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
		String date = new SimpleDateFormat("yyyy/MM/dd").format(before.getTime());
		assertEquals(date + " 17:00:00", app.server.lastRequest("GetDevicesHistory").get("StartTime"));
		// The start gets :00 seconds and the end gets :59, so the last minute, 18:00, is included.
		assertEquals(date + " 18:00:59", app.server.lastRequest("GetDevicesHistory").get("EndTime"));
		assertEquals(4, new JSONObject(Application.historyJson).getJSONArray("devices").length());
	}

	@Test
	public void playbackShowsTheTrackAndMovesTheMarkerToTheEnd() throws Exception {
		DeviceHistory history = askForYesterday();
		DeviceHistoryView view = AppDriver.next(history);
		shadowOf(Looper.getMainLooper()).idle();

		// Six points, two of them at the same place: five corners, start, a stop and the end.
		assertEquals(5, view.routeLine.getPoints().size());
		// The first point's info gives name, kind, time, speed and course.
		assertEquals("Tracker 5023 GPS\n" + yesterday("08:00:00") + "\nSpeed:0.0Km/h  Course:N", infoWindow(view));
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar_play);
		// The maximum is the last point's index: 6 points give 5.
		assertEquals(5, seekBar.getMax());

		((SeekBar) view.findViewById(R.id.seekBar_Speed)).setProgress(100);
		CheckBox play = (CheckBox) view.findViewById(R.id.checkBox_play);
		play.performClick();
		// The seek bar is locked while playing; the box unticks itself at the end and the bar
		// unlocks.
		assertFalse(seekBar.isEnabled());
		AppDriver.waitUntil(() -> !play.isChecked());
		assertEquals(5, seekBar.getProgress());
		assertTrue(seekBar.isEnabled());
		// The marker stands on the last point, latitude 22.5650.
		assertEquals(22.5650, view.positionMarker.getPosition().getLatitude(), 1e-9);

		// A tap on the stop marker jumps there and shows the stop's parking time.
		markerView(view, R.drawable.midd_point).performClick();
		// The stop is the point at index 4.
		assertEquals(4, seekBar.getProgress());
		markerView(view, DirectionIcons.markerIcon(AppSettings.getInstance(view).getIconType(), 0, 2)).performClick();
		// The info now shows the parked time of the stop in place of speed and course.
		assertEquals("Tracker 5023 GPS\n" + yesterday("08:20:00") + "\nParked:1h35min", infoWindow(view));
		MapFragment2 map = (MapFragment2) view.getFragmentManager().findFragmentById(R.id.mapView);
		view.findViewById(R.id.button_zoomin).performClick();
		// The zoom button changes the fragment's camera zoom, read back through getMapStatus, to
		// 17.
		assertEquals(17, map.getMapStatus().getZoom(), 1e-6);
	}

	@Test
	public void aTurnedPlaybackScreenShowsTheTrackAgain() throws Exception {
		DeviceHistory history = askForYesterday();
		String track = Application.historyJson;
		for (Class<? extends Activity> type : Arrays.asList(DeviceHistoryView.class, DeviceHistoryView2.class)) {
			// The static is set before each screen, so both start from the same track.
			Application.historyJson = track;
			ActivityController<? extends Activity> view = Robolectric.buildActivity(type, shadowOf(history).peekNextStartedActivity()).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// recreate destroys the screen and builds a new one, as a rotation does; the track
			// must be drawn again.
			view.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(5, ((SeekBar) view.get().findViewById(R.id.seekBar_play)).getMax());
			// endsWith leaves the first line unchecked, so both screens are held only to time,
			// speed and course.
			assertTrue(infoWindow(view.get()).endsWith(yesterday("08:00:00") + "\nSpeed:0.0Km/h  Course:N"));
		}
	}

	@Test
	public void aTrackOfOneHundredAndOnePointsShowsItsFirstPoint() throws Exception {
		// The seek bar's own maximum is 100, the same as this track's last index.
		AppSettings.getInstance(Application.getInstance()).setDeviceName("Tracker");
		// The device name gives the Tracker GPS heading expected below.
		MapFragment2.saveMapType(2, 1);
		JSONArray points = new JSONArray();
		// 101 points: i = 37 gives 08:13:07 and longitude 114.1037, so each point is one second
		// later and farther east, with course 90.
		for (int i = 0; i <= 100; i++)
			points.put(new JSONObject().put("pt", "2024-01-01 08:" + (10 + i / 10) + ":0" + i % 10).put("lng", "114." + (1000 + i)).put("lat", "22.5")
					.put("c", "90").put("s", "30").put("stop", 0).put("g", 1).put("stm", "0"));
		Application.historyJson = new JSONObject().put("state", 0).put("devices", points).toString();
		// Built with no intent, so the track comes only from the static.
		DeviceHistoryView view = Robolectric.buildActivity(DeviceHistoryView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// 101 points give a last index of 100.
		assertEquals(100, ((SeekBar) view.findViewById(R.id.seekBar_play)).getMax());
		// The first point, i = 0, shows 30.0 Km/h and course E.
		assertEquals("Tracker GPS\n2024-01-01 08:10:00\nSpeed:30.0Km/h  Course:E", infoWindow(view));
		// The playback's sticky event reached the Google map's subscriber without a failure.
		assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
	}

	@Test
	public void mapTypes11And12OpenThePlaybackPageInWeb() throws Exception {
		DeviceHistory history = openHistory();
		String[] pages = { "playback.html", "playback-tdt.html" };
		// Type 11 opens playback.html and 12 opens playback-tdt.html.
		for (int mapType = 11; mapType <= 12; mapType++) {
			AppSettings.getInstance(history).setMapType(mapType);
			history.findViewById(R.id.radioButton_yesterday).performClick();
			history.findViewById(R.id.mychildhistory_button).performClick();
			Intent intent = shadowOf(history).getNextStartedActivity();
			// The page takes dash-separated dates, unlike the slashes of the server request.
			String date = new SimpleDateFormat("yyyy-MM-dd").format(day(-1).getTime());
			String url = "http://www.tracker.example/webapp/" + pages[mapType - 11] + "?did=101&stime=" + date + " 00:00:00&etime=" + date
					+ " 23:59:59&tz=China Standard Time&isLBS=0&t=zh-Cn&key=YOUR_API_KEY";
			Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
			assertEquals(history.getString(R.string.History), ((TextView) web.findViewById(R.id.textView_Title)).getText().toString());
		}
		// Neither web page asked the server for the track.
		assertNull(app.server.lastRequest("GetDevicesHistory"));
	}

	private DeviceHistory openHistory() throws Exception {
		return fromTracking(app, "demo", "demo123", 0, R.id.rl_history);
	}

	/** Asks for yesterday's track and returns once the history screen started the playback. */
	private DeviceHistory askForYesterday() throws Exception {
		DeviceHistory history = openHistory();
		history.findViewById(R.id.radioButton_yesterday).performClick();
		history.findViewById(R.id.mychildhistory_button).performClick();
		AppDriver.waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
		return history;
	}

	/** Signs in and opens the screen of a row of the tracking screen's drawer. */
	static <T extends Activity> T fromTracking(AppDriver app, String name, String password, int tab, int row) throws Exception {
		// Intents started earlier are cleared, so AppDriver.next returns the screen this row
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity tracking = app.signIn(name, password, tab);
		// Tracking polls while it runs; it is left for the opened screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		// Clears whatever sign-in or the pause started, leaving only the row's screen.
		shadowOf(tracking).clearNextStartedActivities();
		tracking.findViewById(row).performClick();
		return AppDriver.next(tracking);
	}

	private static Calendar day(int offset) {
		// Keeps the current time of day; DAY_OF_YEAR rolls over month and year ends.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, offset);
		return calendar;
	}

	private static String yesterday(String time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day(-1).getTime()) + " " + time;
	}

	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the listener work the click posted before the next step reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickEndTime(DeviceHistory history, int hour) {
		history.findViewById(R.id.mychildhistory_editText_endtime).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, 0);
		pressOk();
	}

	private static void assertRefused(DeviceHistory history, int message) {
		// The refusal is an alert with the given message; once it is dismissed, nothing has been
		// started.
		history.findViewById(R.id.mychildhistory_button).performClick();
		assertEquals(history.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(history).peekNextStartedActivity());
	}

	private static String infoWindow(Activity view) {
		return ((TextView) view.findViewById(R.id.textcache)).getText().toString();
	}

	/** The map's marker image showing the given icon. */
	private static View markerView(Activity view, int icon) {
		// A breadth-first search of the map's views for the first ImageView whose drawable came
		// from the icon resource.
		ViewGroup group = (ViewGroup) view.findViewById(R.id.mapView);
		ArrayDeque<View> views = new ArrayDeque<View>();
		views.add(group);
		while (!views.isEmpty()) {
			View next = views.poll();
			if (next instanceof ImageView && ((ImageView) next).getDrawable() != null
					&& shadowOf(((ImageView) next).getDrawable()).getCreatedFromResId() == icon)
				return next;
			if (next instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) next).getChildCount(); i++)
					views.add(((ViewGroup) next).getChildAt(i));
		}
		// No view showed that icon.
		throw new AssertionError("no marker");
	}
}
