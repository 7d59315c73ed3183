/*
 * Sends a payment request for the selected device through one of two server actions and shows from
 * the reply whether the device is paid. Both buttons go through pay, which adds the app id only
 * for the WxPay2 action. notifyListeners handles the reply for either action.
 */
package com.fw.gps.pnkj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge for the selected device with WeChat Pay or Alipay. The platform answers whether the
 * device is paid ("isPay" "1") or not.
 */
public class Pay extends BActivity implements ResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Pay.this.finish();
			}
		});
		((TextView) findViewById(R.id.textView_deviceName)).setText(AppSettings.getInstance(this).getSelectedDeviceName());
		findViewById(R.id.button_wechat_pay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay("WxPay2");
			}
		});
		findViewById(R.id.button_alipay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay("AliPay2");
			}
		});
	}

	private void pay(String action) {
		WebServiceRequest request = new WebServiceRequest(this, 0, true, action);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The device comes from the stored selection, so it is the one whose name is shown at the
		// top.
		params.put("DeviceID", AppSettings.getInstance(this).getSelectedDeviceId());
		if (action.equals("WxPay2")) {
			params.put("AppID", Application.wechatAppId);
		}
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String requestAction, int requestCode, String result) {
		try {
			JSONObject resultObject = new JSONObject(result);
			// Both checks must hold for the paid message. State 0 with no isPay gives "" from
			// optString and shows not paid, as does any other state.
			if (resultObject.getInt("state") == 0 && "1".equals(resultObject.optString("isPay"))) {
				Toast.makeText(this, R.string.paid, 3000).show();
			} else {
				Toast.makeText(this, R.string.not_paid, 3000).show();
			}
		} catch (JSONException e) {
			// A reply that is not JSON or has no state ends here with no message.
			e.printStackTrace();
		}
	}
}
