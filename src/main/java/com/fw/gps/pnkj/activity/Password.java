/*
 * Reads the old password and the new one typed twice, checks them on the device, then sends an
 * UpdatePassword request and acts on the server's state code. updatePassword keeps the new
 * password in a field because the reply arrives later in notifyListeners. notifyListeners saves
 * that password in AppSettings only on state 0, and then closes the screen. The request carries
 * the login type and, by that type, either the user id or the device id.
 */
package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the sign-in password of the account, or of the device for device logins. The new
 * password is stored locally only after the server accepts the old one.
 */
public class Password extends BActivity implements ResponseListener {

	/**
	 * Set in onCreate once the layout is in place; updatePassword reads them on each confirm
	 * press.
	 */
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	/** The password sent with the last request; stored once the server accepts it. */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Password.this.finish();
			}
		});
		oldPasswordEdit = (EditText) findViewById(R.id.editText_oldPassword);
		newPasswordEdit = (EditText) findViewById(R.id.editText_newPassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.editText_confirmPassword);
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updatePassword();
			}
		});
	}

	private void updatePassword() {
		String oldPassword = oldPasswordEdit.getText().toString();
		// Kept in a field, not a local, so notifyListeners can store it; a second press before the
		// reply overwrites it with the newer text.
		newPassword = newPasswordEdit.getText().toString();
		// An empty old or new password stops here with no request. The confirm field needs no
		// separate empty check, because it must then equal the non-empty new one.
		if (oldPassword.length() == 0 || newPassword.length() == 0) {
			Toast.makeText(this, R.string.password_cannot_be_null, 3000).show();
			return;
		}
		// Exact string comparison, so a trailing space counts: "abc" and "abc " fail here.
		if (!newPassword.equals(confirmPasswordEdit.getText().toString())) {
			Toast.makeText(this, R.string.password_not_match, 3000).show();
			return;
		}
		WebServiceRequest request = new WebServiceRequest(this, 0, true, "UpdatePassword");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Account logins (type 0) change the user's password, device logins the device's.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			params.put("ID", AppSettings.getInstance(this).getUserId());
		} else {
			params.put("ID", AppSettings.getInstance(this).getDeviceId());
		}
		// TypeID tells the server which kind of ID was sent, so it must match the branch above;
		// both come from the same stored login type.
		params.put("TypeID", AppSettings.getInstance(this).getLoginType());
		params.put("OldPass", oldPassword);
		params.put("NewPass", newPassword);
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String requestAction, int requestCode, String result) {
		try {
			// getInt throws JSONException when the reply has no numeric state; the catch below
			// only logs it, so the screen stays open with no message.
			int state = new JSONObject(result).getInt("state");
			if (state == 0) {
				// Only a success changes the stored password, so it stays the one the server
				// accepts.
				AppSettings.getInstance(this).setPassword(newPassword);
				Toast.makeText(this, R.string.saveSucess, 3000).show();
				finish();
			} else if (state == 2001) {
				// 2001: the old password is wrong.
				Toast.makeText(this, R.string.old_password_error, 3000).show();
			} else {
				Toast.makeText(this, R.string.savefailed, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
