package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.map.MapFragment2;
import com.fw.stub.TrackingServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceZonePointTest {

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
	public void aNewFenceIsSavedAtTheDevicePositionAndListed() throws Exception {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setServer("127.0.0.1:" + server.port());
		settings.setDeviceId(101);
		MapFragment2.saveMapType(1, 1);

		DeviceZone zone = Robolectric.setupActivity(DeviceZone.class);
		final ListView list = (ListView) zone.findViewById(R.id.devicezone_listView);
		waitFor(() -> list.getCount() == 2);

		zone.findViewById(R.id.button_add).performClick();
		Intent intent = shadowOf(zone).getNextStartedActivityForResult().intent;
		ShadowDialog.reset();
		final DeviceZonePoint point = Robolectric.buildActivity(DeviceZonePoint.class, intent).setup().get();
		// The progress dialog closes once the device position has moved the map.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		((EditText) point.findViewById(R.id.editText_name)).setText("School");
		((EditText) point.findViewById(R.id.editText_radius)).setText("150");
		point.findViewById(R.id.button_save).performClick();
		waitFor(point::isFinishing);
		assertEquals(1, shadowOf(point).getResultCode());

		shadowOf(zone).receiveResult(intent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
		waitFor(() -> list.getCount() == 3);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("School", ((TextView) row.findViewById(R.id.myzone_list_item_textView_name)).getText().toString());
		assertEquals(22.565, Double.parseDouble(((TextView) row.findViewById(R.id.myzone_list_item_textView_lat)).getText().toString()), 1e-9);
		assertEquals(114.08, Double.parseDouble(((TextView) row.findViewById(R.id.myzone_list_item_textView_lng)).getText().toString()), 1e-9);
		assertEquals("150", ((TextView) row.findViewById(R.id.myzone_list_item_textView_radius)).getText().toString());
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
