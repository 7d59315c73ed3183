package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Plain stand-in for the Amap SDK's marker image (the Amap SDK is not served here): a drawable resource or a bitmap (a null
 * bitmap shows nothing).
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

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
