/*
 * Drives the Setting screen's command list against the stub server, signed in either to an account
 * with a chosen device (open) or as a device itself (openByDevice). Each test opens Setting from
 * DeviceTracking and waits for the device's settings request and any dialog to finish. It then
 * clicks a list item by its label, edits the dialog that item shows, and confirms it with send.
 * send waits for the expected outcome toast and checks the command type and parameter last sent.
 * Which items are listed and what they prefill depends on the device each test signs in with.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule public AppDriver app = new AppDriver();

	/**
	 * The Setting activity that openSetting last opened; a test that reopens the screen replaces
	 * it.
	 */
	private Setting setting;

	// Spinners tell their listener of a changed selection only, as on a device (the listeners here select again).
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinners() {
		// Cleared after each test, so other test classes keep Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void listsTheCommandsOfTheSelectedDevice() throws Exception {
		// Account sign-in with device 104 chosen as the current one.
		open(104);
		// Model 182 with all command flags; the hidden items are gone, set_master_number too.
		assertEquals(labels(R.string.oiloff, R.string.oilon, R.string.setfence, R.string.removefence, R.string.positioning_mode,
				R.string.fall_off_alarm, R.string.alarm_type, R.string.voice_monitoring, R.string.long_audio, R.string.History,
				R.string.Electronic, R.string.DeviceList, R.string.Monitoring, R.string.deviceinfo), items());
	}

	@Test
	public void aDeviceLoginListsItsModelItemsWithoutAccountItems() throws Exception {
		// 5028 takes no command flags; its "isXm" flag adds penetrate and long audio.
		openByDevice("A5028");
		assertEquals(labels(R.string.positioning_mode, R.string.penetrate, R.string.long_audio, R.string.History,
				R.string.Electronic, R.string.deviceinfo), items());
	}

	@Test
	public void aSwitchIsPrefilledSentAnsweredAndReadAgain() throws Exception {
		open(104);
		click(R.string.fall_off_alarm);
		// The dialog's first child is the on/off spinner, prefilled at position 1 from the
		// device's settings.
		Spinner onOff = (Spinner) ((ViewGroup) dialogView()).getChildAt(0);
		assertEquals(1, onOff.getSelectedItemPosition());
		onOff.setSelection(0);
		// Position 0 sends LA with parameter 0; success triggers a new settings read, which the
		// reopened dialog reflects at position 0.
		send("LA", "0", R.string.commandsendsuccess);

		click(R.string.fall_off_alarm);
		assertEquals(0, ((Spinner) ((ViewGroup) dialogView()).getChildAt(0)).getSelectedItemPosition());
	}

	@Test
	public void aNumberTheDeviceDoesNotAnswerTimesOutAfterThreePolls() throws Exception {
		open(104);
		click(R.string.voice_monitoring);
		((EditText) ((ViewGroup) dialogView()).getChildAt(0)).setText("13800001111");
		// The number goes unanswered, so the polls end in the timeout toast; the number is still
		// kept as the monitor number.
		send("JT", "13800001111", R.string.commandsendtimeout);
		assertEquals("13800001111", AppSettings.getInstance(setting).getMonitorNumber());
	}

	@Test
	public void theRecordButtonListsTheCommandsSentWithTheirReplies() throws Exception {
		open(104);
		click(R.string.positioning_mode);
		Spinner mode = (Spinner) ((ViewGroup) dialogView()).getChildAt(0);
		assertEquals(0, mode.getSelectedItemPosition());
		mode.setSelection(2);
		// Mode position 2 is sent as WKMD with parameter 2.
		send("WKMD", "2", R.string.commandsendsuccess);

		setting.findViewById(R.id.button_list).performClick();
		// The record button opens SettingRecord, which lists the commands sent.
		SettingRecord record = AppDriver.next(setting);
		ListView list = (ListView) record.findViewById(R.id.listView);
		// The list fills after its own request, so the test waits for one row.
		AppDriver.waitUntil(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the command as sent and, as its status, the reply text.
		assertEquals("WKMD,2", text(row, R.id.list_item_textView_Name));
		assertEquals("WKMD,2,OK", text(row, R.id.list_item_textView_Status));
	}

	@Test
	public void model5023PicksAStandbyInterval() throws Exception {
		openByDevice("A5023");
		click(R.string.positioning_mode);
		Spinner mode = (Spinner) ((ViewGroup) dialogView()).getChildAt(0);
		assertEquals(1, mode.getSelectedItemPosition()); // V2_MODE "1,10": smart power saving
		mode.setSelection(2);
		// Confirming the standby choice opens a second dialog: the interval spinner is its first
		// child and an edit box its third.
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		Spinner interval = (Spinner) ((ViewGroup) dialogView()).getChildAt(0);
		((EditText) ((ViewGroup) dialogView()).getChildAt(2)).setText("300"); // not sent with a preset
		// Preset position 1 is sent as parameter 1,180.
		interval.setSelection(1);
		send("V2_MODE", "1,180", R.string.commandsendsuccess);
	}

	@Test
	public void model5026RefusesAnEmptyCustomInterval() throws Exception {
		openByDevice("A5026");
		// An empty custom interval is refused with the placeholder toast.
		customInterval("");
		assertEquals(setting.getString(R.string.positioning_mode_10_to_720_placeHolder), ShadowToast.getTextOfLatestToast());
		customInterval("30");
		// A valid entry of 30 is sent as V5_MODE with parameter 30.
		send("V5_MODE", "30", R.string.commandsendsuccess);
	}

	/** Positioning mode, "custom", and the number typed into the box that follows. */
	private void customInterval(String minutes) {
		click(R.string.positioning_mode);
		Spinner mode = (Spinner) ((ViewGroup) dialogView()).getChildAt(0);
		assertEquals(1, mode.getSelectedItemPosition()); // V5_MODE "10"
		mode.setSelection(2);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		((EditText) ((ViewGroup) dialogView()).getChildAt(0)).setText(minutes);
		// Only an empty entry is confirmed here, to get the refusal toast; other entries are
		// confirmed later by send.
		if (minutes.isEmpty())
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void model5028ShowsItsModeAndAnOfflineDeviceRefuses() throws Exception {
		openByDevice("A5028");
		click(R.string.positioning_mode);
		ViewGroup blocks = (ViewGroup) dialogView();
		// V6_MODE "60": the standby block (third) is the highlighted one.
		assertEquals(0xFFFF7500, ((ColorDrawable) blocks.getChildAt(3).getBackground()).getColor());
		// Tapping the second block sends parameter 10, which the device-offline toast answers.
		blocks.getChildAt(2).performClick();
		AppDriver.waitUntil(() -> setting.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10", app.server.lastRequest("SendCommandByAPP").get("Paramter"));
		// The test ends only once every dialog has closed.
		AppDriver.waitUntil(() -> !anyDialogShowing());
	}

	@Test
	public void aDeviceNotYetEnabledKeepsTheCommandAndAnUnknownOneDoesNotExist() throws Exception {
		openByDevice("A0180");
		// Restart is sent without a follow-up: "saved" is only toasted.
		click(R.string.devicerestart);
		send("CQ", "", R.string.commandsave);
		// The restart is saved, and the screen stays open.
		assertFalse(setting.isFinishing());
		// The center number is prefilled; "saved" closes the screen after it.
		click(R.string.centernumber);
		EditText number = (EditText) ((ViewGroup) dialogView()).getChildAt(0);
		assertEquals("13800000180", number.getText().toString());
		send("CENTER", "13800000180", R.string.commandsave);
		// Saving the center number finishes the screen.
		assertTrue(setting.isFinishing());

		AppSettings.getInstance(setting).setDeviceId(999); // a device the server no longer knows
		// Reopened from the still-paused tracking screen, now with device 999 stored.
		openSetting(R.id.button_setting);
		click(R.string.devicesleep);
		// A sleep command for an unknown device ends in the does-not-exist toast.
		send("OFF", "", R.string.device_notexist);
	}

	@Test
	public void model160ListsItsItemsAndSendsEachOne() throws Exception {
		openByDevice("A0160");
		assertEquals(labels(R.string.oiloff, R.string.oilon, R.string.setfence, R.string.removefence, R.string.tracking_mode,
				R.string.power_saving, R.string.remove_alarm, R.string.History, R.string.Electronic, R.string.deviceinfo), items());
		click(R.string.oiloff);
		send("DY", "", R.string.commandsendsuccess);

		// The tracking-mode dialog has edit boxes as children 2 and 4; their values are joined as
		// 30,60, and the outcome is the sending toast.
		click(R.string.tracking_mode);
		ViewGroup fields = (ViewGroup) dialogView();
		((EditText) fields.getChildAt(2)).setText("30");
		((EditText) fields.getChildAt(4)).setText("60");
		send("KKSZZ700", "30,60", R.string.commandsending);
	}

	@Test
	public void aPollTheServerRefusesIsToasted() throws Exception {
		open(104);
		AppSettings.getInstance(setting).setKey2018("ended"); // the server no longer knows the session
		click(R.string.alarm_type);
		// With the session key changed, the poll after sending MC ends in the data-error toast.
		send("MC", "0", R.string.getdataerror);
	}

	@Test
	public void itemsOpenTheirScreens() throws Exception {
		open(104);
		// Pairs each item label with the activity class it should start.
		Object[][] items = { { R.string.History, DeviceHistory.class }, { R.string.Electronic, DeviceZone.class },
				{ R.string.DeviceList, DeviceList.class }, { R.string.Monitoring, Monitoring.class },
				{ R.string.deviceinfo, DeviceInfo.class }, { R.string.long_audio, Audio.class } };
		for (Object[] item : items) {
			click((Integer) item[0]);
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against the intent that click started.
			assertEquals(((Class<?>) item[1]).getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The tracking screen each test signs in to; openSetting starts Setting from it.
	 */
	private Activity tracking;

	/** Signs in to the demo account with the given device as the one chosen last time. */
	private void open(int deviceId) throws Exception {
		// Settings are written before sign-in, so the session starts with this user and device.
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setUserId(1);
		settings.setDeviceId(deviceId);
		tracking = app.signIn("demo", "demo123", 0);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking); // stops its refresh thread
		openSetting(R.id.button_setting);
	}

	/** Signs in as the device; Setting through the drawer's row. */
	private void openByDevice(String plate) throws Exception {
		tracking = app.signIn(plate, "123456", 1);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		openSetting(R.id.rl_setting);
	}

	/** Opens Setting from the tracking screen; waits until the device's settings have been read. */
	private void openSetting(int view) throws Exception {
		// Kept by reference, so a new settings request can be told apart from the old one.
		Map<String, String> before = app.server.lastRequest("GetDeviceSetInfo");
		tracking.findViewById(view).performClick();
		setting = AppDriver.next(tracking);
		// Waits for a new settings request and for every dialog to close.
		AppDriver.waitUntil(() -> app.server.lastRequest("GetDeviceSetInfo") != before && !anyDialogShowing());
	}

	private static boolean anyDialogShowing() {
		// The shown-dialogs list also holds dismissed dialogs, so each one is checked with
		// isShowing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				return true;
		return false;
	}

	private List<String> items() {
		ListView list = (ListView) setting.findViewById(R.id.listView);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			items.add(text(list.getAdapter().getView(i, null, list), R.id.textView_name));
		return items;
	}

	private List<String> labels(Integer... ids) {
		List<String> labels = new ArrayList<String>();
		for (int id : ids)
			labels.add(setting.getString(id));
		return labels;
	}

	private void click(int label) {
		ListView list = (ListView) setting.findViewById(R.id.listView);
		int position = items().indexOf(setting.getString(label));
		// indexOf gives -1 when the label is not listed, which fails here.
		assertTrue(position >= 0);
		// A null view is passed; the position doubles as the row id handed to the item listener.
		list.performItemClick(null, position, position);
		// Runs the looper, so the item's dialog is shown before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View dialogView() {
		// The custom view set on the latest alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/**
	 * Confirms the latest dialog and waits until the command's outcome is toasted (after an answer,
	 * until the settings have been read again).
	 */
	private void send(String type, String parameter, int toast) throws Exception {
		ShadowToast.reset();
		// The settings request is kept by reference, so a reread after success can be detected.
		Map<String, String> before = app.server.lastRequest("GetDeviceSetInfo");
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Unanswered polls come 5 s apart (a real sleep on the request thread): up to 30 s here.
		long deadline = System.currentTimeMillis() + 30000;
		while (!setting.getString(toast).equals(ShadowToast.getTextOfLatestToast())) {
			// Fails once 30 seconds pass without the expected toast.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Only a success is followed by a new settings read; for other outcomes the wait is only
		// for the dialogs to close.
		if (toast == R.string.commandsendsuccess)
			AppDriver.waitUntil(() -> app.server.lastRequest("GetDeviceSetInfo") != before && !anyDialogShowing());
		else
			AppDriver.waitUntil(() -> !anyDialogShowing());
		// The last command sent must match the expected type and parameter.
		assertEquals(type, app.server.lastRequest("SendCommandByAPP").get("CommandType"));
		assertEquals(parameter, app.server.lastRequest("SendCommandByAPP").get("Paramter"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
