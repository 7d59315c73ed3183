/*
 * Fills four text views from AppSettings once, in onCreate, with no network request, so values
 * changed elsewhere show only when the screen opens again.
 */
package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;

/**
 * Shows what the app holds about the signed-in account: user name, user id, time zone and the
 * selected device.
 */
public class UserInfo extends BActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfo.this.finish();
			}
		});
		// The user id is an int and goes through String.valueOf, because setText with an int would
		// look it up as a resource id.
		AppSettings settings = AppSettings.getInstance(this);
		((TextView) findViewById(R.id.textView_userName)).setText(settings.getUserName());
		((TextView) findViewById(R.id.textView_userId)).setText(String.valueOf(settings.getUserId()));
		((TextView) findViewById(R.id.textView_timeZone)).setText(settings.getTimeZone());
		((TextView) findViewById(R.id.textView_deviceName)).setText(settings.getSelectedDeviceName());
	}
}
