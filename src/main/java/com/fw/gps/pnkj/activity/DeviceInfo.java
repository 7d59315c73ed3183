/*
 * Shows and edits the details of the device selected in AppSettings, using two requests through
 * WebServiceRequest. onCreate builds a read-only view of labels and sends a detail request with
 * request code 0. notifyListeners fills both the labels and the hidden edit fields from that
 * reply. The save button first switches to edit mode, swapping labels for edit fields and enabling
 * the option check boxes. A second press sends an update with request code 1, and notifyListeners
 * swaps the view back only when the update reply reports success.
 */
package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both web replies through notifyListeners and tells them apart by request code, 0 for
 * the detail fetch and 1 for the update.
 */
public class DeviceInfo extends BActivity implements
		WebServiceRequest.ResponseListener {

	/**
	 * Single button that starts editing, then saves; its image shows edit in view mode and save in
	 * edit mode.
	 */
	private ImageButton saveButton;

	/**
	 * False while labels are shown, true while edit fields are shown; selects what the save button
	 * does on its next press.
	 */
	private boolean editMode;

	/**
	 * 1 when the LBS box is checked, 0 otherwise; it is loaded from the glLbs reply key and sent
	 * back as GlLBS.
	 */
	private int lbsEnabled;
	/**
	 * Same 0/1 flag as lbsEnabled, but for WIFI: loaded from glWifi and sent back as GlWIFI.
	 */
	private int wifiEnabled;
	/**
	 * Holds one of the icon codes 51 to 56 once the detail reply arrives; it is 0 before then and
	 * is sent as Icon on save.
	 */
	private int iconType;

	/**
	 * The six icon boxes act as one group: every click handler and the detail reply leave exactly
	 * one of them checked.
	 */
	private CheckBox icon55Check;
	private CheckBox icon56Check;
	private CheckBox icon51Check;
	private CheckBox icon52Check;
	private CheckBox icon53Check;
	private CheckBox icon54Check;
	private CheckBox lbsCheck;
	private CheckBox wifiCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo);

		this.saveButton = (ImageButton) findViewById(R.id.button_save);

		final TextView privacyText = (TextView) this
				.findViewById(R.id.tv_privacy1);
		
		// The default locale string is lower-cased first, so "zh_CN" or "zh_TW" keeps the
		// clickable HTML privacy text, while "en_US" hides it.
		if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
			privacyText.setMovementMethod(LinkMovementMethod.getInstance());
			privacyText.setText(Html.fromHtml(this.getResources().getString(
					R.string.privacy_content2)));

		} else {
			privacyText.setVisibility(View.GONE);
		}

		// back button.
		findViewById(R.id.button_back)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DeviceInfo.this.finish();
					}
				});

		// The description row is shown only when the setting equals 1; the same test decides later
		// whether Desc goes into the update.
		if(AppSettings.getInstance(DeviceInfo.this).getDescEnabled() == 1){
			findViewById(R.id.relativeLayout_i).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.relativeLayout_i).setVisibility(View.GONE);
		}
		
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// First press, entering edit mode: the labels are hidden and the edit fields
				// shown. The edit fields already hold the values from the detail reply or the last
				// save.
				if (!DeviceInfo.this.editMode) {
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicecarno))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicename))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicephone))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicecontact))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicecontactphone))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_desc))
							.setVisibility(View.GONE);
					
					((TextView) DeviceInfo.this
							.findViewById(R.id.tv_text_date_of_birth))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.tv_text_weight))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.tv_text_step))
							.setVisibility(View.GONE);

					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecarno))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicename))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicephone))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecontact))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecontactphone))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_desc))
							.setVisibility(View.VISIBLE);
					
					((EditText) DeviceInfo.this
							.findViewById(R.id.et_text_date_of_birth))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.et_text_weight))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.et_text_step))
							.setVisibility(View.VISIBLE);

					// The icon and option boxes can only be changed while editing.
					setButtonsEnabled(true);

					DeviceInfo.this.editMode = true;
					DeviceInfo.this.saveButton
							.setImageResource(R.drawable.save);

				} else {

					// Both branches build the same request, with request code 1 and action
					// UpdateDevicePN2. Code 1 sends the reply to the update branch of
					// notifyListeners.
					WebServiceRequest request = null;
					if(AppSettings.getInstance(DeviceInfo.this).getDescEnabled() == 1){
						request = new WebServiceRequest(
								DeviceInfo.this,
								1,
								(String) DeviceInfo.this.getResources().getText(
										R.string.loading), "UpdateDevicePN2");
					}else{
						request = new WebServiceRequest(
								DeviceInfo.this,
								1,
								(String) DeviceInfo.this.getResources().getText(
										R.string.loading), "UpdateDevicePN2");
					}
					

					// Text values are trimmed, so a field holding only spaces is sent as an empty
					// string. The icon and option flags are sent as the ints held in the fields.
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("DeviceID", AppSettings.getInstance(DeviceInfo.this).getSelectedDeviceId());
					param.put("DeviceName", ((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicename)).getText()
							.toString().trim());
					param.put("CarNum",
							((EditText) DeviceInfo.this
									.findViewById(R.id.editText_devicecarno))
									.getText().toString().trim());
					param.put("PhoneNumbe",
							((EditText) DeviceInfo.this
									.findViewById(R.id.editText_devicephone))
									.getText().toString().trim());
					param.put("CarUserName",
							((EditText) DeviceInfo.this
									.findViewById(R.id.editText_devicecontact))
									.getText().toString().trim());
					param.put("CellPhone",
							((EditText) DeviceInfo.this
									.findViewById(R.id.editText_devicecontactphone))
									.getText().toString().trim());

					param.put("Icon", iconType);
					param.put("GlLBS", lbsEnabled);
					param.put("GlWIFI", wifiEnabled);
					
					param.put("BirthDay", ((EditText) DeviceInfo.this
							.findViewById(R.id.et_text_date_of_birth)).getText()
							.toString().trim());
					param.put("Weight",
							((EditText) DeviceInfo.this
									.findViewById(R.id.et_text_weight))
									.getText().toString().trim());
					param.put("Step",
							((EditText) DeviceInfo.this
									.findViewById(R.id.et_text_step))
									.getText().toString().trim());

					// Desc is sent only when the description row is enabled, matching its
					// visibility set in onCreate.
					if(AppSettings.getInstance(DeviceInfo.this).getDescEnabled() == 1){
						param.put("Desc", ((EditText) DeviceInfo.this
								.findViewById(R.id.editText_desc)).getText().toString().trim());
					}

					// editMode stays true until a success reply arrives, so after a failed save
					// the next press sends the update again instead of leaving edit mode.
					request.addListener(DeviceInfo.this);
					request.execute(param);
				}
			}
		});

		((EditText) findViewById(R.id.editText_devicecarno))
				.setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicename))
				.setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicephone))
				.setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicecontact))
				.setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_devicecontactphone))
				.setVisibility(View.GONE);
		((EditText) findViewById(R.id.editText_desc))
				.setVisibility(View.GONE);
		
		((EditText) findViewById(R.id.et_text_date_of_birth))
		.setVisibility(View.GONE);
		((EditText) findViewById(R.id.et_text_weight))
		.setVisibility(View.GONE);
		((EditText) findViewById(R.id.et_text_step))
		.setVisibility(View.GONE);

		// The check boxes are cached in fields because the click handlers and notifyListeners set
		// their checked state many times.
		icon56Check = (CheckBox) findViewById(R.id.ib_icon56);
		icon55Check = (CheckBox) findViewById(R.id.ib_icon55);
		icon54Check = (CheckBox) findViewById(R.id.ib_icon54);
		icon53Check = (CheckBox) findViewById(R.id.ib_icon53);
		icon52Check = (CheckBox) findViewById(R.id.ib_icon52);
		icon51Check = (CheckBox) findViewById(R.id.ib_icon51);
		lbsCheck = (CheckBox) findViewById(R.id.ib_lbs);
		wifiCheck = (CheckBox) findViewById(R.id.ib_WIFI);

		// Each icon handler clears the other five boxes and sets its own box again. Clicking a box
		// that is already checked lets the widget uncheck it, and this handler checks it again, so
		// one icon always stays chosen.
		findViewById(R.id.ib_icon56).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(true);
						iconType = 56;
					}
				});
		findViewById(R.id.ib_icon51).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						icon51Check.setChecked(true);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						iconType = 51;
					}
				});
		findViewById(R.id.ib_icon52).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						icon51Check.setChecked(false);
						icon52Check.setChecked(true);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						iconType = 52;
					}
				});
		findViewById(R.id.ib_icon53).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(true);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						iconType = 53;
					}
				});
		findViewById(R.id.ib_icon54).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(true);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						iconType = 54;
					}
				});

		// The widget has already toggled the box by the time onClick runs, so the box is set again
		// from the flag to keep the two in step. Example: with lbsEnabled 0, a click checks the
		// box and the flag becomes 1.
		findViewById(R.id.ib_lbs).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						
						// Any value other than 1, such as an unexpected code from the server,
						// counts as off, so the next click turns the flag on.
						if(lbsEnabled == 1){
							lbsCheck.setChecked(false);
							lbsEnabled = 0;
						}else{
							lbsCheck.setChecked(true);
							lbsEnabled = 1;
						}

					}
				});

		// Same toggle as the LBS box, applied to wifiEnabled and wifiCheck.
		findViewById(R.id.ib_WIFI).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						if(wifiEnabled == 1){
							wifiCheck.setChecked(false);
							wifiEnabled = 0;
						}else{
							wifiCheck.setChecked(true);
							wifiEnabled = 1;
						}
					}
				});

		findViewById(R.id.ib_icon55).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(true);
						icon56Check.setChecked(false);
						iconType = 55;
					}
				});

		// Starts in view mode with the boxes locked until the user presses the edit button.
		setButtonsEnabled(false);

		// Request code 0 sends the reply to the detail branch of notifyListeners; TimeZones is
		// sent along with the device id.
		WebServiceRequest request = new WebServiceRequest(this,
				0,
				(String) this.getResources().getText(R.string.loading),
				"GetDeviceDetailPN");

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		param.put("TimeZones", AppSettings.getInstance(this).getTimeZone());

		request.addListener(this);
		request.execute(param);
	}

	/**
	 * Locks or unlocks the six icon boxes and the two option boxes together. It is called with
	 * true on entering edit mode and with false at start and after a successful save.
	 */
	private void setButtonsEnabled(boolean enabled) {

		findViewById(R.id.ib_icon56).setEnabled(enabled);
		findViewById(R.id.ib_icon55).setEnabled(enabled);
		findViewById(R.id.ib_icon54).setEnabled(enabled);
		findViewById(R.id.ib_icon53).setEnabled(enabled);
		findViewById(R.id.ib_icon52).setEnabled(enabled);
		findViewById(R.id.ib_icon51).setEnabled(enabled);
		findViewById(R.id.ib_WIFI).setEnabled(enabled);
		findViewById(R.id.ib_lbs).setEnabled(enabled);
	}

	/**
	 * Handles both replies. For the update reply (code not 0), state 2005 is the only success and
	 * state 0 counts as failure. For the detail reply, state 0 is success.
	 */
	@Override
	public void notifyListeners(String action, int requestCode, String response) {

		JSONObject jobject = null;
		try {
			// A reply that is not valid JSON, or has no int state, throws JSONException and ends
			// in the catch below, with no message shown to the user.
			jobject = new JSONObject(response);
			int state = jobject.getInt("state");

			// 0 is the detail request, anything else the update request
			if (requestCode != 0) {
				// Update reply: 0 is grouped with failure here. Only 2003, the car-number-exists
				// case, gets its own message.
				if (state != 0) {
					if (state == 2003) {
						Toast.makeText(DeviceInfo.this, R.string.carno_exists,
								3000).show();

					} else if (state == 2005) {
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicecarno)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_devicecarno)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicename)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_devicename)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicephone)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_devicephone)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicecontact)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_devicecontact)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicecontactphone)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_devicecontactphone)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_desc)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_desc)).getText()
										.toString().trim());
						
						((TextView) DeviceInfo.this
								.findViewById(R.id.tv_text_date_of_birth)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.et_text_date_of_birth)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.tv_text_weight)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.et_text_weight)).getText()
										.toString().trim());
						((TextView) DeviceInfo.this
								.findViewById(R.id.tv_text_step)).setText(
								((EditText) DeviceInfo.this
										.findViewById(R.id.et_text_step)).getText()
										.toString().trim());

						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicecarno))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicename))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicephone))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicecontact))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_devicecontactphone))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.textView_desc))
								.setVisibility(View.VISIBLE);
						
						((TextView) DeviceInfo.this
								.findViewById(R.id.tv_text_date_of_birth))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.tv_text_weight))
								.setVisibility(View.VISIBLE);
						((TextView) DeviceInfo.this
								.findViewById(R.id.tv_text_step))
								.setVisibility(View.VISIBLE);

						((EditText) DeviceInfo.this
								.findViewById(R.id.editText_devicecarno))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.editText_devicename))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.editText_devicephone))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.editText_devicecontact))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.editText_devicecontactphone))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.editText_desc))
								.setVisibility(View.GONE);
						
						((EditText) DeviceInfo.this
								.findViewById(R.id.et_text_date_of_birth))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.et_text_weight))
								.setVisibility(View.GONE);
						((EditText) DeviceInfo.this
								.findViewById(R.id.et_text_step))
								.setVisibility(View.GONE);

						// After a 2005 reply, the labels now show the trimmed values the user just
						// sent, without a fresh detail fetch.
						Toast.makeText(DeviceInfo.this, R.string.saveSucess,
								3000).show();

						// Back in view mode, the button shows the edit image again.
						DeviceInfo.this.saveButton
								.setImageResource(R.drawable.edit);

						setButtonsEnabled(false);
						// Stores the saved icon code locally so the rest of the app uses the new
						// icon without reloading the device.
						AppSettings.getInstance(DeviceInfo.this).setSelectedDeviceIcon(iconType);

						// Cleared last, so the next press of the button enters edit mode again.
						editMode = false;
					} else {
						// Any nonzero state other than 2003 and 2005 leaves the screen in edit
						// mode with the user's input kept.
						Toast.makeText(DeviceInfo.this, R.string.savefailed,
								3000).show();
					}
				} else {
					Toast.makeText(DeviceInfo.this, R.string.savefailed,
							3000).show();
				}

			} else {

				// Detail reply: each label and its matching edit field get the same value, so
				// entering edit mode starts from the current data. getString throws if a key is
				// missing, and the steps after that key are then skipped.
				if (state == 0) {

					((TextView) findViewById(R.id.textView_devicename))
							.setText(jobject.getString("name"));
					((TextView) findViewById(R.id.textView_devicesn))
							.setText(jobject.getString("sn"));
					((TextView) findViewById(R.id.textView_deviceexpreid))
							.setText(jobject.getString("hireExpireTime"));
					((TextView) findViewById(R.id.textView_devicecarno))
							.setText(jobject.getString("carNum"));
					((TextView) findViewById(R.id.textView_devicemodel))
							.setText(jobject.getString("type"));
					((TextView) findViewById(R.id.textView_devicephone))
							.setText(jobject.getString("phone"));
					((TextView) findViewById(R.id.textView_devicecontact))
							.setText(jobject.getString("userName"));
					((TextView) findViewById(R.id.textView_devicecontactphone))
							.setText(jobject.getString("cellPhone"));

					((TextView) findViewById(R.id.tv_text_date_of_birth))
					.setText(jobject.getString("birthDay"));
					((TextView) findViewById(R.id.tv_text_weight))
					.setText(jobject.getString("weight"));
					((TextView) findViewById(R.id.tv_text_step))
					.setText(jobject.getString("step"));
					
					((EditText) findViewById(R.id.editText_devicename))
							.setText(jobject.getString("name"));
					((EditText) findViewById(R.id.editText_devicecarno))
							.setText(jobject.getString("carNum"));
					((EditText) findViewById(R.id.editText_devicephone))
							.setText(jobject.getString("phone"));
					((EditText) findViewById(R.id.editText_devicecontact))
							.setText(jobject.getString("userName"));
					((EditText) findViewById(R.id.editText_devicecontactphone))
							.setText(jobject.getString("cellPhone"));
					
					((EditText) findViewById(R.id.et_text_date_of_birth))
					.setText(jobject.getString("birthDay"));
					((EditText) findViewById(R.id.et_text_weight))
					.setText(jobject.getString("weight"));
					((EditText) findViewById(R.id.et_text_step))
					.setText(jobject.getString("step"));

					// desc is optional in the reply. Without it, both description views keep their
					// current text.
					if (jobject.has("desc")) {
						((TextView) findViewById(R.id.textView_desc))
								.setText(jobject.getString("desc"));
						
						((EditText) findViewById(R.id.editText_desc))
						.setText(jobject.getString("desc"));
						
					}

					// The flag keeps the raw value from the server even outside 0 and 1.
					wifiEnabled = jobject.getInt("glWifi");

					// Only 0 and 1 change the box. Any other value leaves it as it was while the
					// flag keeps that value.
					switch (wifiEnabled) {

					case 0:
						wifiCheck.setChecked(false);
						break;
					case 1:
						wifiCheck.setChecked(true);
						break;
					}

					// Same handling as glWifi: values other than 0 and 1 leave lbsCheck unchanged.
					lbsEnabled = jobject.getInt("glLbs");
					switch (lbsEnabled) {
					case 0:
						lbsCheck.setChecked(false);
						break;
					case 1:
						lbsCheck.setChecked(true);
						break;
					}

					// iconType keeps the server value even when it is not 51 to 56, and that value
					// is sent back as Icon on the next save.
					iconType = jobject.getInt("icon");

					// Each case checks one box and clears the other five, as the click handlers
					// do. A code outside 51 to 56 matches no case and leaves all six boxes
					// unchanged.
					switch (iconType) {
					case 51:
						icon51Check.setChecked(true);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						break;

					case 52:
						icon51Check.setChecked(false);
						icon52Check.setChecked(true);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						break;
					case 53:
						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(true);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						break;
					case 54:
						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(true);
						icon55Check.setChecked(false);
						icon56Check.setChecked(false);
						break;
					case 55:
						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(true);
						icon56Check.setChecked(false);
						break;
					case 56:
						icon51Check.setChecked(false);
						icon52Check.setChecked(false);
						icon53Check.setChecked(false);
						icon54Check.setChecked(false);
						icon55Check.setChecked(false);
						icon56Check.setChecked(true);
						break;
					}
				} else {
					// A detail fetch with a nonzero state leaves the labels empty or as they were,
					// and the boxes stay disabled.
					Toast.makeText(DeviceInfo.this, R.string.getdataerror,
							3000).show();
				}
			}

		} catch (JSONException e) {
			// A parse failure is only logged. Neither mode nor views change, so an update that
			// fails this way stays in edit mode.
			e.printStackTrace();
		}

	}
}
