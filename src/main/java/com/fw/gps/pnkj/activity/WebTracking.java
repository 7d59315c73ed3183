/*
 * Shows a web page passed in through the intent inside a screen with a slide-out menu, and shows
 * the current device's latest address in a header line. onCreate sets up the menu rows, configures
 * the WebView, loads the "url" extra and sends one GetTracking request. Its reply reaches
 * notifyListeners, which fills a DeviceLocation and posts to the handler; the handler then sends
 * GetAddressByLatlng, and that reply is written into the address line. The map-switch dialog
 * stores a new map choice in AppSettings and MapFragment2, then replaces this screen with
 * DeviceTracking. A single onClick handles every menu row, and onClick and DrawerListener together
 * keep drawerOpen matching the drawer.
 */
package com.fw.gps.pnkj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fw.gps.model.DeviceLocation;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;
import com.fw.map.MapFragment2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every menu row and button set up in onCreate. It also acts as the
 * response listener for both the tracking request and the address request, so notifyListeners must
 * tell the two replies apart.
 */
public class WebTracking extends BActivity implements OnClickListener,
		ResponseListener {

	private DrawerLayout drawerLayout;
	private RelativeLayout leftDrawer;
	private View drawerView;

	/**
	 * Written both by the btn_left branch of onClick and by DrawerListener. The flag therefore
	 * follows the drawer however it opens or closes.
	 */
	private boolean drawerOpen = false;

	/**
	 * Read from AppSettings in onCreate before requestTracking copies it into the DeviceID
	 * property, and read again in onResume.
	 */
	private int deviceId = 0;
	/**
	 * True only for the first GetTracking request, where it is passed as the third
	 * WebServiceRequest argument. requestTracking then clears it.
	 */
	private boolean firstLoad = true;

	/**
	 * Stays null until a tracking reply with state 0 arrives. The handler reads its lat and lng,
	 * so a message must only be posted after this is set.
	 */
	private DeviceLocation trackingInfo;
	private TextView addressView;
	/**
	 * Makes the loading placeholder appear only before the first address request. Later requests
	 * keep the previous address on screen until a new one replaces it.
	 */
	private boolean firstAddressLoad = true;

	/**
	 * Kept so that opening the map switch again dismisses the earlier dialog, and so the radio
	 * listener can close the dialog once a choice is made.
	 */
	private AlertDialog mapDialog;

	/**
	 * Created while the activity is constructed, so it runs its messages on the main thread's
	 * looper. Any message, whatever its what value, triggers an address lookup for the stored
	 * position.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Posting through the handler means the address request starts from a later
				// main-thread message, not from inside notifyListeners. Any exception here is only
				// printed.
				requestAddress(trackingInfo.lat, trackingInfo.lng);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_tracking);

		addressView = (TextView) findViewById(R.id.textView_address);
		// Shows "name:loading-text" until the first address reply replaces everything after the
		// colon.
		addressView
				.setText(AppSettings.getInstance(this).getUserName()
						+ ":"
						+ getResources().getString(R.string.loading));

		// Every row registered here goes to this class's onClick, which dispatches on the view id.
		findViewById(R.id.button_setting).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);

		findViewById(R.id.rl_device_list).setOnClickListener(this);
		findViewById(R.id.rl_monitor).setOnClickListener(this);
		findViewById(R.id.rl_history).setOnClickListener(this);
		findViewById(R.id.rl_fence).setOnClickListener(this);
		findViewById(R.id.rl_device_report).setOnClickListener(this);
		findViewById(R.id.rl_tape).setOnClickListener(this);

		findViewById(R.id.rl_msg).setOnClickListener(this);
		findViewById(R.id.rl_dmsg).setOnClickListener(this);
		findViewById(R.id.rl_alarm).setOnClickListener(this);

		findViewById(R.id.rl_setting).setOnClickListener(this);
		findViewById(R.id.rl_device_info).setOnClickListener(this);
		findViewById(R.id.rl_user_info).setOnClickListener(this);
		findViewById(R.id.rl_walking_steps).setOnClickListener(this);
		findViewById(R.id.rl_pay).setOnClickListener(this);
		findViewById(R.id.rl_health_center).setOnClickListener(this);
		findViewById(R.id.rl_offlinemap).setOnClickListener(this);
		findViewById(R.id.rl_navigation).setOnClickListener(this);
		findViewById(R.id.rl_pwd).setOnClickListener(this);
		findViewById(R.id.rl_logout).setOnClickListener(this);

		// A user type of 0 shows the message row and hides device info; any other value does the
		// opposite.
		if (AppSettings.getInstance(this).getUserType() == 0)// 用户
		{
			findViewById(R.id.rl_msg).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_device_info).setVisibility(View.GONE);
		} else// 设备
		{
			findViewById(R.id.rl_msg).setVisibility(View.GONE);
			findViewById(R.id.rl_device_info).setVisibility(View.VISIBLE);
		}

		if (AppSettings.getInstance(this).getUserId() != 0) {
			findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_user_info).setVisibility(View.GONE);
		}

		// The pay row needs both the setting and a locale string that contains lowercase "zh". For
		// example, "zh_CN" shows it and "en_US" hides it. This check does not lowercase the
		// locale, unlike the map-switch check.
		if (AppSettings.getInstance(this).isPayEnabled()
				&& Locale.getDefault().toString().contains("zh")) {
			findViewById(R.id.rl_pay).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_pay).setVisibility(View.GONE);
		}

		if (AppSettings.getInstance(this).getWalkingStepsFlag() == 1) {
			findViewById(R.id.rl_walking_steps).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_walking_steps).setVisibility(View.GONE);
		}

		// Only map type 2 shows the navigation and offline-map rows; every other type hides both.
		if (AppSettings.getInstance(this).getMapType() == 2) {
			findViewById(R.id.rl_navigation).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_offlinemap).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_navigation).setVisibility(View.GONE);
			findViewById(R.id.rl_offlinemap).setVisibility(View.GONE);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		// Nothing in this class assigns drawerView any other view, so the btn_left check in
		// onClick always matches.
		drawerView = leftDrawer;

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		drawerLayout.setDrawerListener(new DrawerListener());

		// Locked closed, the user cannot swipe the drawer open. openDrawer from btn_left still
		// opens it, because the lock only blocks user gestures.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		((TextView) findViewById(R.id.textView_Title)).setText(getIntent()
				.getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		// JavaScript, DOM storage and database storage are turned on together so the loaded page
		// can run its scripts and keep local data.
		webSettings.setJavaScriptEnabled(true);// 支持JS即脚本
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Geolocation data for the page is kept in a private app directory named "database".
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();// 获取数据库路径

		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(dir);

		webView.requestFocus();// 获得焦点
		// Every link is loaded into this same WebView, and returning true stops the system from
		// handing the URL to another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation only to the host of the page this screen opened, not to pages
				// reached through links. The third argument, false, means the grant is not
				// retained, so the prompt callback fires again on later requests.
				callback.invoke(origin, Uri.parse(getIntent().getStringExtra("url")).getHost()
						.equals(Uri.parse(origin).getHost()), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		// The same "url" extra is read again when the page asks for geolocation, to compare hosts.
		webView.loadUrl(getIntent().getStringExtra("url"));

		// The device id must be read before requestTracking, which copies it into the request.
		deviceId = AppSettings.getInstance(this).getDeviceId();
		requestTracking();

		// Opens a dialog of map choices. Picking one saves it and restarts on DeviceTracking.
		findViewById(R.id.btn_map_switch).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new Builder(WebTracking.this);
				View view = LayoutInflater.from(WebTracking.this).inflate(
						R.layout.map_switch, null);
				// Dismisses any earlier dialog so two map dialogs are never stacked.
				if (mapDialog != null) {
					mapDialog.dismiss();
				}

				final RadioGroup radioGroup = (RadioGroup) view
						.findViewById(R.id.rg);
				// Preselects the button for the stored map type. Types other than 1, 2, 3 or 5
				// leave nothing checked.
				switch (AppSettings.getInstance(WebTracking.this)
						.getMapType()) {
				case 1:
					radioGroup.check(R.id.rbtn_google);
					break;
				case 2:
					radioGroup.check(R.id.rbtn_baidu);
					break;
				case 3:
					radioGroup.check(R.id.rbtn_gaode);
					break;
				case 5:
					radioGroup.check(R.id.rbtn_tian);
					break;
				}

				// The listener is attached after the preselection, so the check() above does not
				// count as a user choice and does not restart the screen.
				radioGroup
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									RadioGroup group, int checkedId) {

								// mapDialog is assigned before show(), so it is set by the time
								// the user can tap a button.
								mapDialog.dismiss();

								Intent intent;
								switch (radioGroup
										.getCheckedRadioButtonId()) {
								// For this choice, AppSettings stores 1, and MapFragment2 gets 4
								// when the lowercased locale contains both "zh" and "cn" (for
								// example "zh_CN"). Otherwise MapFragment2 gets 2 if Play services
								// is available and 4 if not, so "en_US" with Play services gives
								// 2.
								case R.id.rbtn_google:
									AppSettings
											.getInstance(
													WebTracking.this)
											.setMapType(1);
									if (Locale.getDefault()
											.toString()
											.toLowerCase()
											.contains("zh")
											&& Locale
													.getDefault()
													.toString()
													.toLowerCase()
													.contains(
															"cn")) {
										MapFragment2
												.saveMapType(4, 1);
									} else {
										if (isGooglePlayAvailable()) {
											MapFragment2
													.saveMapType(2, 1);
										} else {
											MapFragment2
													.saveMapType(4, 1);
										}
									}
									
									// Each choice starts DeviceTracking and finishes this
									// activity, so Back does not return to the web view.
									intent = new Intent(
											WebTracking.this,
											DeviceTracking.class);
									startActivity(intent);
									finish();

									break;
								// For the second choice, AppSettings stores 2 while MapFragment2
								// gets 1. The two stores number this choice differently, whereas
								// the last two choices use the same number in both.
								case R.id.rbtn_baidu:
									AppSettings
											.getInstance(
													WebTracking.this)
											.setMapType(2);
									MapFragment2
											.saveMapType(1, 1);

									intent = new Intent(
											WebTracking.this,
											DeviceTracking.class);
									startActivity(intent);
									finish();

									break;
								case R.id.rbtn_gaode:
									AppSettings
											.getInstance(
													WebTracking.this)
											.setMapType(3);
									MapFragment2
											.saveMapType(3, 1);
									
									intent = new Intent(
											WebTracking.this,
											DeviceTracking.class);
									startActivity(intent);
									finish();

									break;
								case R.id.rbtn_tian:
									AppSettings
											.getInstance(
													WebTracking.this)
											.setMapType(5);
									MapFragment2
											.saveMapType(5, 1);
									
									intent = new Intent(
											WebTracking.this,
											DeviceTracking.class);
									startActivity(intent);
									finish();
									break;
								}
							}
						});
				builder.setTitle(R.string.map_type);
				builder.setView(view);
				mapDialog = builder.create();
				mapDialog.show();
			}
		});
	}

	/**
	 * Returns true only when Play services reports ConnectionResult.SUCCESS. Any other status,
	 * such as missing or out of date, gives false.
	 */
	public boolean isGooglePlayAvailable() {
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(WebTracking.this) == ConnectionResult.SUCCESS) {
			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		// Reloads the device id each time the screen comes back, picking up any id stored in
		// AppSettings while another screen was on top.
		deviceId = AppSettings.getInstance(this).getDeviceId();
		super.onResume();
	}

	/**
	 * Builds and sends one GetTracking request with the int argument 0 and registers this activity
	 * for the reply. onCreate is the only caller.
	 */
	private void requestTracking() {
		WebServiceRequest request = new WebServiceRequest(this, 0, firstLoad,
				"GetTracking");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("DeviceID", deviceId);
		properties.put("Model", 0);
		properties.put("TimeZones", AppSettings.getInstance(this)
				.getTimeZones());
		properties.put("MapType", MapFragment2.getMapTypeName());
		// Sends the default locale string, for example "en_US", so the reply can match the device
		// language.
		properties.put("Language", Locale.getDefault().toString());
		request.addListener(this);
		request.execute(properties);

		firstLoad = false;
	}

	/**
	 * Asks the server for the address of a coordinate. The reply comes back to notifyListeners
	 * through this activity's listener registration.
	 */
	private void requestAddress(double lat, double lng) {
		if (firstAddressLoad) {
			addressView
					.setText(AppSettings.getInstance(this).getUserName()
							+ ":"
							+ getResources().getString(R.string.loading));
		}

		// Uses the int argument 2000 and false as the third argument, unlike the tracking
		// request's 0 and firstLoad.
		WebServiceRequest request = new WebServiceRequest(this, 2000, false,
				"GetAddressByLatlng");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		// The coordinates are sent as strings; for example, 22.5 and 114.0 become "22.5" and
		// "114.0".
		properties.put("Lat", String.valueOf(lat));
		properties.put("Lng", String.valueOf(lng));
		properties.put("MapType", MapFragment2.getMapTypeName());
		properties.put("Language", Locale.getDefault().toString());
		request.addListener(this);
		request.execute(properties);

		firstAddressLoad = false;
	}

	/**
	 * Shared callback for both requests. Request code 0 is parsed as a tracking JSON, 101 carries
	 * an error code, and any other code is treated as address text. A failed GetTracking with
	 * another code would therefore also land in the address branch.
	 */
	@Override
	public void notifyListeners(String action, int requestCode, String message) {
		if (requestCode == 0) {
			try {
				JSONObject obj = new JSONObject(message);
				// Any state other than 0 leaves trackingInfo unchanged and triggers no address
				// lookup.
				if (obj.getInt("state") == 0) {
					// Each successful reply replaces trackingInfo with a new object. The device id
					// and name come from AppSettings, not from the reply.
					trackingInfo = new DeviceLocation();
					trackingInfo.deviceId = AppSettings.getInstance(
							this).getDeviceId();
					trackingInfo.name = AppSettings.getInstance(
							this).getUserName();
					trackingInfo.positionTime = obj.getString("positionTime");
					trackingInfo.lng = Double.parseDouble(obj
							.getString("lng"));
					trackingInfo.lat = Double.parseDouble(obj
							.getString("lat"));
					trackingInfo.course = obj.getString("course");
					trackingInfo.speed = Double.parseDouble(obj
							.getString("speed"));
					trackingInfo.isStop = obj.getInt("isStop") == 1;
					// A missing or unreadable stm is ignored, and the field keeps DeviceLocation's
					// initial value.
					try {
						trackingInfo.stm = obj.getString("stm");
					} catch (Exception error) {
					}
					trackingInfo.isGps = obj.getInt("isGPS");
					trackingInfo.statusDetail = "";
					// A status with a dash is split into a number and a detail. For example,
					// "3-12" gives status 3 and statusDetail "12". "3-" splits to a single part,
					// so the detail stays empty. "5" takes the else branch and gives status 5.
					if (obj.getString("status").indexOf("-") >= 0) {
						String[] statusParts = obj.getString("status")
								.split("-");
						trackingInfo.status = Integer.parseInt(statusParts[0]);
						if (statusParts.length > 1) {
							trackingInfo.statusDetail = statusParts[1];
						}
					} else {
						trackingInfo.status = obj.getInt("status");
					}

					// The message is sent only after trackingInfo is fully filled, which the
					// handler relies on.
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 101) {
			// Codes "-1" to "-3" each show a long toast; "-4" and any other value show nothing.
			if (message.equals("-1")) {
				Toast.makeText(WebTracking.this,
						R.string.device_notexist, Toast.LENGTH_LONG)
						.show();
			} else if (message.equals("-2")) {
				Toast.makeText(WebTracking.this, R.string.device_offline,
						Toast.LENGTH_LONG).show();
			} else if (message.equals("-3")) {
				Toast.makeText(WebTracking.this,
						R.string.command_send_failed,
						Toast.LENGTH_LONG).show();
			} else if (message.equals("-4")) {
			}
		} else {
			// An empty reply leaves the previous text, which may still be the loading placeholder.
			if (message.length() > 0) {
				addressView
						.setText(AppSettings.getInstance(this)
								.getUserName()
								+ ":"
								+ message);
			}
		}
	}

	/**
	 * Dispatches on the clicked view's id. Most rows just start their screen and leave this one on
	 * the back stack.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_left:
			if (drawerView == leftDrawer) {
				// Toggles using drawerOpen, which DrawerListener keeps current. A drawer closed
				// some other way therefore opens on the next press instead of trying to close
				// again.
				if (!drawerOpen) {
					drawerLayout.openDrawer(leftDrawer);
					drawerOpen = true;
					drawerView = leftDrawer;
				} else {
					drawerLayout.closeDrawer(leftDrawer);
					drawerOpen = false;
				}
			}
			break;
		case R.id.button_setting:
			intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.rl_device_list:
			intent = new Intent(this, DeviceList.class);
			startActivity(intent);

			break;
		// Map types 11 and 12 open the Web screen with a monitoring URL that carries the user id
		// and a title. Every other type opens Monitoring.
		case R.id.rl_monitor:
			intent = new Intent();
			if (AppSettings.getInstance(this).getMapType() == 11) {
				intent.putExtra(
						"url",
						"http://www.tracker.example/webapp/monitor.html?uid="
								+ AppSettings.getInstance(this).getUserId()
								+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");
				intent.putExtra("title", getResources().getString(
						R.string.Monitoring));
				intent.setClass(this, Web.class);
			} else if (AppSettings.getInstance(this).getMapType() == 12) {
				intent.putExtra(
						"url",
						"http://www.tracker.example/webapp/monitor-tdt.html?uid="
								+ AppSettings.getInstance(this).getUserId()
								+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");
				intent.putExtra("title", getResources().getString(
						R.string.Monitoring));
				intent.setClass(this, Web.class);
			} else {
				intent.setClass(this, Monitoring.class);
			}
			startActivity(intent);
			break;
		case R.id.rl_history:
			intent = new Intent(this, DeviceHistory.class);
			startActivity(intent);
			break;
		case R.id.rl_fence:
			intent = new Intent(this, DeviceZone.class);
			startActivity(intent);
			break;
		case R.id.rl_device_report:
			intent = new Intent(this, Report.class);
			startActivity(intent);
			break;
		// The walking-steps row opens the same Report screen as the device-report row.
		case R.id.rl_walking_steps:
			intent = new Intent(this, Report.class);
			startActivity(intent);
			break;
		case R.id.rl_tape:
			intent = new Intent(this, Audio.class);
			startActivity(intent);

			break;
		case R.id.rl_msg:
			intent = new Intent(this, DeviceMessage.class);
			startActivity(intent);

			break;
		// Both message rows open DeviceMessage.
		case R.id.rl_dmsg:
			intent = new Intent(this, DeviceMessage.class);
			startActivity(intent);

			break;
		case R.id.rl_alarm:
			intent = new Intent(this, AlarmSet.class);
			startActivity(intent);

			break;
		case R.id.rl_device_info:
			intent = new Intent(this, DeviceInfo.class);
			startActivity(intent);

			break;
		case R.id.rl_user_info:
			intent = new Intent(this, UserInfo.class);
			startActivity(intent);

			break;
		case R.id.rl_pwd:
			intent = new Intent(this, Password.class);
			startActivity(intent);

			break;
		case R.id.rl_pay:
			intent = new Intent(this, Pay.class);
			startActivity(intent);

			break;
		// The health-center row is registered in onCreate but does nothing when clicked.
		case R.id.rl_health_center:
			break;
		case R.id.rl_navigation:
			intent = new Intent(this, Navigation.class);
			startActivity(intent);

			break;
		case R.id.rl_offlinemap:
			intent = new Intent(this, OfflineMap.class);
			startActivity(intent);

			break;
		// Asks for confirmation first; only the positive button calls logout.
		case R.id.rl_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.sure_to_logout);
			builder.setTitle(R.string.notice);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							logout();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			break;
		case R.id.rl_setting:
			intent = new Intent(this, Setting.class);
			startActivity(intent);

			break;
		}
	}

	/**
	 * Clears the cached models, auth token and login flag before either branch. The local session
	 * therefore ends no matter what the remote call returns.
	 */
	private void logout() {
		Application.models = new ArrayList<>();
		Application.modelsById = new HashMap<>();
		AppSettings.getInstance(this).setAuthToken("");
		AppSettings.getInstance(this).setLoggedIn(false);
		Intent intent;
		if (AppSettings.getInstance(this).isRemoteLogout()) {
			WebServiceRequest request = new WebServiceRequest(this, 1,
					false, "ExitAndroid");
			HashMap<String, Object> properties = new HashMap<String, Object>();
			// The remote exit identifies a user type 0 login by user id and any other type by
			// device id, with the type sent as TypeID.
			if (AppSettings.getInstance(this).getUserType() == 0) {
				properties.put("ID", AppSettings.getInstance(this)
						.getUserId());
			} else {
				properties.put("ID", AppSettings.getInstance(this)
						.getDeviceId());
			}
			properties.put("TypeID", AppSettings
					.getInstance(this).getUserType());
			// Opens Login only when the ExitAndroid reply arrives, ignoring its content, so any
			// reply leads to the login screen.
			request.addListener(new ResponseListener() {
				@Override
				public void notifyListeners(String action, int requestCode,
						String message) {
					Intent intent = new Intent();
					intent.setClass(WebTracking.this, Login.class);
					startActivity(intent);
					finish();
				}
			});
			request.executeNotify(properties);
		} else {
			intent = new Intent(this, Alert.class);
			// Sets the package on the intent so stopService targets the Alert service inside this
			// app.
			intent.setPackage(getPackageName());
			stopService(intent);
			intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Back with repeat count 0 asks before exiting, and held or repeated Back does nothing. Other
	 * keys go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming finishes every activity the Application tracks and then ends this process. Cancel
	 * only closes the dialog.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Application.getInstance().finishAllActivities();
						// The process is killed after the activities finish.
						Process.killProcess(Process.myPid());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Assigned in onCreate. It is package-visible, unlike the other fields.
	 */
	WebView webView;

	/**
	 * Updates drawerOpen whenever the drawer finishes opening or closing, including closes that
	 * did not come from btn_left.
	 */
	private class DrawerListener extends
			DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (drawerView == leftDrawer) {
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Compares with leftDrawer so that only this drawer's events change the flag.
			if (drawerView == leftDrawer) {
				drawerOpen = true;
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if (drawerView == leftDrawer) {
				drawerOpen = false;
			}
		}
	}
}
