/*
 * Tests the device-list screen and the screens it opens. It covers the tab counts and row colours,
 * selecting a device, adding by typed or scanned IMEI, confirmed deletion, a device login's
 * refresh, search and user list, and the back-to-exit dialog. Each test signs in through the
 * `AppDriver` rule. Its server answers the app's requests and keeps the last one of each method,
 * which the assertions read back. The helpers pause the tracking screen before opening the next
 * one, and wait on asynchronous results by polling a condition or the latest toast.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.pnkj.zxinglib.CaptureActivity;
import com.fw.gps.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void showsTheTabsAndATapSelectsTheDeviceForTracking() throws Exception {
		DeviceList list = openList();
		ListView rows = list.findViewById(R.id.listView);
		// The demo account has 4 devices, 3 online and 1 offline. Each tab label shows its count
		// in parentheses, and 3 + 1 equals the "all" total.
		assertEquals(list.getString(R.string.all) + "(4)", text(list, R.id.rbtn_all));
		assertEquals(list.getString(R.string.online) + "(3)", text(list, R.id.rbtn_online));
		assertEquals(list.getString(R.string.offline) + "(1)", text(list, R.id.rbtn_offline));
		View first = rows.getAdapter().getView(0, null, rows);
		// The first row is a moving device, so its background is the orange rgb(255,117,0) and its
		// status reads "movement".
		assertEquals(Color.rgb(255, 117, 0), ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(list.getString(R.string.movement), text(first, R.id.devicelist_item_textView_status1));

		// Switching to the offline tab rebuilds the adapter with only the one offline device.
		list.<View>findViewById(R.id.rbtn_offline).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		View offline = rows.getAdapter().getView(0, null, rows);
		assertEquals("Tracker 5028", text(offline, R.id.devicelist_item_textView_name));
		assertEquals(Color.GRAY, ((TextView) offline.findViewById(R.id.devicelist_item_textView_status1)).getCurrentTextColor());

		// A tap stores the whole selection in AppSettings: id 103, name, icon 53, model 5028 and
		// the penetrate flag. It then starts the tracking screen and finishes the list.
		rows.performItemClick(offline, 0, 0);
		AppSettings settings = AppSettings.getInstance(list);
		assertEquals(103, settings.getDeviceId());
		assertEquals("Tracker 5028", settings.getSelectedDeviceName());
		assertEquals(53, settings.getIconType());
		assertEquals(5028, settings.getDeviceModel());
		assertTrue(settings.hasPenetrate());
		assertEquals(DeviceTracking.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void addsATypedOrScannedImeiAndShowsARefusal() throws Exception {
		DeviceList list = openList();
		list.findViewById(R.id.button_add).performClick();
		// Confirming with an empty box still sends the request; the IMEI is "" and the server
		// answers with the add-failed toast.
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast(list.getString(R.string.addid_ps));
		assertEquals("", app.server.lastRequest("AddDevicePN").get("IMEI"));

		list.findViewById(R.id.button_add).performClick();
		// The dialog's custom view holds a row: child 0 is the IMEI box and child 1 the scan
		// button.
		ViewGroup row = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		row.getChildAt(1).performClick();
		Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's result comes back in the "result" extra and is copied into the IMEI box
		// before the dialog is confirmed.
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "865000000000180"));
		assertEquals("865000000000180", ((EditText) row.getChildAt(0)).getText().toString());
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast(list.getString(R.string.addid_ps0));
		// A successful add reloads the list, so the "all" tab goes from 4 to 5.
		AppDriver.waitUntil(() -> text(list, R.id.rbtn_all).equals(list.getString(R.string.all) + "(5)"));
	}

	@Test
	public void deletesTheLongPressedDeviceOnlyAfterConfirming() throws Exception {
		DeviceList list = openList();
		ListView rows = list.findViewById(R.id.listView);
		// Long-pressing position 3 (the fourth row, device 104) asks for confirmation first.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 3);
		assertEquals(list.getString(R.string.deleteid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling sends no delete at all, so the server has no DelDevicePN request to report.
		assertNull(app.server.lastRequest("DelDevicePN"));

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 3);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitForToast(list.getString(R.string.deleteid_ps0));
		assertEquals("104", app.server.lastRequest("DelDevicePN").get("DeviceID"));
		// After the confirmed delete the list reloads with 3 rows.
		AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 3);
	}

	@Test
	public void aDeviceLoginRefreshesItsListAndSearchesIt() throws Exception {
		// Device A5023 signs in on tab 1, the device login, so its list holds just that device.
		DeviceList list = openDeviceLoginList();
		ListView rows = list.findViewById(R.id.listView);
		list.findViewById(R.id.btn_refresh).performClick();
		AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 1);

		list.findViewById(R.id.button_right).performClick();
		SearchDevice search = AppDriver.next(list);
		ListView found = search.findViewById(R.id.lv);
		// A 14-digit prefix of the 15-digit IMEI finds nothing and shows the no-result toast; the
		// full IMEI on the next search finds the row.
		search("86500000000502", search);
		assertEquals(search.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		search("865000000005023", search);
		assertEquals(1, found.getAdapter().getCount());
		// The toast is cleared first, so the null check below proves that the name search showed
		// no toast.
		ShadowToast.reset();
		// An upper-case part of the name still finds a row.
		search("TRACKER 50", search);
		assertNull(ShadowToast.getTextOfLatestToast());
		View row = found.getAdapter().getView(0, null, found);
		// The status text in a search row ends with a trailing space.
		assertEquals(search.getString(R.string.movement) + " ", text(row, R.id.tv_status));
		// Picking a result broadcasts the device id, stores it as the selected device and closes
		// the search screen.
		found.performItemClick(row, 0, 0);
		Intent picked = shadowOf(search.getApplication()).getBroadcastIntents().get(0);
		assertEquals(101, picked.getIntExtra("deviceId", 0));
		assertEquals(101, AppSettings.getInstance(search).getSelectedDeviceId());
		assertTrue(search.isFinishing());
	}

	@Test
	public void aDeviceLoginListsTheAccountThatHoldsItAndItsUsers() throws Exception {
		DeviceList list = openDeviceLoginList();
		list.findViewById(R.id.btn_left).performClick();
		UserList users = AppDriver.next(list);
		ListView rows = users.findViewById(R.id.listView);
		AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 3);
		// The account that holds the device comes first ("demo"), followed by that account's
		// users.
		assertEquals("demo", rows.getAdapter().getItem(0));
		assertEquals("demo-office", rows.getAdapter().getItem(2));
	}

	@Test
	public void theUserListShowsTheAccountsUsers() throws Exception {
		signIn("demo", "demo123", 0);
		// The user list is built directly after an account sign-in; it holds only the account's 2
		// users.
		UserList users = Robolectric.setupActivity(UserList.class);
		ListView rows = users.findViewById(R.id.listView);
		AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("demo-driver", rows.getAdapter().getItem(0));
	}

	@Test
	public void backAsksBeforeClosingEveryScreen() throws Exception {
		DeviceList list = openList();
		// A back key press only opens the exit dialog; cancelling it leaves the screen open.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(list.getString(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(list.isFinishing());

		// With alarm alerts off, confirming the exit clears the stored password and stops the
		// Alert service.
		AppSettings.getInstance(list).setAlarmAlert(false);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		assertEquals("", AppSettings.getInstance(list).getPassword());
		assertEquals(Alert.class.getName(), shadowOf(list).getNextStoppedService().getComponent().getClassName());
	}

	/** Signs in and pauses the screen Login opened, as opening the next screen does (it ends its tick thread). */
	private Activity signIn(String name, String password, int tab) throws Exception {
		// The tab argument picks the sign-in kind: 0 for an account, 1 for a device.
		Activity tracking = app.signIn(name, password, tab);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		return tracking;
	}

	/** The account's device list, opened with the tracking screen's list button. */
	private DeviceList openList() throws Exception {
		Activity tracking = signIn("demo", "demo123", 0);
		tracking.findViewById(R.id.button_list).performClick();
		return AppDriver.next(tracking);
	}

	/** A device login's device list, opened from the tracking screen's drawer. */
	private DeviceList openDeviceLoginList() throws Exception {
		Activity tracking = signIn("A5023", "123456", 1);
		// The drawer is opened first, then its device-list entry is tapped.
		tracking.findViewById(R.id.btn_left).performClick();
		tracking.findViewById(R.id.rl_device_list).performClick();
		return AppDriver.next(tracking);
	}

	private static void search(String text, SearchDevice search) {
		((EditText) search.findViewById(R.id.et_search)).setText(text);
		search.findViewById(R.id.btn_search).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the newest toast has exactly this text.
	 */
	private static void waitForToast(String text) throws InterruptedException {
		AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
