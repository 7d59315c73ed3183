/*
 * Tests the tracking screen (DeviceTracking). It covers the info window and the 15-second poll,
 * where the address comes from in each locale, the distance to the user and the map controls, the
 * location-switch receiver across pause and resume, refresh's locate command, per-model
 * working-mode dialogs, switching maps, sharing, navigation and the drawer entries. `open` stores
 * the map kind, grants the permissions, signs in, and records each screen in `opened` so
 * `tearDown` pauses it. Pausing ends that screen's tick thread. Time is driven by sending messages
 * to the screen's `countdownHandler` through reflection and idling the main looper. Dialog widgets
 * are found by walking the latest dialog's view tree.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTrackingTest {
	@Rule
	public AppDriver app = new AppDriver();
	/**
	 * Every tracking screen a test starts, restarted ones included, must be added here, or its
	 * tick thread keeps running after the test.
	 */
	private final List<Activity> opened = new ArrayList<Activity>();

	@Before
	public void setUp() {
		// As on a device, a spinner reports only a changed selection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// The property is global to the JVM, so it is cleared to keep it from reaching other test
		// classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// onPause ends the screen's one-second tick thread.
		for (Activity activity : opened)
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
	}

	@Test
	public void showsTheDeviceWithItsInfoWindowAndPollsItEvery15Seconds() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		assertEquals("101", app.server.lastRequest("GetDeviceSetInfo").get("DeviceID"));
		Map<String, String> poll = app.server.lastRequest("GetTracking");
		// Map 1 was chosen in `open`, so the poll names the Google map type.
		assertEquals("Google", poll.get("MapType"));
		assertEquals("demo GPS", text(tracking, R.id.tv_device_name));
		assertEquals("80", text(tracking, R.id.tv_power));
		// The info window text starts with the status line, "movement", then a line break.
		assertTrue(text(tracking, R.id.textcache).startsWith(tracking.getString(R.string.movement) + "\n"));
		// The icon: the generic set, heading 60 (north-east), status 1.
		assertEquals(R.mipmap.still_ne, shadowOf(marker(tracking).getDrawable()).getCreatedFromResId());

		// Fifteen one-second ticks use up the countdown and trigger the next poll.
		tick(tracking, 15);
		// The comparison is by identity: a newly recorded request map means a new poll has
		// arrived.
		AppDriver.waitUntil(() -> app.server.lastRequest("GetTracking") != poll);
		assertTrue(text(tracking, R.id.textView_timeout).matches("Refresh in \\d+ s"));

		tracking.findViewById(R.id.BUT_HIS).performClick();
		assertEquals(DeviceHistory.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAddressComesFromTheMapsGeocoderAndPanoramaIsBaidus() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 2);
		// With the Baidu map (2) and the default locale, the address comes from the map's
		// geocoder, so no GetAddressByLatlng request is sent.
		AppDriver.waitUntil(() -> text(tracking, R.id.textView_address).equals("demo:22.56500N 114.08000E"));
		assertNull(app.server.lastRequest("GetAddressByLatlng"));
		tracking.findViewById(R.id.btn_panoview).performClick();
		assertEquals(PanoViewB.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void inChineseTheServerGivesTheAddress() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 2);
		// Under the zh-rCN locale the server supplies the address instead, asked with map type
		// "BaiDu". Its text differs by the comma.
		AppDriver.waitUntil(() -> text(tracking, R.id.textView_address).equals("demo:22.56500N, 114.08000E"));
		assertEquals("BaiDu", app.server.lastRequest("GetAddressByLatlng").get("MapType"));
	}

	@Test
	public void myLocationGivesTheDistanceAndTheMapFollowsZoomsAndTurnsSatellite() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(22.565);
		me.setLongitude(114.085);
		shadowOf((LocationManager) tracking.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.linearLayout_distance).getVisibility());
		// The user stands 0.005° of longitude east of the device at latitude 22.565. That is about
		// 111320 m × cos(22.565°) × 0.005 ≈ 514 m, hence the 510–519 m pattern.
		assertTrue(text(tracking, R.id.textView_distance).matches("Distance to device: 51\\dm"));

		MapFragment2 map = (MapFragment2) tracking.getFragmentManager().findFragmentById(R.id.mapView);
		tracking.findViewById(R.id.cb_person).performClick();
		assertCenter(map, 22.565, 114.085);
		// Following the device unticks following the user and centres on the device at 114.08.
		tracking.findViewById(R.id.cb_device).performClick();
		assertFalse(((CheckBox) tracking.findViewById(R.id.cb_person)).isChecked());
		assertCenter(map, 22.565, 114.08);
		// The map starts at zoom 16. Zoom in gives 17, and zooming out twice gives 15.
		assertEquals(16, map.getMapStatus().getZoom(), 0.01);
		tracking.findViewById(R.id.button_zoomin).performClick();
		assertEquals(17, map.getMapStatus().getZoom(), 0.01);
		tracking.findViewById(R.id.button_zoomout).performClick();
		tracking.findViewById(R.id.button_zoomout).performClick();
		assertEquals(15, map.getMapStatus().getZoom(), 0.01);
		settle();
		tracking.findViewById(R.id.btn_dp).performClick();
		// 114.0825 is halfway between the device (114.08) and the user (114.085), so this button
		// centres the map between the two points.
		assertCenter(map, 22.565, 114.0825);

		// The marker's parent is the map view; the satellite toggle changes its background colour,
		// and toggling again restores it.
		View mapView = (View) marker(tracking).getParent();
		int normal = ((ColorDrawable) mapView.getBackground()).getColor();
		tracking.findViewById(R.id.checkBox_maptype).performClick();
		assertTrue(normal != ((ColorDrawable) mapView.getBackground()).getColor());
		tracking.findViewById(R.id.checkBox_maptype).performClick();
		assertEquals(normal, ((ColorDrawable) mapView.getBackground()).getColor());
	}

	@Test
	public void theMapFollowsLocationSwitchedOffAndOnWhileShown() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 2);
		// One PROVIDERS_CHANGED receiver is registered while the screen is shown.
		assertEquals(1, locationSwitchReceivers());
		ShadowLocationManager locationManager = shadowOf((LocationManager) tracking.getSystemService(Context.LOCATION_SERVICE));
		// Turning both providers off and then on again must leave location updates working, which
		// the distance box below confirms.
		for (boolean enabled : new boolean[] { false, true }) {
			locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
			locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(22.565);
		me.setLongitude(114.085);
		locationManager.simulateLocation(me);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.linearLayout_distance).getVisibility());

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		// Pausing unregisters the receiver and resuming registers it again, so there is never more
		// than one.
		assertEquals(0, locationSwitchReceivers());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tracking);
		assertEquals(1, locationSwitchReceivers());
	}

	@Test
	public void refreshAlsoSendsTheLocateNowCommandAndToastsItsError() throws Exception {
		// A5028 is a device login whose device the server reports as offline.
		DeviceTracking tracking = open("A5028", "123456", 1, 1);
		Map<String, String> poll = app.server.lastRequest("GetTracking");
		tracking.findViewById(R.id.button_refresh).performClick();
		AppDriver.waitUntil(() -> tracking.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> command = app.server.lastRequest("SendCommandByAPP");
		assertEquals("CR", command.get("CommandType"));
		assertEquals("5028", command.get("Model"));
		assertEquals("103", command.get("DeviceID"));
		// Besides the CR command with model 5028 and device 103, refresh also triggers a new poll;
		// that is why the request map differs by identity.
		assertNotSame(poll, app.server.lastRequest("GetTracking"));
	}

	@Test
	public void model5023ChoosesSuperLongStandbyWithACustomInterval() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		// The loop runs twice, with intervals 20 and 200. The first dialog picks a mode and the
		// second takes the custom interval.
		for (String interval : new String[] { "20", "200" }) {
			tracking.findViewById(R.id.BUT_SET).performClick();
			Spinner modes = find(dialogView(), Spinner.class);
			// Model 5023's stored mode "1,10" selects position 1 when the dialog opens.
			assertEquals(1, modes.getSelectedItemPosition()); // "1,10": smart power saving
			modes.setSelection(2);
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
			find(dialogView(), EditText.class).setText(interval);
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// One of the two entries showed the placeholder hint. The last command sent carries 200 as
		// "1,200".
		assertTrue(ShadowToast.showedToast(tracking.getString(R.string.super_long_standby_mode_placeHolder)));
		AppDriver.waitUntil(() -> app.server.lastRequest("SendCommandByAPP") != null);
		assertEquals("V2_MODE", app.server.lastRequest("SendCommandByAPP").get("CommandType"));
		assertEquals("1,200", app.server.lastRequest("SendCommandByAPP").get("Paramter"));

		// A number typed in the custom box does not count once a preset is chosen.
		Map<String, String> sent = app.server.lastRequest("SendCommandByAPP");
		tracking.findViewById(R.id.BUT_SET).performClick();
		find(dialogView(), Spinner.class).setSelection(2);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		find(dialogView(), EditText.class).setText("300");
		// Picking preset 0 after typing 300 sends "1,60", so the typed value is dropped.
		find(dialogView(), Spinner.class).setSelection(0);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> app.server.lastRequest("SendCommandByAPP") != sent);
		assertEquals("1,60", app.server.lastRequest("SendCommandByAPP").get("Paramter"));
	}

	@Test
	public void model5026ChoosesASmartInterval() throws Exception {
		DeviceTracking tracking = open("A5026", "123456", 1, 1);
		tracking.findViewById(R.id.BUT_SET).performClick();
		// Model 5026's stored mode "10" opens at position 1. Position 2, chosen in the next
		// dialog, sends V5_MODE with "60".
		assertEquals(1, find(dialogView(), Spinner.class).getSelectedItemPosition()); // "10": smart
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		find(dialogView(), Spinner.class).setSelection(2);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> app.server.lastRequest("SendCommandByAPP") != null);
		assertEquals("V5_MODE", app.server.lastRequest("SendCommandByAPP").get("CommandType"));
		assertEquals("60", app.server.lastRequest("SendCommandByAPP").get("Paramter"));
	}

	@Test
	public void model5028SendsSmartMode() throws Exception {
		DeviceTracking tracking = open("A5028", "123456", 1, 1);
		tracking.findViewById(R.id.BUT_SET).performClick();
		// Model 5028 lists its modes as rows; tapping the smart row sends V6_MODE "10" at once,
		// and the server's offline reply is toasted.
		click(dialogView(), tracking.getString(R.string.smart_power_saving_mode_V6));
		AppDriver.waitUntil(() -> tracking.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("V6_MODE", app.server.lastRequest("SendCommandByAPP").get("CommandType"));
		assertEquals("10", app.server.lastRequest("SendCommandByAPP").get("Paramter"));
	}

	@Test
	public void devicesWithNoStoredModeOpenTheirModeDialogs() throws Exception {
		// B5026 and B5028 report no V5_MODE or V6_MODE yet.
		DeviceTracking tracking = open("B5026", "123456", 1, 1);
		tracking.findViewById(R.id.BUT_SET).performClick();
		// With no stored mode, model 5026's dialog opens on position 2, the custom interval, with
		// an empty box.
		assertEquals(2, find(dialogView(), Spinner.class).getSelectedItemPosition()); // custom, an empty box
		DeviceTracking other = open("B5028", "123456", 1, 1);
		other.findViewById(R.id.BUT_SET).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theChosenMapIsStoredAndTheScreenRestartsOnIt() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		// The IV_dp view is visible on map 1.
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.IV_dp).getVisibility());
		tracking.findViewById(R.id.btn_map_switch).performClick();
		RadioGroup group = (RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rg);
		assertEquals(R.id.rbtn_google, group.getCheckedRadioButtonId());
		// Checking a radio button is enough: map type 3 is stored and the screen finishes and
		// restarts.
		group.check(R.id.rbtn_gaode);
		assertEquals(3, AppSettings.getInstance(tracking).getMapType());
		assertTrue(tracking.isFinishing());
		DeviceTracking restarted = AppDriver.next(tracking);
		opened.add(restarted);
		assertEquals(3, ((MapFragment2) restarted.getFragmentManager().findFragmentById(R.id.mapView)).getMapType());
		// On map 3 the IV_dp view is invisible; the restarted screen still loads its info window.
		assertEquals(View.INVISIBLE, restarted.findViewById(R.id.IV_dp).getVisibility());
		AppDriver.waitUntil(() -> restarted.findViewById(R.id.tv_device_name) != null && text(restarted, R.id.tv_device_name).length() > 0);
	}

	@Test
	public void shareOffersALinkForTheChosenTimeAndClearsIt() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		tracking.findViewById(R.id.btn_share).performClick();
		// The share dialog's root is reached through its time radio group.
		View share = ShadowDialog.getLatestDialog().findViewById(R.id.rg_time_a).getRootView();
		// The one-day choice is sent as Term "24".
		share.findViewById(R.id.rbtn_d1).performClick();
		share.findViewById(R.id.btn_b).performClick();
		AppDriver.waitUntil(() -> shadowOf(tracking).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(tracking).getNextStartedActivity();
		// The share link travels in the SEND intent wrapped inside the chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("http://share\\.tracker\\.example:8083/share\\.html\\?id=\\w+&t=pn"));
		assertEquals("24", app.server.lastRequest("SaveShareURL").get("Term"));
		assertEquals("YOUR_SHARE_KEY", app.server.lastRequest("SaveShareURL").get("Key"));

		// The first clear is expected to answer with the success toast, the second with the
		// failure toast.
		for (int answer : new int[] { R.string.deleteSuccess, R.string.deleteFailed }) {
			tracking.findViewById(R.id.btn_share).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK).performClick();
			AppDriver.waitUntil(() -> tracking.getString(answer).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void navigateOpensAGeoViewAndPanoramaGooglesStreetView() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		tracking.findViewById(R.id.btn_nav).performClick();
		Intent view = shadowOf(tracking).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The geo URI carries the device's coordinates both as the location and as the query.
		assertEquals("geo:22.565,114.08?q=22.565,114.08", view.getDataString());
		tracking.findViewById(R.id.btn_panoview).performClick();
		// On map 1 the panorama button opens the Google Street View screen, PanoViewG.
		assertEquals(PanoViewG.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachVisibleDrawerEntryOpensItsScreen() throws Exception {
		DeviceTracking tracking = open("demo", "demo123", 0, 1);
		tracking.findViewById(R.id.btn_left).performClick();
		// Each pair is a view id and the screen it must start. The last two are on the main screen
		// rather than in the drawer.
		Object[][] entries = { { R.id.rl_device_list, DeviceList.class }, { R.id.rl_monitor, Monitoring.class },
				{ R.id.rl_history, DeviceHistory.class }, { R.id.rl_fence, DeviceZone.class }, { R.id.rl_device_report, Report.class },
				{ R.id.rl_tape, Audio.class }, { R.id.rl_msg, DeviceMessage.class }, { R.id.rl_alarm, AlarmSet.class },
				{ R.id.rl_setting, Setting.class }, { R.id.rl_user_info, UserInfo.class }, { R.id.rl_pwd, Password.class },
				{ R.id.button_list, DeviceList.class }, { R.id.button_setting, Setting.class } };
		for (Object[] entry : entries) {
			View row = tracking.findViewById((Integer) entry[0]);
			assertEquals(View.VISIBLE, row.getVisibility());
			row.performClick();
			// `getNextStartedActivity` removes the intent it returns, so each check sees only the
			// start caused by that click.
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		}
		// For an account sign-in, these drawer entries stay GONE.
		for (int hidden : new int[] { R.id.rl_dmsg, R.id.rl_walking_steps, R.id.rl_device_info, R.id.rl_pay, R.id.rl_navigation, R.id.rl_offlinemap })
			assertEquals(View.GONE, tracking.findViewById(hidden).getVisibility());
	}

	@Test
	public void aDeviceLoginHasItsOwnEntriesAndOtherModelsSetTheModeInSetting() throws Exception {
		DeviceTracking tracking = open("A0182", "123456", 1, 1);
		// A device login hides the account-only entries.
		for (int hidden : new int[] { R.id.rl_msg, R.id.rl_user_info, R.id.button_list })
			assertEquals(View.GONE, tracking.findViewById(hidden).getVisibility());
		tracking.findViewById(R.id.rl_dmsg).performClick();
		assertEquals(DeviceMessage.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		tracking.findViewById(R.id.BUT_SET).performClick();
		// For this model the mode button opens Setting instead of a mode dialog.
		assertEquals(Setting.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());

		// With the walking-steps feature on, its entry shows and opens the report.
		AppSettings.getInstance(tracking).setNew201803(1);
		DeviceTracking again = Robolectric.setupActivity(DeviceTracking.class);
		opened.add(again);
		again.findViewById(R.id.rl_walking_steps).performClick();
		assertEquals(Report.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Signs in (map 1 Google, 2 Baidu) and waits for the device's info window. */
	private DeviceTracking open(String name, String password, int tab, int map) throws Exception {
		// The map kind must be stored before sign-in, because the screen reads it when it is
		// created.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setAppType(map);
		// Granting these permissions up front means no permission prompt interrupts the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.VIBRATE");
		DeviceTracking tracking = (DeviceTracking) app.signIn(name, password, tab);
		opened.add(tracking);
		// The name view appears only once the info window is built, so the wait checks for null
		// before reading its text.
		AppDriver.waitUntil(() -> tracking.findViewById(R.id.tv_device_name) != null && text(tracking, R.id.tv_device_name).length() > 0);
		return tracking;
	}

	private static long locationSwitchReceivers() {
		// Counts the application's registered receivers whose filter includes
		// PROVIDERS_CHANGED_ACTION.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.intentFilter.hasAction(LocationManager.PROVIDERS_CHANGED_ACTION)).count();
	}

	/** Delivers the one-second ticks that the screen's thread posts. */
	private static void tick(DeviceTracking tracking, int seconds) throws Exception {
		// The handler is private, so reflection reaches it. Each empty message is one tick, and
		// the later idle runs them all.
		Field field = DeviceTracking.class.getDeclaredField("countdownHandler");
		field.setAccessible(true);
		for (int i = 0; i < seconds; i++)
			((Handler) field.get(tracking)).sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the map take camera changes again (it ignores them for 100 ms after a move). */
	private static void settle() throws InterruptedException {
		// 500 ms is well past the 100 ms window; idling afterwards runs anything posted meanwhile.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ImageView marker(Activity activity) {
		// The marker ImageView is the first child of the view two levels above the info window's
		// text.
		return (ImageView) ((ViewGroup) activity.findViewById(R.id.textcache).getParent().getParent()).getChildAt(0);
	}

	private static void assertCenter(MapFragment2 map, double latitude, double longitude) {
		GeoPoint center = map.getMapStatus().getCenter();
		assertEquals(latitude, center.getLatitude(), 1e-6);
		assertEquals(longitude, center.getLongitude(), 1e-6);
	}

	private static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The first view of the type in the tree. */
	private static <T extends View> T find(View root, Class<T> type) {
		// A depth-first, pre-order search that returns null when the tree has no view of the type.
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the row that shows the text. */
	private static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The first view showing the text is found, then the search climbs its parents until one
		// has a click listener, and that one is clicked.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		// Idling lets the work posted by the click run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
