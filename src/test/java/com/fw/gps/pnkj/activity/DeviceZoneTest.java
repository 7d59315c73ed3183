/*
 * Checks the fence list screen reached from the tracking screen. It loads a device's fences from
 * the server and shows each as a row, or opens the add screen when the device has none. A fence is
 * deleted after a long press, a menu and a confirm dialog. With map types 11 and 12, adding and
 * editing go to a web page instead. The static helpers openFences and text are shared with
 * DeviceZonePointTest.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceZoneTest {
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void listsTheDeviceFencesAndOpensTheAddScreenWhenThereIsNone() throws Exception {
		DeviceZone zone = openFences(app, "demo", "demo123", 0);
		ListView list = (ListView) zone.findViewById(R.id.devicezone_listView);
		AppDriver.waitUntil(() -> list.getCount() == 2);
		assertEquals("Home", text(list, 0, R.id.myzone_list_item_textView_name));
		// Coordinates are shown with four decimals, so 22.54 appears as 22.5400.
		assertEquals("22.5400", text(list, 0, R.id.myzone_list_item_textView_lat));
		assertEquals("114.0500", text(list, 0, R.id.myzone_list_item_textView_lng));
		assertEquals("200", text(list, 0, R.id.myzone_list_item_textView_radius));
		assertEquals("Office", text(list, 1, R.id.myzone_list_item_textView_name));
		// 101 is the id of the demo account's first device, the one the list asks about.
		assertEquals("101", app.server.lastRequest("GetGeofence").get("DeviceID"));

		// Device A0182 has no fence: the list opens the add screen.
		DeviceZone none = openFences(app, "A0182", "123456", 1);
		// The add screen is started only after the server's empty reply, so the test waits until
		// it is queued before taking it.
		AppDriver.waitUntil(() -> shadowOf(none).peekNextStartedActivityForResult() != null);
		Intent add = shadowOf(none).getNextStartedActivityForResult().intent;
		assertEquals(DeviceZonePoint.class.getName(), add.getComponent().getClassName());
		// The add screen is told through the New extra, which is set to true.
		assertEquals(true, add.getBooleanExtra("New", false));
	}

	/** A short screen, so that the list scrolls. */
	@Test
	@Config(qualifiers = "h140dp")
	public void deletesAFenceAfterItsDialogAndHighlightsThePressedRow() throws Exception {
		DeviceZone zone = openFences(app, "demo", "demo123", 0);
		ListView list = (ListView) zone.findViewById(R.id.devicezone_listView);
		AppDriver.waitUntil(() -> list.getCount() == 2);
		// On the 140dp screen only one row fits, so selecting position 1 scrolls Office to the
		// top. Child 0 is then the Office row, not Home.
		list.setSelection(1);
		// Runs the pending layout so that the scroll has taken effect before the first visible
		// position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());
		View office = list.getChildAt(0);
		// The listener is handed the view of the scrolled row at position 1. The orange highlight
		// (255, 117, 0) must land on that view, not on whatever child index 1 would be.
		list.getOnItemLongClickListener().onItemLongClick(list, office, 1, 1);
		assertEquals(Color.rgb(255, 117, 0), ((ColorDrawable) office.getBackground()).getColor());

		// Item 1 of the long-press menu leads to the delete confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(zone.getString(R.string.sure_to_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> list.getCount() == 1);
		// Office's fence id is 2, so that is what DelGeofence sends; Home is the row that remains.
		assertEquals("2", app.server.lastRequest("DelGeofence").get("GeofenceID"));
		assertEquals(zone.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("Home", text(list, 0, R.id.myzone_list_item_textView_name));
	}

	@Test
	public void mapTypes11And12EditFencesInWebAndReloadOnReturn() throws Exception {
		DeviceZone zone = openFences(app, "demo", "demo123", 0);
		ListView list = (ListView) zone.findViewById(R.id.devicezone_listView);
		AppDriver.waitUntil(() -> list.getCount() == 2);

		// With map type 11, add goes to fence.html with fenceid=0. Then with type 12, editing Home
		// goes to fence-tdt.html with fenceid=1.
		AppSettings.getInstance(zone).setMapType(11);
		zone.findViewById(R.id.button_add).performClick();
		returnFromWeb(zone, "http://www.gps-tracker.example/webapp/fence.html?uid=1&did=101&fenceid=0&t=zh-Cn&key=YOUR_API_KEY");

		AppSettings.getInstance(zone).setMapType(12);
		list.performItemClick(list.getChildAt(0), 0, 0);
		returnFromWeb(zone, "http://www.gps-tracker.example/webapp/fence-tdt.html?uid=1&did=101&fenceid=1&t=zh-Cn&key=YOUR_API_KEY");
	}

	/** Opens the fence page that the list started, leaves it, and checks the list loads again. */
	private void returnFromWeb(DeviceZone zone, String url) throws Exception {
		// Keeps the started intent so that the same one can be passed back with the result.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(zone).getNextStartedActivityForResult();
		Web web = Robolectric.buildActivity(Web.class, started.intent).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(zone.getString(R.string.selectpoint), ((TextView) web.findViewById(R.id.textView_Title)).getText().toString());
		web.findViewById(R.id.button_back).performClick();
		// Keeps the last GetGeofence request object. A different object after the result means the
		// list asked again.
		Map<String, String> before = app.server.lastRequest("GetGeofence");
		shadowOf(zone).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		AppDriver.waitUntil(() -> app.server.lastRequest("GetGeofence") != before);
		assertNotSame(before, app.server.lastRequest("GetGeofence"));
	}

	/**
	 * Signs in and taps the fence entry of the tracking screen through DeviceHistoryTest's helper.
	 * Tab 0 signs in by account and tab 1 by device.
	 */
	static DeviceZone openFences(AppDriver app, String name, String password, int tab) throws Exception {
		return DeviceHistoryTest.fromTracking(app, name, password, tab, R.id.rl_fence);
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading the list's children, so rows
	 * scrolled off screen can still be read.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
