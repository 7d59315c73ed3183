/*
 * Drives the fence edit screen that the fence list opens. Each test opens the demo account's list
 * and starts the add or edit screen from the intent the list asked for. It fills name and radius
 * through save, then hands the edit screen's result back to the list with receiveResult and checks
 * the rows. Robolectric does not carry a result between activities built separately, so the
 * hand-off is done explicitly.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceZonePointTest {
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void aNewFenceIsSavedAtTheDevicePositionAndListed() throws Exception {
		DeviceZone zone = DeviceZoneTest.openFences(app, "demo", "demo123", 0);
		final ListView list = (ListView) zone.findViewById(R.id.devicezone_listView);
		// The demo device starts with two fences, Home and Office, so two rows mean the list has
		// loaded.
		AppDriver.waitUntil(() -> list.getCount() == 2);

		zone.findViewById(R.id.button_add).performClick();
		Intent intent = shadowOf(zone).getNextStartedActivityForResult().intent;
		// Clears earlier dialogs so that the wait below sees only the progress dialog of the new
		// edit screen.
		ShadowDialog.reset();
		final DeviceZonePoint point = Robolectric.buildActivity(DeviceZonePoint.class, intent).setup().get();
		// The progress dialog closes once the device position has moved the map.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		save(point, "School", "150");
		AppDriver.waitUntil(point::isFinishing);
		// The edit screen finishes with result code 1 once the save is accepted.
		assertEquals(1, shadowOf(point).getResultCode());

		// Passes the same intent the list started, so the list matches the result to its request
		// and reloads; the new fence then shows as a third row.
		shadowOf(zone).receiveResult(intent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
		AppDriver.waitUntil(() -> list.getCount() == 3);
		assertEquals("School", DeviceZoneTest.text(list, 2, R.id.myzone_list_item_textView_name));
		// The new fence is placed at the device position that moved the map, 22.565 by 114.08. The
		// row shows formatted text such as 22.5400, so it is parsed and compared with a tolerance.
		assertEquals(22.565, Double.parseDouble(DeviceZoneTest.text(list, 2, R.id.myzone_list_item_textView_lat)), 1e-9);
		assertEquals(114.08, Double.parseDouble(DeviceZoneTest.text(list, 2, R.id.myzone_list_item_textView_lng)), 1e-9);
		assertEquals("150", DeviceZoneTest.text(list, 2, R.id.myzone_list_item_textView_radius));
	}

	@Test
	public void aTappedFenceIsEditedInPlaceAndNeedsAName() throws Exception {
		DeviceZone zone = DeviceZoneTest.openFences(app, "demo", "demo123", 0);
		final ListView list = (ListView) zone.findViewById(R.id.devicezone_listView);
		AppDriver.waitUntil(() -> list.getCount() == 2);

		// Tapping row 0 (Home) opens the edit screen filled with that fence instead of an empty
		// one.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(zone).getNextStartedActivityForResult().intent;
		final DeviceZonePoint point = Robolectric.buildActivity(DeviceZonePoint.class, intent).setup().get();
		assertEquals("Home", ((EditText) point.findViewById(R.id.editText_name)).getText().toString());
		// An empty name is refused on the screen itself: a toast appears and no SaveGeofence
		// request reaches the server.
		save(point, "", "250");
		assertEquals(point.getString(R.string.fence_name_cannot_be_null), ShadowToast.getTextOfLatestToast());
		assertNull(app.server.lastRequest("SaveGeofence"));

		save(point, "Home 2", "250");
		AppDriver.waitUntil(point::isFinishing);
		shadowOf(zone).receiveResult(intent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
		// An edit replaces the row in place: the count stays 2 and Home keeps latitude 22.54,
		// while its name and radius change.
		AppDriver.waitUntil(() -> "Home 2".equals(DeviceZoneTest.text(list, 0, R.id.myzone_list_item_textView_name)));
		assertEquals(2, list.getCount());
		assertEquals("250", DeviceZoneTest.text(list, 0, R.id.myzone_list_item_textView_radius));
		assertEquals(22.54, Double.parseDouble(DeviceZoneTest.text(list, 0, R.id.myzone_list_item_textView_lat)), 1e-9);
	}

	/**
	 * Sets both text fields and taps save; the caller waits for the outcome, because the save goes
	 * through the server.
	 */
	private static void save(DeviceZonePoint point, String name, String radius) {
		((EditText) point.findViewById(R.id.editText_name)).setText(name);
		((EditText) point.findViewById(R.id.editText_radius)).setText(radius);
		point.findViewById(R.id.button_save).performClick();
	}
}
