/*
 * Presents a two-tab login screen, by user name or by plate, that collects a server, a name, a
 * password and a map choice. It sends a "Login" web request and, on success, copies the returned
 * account or device settings into AppSettings before opening a tracking screen. Saved credentials
 * from LoginDao are split by type into two lists, and one adapter shows the list for the current
 * tab in the name field's dropdown. A login click either sends the request itself or leaves it to
 * a worker thread running doLogin, and every response returns through notifyListeners. Request
 * type 0 is the login and type 1 the device list, which a user-name login needs before it
 * navigates.
 */
package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.credential.Credential;
import com.fw.gps.pnkj.database.LoginDao;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DropEditText;
import com.fw.gps.util.WebServiceRequest;
import com.fw.map.MapFragment2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the login button and as the response listener for every
 * WebServiceRequest it starts.
 */
public class Login extends TabActivity implements View.OnClickListener,
		WebServiceRequest.ResponseListener {

	/**
	 * The tab-tag checks below compare with ==, so they depend on the tab host handing back these
	 * same String objects.
	 */
	private static String tabUsernameTag = "tab_username";
	private static String tabPlateTag = "tab_plate";

	private TabHost tabHost;
	private EditText serverEditText;
	private DropEditText userNameEdit;
	private EditText passwordEditText;
	private CheckBox rememberCheckBox;
	private Spinner mapTypeSpinner;
	ImageView logoImage;
	private Button loginButton;
	private ProgressDialog progressDialog;
	/**
	 * True when the worker thread must build and send the login request itself; false when onClick
	 * has already sent it and the thread only stores the server.
	 */
	private boolean loginRequested;
	LoginDao accountDao;
	AccountListAdapter accountAdapter;
	/**
	 * Time of the last accepted login click, used to drop clicks that come within 1000 ms.
	 * Starting at 0 lets the first click through, including the automatic click from onCreate.
	 */
	private long lastClickTime = 0;

	/**
	 * Both tabs share one name field and one password field, so these hold what was typed on the
	 * inactive tab until the user switches back to it.
	 */
	private String savedUserName;
	private String savedPlateName;
	private String savedUserPassword;
	private String savedPlatePassword;

	/**
	 * allAccounts is everything LoginDao returns. It is split so that type 1 goes to plateAccounts
	 * and any other type to userAccounts. The adapter keeps a reference to one of these two lists,
	 * so deleting from the dropdown changes them directly.
	 */
	private List<Credential> allAccounts;
	private List<Credential> userAccounts;
	private List<Credential> plateAccounts;

	/**
	 * Body of the worker thread started by onClick. Looper.prepare gives this thread a message
	 * queue so that objects needing one can be built inside doLogin. Looper.loop then keeps the
	 * thread serving that queue instead of letting it end.
	 */
	private Runnable loginTask = new Runnable() {
		public void run() {
			Looper.prepare();
			doLogin();
			Looper.loop();
		}
	};

	/**
	 * These handlers are created with the activity on the main thread, so a message sent from the
	 * worker thread runs their code on the UI thread. This one builds and shows a spinner that the
	 * user cannot cancel.
	 */
	private Handler showProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(Login.this);
				progressDialog.setMessage(getResources().getString(
						R.string.loading));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The null check covers a dismiss message that arrives before any spinner has been shown.
	 */
	private Handler dismissProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted by doLogin when it catches an exception, so the network-error toast is shown from the
	 * main thread.
	 */
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				Toast.makeText(Login.this, R.string.waring_internet_error,
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		// 1、取得TabHost
		tabHost = getTabHost();// 此处调用的是父类的getTabHost方法
		// Each tab indicator is inflated from the same item layout and given its own label. The
		// content ids select the part of the login layout that belongs to that tab.
		View userTabView = LayoutInflater.from(this).inflate(
				R.layout.tab_item_view, null);// 为标签1设置布局
		TextView userTabText = (TextView) userTabView
				.findViewById(R.id.tab_item_view_textview);
		userTabText.setText(R.string.loginbyUserName);
		tabHost.addTab(tabHost
				.newTabSpec(tabUsernameTag)
				.setIndicator(userTabView)
				.setContent(
						R.id.login_layout_user));
		View plateTabView = LayoutInflater.from(this).inflate(
				R.layout.tab_item_view, null);// 为标签2设置布局
		TextView plateTabText = (TextView) plateTabView
				.findViewById(R.id.tab_item_view_textview);
		plateTabText.setText(R.string.loginbyPlate);
		tabHost.addTab(tabHost
				.newTabSpec(tabPlateTag)
				.setIndicator(plateTabView)
				.setContent(
						R.id.login_layout_plate));

		// On a switch, the outgoing tab's typed name and password are saved and the incoming tab's
		// saved pair is restored. The dropdown is also pointed at that tab's stored accounts. For
		// example, typing "driver01" on the user tab and then opening the plate tab puts
		// "driver01" into savedUserName and shows savedPlateName instead.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tagId) {
				if (tagId == Login.tabUsernameTag) {
					userNameEdit.setHint(R.string.username);
					savedPlateName = userNameEdit.getText().toString().trim();
					savedPlatePassword = passwordEditText.getText().toString()
							.trim();
					userNameEdit.setText(savedUserName);
					passwordEditText.setText(savedUserPassword);
					accountAdapter.setAccounts(userAccounts);
				} else {
					userNameEdit.setHint(R.string.plate);
					savedUserName = userNameEdit.getText().toString().trim();
					savedUserPassword = passwordEditText.getText().toString()
							.trim();
					userNameEdit.setText(savedPlateName);
					passwordEditText.setText(savedPlatePassword);
					accountAdapter.setAccounts(plateAccounts);
				}
			}
		});

		serverEditText = (EditText) this.findViewById(R.id.editText_Server);
		userNameEdit = (DropEditText) this.findViewById(R.id.editText_UserName);
		passwordEditText = (EditText) this.findViewById(R.id.editText_Password);
		mapTypeSpinner = (Spinner) this.findViewById(R.id.spinner_mapType);
		userAccounts = new ArrayList<Credential>();
		plateAccounts = new ArrayList<Credential>();
		accountDao = new LoginDao(this);
		allAccounts = accountDao.getAllLogins();
		// A credential's type must parse as an integer, or parseInt throws and onCreate fails.
		for (int i = 0; i < allAccounts.size(); i++) {
			Credential c = allAccounts.get(i);
			if (Integer.parseInt(c.type) == 1) {
				plateAccounts.add(c);
			} else {
				userAccounts.add(c);
			}
		}
		accountAdapter = new AccountListAdapter(this);
		userNameEdit.setAdapter(accountAdapter);

		// Spinner positions 0, 1 and 2 stand for app types 1, 2 and 5, the same mapping the
		// listener below writes back.
		String[] mapTypes = { getResources().getString(R.string.googleMap),
				getResources().getString(R.string.baiduMap),getResources().getString(R.string.tianMap)};
		ArrayAdapter<String> mapTypeSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, mapTypes);
		mapTypeSpinner.setAdapter(mapTypeSpinnerAdapter);
		// A stored type of 2 selects position 1, a type of 5 selects position 2, and types 3 and 4
		// leave the default position 0. A stored type that is not positive is chosen from the
		// locale instead: a locale containing "zh" gets type 2 and position 1, and any other
		// locale gets type 1 and position 0.
		if (AppSettings.getInstance(this).getAppType() > 0
				&& mapTypeSpinner.getCount() > 1) {
			if (AppSettings.getInstance(this).getAppType() < 3) {
				mapTypeSpinner.setSelection(AppSettings.getInstance(this)
						.getAppType() - 1);
			}
			else {
				if (AppSettings.getInstance(this).getAppType() == 5) {
					mapTypeSpinner.setSelection(2);
				}
			}
		} else {
			String lan = Locale.getDefault().toString();
			if (lan.indexOf("zh") > -1) {
				AppSettings.getInstance(this).setAppType(2);
				mapTypeSpinner.setSelection(1);
			} else {
				AppSettings.getInstance(this).setAppType(1);
				mapTypeSpinner.setSelection(0);
			}
		}
		// Maps the selection back to a stored type: positions 0 and 1 become types 1 and 2, and
		// position 2 becomes type 5.
		mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if (position < 2) {
					AppSettings.getInstance(Login.this).setAppType(position + 1);
				}
				else {
					if (position == 2) {
						AppSettings.getInstance(Login.this).setAppType(5);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		rememberCheckBox = (CheckBox) this.findViewById(R.id.checkBox_Remember);
		rememberCheckBox.setChecked(AppSettings.getInstance(this).isRemember());
		loginButton = (Button) this.findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
		// The saved login type picks the starting tab and dropdown list only when a server has
		// been stored. Otherwise tab 0 stays current and the adapter keeps its initial empty list.
		if (AppSettings.getInstance(this).getServer() != null
				&& AppSettings.getInstance(this).getServer().length() > 0) {
			if (AppSettings.getInstance(this).getLoginType() == 0) {
				userNameEdit.setHint(R.string.username);
				tabHost.setCurrentTab(0);
				accountAdapter.setAccounts(userAccounts);
			} else {
				userNameEdit.setHint(R.string.plate);
				tabHost.setCurrentTab(1);
				accountAdapter.setAccounts(plateAccounts);
			}
		}
		// The privacy link text is shown only for locales containing "zh" and is hidden for every
		// other locale.
		TextView privacyText = findViewById(R.id.tv_privacy);
		if (Locale.getDefault().toString().toLowerCase()
				.contains("zh")) {
			privacyText.setMovementMethod(LinkMovementMethod.getInstance());
			String privacyHtml = getResources().getString(
					R.string.privacy_content2);
			privacyText.setText(Html.fromHtml(privacyHtml));
		}else {
			privacyText.setVisibility(View.GONE);
		}
		// The stored user name is always filled in, but the stored password only when "remember"
		// is on.
		serverEditText.setText(AppSettings.getInstance(this).getServer());
		userNameEdit.setText(AppSettings.getInstance(this).getUserName());
		if (AppSettings.getInstance(this).isRemember()) {
			passwordEditText.setText(AppSettings.getInstance(this)
					.getPassword());
		}
		// For a "zh" locale that has not yet agreed, the privacy dialog cannot be cancelled. The
		// user must agree, which is stored so the dialog is not shown again, or disagree, which
		// closes this screen.
		logoImage = (ImageView) findViewById(R.id.iv_logo);
		String language = Locale.getDefault().toString();
		if (language.contains("zh")) {
			logoImage.setImageResource(R.drawable.pic_logo);
			if (!AppSettings.getInstance(this).isPrivacyAgreed()) {
				TextView content = new TextView(this);
				content.setPadding(20, 20, 20, 20);
				String privacyStr = getResources().getString(
						R.string.privacy_content);
				content.setMovementMethod(LinkMovementMethod.getInstance());
				content.setText(Html.fromHtml(privacyStr));

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.privacy_title);
				builder.setView(content);
				builder.setPositiveButton(R.string.privacy_agree,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppSettings.getInstance(Login.this)
										.setPrivacyAgreed(true);
							}
						});
				builder.setNegativeButton(R.string.privacy_disagree,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Login.this.finish();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		}else {
			logoImage.setImageResource(R.drawable.pic_logo_en);
		}
		// Auto-login fills the stored name and password whatever the remember setting is, then
		// runs onClick through performClick.
		if (AppSettings.getInstance(this).isAutoLogin()) {
			userNameEdit.setText(AppSettings.getInstance(this).getUserName());
			passwordEditText
					.setText(AppSettings.getInstance(this).getPassword());
			loginButton.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click less than 1000 ms after the last accepted one is dropped, so a double tap
		// sends only one request.
		if (System.currentTimeMillis() - lastClickTime < 1000)
			return;
		lastClickTime = System.currentTimeMillis();
		// Turns the app type into the first argument of MapFragment2.saveMapType. Type 1 uses 4
		// when the locale contains both "zh" and "cn" or Google Play services are unavailable, and
		// 2 otherwise. A type with no case here, such as 4, leaves the saved map type unchanged.
		switch (AppSettings.getInstance(this).getAppType()) {
		case 1:
			if ((Locale.getDefault().toString().toLowerCase().contains("zh") && Locale
					.getDefault().toString().toLowerCase().contains("cn"))
					|| !isGooglePlayServicesAvailable()) {
				MapFragment2.saveMapType(4, 1);
			} else {
				MapFragment2.saveMapType(2, 1);
			}
			break;
		case 2:
			MapFragment2.saveMapType(1, 1);
			break;
		case 3:
			MapFragment2.saveMapType(3, 1);
			break;
		case 5:
			MapFragment2.saveMapType(5, 1);
			break;
		}
		// The remember flag and the server are stored before validation, so both are kept even
		// when a field turns out to be empty.
		AppSettings.getInstance(this).setRemember(
				rememberCheckBox.isChecked());
		String server = serverEditText.getText().toString().trim();
		AppSettings.getInstance(this).saveServer(server);
		AppSettings.getInstance(this).setServer(server);
		// A full-width "。" typed as the separator becomes an ASCII dot and is written back to the
		// field. The stored server still holds the unreplaced text, which the equals check below
		// relies on.
		if (server.contains("。")) {
			server = server.replace("。", ".");
			serverEditText.setText(server);
		}
		String userName = userNameEdit.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		// Only the first empty field is reported, checked in the order server, name, password. The
		// message for an empty name depends on the tab.
		if (server == null || server.length() == 0) {
			Toast.makeText(this, R.string.server_cannot_be_null,
					Toast.LENGTH_LONG).show();
		} else if (userName == null || userName.length() == 0) {
			if (tabHost.getCurrentTabTag() == tabUsernameTag)
				Toast.makeText(this, R.string.username_cannot_be_null,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.plate_cannot_be_null,
						Toast.LENGTH_LONG).show();
		} else if (password == null || password.length() == 0) {
			Toast.makeText(this, R.string.password_cannot_be_null,
					Toast.LENGTH_LONG).show();
		} else {
			// With "a。b" typed, AppSettings holds "a。b" and server holds "a.b", so the check
			// fails. The worker thread then stores the corrected field text and sends the request.
			// Otherwise the request goes out here and the thread only saves the server.
			if (server.equals(AppSettings.getInstance(this).getServer())) {
				loginRequested = false;
				// The zone plus daylight offset in minutes is split into hours and minutes. For
				// example, +330 gives hour 5 and minute 30, or "5:30". An offset of -210 gives
				// hour -3, because integer division truncates toward zero, and minute -30, sent as
				// "-3:30".
				Calendar cal = Calendar.getInstance();
				int offset = (cal.get(Calendar.ZONE_OFFSET) + cal
						.get(Calendar.DST_OFFSET)) / (1000 * 60);
				int hour = offset / 60;
				int minute = offset - hour * 60;
				// Request type 0 marks this as the login response in notifyListeners.
				WebServiceRequest request = new WebServiceRequest(this,
						0,
						(String) this.getResources().getText(R.string.loging),
						"Login");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("Name", userName);
				data.put("Pass", password);
				// LoginType is 0 for the user-name tab and 1 for the plate tab.
				data.put("LoginType",
						tabHost.getCurrentTabTag() == tabUsernameTag ? 0 : 1);
				data.put("GMT", hour + ":" + String.format("%02d", Math.abs(minute)));
				data.put("LoginAPP", Application.productCode);
				request.addListener(this);
				request.execute(data);

				new Thread(loginTask).start();
			} else {
				loginRequested = true;
				new Thread(loginTask).start();
			}

		}
	}

	/**
	 * Runs on the worker thread. It reads the server field again, which now holds any corrected
	 * text, and stores it. When loginRequested is set it builds the same login request as onClick.
	 * A failure hides the spinner and shows the network toast through the main-thread handlers.
	 */
	public void doLogin() {
		if (loginRequested) {
			// The spinner is posted only on the path where this thread sends the login itself.
			showProgressHandler.sendEmptyMessage(0);
		}
		try {
			String server = serverEditText.getText().toString().trim();
			AppSettings.getInstance(this).saveServer(server);
			AppSettings.getInstance(this).setServer(server);
			if (loginRequested) {
				dismissProgressHandler.sendEmptyMessage(0);
				Calendar cal = Calendar.getInstance();
				int offset = (cal.get(Calendar.ZONE_OFFSET) + cal
						.get(Calendar.DST_OFFSET)) / (1000 * 60);
				int hour = offset / 60;
				int minute = offset - hour * 60;
				String userName = userNameEdit.getText().toString().trim();
				String password = passwordEditText.getText().toString().trim();
				WebServiceRequest request = new WebServiceRequest(this,
						0,
						(String) this.getResources().getText(R.string.loging),
						"Login");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("Name", userName);
				data.put("Pass", password);
				data.put("LoginType",
						tabHost.getCurrentTabTag() == tabUsernameTag ? 0 : 1);
				data.put("GMT", hour + ":" + String.format("%02d", Math.abs(minute)));
				data.put("LoginAPP", Application.productCode);
				request.addListener(this);
				request.execute(data);
			}

		} catch (Exception e) {
			dismissProgressHandler.sendEmptyMessage(0);
			errorHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}

	}

	/**
	 * The first back event asks for confirmation before exiting. Repeat events from a held back
	 * key are swallowed, and every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		} else {
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Confirming kills the whole app process, not just this activity, while cancelling only closes
	 * the dialog.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void notifyListeners(String operation, int requestType, String data) {
		// A null response is dropped without any message to the user.
		if (data == null)
			return;
		try {
			JSONObject jsonObject = new JSONObject(data);
			// State 0 means success. A missing "state" or invalid JSON throws JSONException, which
			// is caught at the end and only printed.
			int state = jsonObject.getInt("state");
			if (requestType == 0) {
				if (state == 0) {
					// At most five accounts are kept per type. When the current tab's list already
					// holds five, the first one's login name is deleted from the database before
					// the new one is saved. The type comes from the tab index, 0 or 1, so it
					// matches the split in onCreate.
					if (rememberCheckBox.isChecked()) {
						if (tabHost.getCurrentTab() == 1) {
							if (plateAccounts.size() == 5) {
								accountDao.deleteLogin(plateAccounts.get(0).loginName);
							}
						} else {
							if (userAccounts.size() == 5) {
								accountDao.deleteLogin(userAccounts.get(0).loginName);
							}
						}
						Credential c = new Credential();
						c.loginName = userNameEdit.getText()
								.toString();
						c.password = passwordEditText.getText()
								.toString();
						c.type = String.valueOf(tabHost.getCurrentTab());
						accountDao.saveLogin(c);
					}
					// The last name, password and login type are stored on every success, whether
					// or not "remember" is checked.
					AppSettings.getInstance(this).setUserName(
							userNameEdit.getText().toString());
					AppSettings.getInstance(this).setPassword(
							passwordEditText.getText().toString());
					AppSettings
							.getInstance(this)
							.setLoginType(
									tabHost.getCurrentTabTag() == tabUsernameTag ? 0
											: 1);
					// For a user-name login, the "userInfo" object replaces jsonObject, and the
					// later "xg" check reads that inner object.
					if (tabHost.getCurrentTabTag() == tabUsernameTag) {
						// login success: get the user info
						try {
							jsonObject = new JSONObject(jsonObject
									.getString("userInfo"));
							// set warn flag
							String warnStr = jsonObject.getString("warnStr");
							// warnStr is split on "-" and only its first three parts are read,
							// with "1" meaning on. "0-1-1" turns off flag 1 only. An empty string
							// falls back to all ones, so all three flags are on.
							if (warnStr == null || warnStr.length() == 0) {
								warnStr = "1-1-1-1-1-1-1-1-1-1-1-1-1";
							}
							String[] warnStrs = warnStr.split("-");
							AppSettings.getInstance(this).setWarnFlag1(
									Integer.parseInt(warnStrs[0]) == 1);
							AppSettings.getInstance(this).setWarnFlag2(
									Integer.parseInt(warnStrs[1]) == 1);
							AppSettings.getInstance(this).setWarnFlag3(
									Integer.parseInt(warnStrs[2]) == 1);
							// When a different user logs in, the stored device is cleared. The
							// device-list response then picks a default instead of keeping the
							// previous user's device.
							int userId = jsonObject.getInt("userID");
							if (AppSettings.getInstance(this).getUserId() != userId) {
								AppSettings.getInstance(this).setDeviceId(0);
								AppSettings.getInstance(this).setDeviceName(
										null);
							}
							AppSettings.getInstance(this).setUserId(userId);
							AppSettings.getInstance(this).setCompanyId(userId);
							AppSettings.getInstance(this).setTimeZone(
									jsonObject.getString("timeZone"));
							// Optional fields reset when absent: no fkurl disables that feature,
							// the new201710 and new201803 values fall back to 0, key2018 to "",
							// and paid to false. Only an isPay of exactly "1" counts as paid.
							if (jsonObject.has("fkurl")) {
								String fkUrl = jsonObject.getString("fkurl");
								AppSettings.getInstance(this)
										.setFkUrl(fkUrl);
								AppSettings.getInstance(this)
										.setFkEnabled(true);
							}
							else {
								AppSettings.getInstance(this)
										.setFkEnabled(false);
							}
							if (jsonObject.has("new201710")) {
								int new201710 = jsonObject.getInt("new201710");
								AppSettings.getInstance(this).setNew201710(
										new201710);
							}
							else {
								AppSettings.getInstance(this).setNew201710(0);
							}
							if (jsonObject.has("new201803")) {
								int new201803 = jsonObject.getInt("new201803");
								AppSettings.getInstance(this).setNew201803(
										new201803);
							}
							else {
								AppSettings.getInstance(this).setNew201803(0);
							}
							if (jsonObject.has("key2018")) {
								String key2018 = jsonObject.getString("key2018");
								AppSettings
										.getInstance(this).setKey2018(key2018);
							}    else {
								AppSettings
										.getInstance(this).setKey2018("");
							}
							if (jsonObject.has("isPay")) {
								String isPay = jsonObject.getString("isPay");
								AppSettings.getInstance(this).setPaid(
										isPay.equals("1"));
							}
							else {
								AppSettings.getInstance(this).setPaid(false);
							}
							// get the device list
							WebServiceRequest request = new WebServiceRequest(
									this,
									1,
									(String) this.getResources().getText(
											R.string.loading), "GetDeviceList",
									true);
							HashMap<String, Object> deviceData = new HashMap<String, Object>();
							deviceData.put("ID", AppSettings.getInstance(this)
									.getUserId());
							deviceData.put("PageNo", 1);
							deviceData.put("PageCount", 999999);
							deviceData.put("TypeID", 0);
							deviceData.put("IsAll", true);
							deviceData.put("Language", Locale.getDefault()
									.toString());
							request.addListener(this);
							request.execute(deviceData);
							if (jsonObject.has("warnMsg")) {
								String warnMsg = jsonObject.getString("warnMsg");
								if (warnMsg != null && warnMsg.length() > 0) {
									Toast.makeText(Login.this, warnMsg,
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// get device info
						try {
							jsonObject = new JSONObject(jsonObject
									.getString("deviceInfo"));
							String warnStr = jsonObject.getString("warnStr");
							if (warnStr == null || warnStr.length() == 0) {
								warnStr = "1-1-1-1-1-1-1-1-1-1-1-1-1";
							}
							String[] warnStrs = warnStr.split("-");
							AppSettings.getInstance(this).setWarnFlag1(
									Integer.parseInt(warnStrs[0]) == 1);
							AppSettings.getInstance(this).setWarnFlag2(
									Integer.parseInt(warnStrs[1]) == 1);
							AppSettings.getInstance(this).setWarnFlag3(
									Integer.parseInt(warnStrs[2]) == 1);
							int deviceId = jsonObject.getInt("deviceID");
							AppSettings.getInstance(this)
									.setDeviceId(deviceId);
							AppSettings.getInstance(this).setDeviceName(
									jsonObject.getString("deviceName"));
							AppSettings.getInstance(this).setSendCommand(
									jsonObject.getString("sendCommand"));
							AppSettings.getInstance(this).setIcon(
									jsonObject.getInt("icon"));
							AppSettings.getInstance(this).setUserId(0);
							AppSettings.getInstance(this).setTimeZone(
									jsonObject.getString("timeZone"));
							if (jsonObject.has("fkurl")) {
								String fkUrl = jsonObject.getString("fkurl");
								AppSettings.getInstance(this)
										.setFkUrl(fkUrl);
								AppSettings.getInstance(this)
										.setFkEnabled(true);
							}
							else {
								AppSettings.getInstance(this)
										.setFkEnabled(false);
							}
							if (jsonObject.has("isXm")) {
								int xmDevice = jsonObject.getInt("isXm");
								AppSettings.getInstance(this).setXmDevice(
										xmDevice == 1);
							}
							// A model that is missing or not an integer is stored as 0.
							try {
								int model = jsonObject.getInt("model");
								AppSettings.getInstance(this).setModel(model);
							} catch (Exception e) {
								AppSettings.getInstance(this).setModel(0);
							}
							if (jsonObject.has("new201710")) {
								int new201710 = jsonObject.getInt("new201710");
								AppSettings.getInstance(this).setNew201710(
										new201710);
							}
							else {
								AppSettings.getInstance(this).setNew201710(0);
							}
							if (jsonObject.has("key2018")) {
								String key2018 = jsonObject.getString("key2018");
								AppSettings
										.getInstance(this).setKey2018(key2018);
							}    else {
								AppSettings
										.getInstance(this).setKey2018("");
							}
							if (jsonObject.has("new201803")) {
								int new201803 = jsonObject.getInt("new201803");
								AppSettings.getInstance(this).setNew201803(
										new201803);
							}
							else {
								AppSettings.getInstance(this).setNew201803(0);
							}
							if (jsonObject.has("isPay")) {
								String isPay = jsonObject.getString("isPay");
								AppSettings.getInstance(this).setPaid(
										isPay.equals("1"));
							}
							else {
								AppSettings.getInstance(this).setPaid(false);
							}
							if (jsonObject.has("warnMsg")) {
								String warnMsg = jsonObject.getString("warnMsg");
								if (warnMsg != null && warnMsg.length() > 0) {
									Toast.makeText(Login.this, warnMsg,
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A plate login navigates straight away. App types 11 and 12 open
						// WebTracking with a URL built from the device id, and every other type
						// opens DeviceTracking. Calling finish takes this screen off the back
						// stack.
						if (AppSettings.getInstance(this).getAppType() == 11) {
							Intent intent = new Intent();
							intent.putExtra(
									"url",
									"http://www.tracking.example/webapp/track.html?did="
											+ AppSettings.getInstance(this)
													.getDeviceId()
											+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");
							intent.putExtra("title", getResources().getString(
									R.string.Tracking));
							intent.setClass(Login.this, WebTracking.class);
							startActivity(intent);
						} else if (AppSettings.getInstance(this).getAppType() == 12) {
							Intent intent = new Intent();
							intent.putExtra(
									"url",
									"http://www.tracking.example/webapp/track-tdt.html?did="
											+ AppSettings.getInstance(this)
													.getDeviceId()
											+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");
							intent.putExtra("title", getResources().getString(
									R.string.Tracking));
							intent.setClass(Login.this, WebTracking.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(Login.this,
									DeviceTracking.class);
							startActivity(intent);
						}
						Login.this.finish();
					}
					// jsonObject is whichever object was assigned last: the inner userInfo or
					// deviceInfo when parsing reached it, or else the top-level response.
					if (jsonObject.has("xg") && jsonObject.getInt("xg") == 1) {
						AppSettings.getInstance(this).setXgEnabled(true);
						((Application) getApplication()).cleanup();
					} else {
						AppSettings.getInstance(this).setXgEnabled(false);
					}
					AppSettings.getInstance(this).setLoggedIn(true);
					if (!AppSettings.getInstance(this).isLoggedIn()) {
						Intent intent = new Intent();
						intent.setClass(this, Alert.class);
						// startForegroundService exists only from API level 26, hence the version
						// check before choosing it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForegroundService(intent);
						} else {
							startService(intent);
						}
					}
				} else if (tabHost.getCurrentTabTag() == tabUsernameTag) {
					Toast.makeText(this, R.string.username_or_password_error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.username_or_password_error,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// device list response
				if (state == 0) {
					// The array and the full response text are handed to Application, and the
					// device lookups below read them back through getCachedArray.
					JSONArray jsonArray = jsonObject.getJSONArray("arr");
					((Application) getApplication()).saveArray(jsonArray, data);
					// choose default device
					int originalDevice = AppSettings.getInstance(this)
							.getDeviceId();
					AppSettings.getInstance(this).setDeviceId(0);
					for (int i = 0; i < Application.getCachedArray().length(); i++) {
						jsonObject = Application.getCachedArray()
								.getJSONObject(i);
						if (originalDevice == jsonObject.getInt("id")) {
							AppSettings.getInstance(this).setDeviceId(
									jsonObject.getInt("id"));
							AppSettings.getInstance(this).setDeviceName(
									jsonObject.getString("name"));
							AppSettings.getInstance(this).setIcon(
									jsonObject.getInt("icon"));
							AppSettings.getInstance(this).setSendCommand(
									jsonObject.getString("sendCommand"));
							if (jsonObject.has("isXm")) {
								int xmDevice = jsonObject.getInt("isXm");
								AppSettings.getInstance(this).setXmDevice(
										xmDevice == 1);
							}
							break;
						}
					}
					if (AppSettings.getInstance(this).getDeviceId() == 0
							&& Application.getCachedArray().length() > 0) {
						jsonObject = Application.getCachedArray()
								.getJSONObject(0);
						AppSettings.getInstance(this).setDeviceId(
								jsonObject.getInt("id"));
						AppSettings.getInstance(this).setDeviceName(
								jsonObject.getString("name"));
						AppSettings.getInstance(this).setIcon(
								jsonObject.getInt("icon"));
						AppSettings.getInstance(this).setSendCommand(
								jsonObject.getString("sendCommand"));
						if (jsonObject.has("isXm")) {
							int xmDevice = jsonObject.getInt("isXm");
							AppSettings.getInstance(this).setXmDevice(
									xmDevice == 1);
						}
					}
					// jump to device page
					if (AppSettings.getInstance(this).getAppType() == 11) {
						Intent intent = new Intent();
						intent.putExtra(
								"url",
								"http://www.tracking.example/webapp/track.html?did="
										+ AppSettings.getInstance(this)
												.getDeviceId()
										+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");
						intent.putExtra("title", getResources().getString(
								R.string.Tracking));
						intent.setClass(Login.this, WebTracking.class);
						startActivity(intent);
					} else if (AppSettings.getInstance(this).getAppType() == 12) {
						Intent intent = new Intent();
						intent.putExtra(
								"url",
								"http://www.tracking.example/webapp/track-tdt.html?did="
										+ AppSettings.getInstance(this)
												.getDeviceId()
										+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");
						intent.putExtra("title", getResources().getString(
								R.string.Tracking));
						intent.setClass(Login.this, WebTracking.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(Login.this,
								DeviceTracking.class);
						startActivity(intent);
					}
					Login.this.finish();

				} else if (state == 2002) {
					Toast.makeText(Login.this, R.string.nodevice,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.getdataerror,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the Play services check returns SUCCESS, and onClick uses it to choose the
	 * map type.
	 */
	public boolean isGooglePlayServicesAvailable() {
		return GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(Login.this) == ConnectionResult.SUCCESS;
	}

	/**
	 * Backs the name field's dropdown with whichever account list setAccounts was last given. It
	 * stores that reference instead of making a copy.
	 */
	private class AccountListAdapter extends BaseAdapter {

		private Context context;
		private List<Credential> accounts;

		public AccountListAdapter(Context c) {
			context = c;
			// Starts with an empty list, so the dropdown shows nothing until setAccounts is
			// called.
			accounts = new ArrayList<Credential>();
		}

		public void setAccounts(List<Credential> ac) {
			accounts = ac;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		/**
		 * Returns the position itself rather than a Credential. Code that needs the account
		 * indexes accounts by that position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflated rows are reused, and the holder saved as the view tag avoids calling
		 * findViewById again.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AccountViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new AccountViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.loginmodel_item, parent, false);
				holder.nameView = ((TextView) view.findViewById(R.id.tv));
				holder.deleteButton = ((ImageButton) view
						.findViewById(R.id.btn_clear));
				view.setTag(holder);
			} else {
				holder = (AccountViewHolder) view.getTag();
			}

			holder.nameView.setText(accounts.get(position).loginName);
			// Listeners are bound again on every call because a reused row may show a different
			// position. Tapping a name fills both fields from that credential and closes the
			// dropdown.
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					userNameEdit.setText(accounts.get(position).loginName);
					passwordEditText.setText(accounts.get(position).password);
					userNameEdit.dismissDropdown();
				}

			});

			// Deleting asks for confirmation first. Confirming removes the login name from the
			// database and the entry from the shared list, which is the same object as
			// userAccounts or plateAccounts, and then refreshes the dropdown.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(Login.this, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(R.string.notice)
							.setMessage(R.string.sure_to_delete)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									userNameEdit.dismissDropdown();
								}
							}).create();
					alertDialog.setButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							accountDao.deleteLogin(accounts.get(position).loginName);
							accounts.remove(position);
							accountAdapter.notifyDataSetChanged();
							userNameEdit.dismissDropdown();
						}
					});
					alertDialog.setButton2(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							userNameEdit.dismissDropdown();
						}
					});
					alertDialog.show();
				}
			});

			return view;
		}
	}

	/**
	 * Holds the row's name view and delete button so that getView looks them up once for each
	 * inflated row.
	 */
	class AccountViewHolder {
		TextView nameView;
		ImageButton deleteButton;
	}
}
