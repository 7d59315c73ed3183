package com.fw.gps.pnkj.zxinglib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.activity.BActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the back camera. Each preview frame (NV21) is decoded until one holds a
 * code; the screen then finishes with RESULT_OK and the code's text in the "result" extra. Back
 * leaves it with RESULT_CANCELED.
 */
public class CaptureActivity extends BActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private int previewWidth;
	private int previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the user answers the permission request the screen resumes again and opens the
		// camera; a refusal finishes it in onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result means the request was interrupted, and it is treated as a refusal.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, R.string.camera_error, 3000).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause so that other apps can open it. onResume opens it
		// again.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// onResume can run more than once while the camera is held. Opening it a second time would
		// fail.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// The preview size is read once per open and is used to cut each frame. For 640 x 480,
			// the luminance is the first 307200 bytes.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewCallback(this);
			// The surface and the camera can become ready in either order. Whichever comes second
			// starts the preview.
			if (hasSurface) {
				startPreview();
			}
		} catch (RuntimeException e) {
			// No camera, or it is in use by another app.
			Toast.makeText(this, R.string.camera_error, 3000).show();
			finish();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first, so no frame is delivered to a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// Frames that arrive after a code was found are ignored, so the first result is kept.
		if (isFinishing()) {
			return;
		}
		// The luminance plane of an NV21 frame is its first width * height bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0,
				previewWidth, previewHeight, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// No readable code in this frame: wait for the next one.
		} finally {
			// The reader is reset after every frame, success or not, so no state carries into the
			// next decode.
			reader.reset();
		}
	}
}
