package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Plain stand-in for the Baidu panorama SDK's panorama view (the Baidu SDK is not served here).
 * No imagery is fetched: the view shows the point (longitude, latitude in BD-09) it was set to as
 * text.
 */
public class PanoramaView extends FrameLayout {
	private final TextView text;

	public PanoramaView(Context context) {
		this(context, null);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setPanorama(double longitude, double latitude) {
		text.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
	}
}
