/*
 * Drives the Monitoring screen under Robolectric, after signing in through AppDriver and opening
 * it from DeviceTracking's drawer. Each test starts with open(), which stores both the tracking
 * activity and Monitoring's controller in fields, so the @After method can take both down
 * afterwards. Requests are checked through the stub server's last request for each method name.
 * Map state is checked through MapFragment2's status (zoom and centre). Location fixes are fed
 * through the shadow LocationManager, and each fix comes after one second of main-looper time.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The reply's devices are read under the code's hidden (empty) key strings, so no device is ever
 * listed: markers, the device strip, the info window, selecting a device, its address, distance
 * and mode dialogs cannot be reached. These tests run what works without them.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
	@Rule
	public AppDriver app = new AppDriver();
	/**
	 * The DeviceTracking activity that open() signs in to; pause() pauses it by hand after each
	 * test.
	 */
	private DeviceTracking tracking;
	/**
	 * Controller for the Monitoring activity, built from the intent DeviceTracking started; it is
	 * only set once open() has run.
	 */
	private ActivityController<Monitoring> controller;

	@After
	public void pause() {
		// onPause ends the screens' one-second tick threads.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		// Monitoring's lifecycle is finished through its controller, while the tracking screen
		// above is only paused.
		controller.pause().stop().destroy();
	}

	@Test
	public void asksForAllDevicesOnOpenEvery15SecondsAndOnRefresh() throws Exception {
		Monitoring monitoring = open();
		// The request map is kept by reference: a later lastRequest that returns a different
		// object means a new request reached the server.
		Map<String, String> first = app.server.lastRequest("GetMonitorByUserID");
		assertEquals("1", first.get("UserID"));
		assertEquals("China Standard Time", first.get("TimeZones"));
		assertEquals("Google", first.get("MapType"));
		assertEquals("101", app.server.lastRequest("GetDeviceSetInfo").get("DeviceID"));

		// Any 15 ticks of the one-second countdown reach 0 once.
		Field field = Monitoring.class.getDeclaredField("refreshHandler");
		field.setAccessible(true);
		for (int i = 0; i < 15; i++)
			((Handler) field.get(monitoring)).sendEmptyMessage(0);
		// Polls until the request sent when the countdown hits zero has reached the server.
		AppDriver.waitUntil(() -> app.server.lastRequest("GetMonitorByUserID") != first);

		Map<String, String> second = app.server.lastRequest("GetMonitorByUserID");
		// The refresh button sends a request at once, without waiting for the countdown.
		monitoring.findViewById(R.id.button_refresh).performClick();
		AppDriver.waitUntil(() -> app.server.lastRequest("GetMonitorByUserID") != second);
	}

	@Test
	public void zoomAndSatelliteButtons() throws Exception {
		Monitoring monitoring = open();
		MapFragment2 map = (MapFragment2) monitoring.getFragmentManager().findFragmentById(R.id.mapView);
		View zoomIn = monitoring.findViewById(R.id.button_zoomin);
		View zoomOut = monitoring.findViewById(R.id.button_zoomout);
		zoomIn.performClick();
		// One zoom-in gives 3.8, and two zoom-outs then bring it to 2, the lowest level, where
		// zoom-out is disabled.
		assertEquals(3.8f, map.getMapStatus().getZoom(), 0.001f);
		zoomOut.performClick();
		assertTrue(zoomOut.isEnabled());
		zoomOut.performClick();
		assertEquals(2f, map.getMapStatus().getZoom(), 0.001f);
		assertFalse(zoomOut.isEnabled());
		// Zooming in from the lowest level enables zoom-out again.
		zoomIn.performClick();
		assertTrue(zoomOut.isEnabled());

		// The map view's first child has a plain colour background; toggling the map-type box must
		// change that colour, and toggling it back must restore it.
		View mapView = ((ViewGroup) monitoring.findViewById(R.id.ggMapView)).getChildAt(0);
		int normal = ((ColorDrawable) mapView.getBackground()).getColor();
		monitoring.findViewById(R.id.checkBox_maptype).performClick();
		assertNotEquals(normal, ((ColorDrawable) mapView.getBackground()).getColor());
		monitoring.findViewById(R.id.checkBox_maptype).performClick();
		assertEquals(normal, ((ColorDrawable) mapView.getBackground()).getColor());
	}

	@Test
	public void followMeFollowDeviceAndOverview() throws Exception {
		Monitoring monitoring = open();
		MapFragment2 map = (MapFragment2) monitoring.getFragmentManager().findFragmentById(R.id.mapView);
		// The first fix in the overview centres the map on me (no device markers).
		fix(monitoring, 22.54, 114.06);
		assertCenter(map, 22.54, 114.06);
		// The first fix also sets zoom 16.
		assertEquals(16f, map.getMapStatus().getZoom(), 0.001f);

		// With follow-me checked, each later fix moves the centre to the new position.
		monitoring.findViewById(R.id.cb_person).performClick();
		fix(monitoring, 22.55, 114.07);
		assertCenter(map, 22.55, 114.07);

		// btn_dp goes back to the overview: the next fix leaves the centre where it was, and the
		// follow-me box is unchecked.
		monitoring.findViewById(R.id.btn_dp).performClick();
		fix(monitoring, 22.56, 114.08);
		assertCenter(map, 22.55, 114.07);
		assertFalse(((CheckBox) monitoring.findViewById(R.id.cb_person)).isChecked());

		// Follow device swaps its box for the next-device button; past the last device (none
		// listed) the button returns to the overview.
		monitoring.findViewById(R.id.cb_device).performClick();
		assertEquals(View.GONE, monitoring.findViewById(R.id.cb_device).getVisibility());
		assertEquals(View.VISIBLE, monitoring.findViewById(R.id.btn_device).getVisibility());
		monitoring.findViewById(R.id.btn_device).performClick();
		assertEquals(View.VISIBLE, monitoring.findViewById(R.id.cb_device).getVisibility());
		assertEquals(View.GONE, monitoring.findViewById(R.id.btn_device).getVisibility());

		// Back closes only Monitoring; DeviceTracking stays open beneath it.
		monitoring.findViewById(R.id.back).performClick();
		assertTrue(monitoring.isFinishing());
		assertFalse(tracking.isFinishing());
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		Monitoring monitoring = open();
		pressBack(monitoring);
		assertEquals("Exit the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative answer keeps the app open.
		AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(monitoring.isFinishing());

		pressBack(monitoring);
		// Confirming the exit finishes both screens and resets the stored device id to 0.
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(monitoring.isFinishing());
		assertTrue(tracking.isFinishing());
		assertEquals(0, AppSettings.getInstance(monitoring).getDeviceId());
	}

	/** Signs in with the account and opens Monitoring from the tracking screen's drawer. */
	private Monitoring open() throws Exception {
		// Login type 0 is the account sign-in, which lands on DeviceTracking.
		tracking = (DeviceTracking) app.signIn("demo", "demo123", 0);
		tracking.findViewById(R.id.rl_monitor).performClick();
		// Robolectric only records the started intent, so Monitoring is built and set up by hand
		// from that intent.
		controller = Robolectric.buildActivity(Monitoring.class, shadowOf(tracking).getNextStartedActivity()).setup();
		// Returns only after Monitoring's first device request has reached the server.
		AppDriver.waitUntil(() -> app.server.lastRequest("GetMonitorByUserID") != null);
		return controller.get();
	}

	/** A location fix one second after the last (the map asks for one per second at most). */
	private static void fix(Activity activity, double lat, double lng) {
		// Idling one second first keeps successive fixes at least a second apart on the looper
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamps the fix with the current elapsed-realtime clock, so it counts as a fresh fix.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs any work that the fix posted to the main looper before the caller checks the map.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertCenter(MapFragment2 map, double lat, double lng) {
		GeoPoint center = map.getMapStatus().getCenter();
		// Latitude and longitude are compared to within 1e-6 degrees.
		assertEquals(lat, center.getLatitude(), 1e-6);
		assertEquals(lng, center.getLongitude(), 1e-6);
	}

	private static void pressBack(Activity activity) {
		// Only a key-down is dispatched, and the tests expect the exit dialog from that event
		// alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
