/*
 * Taps the two payment buttons on the Pay screen against a stub TrackingServer. For each button it
 * waits for the not-paid toast, then checks that the matching request carried the selected device
 * id. The server address and device are written to AppSettings after setupActivity, before any
 * click.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.stub.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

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
	public void rechargeOfTheSelectedDeviceIsAnsweredNotPaid() throws Exception {
		Pay activity = Robolectric.setupActivity(Pay.class);
		AppSettings.getInstance(activity).setServer("127.0.0.1:" + server.port());
		AppSettings.getInstance(activity).setSelectedDeviceId(101);

		for (int button : new int[] { R.id.button_wechat_pay, R.id.button_alipay }) {
			// Reset before each button, so the second button cannot pass on the first button's
			// toast.
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			PasswordTest.waitForToast(activity.getString(R.string.not_paid));
		}
		// Each payment method sends its own request, and both carry device 101.
		assertEquals("101", server.lastRequest("WxPay2").get("DeviceID"));
		assertEquals("101", server.lastRequest("AliPay2").get("DeviceID"));
	}
}
