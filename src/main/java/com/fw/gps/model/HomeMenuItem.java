package com.fw.gps.model;

import android.view.View;

/** One cell of Home's menu grid; textRes 0 is a blank padding cell. */
public class HomeMenuItem {
	public int iconRes;
	public int textRes;
	public View.OnClickListener clickListener;
}
