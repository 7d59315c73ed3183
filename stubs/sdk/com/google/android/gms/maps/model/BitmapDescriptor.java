package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Plain stand-in for the Google Maps SDK's marker image (the real SDK needs Google Play services, which these machines lack): a drawable resource or a bitmap (a
 * null bitmap shows nothing).
 */
public class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	void show(ImageView view) {
		if (resourceId != 0) {
			view.setImageResource(resourceId);
		} else {
			view.setImageBitmap(bitmap);
		}
	}
}
