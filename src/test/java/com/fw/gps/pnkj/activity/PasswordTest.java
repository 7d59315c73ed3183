/*
 * Checks the Password screen against a stub TrackingServer that is created with port 0 before each
 * test and stopped after it. The test fills in AppSettings (server address from port(), login
 * type, user id and stored password) once the activity is up. It then submits old/new/confirm
 * triples and reads each outcome from toasts, the stored password and whether the screen finishes.
 * waitForToast is package-visible, and PayTest uses it too for replies that arrive from a
 * background request.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.stub.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private TrackingServer server;

	@Before
	public void setUp() throws Exception {
		server = TrackingServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void changesThePasswordOnlyWhenTheOldOneIsRight() throws Exception {
		Password activity = Robolectric.setupActivity(Password.class);
		AppSettings settings = AppSettings.getInstance(activity);
		settings.setServer("127.0.0.1:" + server.port());
		settings.setLoginType(0);
		settings.setUserId(1);
		settings.setPassword("demo123");

		change(activity, "demo123", "secret9", "secret8");
		// The mismatch toast is checked without waiting, so it is raised on the click itself.
		assertEquals(activity.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());

		change(activity, "wrong", "secret9", "secret9");
		waitForToast(activity.getString(R.string.old_password_error));
		// A rejected old password leaves both the stored password and the screen as they were.
		assertEquals("demo123", settings.getPassword());
		assertFalse(activity.isFinishing());

		synchronized (server) { // a server that takes the request and never answers: the wait ends, the dialog goes
			ShadowDialog.reset();
			change(activity, "wrong", "secret9", "secret9");
			// ShadowDialog.reset clears earlier dialogs, so the dialog found here belongs to this
			// submission; the wait ends once it has been shown and dismissed.
			AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		}

		change(activity, "demo123", "secret9", "secret9");
		waitForToast(activity.getString(R.string.saveSucess));
		// A successful change stores the new password and finishes the screen.
		assertEquals("secret9", settings.getPassword());
		assertTrue(activity.isFinishing());
	}

	private static void change(Password activity, String oldPassword, String newPassword, String confirmPassword) {
		// Clears the previous toast, so a toast left over from an earlier submission cannot
		// satisfy the next check.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.editText_oldPassword)).setText(oldPassword);
		((EditText) activity.findViewById(R.id.editText_newPassword)).setText(newPassword);
		((EditText) activity.findViewById(R.id.editText_confirmPassword)).setText(confirmPassword);
		activity.findViewById(R.id.button_confirm).performClick();
	}

	/** Runs the main looper until the server's reply has been shown as this toast (10 s at most). */
	static void waitForToast(String text) throws InterruptedException {
		// Polls every 20 ms, idling the main looper each time, for up to 10 seconds of wall time.
		long deadline = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked again after the loop, so a timeout fails with both the expected and the actual
		// text.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
