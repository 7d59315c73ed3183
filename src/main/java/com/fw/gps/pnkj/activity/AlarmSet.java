/*
 * Shows three alert switches (alarm, sound, vibration) loaded from AppSettings and sends every
 * change to the server's SetWarn action. onCreate restores the saved state before listeners are
 * attached. onCheckedChanged keeps sound and vibration off and disabled while alarm is off, then
 * calls sendAlarmSettings. notifyListeners writes the box states back to AppSettings only when the
 * reply's state is 0, so the saved settings follow the last change the server accepted, while the
 * boxes may show one it has not confirmed.
 */
package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends BActivity implements OnCheckedChangeListener, ResponseListener {

	CheckBox alarmCheckBox, soundCheckBox, vibrationCheckBox;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AlarmSet.this.finish();
					}
				});
		alarmCheckBox = (CheckBox) findViewById(R.id.checkBox_alarmAlert);
		soundCheckBox = (CheckBox) findViewById(R.id.checkBox_alertSound);
		vibrationCheckBox = (CheckBox) findViewById(R.id.checkBox_alertVibration);
		alarmCheckBox.setChecked(AppSettings.getInstance(this).isAlarmAlert());
		soundCheckBox.setChecked(AppSettings.getInstance(this).isAlertSound());
		vibrationCheckBox.setChecked(AppSettings.getInstance(this).isAlertVibration());
		// Sound and vibration are forced off and locked whenever the alarm box starts unchecked,
		// whatever their saved values are.
		if (!alarmCheckBox.isChecked()) {
			soundCheckBox.setChecked(false);
			vibrationCheckBox.setChecked(false);
			soundCheckBox.setEnabled(false);
			vibrationCheckBox.setEnabled(false);
		}
		// Listeners are attached only after the saved state is restored, so loading it sends no
		// request.
		alarmCheckBox.setOnCheckedChangeListener(this);
		soundCheckBox.setOnCheckedChangeListener(this);
		vibrationCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The alarm box is read here rather than isChecked, so the same rule holds whichever box
		// fired. Unchecking a checked sound or vibration box calls this listener again, so turning
		// alarm off can send more than one request.
		if (!alarmCheckBox.isChecked()) {
			soundCheckBox.setChecked(false);
			vibrationCheckBox.setChecked(false);
			soundCheckBox.setEnabled(false);
			vibrationCheckBox.setEnabled(false);
		} else {
			soundCheckBox.setEnabled(true);
			vibrationCheckBox.setEnabled(true);
		}
		sendAlarmSettings();
	}

	private void sendAlarmSettings() {
		WebServiceRequest webServiceRequest = new WebServiceRequest(this, 1, false, "SetWarn");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// TypeID 0 sends the user id as ID; any other type sends the device id.
		if (AppSettings.getInstance(this).getTypeId() == 0) {
			params.put("ID", AppSettings.getInstance(this).getUserId());
		} else {
			params.put("ID", AppSettings.getInstance(this).getDeviceId());
		}
		params.put("TypeID", AppSettings.getInstance(this).getTypeId());
		// WarnStr is 13 dash-joined flags: the three box states, then ten fixed 1s. Alarm on,
		// sound off and vibration on give 1-0-1-1-1-1-1-1-1-1-1-1-1.
		StringBuilder settings = new StringBuilder();
		settings.append(alarmCheckBox.isChecked() ? "1" : "0");
		settings.append("-");
		settings.append(soundCheckBox.isChecked() ? "1" : "0");
		settings.append("-");
		settings.append(vibrationCheckBox.isChecked() ? "1" : "0");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		settings.append("-");
		settings.append("1");
		params.put("WarnStr", settings.toString());
		webServiceRequest.addListener(this);
		webServiceRequest.execute(params);
	}

	@Override
	public void notifyListeners(String requestAction, int requestCode,
			String result) {
		try {
			JSONObject resultObject = new JSONObject(result);
			// A reply that is not valid JSON or lacks state falls to the catch, so nothing is
			// saved and no toast appears.
			int state = resultObject.getInt("state");
			if (state == 0) {
				AppSettings.getInstance(this).setAlarmAlert(alarmCheckBox.isChecked());
				AppSettings.getInstance(this).setAlertSound(soundCheckBox.isChecked());
				AppSettings.getInstance(this).setAlertVibration(vibrationCheckBox.isChecked());
				Toast.makeText(this, R.string.saveSucess, 3000).show();
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
