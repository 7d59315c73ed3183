/*
 * Checks that the QR scanner screen decodes frames passed to its preview callback. A blank frame
 * leaves the screen open, and a frame holding a QR code makes it finish with RESULT_OK and the
 * decoded text in the result extra. Frames are built directly as NV21 bytes at the preview size,
 * so no camera image is needed.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.fw.gps.pnkj.zxinglib.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** The preview size of Robolectric's camera. */
	private static final int WIDTH = 640, HEIGHT = 480;

	@Test
	public void returnsTheTextOfTheFirstFrameThatHoldsAQrCode() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);

		activity.onPreviewFrame(frame(null), null);
		assertFalse(activity.isFinishing());

		// A 300 by 300 code fits inside the 640 by 480 frame.
		activity.onPreviewFrame(frame(new QRCodeWriter().encode("865000000005023", BarcodeFormat.QR_CODE, 300, 300)), null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("865000000005023", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	/** An NV21 frame: white luminance with the code's modules black in its middle, then neutral chroma. */
	private static byte[] frame(BitMatrix code) {
		// NV21 is a full-size luminance plane followed by a half-size chroma plane: 640 * 480 * 3
		// / 2 = 460800 bytes.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
		// 128 in each chroma byte means no colour, so only luminance carries the code.
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		// For a 300 by 300 matrix the code starts at x (640 - 300) / 2 = 170 and y (480 - 300) / 2
		// = 90, so it is centred.
		for (int y = 0; code != null && y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(y + (HEIGHT - code.getHeight()) / 2) * WIDTH + x + (WIDTH - code.getWidth()) / 2] = 0;
		return frame;
	}
}
