/*
 * Checks the Login screen against AppDriver's server. Signing in by account (tab 0) or by device
 * (tab 1) leads to the tracking screen of the right device. Bad input is refused with a toast, and
 * remembered accounts are listed per tab and capped at five. The map choice is stored, Chinese
 * locales show a privacy dialog, and sign-out and back end the session. Tracking screens go
 * through track so that closeScreens can pause and destroy them after each test.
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
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.credential.Credential;
import com.fw.gps.pnkj.database.LoginDao;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DropEditText;
import com.fw.map.MapFragment2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public AppDriver app = new AppDriver();

	/**
	 * Tracking screens opened during a test; closeScreens walks this list after each test.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();

	@After
	public void closeScreens() {
		// The tracking screen's refresh thread stops on pause.
		for (Activity screen : screens) {
			// Pause comes before destroy, as in the real lifecycle; the pause is what stops the
			// refresh thread.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
		}
	}

	@Test
	public void signInWithAnAccountTracksTheFirstDeviceOfTheList() throws Exception {
		DeviceTracking tracking = track(app.signIn("demo", "demo123", 0));
		// The demo account's device list is cached, and it holds four entries.
		assertEquals(4, Application.getCachedArray().length());
		assertEquals("101", app.server.lastRequest("GetTracking").get("DeviceID"));
		assertEquals("Tracker 5023", AppSettings.getInstance(tracking).getSelectedDeviceName());
		// For an account sign-in the address line begins with the account name.
		assertTrue(text(tracking, R.id.textView_address).startsWith("demo:"));
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.button_list).getVisibility());
		// Push is off (xg 0), so the polling Alert service is started.
		assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signInWithADeviceTracksThatDevice() throws Exception {
		DeviceTracking tracking = track(app.signIn("A5026", "123456", 1));
		// Tab 1 sends LoginType 1 and stores the device model 5026; the device list button is
		// hidden for a device sign-in.
		assertEquals("1", app.server.lastRequest("Login").get("LoginType"));
		assertEquals("102", app.server.lastRequest("GetTracking").get("DeviceID"));
		assertEquals(5026, AppSettings.getInstance(tracking).getDeviceModel());
		assertEquals(View.GONE, tracking.findViewById(R.id.button_list).getVisibility());
	}

	@Test
	public void emptyFieldsWrongPasswordAndNoDevicesAreToldAndKeepLogin() throws Exception {
		// Each call leaves exactly one thing wrong, and tab 1 reports a missing plate instead of a
		// missing user name. The last two calls reach the server: a wrong password, and an account
		// with no devices.
		assertEquals(R.string.server_cannot_be_null, click(0, "", "demo", "demo123"));
		assertEquals(R.string.username_cannot_be_null, click(0, server(), "", "demo123"));
		assertEquals(R.string.plate_cannot_be_null, click(1, server(), "", "123456"));
		assertEquals(R.string.password_cannot_be_null, click(0, server(), "demo", ""));
		assertEquals(R.string.username_or_password_error, click(0, server(), "demo", "wrong"));
		assertEquals(R.string.nodevice, click(0, server(), "empty", "empty123"));
		// None of these attempts may start another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rememberedAccountsAreListedPerTabFilledOnTapAndDeletedAfterTheDialog() throws Exception {
		track(signInRemembered("demo", "demo123", 0));
		track(signInRemembered("A5023", "123456", 1));

		Login login = Robolectric.setupActivity(Login.class);
		// The server address is remembered from the last sign-in.
		assertEquals(server(), text(login, R.id.editText_Server));
		login.getTabHost().setCurrentTab(0);
		ListView list = openDropList(login);
		// Tab 0 lists only the account entry, not the device one.
		assertEquals(1, list.getCount());
		((EditText) login.findViewById(R.id.editText_Password)).setText("");
		// The password was cleared first, so the tap must fill both fields.
		row(list, 0).findViewById(R.id.tv).performClick();
		assertEquals("demo", text(login, R.id.editText_UserName));
		assertEquals("demo123", text(login, R.id.editText_Password));

		login.getTabHost().setCurrentTab(1);
		list = openDropList(login);
		assertEquals("A5023", ((TextView) row(list, 0).findViewById(R.id.tv)).getText().toString());
		// The clear button removes only this device entry, after the dialog; tab 0's demo entry
		// stays in the database.
		row(list, 0).findViewById(R.id.btn_clear).performClick();
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
		List<Credential> saved = new LoginDao(login).getAllLogins();
		assertEquals(1, saved.size());
		assertEquals("demo", saved.get(0).loginName);
	}

	@Test
	public void rememberKeepsAtMostFiveAccountsOfATab() throws Exception {
		LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
		// Five tab-0 entries plus one tab-1 entry. Signing demo in on tab 0 drops the oldest tab-0
		// entry, user1, and leaves tab 1 alone, which gives user2 to user5, A5026, demo.
		for (int i = 1; i <= 5; i++)
			dao.saveLogin(credential("user" + i, "0"));
		dao.saveLogin(credential("A5026", "1"));
		track(signInRemembered("demo", "demo123", 0));
		List<String> names = new ArrayList<String>();
		for (Credential c : dao.getAllLogins())
			names.add(c.loginName);
		assertEquals(List.of("user2", "user3", "user4", "user5", "A5026", "demo"), names);
	}

	@Test
	public void theTiandituChoiceIsStoredAndPicksTheMapOfTheNextScreens() throws Exception {
		Login login = Robolectric.setupActivity(Login.class);
		((Spinner) login.findViewById(R.id.spinner_mapType)).setSelection(2);
		// Lets the spinner's selection listener run so that the choice is stored.
		shadowOf(Looper.getMainLooper()).idle();
		// Spinner position 2 is stored as map type 5. Later screens send the name TDT to the
		// server, and a new Login shows position 2 again.
		assertEquals(5, AppSettings.getInstance(login).getMapType());

		track(app.signIn("A5023", "123456", 1));
		assertEquals("TDT", MapFragment2.getMapTypeName());
		assertEquals("TDT", app.server.lastRequest("GetTracking").get("MapType"));
		login = Robolectric.setupActivity(Login.class);
		assertEquals(2, ((Spinner) login.findViewById(R.id.spinner_mapType)).getSelectedItemPosition());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void underChineseThePrivacyDialogShowsUntilAgreedAndDisagreeClosesLogin() {
		// Swaps the default locale as well as the resource qualifier. It is restored in finally so
		// that later tests keep their locale.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			Login login = Robolectric.setupActivity(Login.class);
			assertEquals(login.getString(R.string.privacy_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Disagree finishes Login. Agree keeps it open, and a third Login shows no dialog at
			// all.
			AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
			assertTrue(login.isFinishing());

			login = Robolectric.setupActivity(Login.class);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
			assertFalse(login.isFinishing());

			// Clears the dialog record, so a null latest dialog proves that the third Login showed
			// none.
			ShadowAlertDialog.reset();
			Robolectric.setupActivity(Login.class);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void signOutStopsTheAlertServiceAndOpensLogin() throws Exception {
		DeviceTracking tracking = track(app.signIn("demo", "demo123", 0));
		tracking.findViewById(R.id.rl_logout).performClick();
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(Alert.class.getName(), stopped.getComponent().getClassName());
		assertEquals(Login.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tracking.isFinishing());
		assertEquals(0, AppSettings.getInstance(tracking).getDeviceId());
		// With push off (xg 0), sign-out sends no ExitAndroid request.
		assertNull(app.server.lastRequest("ExitAndroid"));
	}

	@Test
	public void signOutWithPushOnTellsTheServer() throws Exception {
		// Device A0180's platform pushes (xg 1): no Alert service is started.
		DeviceTracking tracking = track(app.signIn("A0180", "123456", 1));
		// peek leaves the queue as it is; nothing was started because push is on.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		tracking.findViewById(R.id.rl_logout).performClick();
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The wait covers the server round trip that comes before Login opens.
		AppDriver.waitUntil(() -> shadowOf(tracking).peekNextStartedActivity() != null);
		assertEquals("105", app.server.lastRequest("ExitAndroid").get("ID"));
		assertEquals("1", app.server.lastRequest("ExitAndroid").get("TypeID"));
		assertEquals(Login.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
		// No Alert service was started, so none is stopped.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void backOnTheTrackingScreenExitsAfterTheDialog() throws Exception {
		DeviceTracking tracking = track(app.signIn("demo", "demo123", 0));
		tracking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tracking.getString(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(tracking.isFinishing());
		// Confirming the exit finishes the screen and kills the process, which Robolectric records
		// instead of doing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private String server() {
		// The address typed into the server field: loopback plus the server's port.
		return "127.0.0.1:" + app.server.port();
	}

	/** Keeps the tracking screen to close it, once it has asked for its device's position. */
	private DeviceTracking track(Activity screen) throws Exception {
		screens.add(screen);
		// Waits for the screen's first GetTracking request, so callers can read it at once.
		AppDriver.waitUntil(() -> app.server.lastRequest("GetTracking") != null);
		// Drop what the screen started on opening (its permission request).
		while (shadowOf(screen).getNextStartedActivity() != null)
			;
		return (DeviceTracking) screen;
	}

	private Activity signInRemembered(String name, String password, int tab) throws Exception {
		// Signs in with the remember box checked and returns the screen that Login opens next.
		Login login = Robolectric.setupActivity(Login.class);
		((CheckBox) login.findViewById(R.id.checkBox_Remember)).setChecked(true);
		login.getTabHost().setCurrentTab(tab);
		fill(login, server(), name, password);
		login.findViewById(R.id.button_login).performClick();
		AppDriver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return AppDriver.next(login);
	}

	/** Signs in on a new Login screen and returns the string id of the toast it shows. */
	private int click(int tab, String server, String name, String password) throws Exception {
		// Resets toasts so that the wait below sees only this attempt's toast.
		ShadowToast.reset();
		Login login = Robolectric.setupActivity(Login.class);
		login.getTabHost().setCurrentTab(tab);
		fill(login, server, name, password);
		login.findViewById(R.id.button_login).performClick();
		AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		for (int id : new int[] { R.string.server_cannot_be_null, R.string.username_cannot_be_null, R.string.plate_cannot_be_null,
				R.string.password_cannot_be_null, R.string.username_or_password_error, R.string.nodevice })
			if (login.getString(id).equals(toast))
				return id;
		// Zero means the toast matched none of the known messages, so the caller's assert fails.
		return 0;
	}

	private static void fill(Login login, String server, String name, String password) {
		((EditText) login.findViewById(R.id.editText_Server)).setText(server);
		((EditText) login.findViewById(R.id.editText_UserName)).setText(name);
		((EditText) login.findViewById(R.id.editText_Password)).setText(password);
	}

	/** Taps the arrow at the right end of the name field. */
	private static ListView openDropList(Login login) {
		DropEditText field = login.findViewById(R.id.editText_UserName);
		// An ACTION_UP one pixel inside the right edge hits the arrow. The drop list then shows in
		// a popup window once the looper runs.
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View row(ListView list, int position) {
		// Reads a child view, so it works only for rows that are laid out on screen.
		return list.getChildAt(position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Credential credential(String name, String type) {
		Credential c = new Credential();
		c.loginName = name;
		c.password = "secret";
		// Type 0 marks the account tab and 1 the device tab, as in the cap test above.
		c.type = type;
		return c;
	}
}
