/*
 * Drives the web-page tracking screen against the test server that the AppDriver rule runs. Each
 * test signs in through Login after storing a map type, which picks the page variant: 11 loads
 * track.html and 12 loads track-tdt.html. The tests then read what the screen shows, what the
 * server recorded through lastRequest, and which activity, service or dialog the screen started.
 * The checks cover geolocation grants by origin, the drawer, the map switch, logout with and
 * without push, and the exit prompt on back.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.map.MapFragment2;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WebTrackingTest {
	/**
	 * The rule gives app.server, which records each request by method name, and app.submit, which
	 * fills in and submits the Login form.
	 */
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void showsTheTrackingPageAndTheDeviceAddress() throws Exception {
		WebTracking tracking = signIn(11, "demo", "demo123", 0);
		assertEquals("Tracking", text(tracking, R.id.textView_Title));
		assertEquals("http://www.tracking.example/webapp/track.html?did=101&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY",
				shadowOf((WebView) tracking.findViewById(R.id.webView)).getLastLoadedUrl());
		// The address arrives from a server reply rather than at once, so the test waits for it.
		// The text is the device name plus the coordinates with five decimals, so latitude 22.565
		// shows as "22.56500N".
		AppDriver.waitUntil(() -> text(tracking, R.id.textView_address).equals("demo:22.56500N, 114.08000E"));
		assertEquals("101", app.server.lastRequest("GetTracking").get("DeviceID"));
		// The address request sends the latitude as the plain value "22.565", not the five-decimal
		// form shown on screen.
		assertEquals("22.565", app.server.lastRequest("GetAddressByLatlng").get("Lat"));

		// Location goes to the tracking page's own host only, not to pages its links lead to.
		WebChromeClient page = shadowOf((WebView) tracking.findViewById(R.id.webView)).getWebChromeClient();
		// Each callback stores its allow flag in its own slot. The asserts that follow rely on the
		// prompt being answered during the call, not later.
		boolean[] granted = new boolean[2];
		page.onGeolocationPermissionsShowPrompt("http://www.tracking.example/", (origin, allow, retain) -> granted[0] = allow);
		page.onGeolocationPermissionsShowPrompt("http://elsewhere.example/", (origin, allow, retain) -> granted[1] = allow);
		assertTrue(granted[0]);
		assertFalse(granted[1]);
	}

	@Test
	public void theDrawerOpensTheOtherScreensAndTheWebPages() throws Exception {
		WebTracking tracking = signIn(12, "demo", "demo123", 0);
		assertEquals("http://www.tracking.example/webapp/track-tdt.html?did=101&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY",
				shadowOf((WebView) tracking.findViewById(R.id.webView)).getLastLoadedUrl());
		tracking.findViewById(R.id.rl_monitor).performClick();
		Web monitor = AppDriver.next(tracking);
		assertEquals("Monitoring", text(monitor, R.id.textView_Title));
		// The monitoring page is keyed by the user (uid=1), not by a device id as the tracking
		// pages are.
		assertEquals("http://www.tracker.example/webapp/monitor-tdt.html?uid=1&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY",
				shadowOf((WebView) monitor.findViewById(R.id.webView)).getLastLoadedUrl());

		tracking.findViewById(R.id.rl_history).performClick();
		DeviceHistory history = AppDriver.next(tracking);
		history.findViewById(R.id.mychildhistory_button).performClick();
		Web playback = AppDriver.next(history);
		assertEquals("History", text(playback, R.id.textView_Title));
		// Only the part of the URL up to the start time is fixed, so only that prefix is compared.
		assertTrue(shadowOf((WebView) playback.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith("http://www.tracker.example/webapp/playback-tdt.html?did=101&stime="));

		// The device list opens the web page of the device picked there.
		tracking.findViewById(R.id.rl_device_list).performClick();
		DeviceList list = AppDriver.next(tracking);
		ListView devices = (ListView) list.findViewById(R.id.listView);
		// The device list fills from a server reply, and position 1 is the second entry, so it
		// must exist before the click. Picking it opens the tracking page for did=102.
		AppDriver.waitUntil(() -> devices.getAdapter().getCount() > 1);
		shadowOf(devices).performItemClick(1);
		WebTracking picked = AppDriver.next(list);
		assertEquals("http://www.tracker.example/webapp/track-tdt.html?did=102&tz=China Standard Time&t=zh-Cn&key=YOUR_TRACKING_KEY",
				shadowOf((WebView) picked.findViewById(R.id.webView)).getLastLoadedUrl());
		// The tracking request for the picked device also goes out asynchronously.
		AppDriver.waitUntil(() -> "102".equals(app.server.lastRequest("GetTracking").get("DeviceID")));

		// The two arrays pair by index, so row i must open screens[i]. Both setting entries lead
		// to Setting, and both message rows lead to DeviceMessage.
		int[] rows = { R.id.button_setting, R.id.rl_fence, R.id.rl_device_report, R.id.rl_tape,
				R.id.rl_msg, R.id.rl_dmsg, R.id.rl_alarm, R.id.rl_user_info, R.id.rl_pwd, R.id.rl_setting };
		Class<?>[] screens = { Setting.class, DeviceZone.class, Report.class, Audio.class,
				DeviceMessage.class, DeviceMessage.class, AlarmSet.class, UserInfo.class, Password.class, Setting.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(View.VISIBLE, tracking.findViewById(rows[i]).getVisibility());
			tracking.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the next queued start off the queue. A row that started
			// nothing would give null here and fail with an exception rather than a clean
			// assertion.
			assertEquals(screens[i].getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theMapSwitchLeavesWebMode() throws Exception {
		WebTracking tracking = signIn(11, "demo", "demo123", 0);
		tracking.findViewById(R.id.btn_map_switch).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// -1 is RadioGroup's value for no checked button: with map type 11 stored, the dialog
		// opens with no choice made.
		assertEquals(-1, ((RadioGroup) dialog.findViewById(R.id.rg)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.rbtn_baidu).performClick();
		// Picking Baidu stores map type 2 and changes the name MapFragment2 reports. It then
		// leaves web mode: the native DeviceTracking screen starts and this one finishes.
		assertEquals(2, AppSettings.getInstance(tracking).getMapType());
		assertEquals("BaiDu", MapFragment2.getMapTypeName());
		assertEquals(DeviceTracking.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tracking.isFinishing());
	}

	@Test
	public void logoutTellsTheServerOnlyWhenPushIsOn() throws Exception {
		// The account's platform does not push (xg 0): the polling Alert service is stopped.
		WebTracking tracking = signIn(11, "demo", "demo123", 0);
		logout(tracking);
		assertEquals(Login.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		assertEquals("com.fw.gps.pnkj.service.Alert", shadowOf(tracking).getNextStoppedService().getComponent().getClassName());
		// Without push, logout sends no ExitAndroid request, so the server has none recorded.
		assertNull(app.server.lastRequest("ExitAndroid"));

		// Device A0180's platform pushes (xg 1): the server is told, then Login opens.
		WebTracking device = signIn(11, "A0180", "123456", 1);
		logout(device);
		// The reply comes on the request's worker thread, which opens Login and then finishes.
		AppDriver.waitUntil(device::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> exit = app.server.lastRequest("ExitAndroid");
		assertEquals("105", exit.get("ID"));
		assertEquals("1", exit.get("TypeID"));
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		WebTracking tracking = signIn(11, "demo", "demo123", 0);
		pressBack(tracking);
		assertEquals("Exit the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// answerDialog acts on the latest dialog. Declining must leave both the activity and the
		// process alive.
		AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(tracking.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// The second press raises a new dialog, and accepting it both finishes the screen and
		// kills the process.
		pressBack(tracking);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tracking.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Signs in with the map type stored as the setting would store it. It is stored once Login
	 * shows, because Login's map spinner stores its own first entry (Google) when it is laid out.
	 */
	private WebTracking signIn(int mapType, String name, String password, int tab) throws Exception {
		Login login = Robolectric.setupActivity(Login.class);
		AppSettings.getInstance(login).setMapType(mapType);
		// The result is cast to WebTracking, so the test fails with a cast error if the stored map
		// type makes Login open any other screen.
		return AppDriver.next(app.submit(login, name, password, tab));
	}

	private static void logout(WebTracking tracking) {
		// The confirmation text is checked before it is accepted. The effects of logging out are
		// left to the caller to check, because they differ with push.
		tracking.findViewById(R.id.rl_logout).performClick();
		assertEquals("Log out now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private static void pressBack(Activity activity) {
		// Only a key-down event is sent, so the screen must act on ACTION_DOWN. Handling back only
		// on ACTION_UP would leave these tests with no dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String text(Activity activity, int id) {
		// The id must name a TextView in the activity's layout. Any other view fails the cast, and
		// a missing id fails with a NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
