/*
 * Drives the device-details screen the way a user reaches it: sign in, open Setting, then tap its
 * "Device info" row. The test checks the loaded fields, then the save flow. The first save click
 * only turns on editing. A plate the server rejects keeps both the edit mode and the stored icon
 * type. An accepted save shows the new name, hides the editors and stores the chosen icon. `save`
 * clears earlier toasts before each attempt, so waiting on the latest toast only sees that
 * attempt's reply.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void showsTheDetailsAndKeepsAnEditOnlyOnceTheServerSavedIt() throws Exception {
		DeviceInfo info = open();
		// The details arrive asynchronously, so the test waits for the serial number before it
		// reads any other field.
		AppDriver.waitUntil(() -> text(info, R.id.textView_devicesn).equals("865000000005023"));
		assertEquals("Tracker 5023", text(info, R.id.textView_devicename));
		assertEquals("A5023", text(info, R.id.textView_devicecarno));
		assertEquals("2030-12-31", text(info, R.id.textView_deviceexpreid));
		assertEquals("Lee", text(info, R.id.textView_devicecontact));
		// In view mode, the checkbox for the current icon type (51) is ticked but disabled.
		assertTrue(((CheckBox) info.findViewById(R.id.ib_icon51)).isChecked());
		assertFalse(info.findViewById(R.id.ib_icon51).isEnabled());

		// The first press of save sends nothing; it switches the screen to edit mode, which the
		// now visible plate editor shows.
		info.findViewById(R.id.button_save).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.editText_devicecarno).getVisibility());
		// Icon 53 and the LBS box are chosen before the rejected save, so the checks that follow
		// show a failed save does not store the icon.
		info.findViewById(R.id.ib_icon53).performClick();
		info.findViewById(R.id.ib_lbs).performClick();
		// The test expects the server to answer plate "A5026" with the "plate exists" toast.
		save(info, "A5026", info.getString(R.string.carno_exists));
		assertEquals(51, AppSettings.getInstance(info).getIconType());
		assertEquals(View.VISIBLE, info.findViewById(R.id.editText_devicecarno).getVisibility());

		((EditText) info.findViewById(R.id.editText_devicename)).setText("Van 5023");
		// The second save keeps icon 53 and LBS from before, adds a new name and a plate the
		// server accepts.
		save(info, "B5023", info.getString(R.string.saveSucess));
		assertEquals("Van 5023", text(info, R.id.textView_devicename));
		assertEquals(View.GONE, info.findViewById(R.id.editText_devicecarno).getVisibility());
		assertEquals(53, AppSettings.getInstance(info).getIconType());
		// The phone number was never edited here, so the value sent must come from the details
		// loaded at the start.
		Map<String, String> sent = app.server.lastRequest("UpdateDevicePN2");
		assertEquals("101", sent.get("DeviceID"));
		assertEquals("1", sent.get("GlLBS"));
		assertEquals("13800005023", sent.get("PhoneNumbe"));
	}

	/** Signs in and opens the details from the Setting screen's "Device info" item. */
	private DeviceInfo open() throws Exception {
		// Tab 0 is the account sign-in.
		Activity tracking = app.signIn("demo", "demo123", 0);
		// Pausing the tracking screen before leaving it ends its tick thread, as a real navigation
		// would.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		tracking.findViewById(R.id.button_setting).performClick();
		Activity setting = AppDriver.next(tracking);
		ListView items = setting.findViewById(R.id.listView);
		// Each adapter row is built off-screen and matched on its name text. Every matching row is
		// clicked, because the loop does not stop at the first match.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (text(items.getAdapter().getView(i, null, items), R.id.textView_name).equals(setting.getString(R.string.deviceinfo)))
				items.performItemClick(null, i, i);
		return AppDriver.next(setting);
	}

	private static void save(DeviceInfo info, String plate, String toast) throws InterruptedException {
		// Clearing the toast shadow first means the wait below can only be satisfied by this
		// save's own toast.
		ShadowToast.reset();
		((EditText) info.findViewById(R.id.editText_devicecarno)).setText(plate);
		info.findViewById(R.id.button_save).performClick();
		AppDriver.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * This View overload exists for adapter rows, which are not part of any activity's view tree.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
