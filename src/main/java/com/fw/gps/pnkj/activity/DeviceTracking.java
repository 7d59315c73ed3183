/*
 * Shows one tracked device on a map and keeps it current. While the screen is resumed, a
 * background thread posts a message every second to countdownHandler, which calls requestTracking
 * each time the countdown runs out. The GetTracking reply is parsed in notifyListeners into
 * deviceInfo and handed to dataHandler on the main thread, which moves the marker, refreshes the
 * address and camera, and redraws the route line and distance to the phone's own fix. The handlers
 * share deviceGeoPoint, myLocation, displayMode, forceRefresh and firstLocation. The same screen
 * holds the side drawer of other screens, the map-type switch, link sharing and, per device model,
 * dialogs that send positioning-mode commands using the strings loaded by loadDeviceSetInfo.
 */
package com.fw.gps.pnkj.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fw.map.GeoPoint;
import com.fw.map.MapController;
import com.fw.map.MapFragment2;
import com.fw.map.MapStatus2;
import com.fw.map.Marker2;
import com.fw.map.Overlay2;
import com.fw.map.Polyline2;
import com.fw.map.util.GeoUtils;
import com.fw.gps.model.DeviceLocation;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.dialog.ConfirmDialog;
import com.fw.gps.pnkj.model.Record;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.WebServiceRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, marker-click and web-reply listener. Every WebServiceRequest that
 * registers this activity comes back through notifyListeners, where the numeric request id chooses
 * the handling. Requests made with their own anonymous listener never reach that method: the mode
 * commands, logout, and the device-settings load.
 */
public class DeviceTracking extends BActivity implements View.OnClickListener, Marker2.OnMarkerClickListener, WebServiceRequest.ResponseListener {
	/**
	 * Read from AppSettings in each onResume, before the first tracking request of that resume. It
	 * is sent as DeviceID in GetTracking and forms the marker uuid "marker_<id>".
	 */
	private int deviceId = 0;
	/**
	 * Map-specific point built from deviceInfo by MapFragment2.createGeoPoint in dataHandler. It
	 * stays null until a reply converts, and while null, drawRoute, updateDistance, centerMap and
	 * the navigation button all skip the device.
	 */
	private GeoPoint deviceGeoPoint;
	/**
	 * Replaced by a new object on every GetTracking reply whose state is 0. Replies with any other
	 * state leave the previous object in place, and dataHandler then draws that one again.
	 */
	private DeviceLocation deviceInfo;
	/**
	 * Last usable phone fix from the map fragment. Null and near-zero fixes are filtered out
	 * before it is stored, so it only ever moves to a real position.
	 */
	private GeoPoint myLocation;
	private CheckBox personCheckBox;
	private CheckBox deviceCheckBox;
	private ImageView mapLogoView;
	private TextView addressText;
	private TextView timeoutText;
	/**
	 * Created on the first drawRoute that has both points, then reused with new points on every
	 * later call.
	 */
	Polyline2 routeLine;
	/**
	 * Cleared when a share link is requested and filled from the "url" field of a successful
	 * reply, just before the share chooser opens.
	 */
	String shareUrl;
	/**
	 * Request id for SaveShareURL replies, matched in notifyListeners. It must stay different from
	 * the other ids that method tests: 0, 101, 200 and clearShareRequestCode.
	 */
	private final int shareRequestCode = 3;
	private final int clearShareRequestCode = 4;
	/**
	 * Picked once in onCreate, from the cached device array for login type 0 or from AppSettings
	 * otherwise. It selects the branch of showModeDialog and is sent as Model with the CR refresh
	 * command. It stays 0 when no cached device matches.
	 */
	int deviceModel;
	/**
	 * Expected as "flag,interval", for example "1,60". showModeDialog splits it on the comma. It
	 * stays null until the settings reply holds the key.
	 */
	private String v2Mode;// V2多模式
	private String v2Timer;// V2上传间隔
	/**
	 * Starts as an empty string, so the equals tests in showModeDialog run without a null check
	 * even before the settings reply arrives.
	 */
	private String v5Mode = "";// V5多模式
	private String v5Timer;// V5上传间隔
	/**
	 * Starts empty like v5Mode. An empty value falls through to the last branch of every equals
	 * chain on it in showModeDialog.
	 */
	private String v6Mode = "";// V6多模式
	private String v6Timer;// V6上传间隔
	private LinearLayout dialogContent;//对话框内容
	private AlertDialog.Builder dialogBuilder;//对话框布局
	private String dialogTitle; //对话框标题
	private TextView sureOnlineText;//纯在线时提示文本(V2、V5、V6分别使用该控件)
	private TextView modeDescText;//模式说明
	private Spinner modeSpinner;//模式选择下拉框
	private Spinner intervalSpinner;//上传间隔选择下拉框
	private EditText customIntervalEdit;//上传间隔自定义编辑框
	private TextView sureSmartText;//智能省电模式提示文本
	/**
	 * Number placed after the mode flag in the V2_MODE parameter. It is set in the confirm handler
	 * of showIntervalDialog just before sendCommand builds the string.
	 */
	private int selectedInterval;//选中的间隔
	/**
	 * Result of splitting v2Mode. Element 0 is the mode flag and element 1 the interval. When
	 * v2Mode has fewer than two parts, it is set to {"0", ""}.
	 */
	private String[] modeParts;//模式
	private String pendingCommand;//要发送的命令
	/**
	 * Kept so a second tap on the map-switch button closes the earlier dialog first. The radio
	 * listener also uses it to close the dialog before restarting the activity.
	 */
	private AlertDialog mapSwitchDialog;
	/**
	 * Created on the first drawn position and then only moved and re-iconed. Its click listener is
	 * this activity, which opens the info window.
	 */
	Marker2 deviceMarker;
	private TextView sureSuperLongText;//超长待机模式提示文本

	/**
	 * Code passed to requestPermissions and compared in onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;

	/**
	 * Runs on the main thread, so it may touch views and start requests. Each message counts down
	 * one step. When the count reaches zero, it requests tracking and restarts at refreshInterval.
	 * Example with interval 15: 15, 14 … 1, then 0 triggers GetTracking and the label shows 15
	 * again. Every extra message, such as the one from onResume or the refresh button, also counts
	 * as a tick.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message m) {
			try {
				super.handleMessage(m);
				refreshCountdown--;
				if (refreshCountdown <= 0) {
					requestTracking();
					refreshCountdown = refreshInterval;
				}

				// The label text must contain "#n", which is replaced by the seconds left until
				// the next request.
				timeoutText.setText(getResources().getString(R.string.refresh_timeout).replace("#n", String.valueOf(refreshCountdown)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the screen: buttons and drawer entries, visibility rules per login type and map type,
	 * the map fragment and its listeners, and the zoom and map-type controls. onResume and onPause
	 * call into mapFragment, so that field must be set here before either runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// forceRefresh makes the first drawn position open the info window and move the camera.
		// firstLocation makes the first phone fix in auto mode fit both points.
		forceRefresh = true;
		firstLocation = true;
		// The mode strings v2Mode, v5Mode and v6Mode are filled only when this asynchronous
		// request answers. If showModeDialog opens before then, they are still empty (v2Mode null).
		loadDeviceSetInfo();
		
		// All findViewById lookups below depend on this layout being set first.
		setContentView(R.layout.devicetracking);

		this.findViewById(R.id.button_refresh).setOnClickListener(this);
		this.findViewById(R.id.btn_nav).setOnClickListener(this);
		this.findViewById(R.id.btn_panoview).setOnClickListener(this);
		this.findViewById(R.id.btn_dp).setOnClickListener(this);
		this.findViewById(R.id.cb_person).setOnClickListener(this);
		this.findViewById(R.id.cb_device).setOnClickListener(this);
		this.findViewById(R.id.btn_left).setOnClickListener(this);
		this.findViewById(R.id.button_list).setOnClickListener(this);
		this.findViewById(R.id.button_setting).setOnClickListener(this);

		this.findViewById(R.id.rl_device_list).setOnClickListener(this);
		this.findViewById(R.id.rl_monitor).setOnClickListener(this);
		this.findViewById(R.id.rl_history).setOnClickListener(this);
		this.findViewById(R.id.rl_fence).setOnClickListener(this);
		this.findViewById(R.id.rl_device_report).setOnClickListener(this);
		this.findViewById(R.id.rl_tape).setOnClickListener(this);
		this.findViewById(R.id.rl_msg).setOnClickListener(this);
		this.findViewById(R.id.rl_dmsg).setOnClickListener(this);
		this.findViewById(R.id.rl_alarm).setOnClickListener(this);
		this.findViewById(R.id.rl_setting).setOnClickListener(this);
		this.findViewById(R.id.rl_device_info).setOnClickListener(this);
		this.findViewById(R.id.rl_user_info).setOnClickListener(this);
		this.findViewById(R.id.rl_walking_steps).setOnClickListener(this);
		this.findViewById(R.id.rl_pay).setOnClickListener(this);
		this.findViewById(R.id.rl_health_center).setOnClickListener(this);
		this.findViewById(R.id.rl_offlinemap).setOnClickListener(this);
		this.findViewById(R.id.rl_navigation).setOnClickListener(this);
		this.findViewById(R.id.rl_pwd).setOnClickListener(this);
		this.findViewById(R.id.rl_logout).setOnClickListener(this);

		this.findViewById(R.id.btn_share).setOnClickListener(this);
		initViews();
		// Asks for the runtime permissions the map and location features use. The answer is not
		// awaited, and the screen is built either way.
		checkPermissions();

		personCheckBox = this.findViewById(R.id.cb_person);
		deviceCheckBox = this.findViewById(R.id.cb_device);
		mapLogoView = this.findViewById(R.id.IV_dp);
		drawerLayout = findViewById(R.id.drawer_layout);
		leftDrawer = findViewById(R.id.left_drawer);
		// btn_left toggles the drawer only while drawerView is the left drawer, so this assignment
		// is what enables that button.
		drawerView = leftDrawer;
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		drawerLayout.setDrawerListener(new DrawerStateListener());// 抽屉的打开状态监听器
		// Locked closed stops swipe gestures from opening the drawer. openDrawer and closeDrawer
		// from btn_left still work, because the lock only limits user gestures.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Login type 0 looks the model up by device id in the cached JSON array and stops at the
		// first match. A row that fails to parse is logged and skipped. Any other login type reads
		// the model straight from AppSettings.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getCachedArray().length(); i++) {

				try {
					JSONObject device = Application.getCachedArray().getJSONObject(i);
					if (AppSettings.getInstance(this).getDeviceId() == device.getInt("id")) {
						deviceModel = device.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			deviceModel = AppSettings.getInstance(this).getDeviceModel();
		}

		addressText = this.findViewById(R.id.textView_address);
		// Shows "<user>:<loading text>" until an address arrives from the server or the map's
		// geocoder.
		addressText.setText(AppSettings.getInstance(this).getUserName() + ":" + getResources().getString(R.string.loading));
		timeoutText = this.findViewById(R.id.textView_timeout);
		// Login type 0 shows the rl_msg entry and hides rl_dmsg. Any other type does the reverse.
		// The device-info entry is hidden in both cases.
		if (AppSettings.getInstance(this).getLoginType() == 0) {
			// 如果登录类型为0,显示在线留言
			this.findViewById(R.id.rl_msg).setVisibility(View.VISIBLE);
			this.findViewById(R.id.rl_dmsg).setVisibility(View.GONE);
			this.findViewById(R.id.rl_device_info).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.rl_msg).setVisibility(View.GONE);
			this.findViewById(R.id.rl_dmsg).setVisibility(View.VISIBLE);
			this.findViewById(R.id.rl_device_info).setVisibility(View.GONE);
		}

		// The user-info entry appears only when a non-zero user id is stored.
		if (AppSettings.getInstance(this).getUserId() != 0) {
			this.findViewById(R.id.rl_user_info).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.rl_user_info).setVisibility(View.GONE);
		}
		String language = Locale.getDefault().toString();
		if (AppSettings.getInstance(this).isPayEnabled() && language.contains("zh")) {
			this.findViewById(R.id.rl_pay).setVisibility(View.GONE);

		} else {
			this.findViewById(R.id.rl_pay).setVisibility(View.GONE);
		}

		if (AppSettings.getInstance(this).getStepsEnabled() == 1) {
			this.findViewById(R.id.rl_walking_steps).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.rl_walking_steps).setVisibility(View.GONE);
		}

		if (AppSettings.getInstance(this).getMapType() == 2) {
			this.findViewById(R.id.rl_navigation).setVisibility(View.GONE);
			this.findViewById(R.id.rl_offlinemap).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.rl_navigation).setVisibility(View.GONE);
			this.findViewById(R.id.rl_offlinemap).setVisibility(View.GONE);
		}
		// 设置地图Logo
		if (AppSettings.getInstance(this).getMapType() == 1) {// google
			mapLogoView.setVisibility(View.VISIBLE);
			mapLogoView.setImageResource(R.drawable.logo_google_map);
		} else if (AppSettings.getInstance(this).getMapType() == 5) {
			mapLogoView.setVisibility(View.VISIBLE);
			mapLogoView.setImageResource(R.drawable.logo_tian_map);
		} else {
			mapLogoView.setVisibility(View.INVISIBLE);
		}

		// Login type 1 hides the device-list button. Every other type shows it.
		if (AppSettings.getInstance(this).getLoginType() == 1) {
			this.findViewById(R.id.button_list).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.button_list).setVisibility(View.VISIBLE);
		}
		// 显示地图切换对话框
		this.findViewById(R.id.btn_map_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTracking.this);
				View listView = LayoutInflater.from(DeviceTracking.this).inflate(R.layout.map_switch, null);
				if (mapSwitchDialog != null) {
					mapSwitchDialog.dismiss();
				}
				final RadioGroup mapTypeGroup = listView.findViewById(R.id.rg);
				switch (AppSettings.getInstance(DeviceTracking.this).getMapType()) {
					case 2:
						mapTypeGroup.check(R.id.rbtn_baidu);
						break;
					case 1:
						mapTypeGroup.check(R.id.rbtn_google);
						break;
					case 3:
						mapTypeGroup.check(R.id.rbtn_gaode);
						break;
					case 5:
						mapTypeGroup.check(R.id.rbtn_tian);
						break;
				default:
				}

				// mapSwitchDialog is assigned before show(), so it is already set when the user
				// taps a radio button here.
				mapTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mapSwitchDialog.dismiss();
						switch (mapTypeGroup.getCheckedRadioButtonId()) {
							case R.id.rbtn_baidu:
								AppSettings.getInstance(DeviceTracking.this).setMapType(2);
								MapFragment2.saveMapType(1, 1);
								// The new activity is started before this one finishes, so
								// onCreate runs again with the stored type.
								startActivity(new Intent(DeviceTracking.this, DeviceTracking.class));
								DeviceTracking.this.finish();
								break;
							case R.id.rbtn_google:
								AppSettings.getInstance(DeviceTracking.this).setMapType(1);
								// && binds tighter than ||, so the fragment gets 4 when the locale
								// has both "zh" and "cn", or when Play services are missing. Only
								// otherwise does it get 2. Example: locale zh_CN on a phone with
								// Play services gives 4, and en_US with Play services gives 2.
								if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")
										|| !isGooglePlayServicesAvailable()) {
									MapFragment2.saveMapType(4, 1);
								} else {
									MapFragment2.saveMapType(2, 1);
								}

								startActivity(new Intent(DeviceTracking.this, DeviceTracking.class));
								DeviceTracking.this.finish();
								break;
							case R.id.rbtn_gaode:
								AppSettings.getInstance(DeviceTracking.this).setMapType(3);
								MapFragment2.saveMapType(3, 1);
								startActivity(new Intent(DeviceTracking.this, DeviceTracking.class));
								DeviceTracking.this.finish();
								break;
							case R.id.rbtn_tian:
								AppSettings.getInstance(DeviceTracking.this).setMapType(5);
								MapFragment2.saveMapType(5, 1);
								startActivity(new Intent(DeviceTracking.this, DeviceTracking.class));
								DeviceTracking.this.finish();
								break;
							default:
								break;
						}
					}
				});
				builder.setTitle(R.string.map_type);
				builder.setView(listView);
				mapSwitchDialog = builder.create();
				mapSwitchDialog.show();
			}
		});

		// The fragment is created, committed and configured here, before any of the listeners
		// below can fire.
		mapFragment = MapFragment2.newInstance();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// 使用id来定位Fragment
		transaction.replace(R.id.mapView, mapFragment);
		// 事务管理提交事务
		transaction.commit();
		// 设置在线交通图
		mapFragment.setMyLocationEnabled(true);
		mapFragment.setCompassEnabled(true);
		// Keeps the camera on the followed point. In MY or DEVICE mode, a pan that moves the
		// center more than 0.00001° in latitude or longitude away from that point snaps the map
		// back. In AUTO mode there is no followed point, so panning is free.
		mapFragment.setOnFMapStatusChangedListener(new MapController.OnMapStatusChangedListener() {

			@Override
			public void onMapStatusChanged(MapStatus2 mapStatus) {
				GeoPoint center = null;
				if (displayMode == DISPLAY_MODE_MY) {
					center = myLocation;
				} else if (displayMode == DISPLAY_MODE_DEVICE) {
					center = deviceGeoPoint;
				}
				if (center != null) {
					// Example: following the device at 22.54321 while the map center drifts to
					// 22.54335 gives a gap of 0.00014 > 0.00001, so the target is reset. A gap of
					// 0.000005 is left alone.
					if (Math.abs(center.getLatitude() - mapStatus.getTarget().getLatitude()) > 0.00001 || Math.abs(center.getLongitude() - mapStatus.getTarget().getLongitude()) > 0.00001) {
						MapStatus2 newMapStatus = new MapStatus2();
						newMapStatus.setTarget(center);
						mapFragment.setMapStatus(newMapStatus);
					}
				}
			}
		});
		mapFragment.setOnFMyLocationListener(new MapController.OnMyLocationListener() {
			@Override
			public void onMyLocation(GeoPoint location) {
				// Skips a null fix and any fix within 1e-8 of 0 on both axes. The exact 0,0 case
				// is caught by the first test and near-zero noise by the second.
				if (location == null ||  (location.getLatitude()==0&&location.getLongitude()==0) ||  ((location.getLatitude()>-0.00000001&&location.getLatitude()<0.00000001) && (location.getLongitude()>-0.00000001&&location.getLongitude()<0.00000001))) {
					return;
				}
				myLocation = location;
				// While paused, the fix is still stored but nothing is drawn. The next resumed fix
				// or data update uses it.
				if (resumed) {
					// AUTO mode fits the view only on the first resumed fix. MY mode recenters on
					// every fix. DEVICE mode leaves the camera alone.
					if (displayMode == DISPLAY_MODE_AUTO && firstLocation) {
						centerMap();
					} else if (displayMode == DISPLAY_MODE_MY) {
						MapStatus2 center = new MapStatus2();
						center.setTarget(myLocation);
						mapFragment.setMapStatus(center);
					}
					// Cleared after any resumed fix, whatever the mode, so switching to AUTO later
					// does not trigger an extra fit.
					firstLocation = false;
					drawRoute();
					updateDistance();
				}
			}
		});
		mapFragment.setOnGeocodeListener(new MapController.OnGeocodeListener() {

			@Override
			public void onGeocode(String address) {
				// Results from the map's own reverse geocoder arrive here. An empty address hides
				// the line instead of showing just "<user>:".
				if (address.length() > 0) {
					addressText.setVisibility(View.VISIBLE);
					addressText.setText(AppSettings.getInstance(DeviceTracking.this).getUserName() + ":" + address);
				} else {
					addressText.setVisibility(View.GONE);
				}

			}
		});
		mapFragment.setOnButtonListener(new MapController.OnButtonListener() {

			@Override
			public void onButtonClick(View button) {
				// The map fragment's own button opens the positioning-mode dialog for the current
				// device model.
				showModeDialog();

			}
		});

		// Each tap zooms one level. The in button is disabled once the zoom reaches the fragment's
		// getMaxZoomLevel() value, and the out button is disabled once the zoom reaches getMinZoomLevel().
		// Each tap re-enables the opposite button.
		findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() + 1);
				if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel()) {
					findViewById(R.id.button_zoomin).setEnabled(false);
				}
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});

		findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() - 1);
				if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()) {
					findViewById(R.id.button_zoomout).setEnabled(false);
				}
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});

		((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked passes 2 and unchecked passes 1 as the second argument, keeping the
				// fragment's current map type as the first.
				MapStatus2 status = mapFragment.getMapStatus();
				if (((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked()) {
					mapFragment.setMapType(mapFragment.getMapType(), 2);
				} else {
					mapFragment.setMapType(mapFragment.getMapType(), 1);
				}
			}
		});
	}

	/**
	 * 显示定位模式对话框
	 */
	private void showModeDialog() {
		// Builds a different mode dialog for each deviceModel. 5023 offers a spinner whose choices
		// send V2_MODE. 5026 offers a spinner plus a follow-up dialog that sends V5_MODE. 5028
		// shows hand-built tappable rows that send V6_MODE. Any other model opens the Setting
		// screen. The current mode comes from the strings filled by loadDeviceSetInfo, and before
		// that reply arrives the defaults below apply.
		if (deviceModel == 5023) {
			dialogContent = new LinearLayout(this);
			dialogContent.setOrientation(LinearLayout.VERTICAL);
			modeDescText = new TextView(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Both side margins are 10dip converted to pixels for the current display. Top and
			// bottom stay 0.
			lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
			modeDescText.setLayoutParams(lp);
			String[] modeItems = { getResources().getString(R.string.real_time_online_mode_V6), getResources().getString(R.string.smart_power_saving_mode),
					getResources().getString(R.string.super_long_standby_mode) };
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeItems);
			modeSpinner = new Spinner(this);

			modeSpinner.setAdapter(adapter);
			// At least two comma parts are needed. Otherwise the dialog assumes flag "0" with no
			// interval, which selects real-time mode. Example: "1,10" gives {"1","10"}, while null
			// or "1" gives {"0",""}.
			if (!TextUtils.isEmpty(v2Mode) && v2Mode.split(",").length >= 2) {
				modeParts = v2Mode.split(",");
			} else {
				modeParts = new String[2];
				modeParts[0] = "0";
				modeParts[1] = "";
			}
			switch (Integer.parseInt(modeParts[0])) {
				case 0:
					modeSpinner.setSelection(0);
					modeDescText.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
					break;
				case 1:
					// Under flag 1, an interval of exactly 10 marks the smart mode and any other
					// interval the long-standby mode. Example: "1,10" selects row 1 and "1,180"
					// selects row 2.
					if (Integer.parseInt(modeParts[1]) == 10) {
						modeSpinner.setSelection(1);
						modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des));
					} else {
						modeSpinner.setSelection(2);
						modeDescText.setText(getResources().getString(R.string.super_long_standby_mode_des));
					}
					break;
			}
			// Changing the row only swaps the description text. Nothing is sent until the positive
			// button is pressed.
			modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							modeSpinner.setSelection(0);
							modeDescText.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
							break;
						case 1:
							modeSpinner.setSelection(1);
							modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des));
							break;
						case 2:
							modeSpinner.setSelection(2);
							modeDescText.setText(getResources().getString(R.string.super_long_standby_mode_des));
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			dialogContent.addView(modeSpinner);
			dialogContent.addView(modeDescText);
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.positioning_mode).setView(dialogContent).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Smart mode needs no interval and sends "1,10" right away. Real-time and
					// long-standby open showIntervalDialog, which receives the previous interval
					// so it can preselect it.
					int selectedItem = modeSpinner.getSelectedItemPosition();
					if (selectedItem == 1) {
						sendCommand("V2_MODE", "1,10", 1);
					} else {
						showIntervalDialog(selectedItem, modeParts[1] == null ? "" : modeParts[1]);
					}
					dialog.dismiss();
				}
			});
			dialogBuilder.create();
			dialogBuilder.show();
		} else if (deviceModel == 5026) {
			dialogContent = new LinearLayout(this);
			dialogContent.setOrientation(LinearLayout.VERTICAL);
			modeDescText = new TextView(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
			modeDescText.setLayoutParams(lp);
			// Red warning shown alone in the confirmation dialog that follows a real-time choice.
			sureOnlineText = new TextView(this);
			sureOnlineText.setLayoutParams(lp);
			sureOnlineText.setText(getResources().getString(R.string.sure_real_time_online_mode));
			sureOnlineText.setTextColor(Color.RED);
			String[] modeItems = { getResources().getString(R.string.real_time_online_mode_V6), getResources().getString(R.string.smart_power_saving_mode),
					getResources().getString(R.string.customer) };
			// Positions 0 to 3 correspond to the values 10, 30, 60 and 120 that the smart-mode
			// confirm sends, and to the v5Mode values that preselect them below.
			String[] intervalItems = { getResources().getString(R.string.ten_minutes), getResources().getString(R.string.semih),
					getResources().getString(R.string.an_hour), getResources().getString(R.string.two_hours) };
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, modeItems);
			final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, intervalItems);
			modeSpinner = new Spinner(this);
			intervalSpinner = new Spinner(this);
			modeSpinner.setAdapter(adapter);
			intervalSpinner.setAdapter(adapter2);

			// Built once here but only placed inside the custom-interval dialog. Its hint and
			// numeric keypad apply there.
			final EditText editText = new EditText(this);
			editText.setHint(getResources().getString(R.string.positioning_mode_10_to_720_placeHolder));
			editText.setFocusable(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// "1" selects real-time. "10", "30", "60" and "120" select smart mode with the
			// matching interval row. Anything else, including the empty value before the settings
			// reply, selects custom and copies the value into the edit box. Example: "45" gives
			// row 2 with 45 typed in.
			if (v5Mode.equals("1")) {
				modeSpinner.setSelection(0);
				modeDescText.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
			} else if (v5Mode.equals("10")) {
				modeSpinner.setSelection(1);
				modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
				intervalSpinner.setSelection(0);
			} else if (v5Mode.equals("30")) {
				modeSpinner.setSelection(1);
				modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
				intervalSpinner.setSelection(1);
			} else if (v5Mode.equals("60")) {
				modeSpinner.setSelection(1);
				modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
				intervalSpinner.setSelection(2);
			} else if (v5Mode.equals("120")) {
				modeSpinner.setSelection(1);
				modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
				intervalSpinner.setSelection(3);
			} else {
				modeSpinner.setSelection(2);
				modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
				editText.setText(v5Mode);
			}
			modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							modeSpinner.setSelection(0);
							modeDescText.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
							break;
						case 1:
							modeSpinner.setSelection(1);
							modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
							break;
						case 2:
							modeSpinner.setSelection(2);
							modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							intervalSpinner.setSelection(0);
							break;
						case 1:
							intervalSpinner.setSelection(1);
							break;
						case 2:
							intervalSpinner.setSelection(2);
							break;
						case 3:
							intervalSpinner.setSelection(3);
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Only the mode spinner and its description go into this first dialog. The interval
			// spinner, the edit box and the warning are each moved into the second-step dialog
			// that the choice opens.
			dialogContent.addView(modeSpinner);
			dialogContent.addView(modeDescText);
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.positioning_mode).setView(dialogContent).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each choice opens a second dialog that does the sending. This first dialog
					// is closed afterwards in every case.
					int selectedItem = modeSpinner.getSelectedItemPosition();
					if (selectedItem == 0) {
						LinearLayout dialogContent2 = new LinearLayout(DeviceTracking.this);
						dialogContent2.setOrientation(LinearLayout.VERTICAL);
						dialogContent2.addView(sureOnlineText);
						AlertDialog.Builder onlineDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
						onlineDialogBuilder.setTitle(R.string.real_time_online_mode_V6).setView(dialogContent2)
								.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The real-time confirmation sends the parameter "1".
										sendCommand("V5_MODE", "1", 1);
									}
								});
						onlineDialogBuilder.create();
						onlineDialogBuilder.show();
					} else if (selectedItem == 1) {

						LinearLayout dialogContent3 = new LinearLayout(DeviceTracking.this);
						dialogContent3.setOrientation(LinearLayout.VERTICAL);
						dialogContent3.addView(intervalSpinner);
						AlertDialog.Builder smartDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
						smartDialogBuilder.setTitle(R.string.smart_power_saving_mode).setView(dialogContent3).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Rows 0, 1 and 2 send "10", "30" and "60". Row 3, or any other
								// position, sends "120".
								int intervalItem = intervalSpinner.getSelectedItemPosition();
								if (intervalItem == 0) {
									sendCommand("V5_MODE", "10", 1);
								} else if (intervalItem == 1) {
									sendCommand("V5_MODE", "30", 1);
								} else if (intervalItem == 2) {
									sendCommand("V5_MODE", "60", 1);
								} else {
									sendCommand("V5_MODE", "120", 1);
								}
							}
						});
						smartDialogBuilder.create();
						smartDialogBuilder.show();

					} else if (selectedItem == 2) {
						LinearLayout dialogContent4 = new LinearLayout(DeviceTracking.this);
						dialogContent4.setOrientation(LinearLayout.VERTICAL);

						dialogContent4.addView(editText);
						AlertDialog.Builder customDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
						customDialogBuilder.setTitle(R.string.customer).setView(dialogContent4).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Empty text only shows the range hint. AlertDialog closes itself
								// after a button click, so the user must reopen the flow to try
								// again.
								if (editText.getText().toString().length() == 0) {
									Toast.makeText(DeviceTracking.this, R.string.positioning_mode_10_to_720_placeHolder, 3000).show();
									return;
								}
								// The numeric input type does not limit the length: a number too
								// large for an int counts as out of range.
								int interval;
								try {
									interval = Integer.valueOf(editText.getText().toString());
								} catch (NumberFormatException e) {
									interval = 0;
								}
								// The range is 10 to 720 inclusive. Example: "9" and "721" are
								// rejected and "10" is sent.
								if (interval <= 9 || interval >= 721) {
									Toast.makeText(DeviceTracking.this, R.string.positioning_mode_10_to_720_placeHolder, 3000).show();
								} else {
									// The typed text is sent as it is, not the parsed number.
									// Example: "030" passes the check as 30 and goes out as "030".
									sendCommand("V5_MODE", editText.getText().toString(), 1);
								}
							}
						});
						customDialogBuilder.create();
						customDialogBuilder.show();

					}

					dialog.dismiss();
				}
			});
			dialogBuilder.create();
			dialogBuilder.show();
		} else if (deviceModel == 5028) {
			// Everything here is drawn by hand: a blue header, three option blocks each with a
			// title row and a one-line explanation, and a blue cancel row. The dialog has no
			// buttons, so every action comes from a row's click listener.
			dialogContent = new LinearLayout(this);
			RelativeLayout relativeLayout = new RelativeLayout(this);
			relativeLayout.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
			// Each header, title and cancel row is 60dp high (dipToPx) and spans the width, with
			// weight 0.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
			lp.setMargins(0, 0, 0, 0);
			dialogContent.addView(relativeLayout, lp);
			dialogContent.setOrientation(LinearLayout.VERTICAL);
			TextView textView = new TextView(this);
			textView.setText(R.string.upload_interval_V6);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(22);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			lp1.setMargins(0, 0, 0, 0);

			relativeLayout.addView(textView, lp1);
			LinearLayout realTimeOption = new LinearLayout(this);
			realTimeOption.setOrientation(LinearLayout.VERTICAL);
			dialogContent.addView(realTimeOption);
			RelativeLayout relativeLayout1 = new RelativeLayout(this);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
			lp2.setMargins(0, 0, 0, 0);
			realTimeOption.addView(relativeLayout1, lp2);
			TextView textView1 = new TextView(this);
			textView1.setText(R.string.real_time_online_mode_V6);
			textView1.setTextSize(18);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			lp3.setMargins(0, 0, 0, 0);

			relativeLayout1.addView(textView1, lp3);

			sureOnlineText = new TextView(this);
			FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp7.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
			sureOnlineText.setLayoutParams(lp7);

			sureOnlineText.setText(" · " + getResources().getString(R.string.V6_sure_real_time_online_mode));
			sureOnlineText.setTextSize(14);
			realTimeOption.addView(sureOnlineText);

			LinearLayout smartOption = new LinearLayout(this);
			smartOption.setOrientation(LinearLayout.VERTICAL);
			dialogContent.addView(smartOption);
			RelativeLayout relativeLayout2 = new RelativeLayout(this);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
			lp4.setMargins(0, 0, 0, 0);
			smartOption.addView(relativeLayout2, lp4);
			TextView textView2 = new TextView(this);
			textView2.setTextSize(18);
			textView2.setText(R.string.smart_power_saving_mode_V6);
			RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp5.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lp5.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			lp5.setMargins(0, 0, 0, 0);

			relativeLayout2.addView(textView2, lp5);

			sureSmartText = new TextView(this);
			FrameLayout.LayoutParams lp8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp8.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
			sureSmartText.setLayoutParams(lp8);

			sureSmartText.setText(" · " + getResources().getString(R.string.V6_sure_smart_power_saving_mode));
			sureSmartText.setTextSize(14);
			smartOption.addView(sureSmartText);

			LinearLayout superLongOption = new LinearLayout(this);
			superLongOption.setOrientation(LinearLayout.VERTICAL);
			dialogContent.addView(superLongOption);
			RelativeLayout relativeLayout3 = new RelativeLayout(this);
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
			lp6.setMargins(0, 0, 0, 0);
			superLongOption.addView(relativeLayout3, lp6);
			TextView textView3 = new TextView(this);
			textView3.setTextSize(22);
			textView3.setText(R.string.super_long_standby_mode);
			RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp9.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lp9.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			lp9.setMargins(0, 0, 0, 0);

			relativeLayout3.addView(textView3, lp9);
			sureSuperLongText = new TextView(this);
			FrameLayout.LayoutParams lp10 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp10.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
			sureSuperLongText.setLayoutParams(lp10);

			sureSuperLongText.setText(" · " + getResources().getString(R.string.V6_sure_super_long_standby_mode));
			sureSuperLongText.setTextSize(14);
			superLongOption.addView(sureSuperLongText);
			RelativeLayout cancelRow = new RelativeLayout(this);
			cancelRow.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
			LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
			lp13.setMargins(0, 0, 0, 0);
			dialogContent.addView(cancelRow, lp13);
			TextView textView13 = new TextView(this);
			textView13.setText(R.string.cancel);
			textView13.setTextColor(Color.WHITE);
			textView13.setTextSize(22);
			RelativeLayout.LayoutParams lp131 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp131.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lp131.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			lp131.setMargins(0, 0, 0, 0);

			cancelRow.addView(textView13, lp131);

			// The current v6Mode picks the highlighted block: "1" is real-time, "10" is smart, and
			// anything else, including the empty value before the reply, highlights long-standby.
			if (v6Mode.equals("1")) {
				realTimeOption.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
				smartOption.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				superLongOption.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			} else if (v6Mode.equals("10")) {
				realTimeOption.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				smartOption.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
				superLongOption.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			} else {
				realTimeOption.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				smartOption.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
				superLongOption.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
			}
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setView(dialogContent);
			// final so the row listeners below can close this dialog once a command has gone out.
			final AlertDialog dialog = dialogBuilder.create();

			dialog.show();
			// Real-time needs a confirmation dialog with a red warning. Its confirm sends "1" and
			// closes both the confirmation and this list.
			realTimeOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout dialogContent2 = new LinearLayout(DeviceTracking.this);
					dialogContent2.setOrientation(LinearLayout.VERTICAL);
					RelativeLayout relativeLayout1 = new RelativeLayout(DeviceTracking.this);
					relativeLayout1.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp.setMargins(0, 0, 0, 0);
					dialogContent2.addView(relativeLayout1, lp);
					TextView textView1 = new TextView(DeviceTracking.this);
					textView1.setText(R.string.real_time_online_mode_V6);
					textView1.setTextColor(Color.WHITE);
					textView1.setTextSize(22);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp1.setMargins(0, 0, 0, 0);
					relativeLayout1.addView(textView1, lp1);
					RelativeLayout relativeLayout2 = new RelativeLayout(DeviceTracking.this);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp2.setMargins(0, 0, 0, 0);
					dialogContent2.addView(relativeLayout2, lp2);
					TextView textView = new TextView(DeviceTracking.this);
					textView.setTextSize(14);
					textView.setTextColor(Color.RED);
					textView.setText(R.string.V6_sure_real_time_online_mode);
					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp3.setMargins(0, 0, 0, 0);

					relativeLayout2.addView(textView, lp3);
					AlertDialog.Builder onlineDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
					onlineDialogBuilder.setView(dialogContent2)
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog2, int which) {
									sendCommand("V6_MODE", "1", 1);
									dialog2.dismiss();
									// Here dialog is the outer option list, because the click
									// parameter in scope is named dialog2.
									dialog.dismiss();

								}
							});
					onlineDialogBuilder.create();
					onlineDialogBuilder.show();
				}

			});
			// Smart mode sends "10" right away, with no confirmation, and closes the list.
			smartOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendCommand("V6_MODE", "10", 1);
					dialog.dismiss();

				}
			});

			// Long-standby opens a second list with 1h, 3h, 6h, custom and cancel rows. Each
			// preset asks for confirmation before sending 60, 180 or 360, and custom asks for a
			// value first.
			superLongOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout dialogContent2 = new LinearLayout(DeviceTracking.this);
					dialogContent2.setOrientation(LinearLayout.VERTICAL);
					RelativeLayout relativeLayout1 = new RelativeLayout(DeviceTracking.this);
					relativeLayout1.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp1.setMargins(0, 0, 0, 0);
					dialogContent2.addView(relativeLayout1, lp1);
					TextView textView1 = new TextView(DeviceTracking.this);
					textView1.setText(R.string.upload_interval_V6);
					textView1.setTextColor(Color.WHITE);
					textView1.setTextSize(22);
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp2.setMargins(0, 0, 0, 0);
					relativeLayout1.addView(textView1, lp2);
					RelativeLayout oneHourRow = new RelativeLayout(DeviceTracking.this);
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp3.setMargins(0, 0, 0, 0);
					dialogContent2.addView(oneHourRow, lp3);
					TextView textView = new TextView(DeviceTracking.this);
					textView.setText(R.string.an_hour_V6);
					textView.setTextSize(22);
					RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp4.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp4.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp4.setMargins(0, 0, 0, 0);

					oneHourRow.addView(textView, lp4);
					RelativeLayout threeHoursRow = new RelativeLayout(DeviceTracking.this);
					LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp5.setMargins(0, 0, 0, 0);
					dialogContent2.addView(threeHoursRow, lp5);
					TextView textView1_1 = new TextView(DeviceTracking.this);
					textView1_1.setText(R.string.three_hours_V6);
					textView1_1.setTextSize(22);
					RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp6.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp6.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp6.setMargins(0, 0, 0, 0);
					threeHoursRow.addView(textView1_1, lp6);
					RelativeLayout sixHoursRow = new RelativeLayout(DeviceTracking.this);
					LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp7.setMargins(0, 0, 0, 0);
					dialogContent2.addView(sixHoursRow, lp7);
					TextView textView2 = new TextView(DeviceTracking.this);
					textView2.setText(R.string.six_hours_V6);
					textView2.setTextSize(22);
					RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp8.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp8.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp8.setMargins(0, 0, 0, 0);
					sixHoursRow.addView(textView2, lp8);
					RelativeLayout customRow = new RelativeLayout(DeviceTracking.this);
					LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp9.setMargins(0, 0, 0, 0);
					customRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
					dialogContent2.addView(customRow, lp9);
					TextView textView3 = new TextView(DeviceTracking.this);
					textView3.setText(R.string.customer);
					textView3.setTextSize(22);
					RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp10.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp10.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp10.setMargins(0, 0, 0, 0);
					customRow.addView(textView3, lp10);
					RelativeLayout intervalCancelRow = new RelativeLayout(DeviceTracking.this);
					intervalCancelRow.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
					LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
					lp11.setMargins(0, 0, 0, 0);
					dialogContent2.addView(intervalCancelRow, lp11);
					TextView textView4 = new TextView(DeviceTracking.this);
					textView4.setText(R.string.cancel);
					textView4.setTextColor(Color.WHITE);
					textView4.setTextSize(22);
					RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp12.addRule(RelativeLayout.CENTER_VERTICAL, 1);
					lp12.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
					lp12.setMargins(0, 0, 0, 0);

					intervalCancelRow.addView(textView4, lp12);
					// The row matching v6Mode 60, 180 or 360 is highlighted. Other values
					// highlight none, and the custom row is always white.
					if (v6Mode.equals("60")) {
						oneHourRow.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
						threeHoursRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						sixHoursRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
					} else if (v6Mode.equals("180")) {
						oneHourRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						threeHoursRow.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
						sixHoursRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
					} else if (v6Mode.equals("360")) {
						oneHourRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						threeHoursRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						sixHoursRow.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
					} else {
						oneHourRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						threeHoursRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
						sixHoursRow.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
					}
					AlertDialog.Builder intervalDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
					intervalDialogBuilder.setView(dialogContent2);
					// final so each preset's confirm handler can close this interval list together
					// with the outer option list.
					final AlertDialog dialog2 = intervalDialogBuilder.create();
					dialog2.show();
					// Confirming sends "60" and closes three dialogs: the confirmation (dialog3),
					// the outer option list (dialog) and this interval list (dialog2).
					oneHourRow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final LinearLayout dialogContent3 = new LinearLayout(DeviceTracking.this);
							dialogContent3.setOrientation(LinearLayout.VERTICAL);
							RelativeLayout relativeLayout1 = new RelativeLayout(DeviceTracking.this);
							relativeLayout1.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp.setMargins(0, 0, 0, 0);
							dialogContent3.addView(relativeLayout1, lp);
							TextView textView1 = new TextView(DeviceTracking.this);
							textView1.setText(R.string.super_long_standby_mode);
							textView1.setTextColor(Color.WHITE);
							textView1.setTextSize(22);
							RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp1.setMargins(0, 0, 0, 0);

							relativeLayout1.addView(textView1, lp1);

							RelativeLayout relativeLayout2 = new RelativeLayout(DeviceTracking.this);
							LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp2.setMargins(0, 0, 0, 0);
							dialogContent3.addView(relativeLayout2, lp2);
							TextView textView = new TextView(DeviceTracking.this);
							textView.setTextSize(14);
							// The message is assembled from a prefix, the number "1", the singular
							// hour word and a suffix. The 3h and 6h rows use "hourS" instead.
							textView.setText(
									getResources().getString(R.string.V6_sure_super_long_standby1) + "1" + getResources().getString(R.string.hour) + getResources().getString(R.string.V6_sure_super_long_standby2));
							RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp3.setMargins(0, 0, 0, 0);
							relativeLayout2.addView(textView, lp3);
							AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
							confirmDialogBuilder.setView(dialogContent3)
									.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog3, int which) {

											sendCommand("V6_MODE", "60", 1);
											dialog3.dismiss();
											dialog.dismiss();
											dialog2.dismiss();
										}
									});
							confirmDialogBuilder.create();
							confirmDialogBuilder.show();

						}
					});
					// Same flow as the one-hour row, with "180" sent on confirm.
					threeHoursRow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LinearLayout dialogContent4 = new LinearLayout(DeviceTracking.this);
							dialogContent4.setOrientation(LinearLayout.VERTICAL);
							RelativeLayout relativeLayout2 = new RelativeLayout(DeviceTracking.this);
							relativeLayout2.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp.setMargins(0, 0, 0, 0);
							dialogContent4.addView(relativeLayout2, lp);
							TextView textView2 = new TextView(DeviceTracking.this);
							textView2.setText(R.string.super_long_standby_mode);
							textView2.setTextColor(Color.WHITE);
							textView2.setTextSize(22);
							RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp1.setMargins(0, 0, 0, 0);

							relativeLayout2.addView(textView2, lp1);

							RelativeLayout relativeLayout3 = new RelativeLayout(DeviceTracking.this);
							LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp2.setMargins(0, 0, 0, 0);
							dialogContent4.addView(relativeLayout3, lp2);
							TextView textView = new TextView(DeviceTracking.this);
							textView.setTextSize(14);
							textView.setText(
									getResources().getString(R.string.V6_sure_super_long_standby1) + "3" + getResources().getString(R.string.hourS) + getResources().getString(R.string.V6_sure_super_long_standby2));
							RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp3.setMargins(0, 0, 0, 0);
							relativeLayout3.addView(textView, lp3);
							AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
							confirmDialogBuilder.setView(dialogContent4)
									.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog3, int which) {
											sendCommand("V6_MODE", "180", 1);
											dialog3.dismiss();
											dialog.dismiss();
											dialog2.dismiss();
										}
									});
							confirmDialogBuilder.create();
							confirmDialogBuilder.show();

						}
					});
					// Same flow as the one-hour row, with "360" sent on confirm.
					sixHoursRow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LinearLayout dialogContent5 = new LinearLayout(DeviceTracking.this);
							dialogContent5.setOrientation(LinearLayout.VERTICAL);
							RelativeLayout relativeLayout2 = new RelativeLayout(DeviceTracking.this);
							relativeLayout2.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp.setMargins(0, 0, 0, 0);
							dialogContent5.addView(relativeLayout2, lp);
							TextView textView2 = new TextView(DeviceTracking.this);
							textView2.setText(R.string.super_long_standby_mode);
							textView2.setTextColor(Color.WHITE);
							textView2.setTextSize(22);
							RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp1.setMargins(0, 0, 0, 0);

							relativeLayout2.addView(textView2, lp1);

							RelativeLayout relativeLayout3 = new RelativeLayout(DeviceTracking.this);
							LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp2.setMargins(0, 0, 0, 0);
							dialogContent5.addView(relativeLayout3, lp2);
							TextView textView = new TextView(DeviceTracking.this);
							textView.setTextSize(14);
							textView.setText(
									getResources().getString(R.string.V6_sure_super_long_standby1) + "6" + getResources().getString(R.string.hourS) + getResources().getString(R.string.V6_sure_super_long_standby2));
							RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp3.setMargins(0, 0, 0, 0);
							relativeLayout3.addView(textView, lp3);
							AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
							confirmDialogBuilder.setView(dialogContent5)
									.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog3, int which) {
											sendCommand("V6_MODE", "360", 1);
											dialog3.dismiss();
											dialog.dismiss();
											dialog2.dismiss();
										}
									});
							confirmDialogBuilder.create();
							confirmDialogBuilder.show();

						}
					});
					// Asks for a value. The box is prefilled with v6Mode whatever it holds, so for
					// example "10" from smart mode appears here.
					customRow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LinearLayout dialogContent7 = new LinearLayout(DeviceTracking.this);
							dialogContent7.setOrientation(LinearLayout.VERTICAL);
							RelativeLayout relativeLayout2 = new RelativeLayout(DeviceTracking.this);
							relativeLayout2.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
							LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp6.setMargins(0, 0, 0, 0);
							dialogContent7.addView(relativeLayout2, lp6);
							TextView textView2 = new TextView(DeviceTracking.this);
							textView2.setText(R.string.upload_interval_V6);
							textView2.setTextColor(Color.WHITE);
							textView2.setTextSize(22);
							RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp7.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp7.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp7.setMargins(0, 0, 0, 0);
							relativeLayout2.addView(textView2, lp7);
							RelativeLayout relativeLayout3 = new RelativeLayout(DeviceTracking.this);
							LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
							lp8.setMargins(0, 0, 0, 0);
							dialogContent7.addView(relativeLayout3, lp8);
							final EditText editText = new EditText(DeviceTracking.this);
							editText.setFocusable(true);
							editText.setInputType(InputType.TYPE_CLASS_NUMBER);
							editText.setText(v6Mode);
							editText.setTextSize(20);
							editText.setHint(R.string.super_long_standby_mode_placeHolder);

							RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp9.addRule(RelativeLayout.CENTER_VERTICAL, 1);
							lp9.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							lp9.setMargins(0, 0, 0, 0);
							relativeLayout3.addView(editText, lp9);
							AlertDialog.Builder customDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);

							customDialogBuilder.setView(dialogContent7)
									.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface customDialog, int which) {
											// Blank text shows the PS1 toast. A number from 30 to
											// 720 inclusive opens a final confirmation, and any
											// other number shows the PS2 toast. Example: 25 gives
											// PS2 and 30 gives the confirmation.
											if(editText.getText().toString()!=null&&editText.getText().toString().trim().length()>0){
												if(Integer.valueOf(editText.getText().toString())<=720 && Integer.valueOf(editText.getText().toString())>=30){
													final LinearLayout dialogContent5 = new LinearLayout(DeviceTracking.this);
													dialogContent5.setOrientation(LinearLayout.VERTICAL);
													RelativeLayout relativeLayout2 = new RelativeLayout(DeviceTracking.this);
													relativeLayout2.setBackgroundColor(Color.rgb(0x3f, 0x9e, 0xff));
													LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
													lp6.setMargins(0, 0, 0, 0);
													dialogContent5.addView(relativeLayout2, lp6);
													TextView textView2 = new TextView(DeviceTracking.this);
													textView2.setText(R.string.super_long_standby_mode);
													textView2.setTextColor(Color.WHITE);
													textView2.setTextSize(22);
													RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
															ViewGroup.LayoutParams.WRAP_CONTENT);
													lp7.addRule(RelativeLayout.CENTER_VERTICAL, 1);
													lp7.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
													lp7.setMargins(0, 0, 0, 0);

													relativeLayout2.addView(textView2, lp7);

													RelativeLayout relativeLayout3 = new RelativeLayout(DeviceTracking.this);
													LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
													lp8.setMargins(0, 0, 0, 0);
													dialogContent5.addView(relativeLayout3, lp8);
													TextView textView = new TextView(DeviceTracking.this);
													textView.setTextSize(14);
													// The confirmation repeats the typed value followed
													// by the minutes word, for example "…45 minutes…".
													textView.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + editText.getText().toString() + getResources().getString(R.string.minuteS)
															+ getResources().getString(R.string.V6_sure_super_long_standby2));
													RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
															ViewGroup.LayoutParams.WRAP_CONTENT);
													lp9.addRule(RelativeLayout.CENTER_VERTICAL, 1);
													lp9.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
													lp9.setMargins(0, 0, 0, 0);
													relativeLayout3.addView(textView, lp9);
													AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(DeviceTracking.this);
													confirmDialogBuilder.setView(dialogContent5)
															.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog3, int which) {
																	// The text sent is read again at confirm time from
																	// the edit box.
																	sendCommand("V6_MODE", editText.getText().toString(), 1);
																	dialog3.dismiss();
																	dialog.dismiss();
																	dialog2.dismiss();
																}
															});
													confirmDialogBuilder.create();
													confirmDialogBuilder.show();
												}else{
													Toast.makeText(DeviceTracking.this,R.string.long_standby_model_PS2, 3000).show();
												}
											}else{
												Toast.makeText(DeviceTracking.this, R.string.long_standby_model_PS1, 3000).show();
											}
											// The input dialog closes after every confirm, whether
											// the value was accepted or not.
											customDialog.dismiss();

										}

									});
							customDialogBuilder.create();
							customDialogBuilder.show();

						}
					});
					// The cancel row closes only this interval list. The outer option list stays
					// open.
					intervalCancelRow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog2.dismiss();

						}
					});
				}
			});
			// The cancel row closes the option list without sending anything.
			cancelRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			// Models without a mode dialog of their own are sent to the general Setting screen.
			startActivity(new Intent(this, Setting.class));
		}
	}

	/**
	 * 判断谷歌play服务是可用
	 */
	public boolean isGooglePlayServicesAvailable() {
		// Any result other than SUCCESS counts as unavailable, including states such as an update
		// being needed.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}

	private MapFragment2 mapFragment = null;

	/**
	 * Seconds between tracking requests. The refresh thread posts one tick per 1000 ms.
	 */
	private int refreshInterval = 15;
	/**
	 * Seconds left before the next request. It is shown in timeoutText after each tick.
	 */
	private int refreshCountdown = 15;

	boolean forceRefresh = false;
	boolean firstLocation = false;
	/**
	 * Started in onResume and interrupted in onPause, so only one tick loop runs per resumed
	 * period.
	 */
	private Thread refreshThread = null;
	/**
	 * True between onResume and onPause. Phone fixes that arrive while false are stored but not
	 * drawn.
	 */
	private boolean resumed;

	/**
	 * Below API 23 permissions are granted at install, so nothing is asked. Otherwise, if any of
	 * the five is missing, all five are requested together. Nothing waits on the answer.
	 */
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
			return;
		}
		requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE }, permissionRequestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any dataHandler message still queued, so a late tracking reply does not redraw
		// views of a destroyed screen.
		if (dataHandler != null) {
			dataHandler.removeCallbacksAndMessages(null);
		}
		// Unregisters only when this activity is registered with the default bus.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onPause() {
		// Cleared first so fixes arriving during the pause are stored without being drawn. The
		// interrupt ends the tick loop: sleep throws InterruptedException, or throws at its next
		// call if the flag was set while the loop was posting.
		resumed = false;
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		mapFragment.onPause();
		super.onPause();
	}

	/**
	 * The grant result is checked but nothing is done with it. Features keep working or failing as
	 * the map fragment finds them.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		if(grantResults.length==1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if(requestCode ==permissionRequestCode) {
			}
		}
	}

	@Override
	protected void onResume() {
		// Setting the countdown to 1 and posting one message at once makes the first tick reach
		// zero, so tracking is requested immediately on every resume.
		resumed = true;
		// 获取设备ID .
		deviceId = AppSettings.getInstance(this).getDeviceId();
		// 根据设置的刷新间隔开始刷新
		refreshCountdown = 1;
		countdownHandler.sendEmptyMessage(0);
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Posts one tick per second until the thread is interrupted. There is no other
					// exit.
					while (true) {
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
		// The map fragment's pause and resume are driven from this activity's own callbacks.
		mapFragment.onResume();
		super.onResume();
	}

	/**
	 * AUTO fits both points on a forced refresh and on the first fix. MY keeps the camera on the
	 * phone and DEVICE keeps it on the device. The camera listener snaps back to the followed
	 * point.
	 */
	private static final int DISPLAY_MODE_AUTO = 0;
	private static final int DISPLAY_MODE_MY = 1;
	private static final int DISPLAY_MODE_DEVICE = 2;
	private int displayMode = DISPLAY_MODE_AUTO;

	/**
	 * Handles the buttons and drawer entries registered in onCreate. Most entries just start
	 * another screen. The refresh, centering, follow and navigation buttons work on this screen's
	 * own map state.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Forces a full refresh. The progress indicator shows, the next update reopens the
			// info window and recenters, the address is fetched again even for an unchanged point,
			// and tracking is requested at once. The device is also sent the CR command.
			case R.id.button_refresh:
				showProgress = true;
				forceRefresh = true;
				addressPending = true;
				refreshCountdown = 1;
				countdownHandler.sendEmptyMessage(0);
				sendCommandHandler.sendEmptyMessage(0);
				break;
			case R.id.button_list:
				startActivity(new Intent(this, DeviceList.class));
				break;
			case R.id.button_setting:
				startActivity(new Intent(this, Setting.class));
				break;
			case R.id.btn_left:
				// Toggles by drawerOpen, which DrawerStateListener also updates, so the state
				// stays right when the drawer is closed by another gesture.
				if (drawerView == leftDrawer) {
					if (!drawerOpen) {
						// 打开左边的抽屉
						drawerLayout.openDrawer(leftDrawer);
						drawerOpen = true;
						drawerView = leftDrawer;
					} else {
						// 关闭
						drawerLayout.closeDrawer(leftDrawer);
						drawerOpen = false;
					}
				}
				break;
			case R.id.rl_device_list:
				startActivity(new Intent(this, DeviceList.class));
				break;
			case R.id.rl_monitor:

				Intent intent = new Intent();
				// Map types 11 and 12 show the monitoring page in the Web screen, each with its
				// own page. Every other type opens the native Monitoring screen.
				if (AppSettings.getInstance(this).getMapType() == 11) {
					intent.putExtra("url",
							"http://www.tracker.example/webapp/monitor.html?uid=" + AppSettings.getInstance(this).getUserId() + "&tz=China Standard Time&t=zh-Cn&key=YOUR_MONITOR_KEY");
					intent.putExtra("title", getResources().getString(R.string.Monitoring));
					intent.setClass(this, Web.class);
				} else if (AppSettings.getInstance(this).getMapType() == 12) {
					intent.putExtra("url",
							"http://www.tracker.example/webapp/monitor-tdt.html?uid=" + AppSettings.getInstance(this).getUserId() + "&tz=China Standard Time&t=zh-Cn&key=YOUR_MONITOR_KEY");
					intent.putExtra("title", getResources().getString(R.string.Monitoring));
					intent.setClass(this, Web.class);
				} else {
					intent.setClass(this, Monitoring.class);
				}

				startActivity(intent);
				break;
			case R.id.rl_history:
				startActivity(new Intent(this, DeviceHistory.class));
				break;
			case R.id.rl_fence:
				startActivity(new Intent(this, DeviceZone.class));
				break;
			case R.id.rl_device_report:
				startActivity(new Intent(this, Report.class));
				break;
			case R.id.rl_tape:
				startActivity(new Intent(this, Audio.class));
				break;
			case R.id.rl_msg:
				startActivity(new Intent(this, DeviceMessage.class));
				break;
			case R.id.rl_dmsg:
				startActivity(new Intent(this, DeviceMessage.class));
				break;
			case R.id.rl_alarm:
				startActivity(new Intent(this, AlarmSet.class));
				break;
			case R.id.rl_setting:
				startActivity(new Intent(this, Setting.class));
				break;
			case R.id.rl_device_info:
				startActivity(new Intent(this, DeviceInfo.class));
				break;
			case R.id.rl_user_info:
				startActivity(new Intent(this, UserInfo.class));
				break;
			case R.id.rl_walking_steps:
				startActivity(new Intent(this, Report.class));
				break;
			case R.id.rl_navigation:
				startActivity(new Intent(this, Navigation.class));
				break;
			case R.id.rl_offlinemap:
				startActivity(new Intent(this, OfflineMap.class));
				break;
			case R.id.rl_pwd:
				startActivity(new Intent(this, Password.class));
				break;
			case R.id.btn_share:
				showShareDialog();
				break;
			case R.id.btn_dp:
				// Clears both follow boxes, returns to AUTO and fits the view to whatever points
				// are known.
				deviceCheckBox.setChecked(false);
				personCheckBox.setChecked(false);
				displayMode = DISPLAY_MODE_AUTO;
				centerMap();
				break;
			case R.id.cb_person:
				// The person and device boxes are exclusive: checking one unchecks the other.
				// Checking person zooms to 16 on the phone fix if there is one and starts
				// following it. Unchecking returns to AUTO.
				if (personCheckBox.isChecked()) {
					deviceCheckBox.setChecked(false);
					if (myLocation != null) {
						MapStatus2 center = new MapStatus2();
						center.setZoom(16.0F);
						center.setTarget(myLocation);
						mapFragment.setMapStatus(center);
					}
					displayMode = DISPLAY_MODE_MY;
				} else {
					displayMode = DISPLAY_MODE_AUTO;
				}
				break;
			case R.id.cb_device:
				if (deviceCheckBox.isChecked()) {
					personCheckBox.setChecked(false);
					if (deviceGeoPoint != null) {
						MapStatus2 center2 = new MapStatus2();
						center2.setZoom(16.0F);
						center2.setTarget(deviceGeoPoint);
						mapFragment.setMapStatus(center2);
					}
					displayMode = DISPLAY_MODE_DEVICE;
				} else {
					displayMode = DISPLAY_MODE_AUTO;
				}
				break;
			// Opens any app that handles geo: URIs at the device position. With a locale
			// containing both "zh" and "hk" and the Google map selected, the Google coordinates of
			// the point are used. Otherwise its plain latitude and longitude are used. With no app
			// to handle the URI, the error is only logged.
			case R.id.btn_nav: {
				try {
					// 开启地图导航：
					if (deviceGeoPoint == null) {
						return;
					}
					Uri geoUri;
					if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("hk")) {
						if (MapFragment2.getMapTypeName().toLowerCase().equals("google")) {
							geoUri = Uri.parse("geo:" + deviceGeoPoint.getGoogleLatitude() + "," + deviceGeoPoint.getGoogleLongitude() + "?q=" + deviceGeoPoint.getGoogleLatitude() + "," + deviceGeoPoint.getGoogleLongitude());
						} else {
							geoUri = Uri.parse("geo:" + deviceGeoPoint.getLatitude() + "," + deviceGeoPoint.getLongitude() + "?q=" + deviceGeoPoint.getLatitude() + "," + deviceGeoPoint.getLongitude());
						}
					} else {
						geoUri = Uri.parse("geo:" + deviceGeoPoint.getLatitude() + "," + deviceGeoPoint.getLongitude() + "?q=" + deviceGeoPoint.getLatitude() + "," + deviceGeoPoint.getLongitude());
					}

					Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
					startActivity(mapCall);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
				break;
			case R.id.btn_panoview:
				// The fragment's map type 2 opens PanoViewG and any other type opens PanoViewB.
				if (mapFragment.getMapType() == 2) {
					startActivity(new Intent(this, PanoViewG.class));
				} else {
					startActivity(new Intent(this, PanoViewB.class));
				}
				break;
			case R.id.rl_logout:
				// Logging out needs confirmation. Only the positive button calls logout.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sure_to_logout);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

				break;

			case R.id.rl_pay:
				startActivity(new Intent(this, Pay.class));
				break;
			default:
				break;
		}
	}

	Dialog shareDialog;

	/**
	 * Shows a full-width share sheet. One term can be chosen from an hour group and a day group,
	 * which exclude each other, and the forever choice is hidden. Share requests a link for that
	 * term, and clear asks for confirmation before removing existing links. Any earlier sheet is
	 * cancelled first so only one is open.
	 */
	private void showShareDialog() {
		if (shareDialog != null) {
			shareDialog.cancel();
		}
		View v = getLayoutInflater().inflate(R.layout.dialog_share, null);
		shareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		shareDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 设置shareDialog显示的位置
		Window window = shareDialog.getWindow();
		// 获取对话框当前的参数值
		WindowManager.LayoutParams p = window.getAttributes();
		// These window attributes take effect when passed to onWindowAttributesChanged just before
		// show.
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		final RadioGroup hourGroup = v.findViewById(R.id.rg_time_a);
		final RadioGroup dayGroup = v.findViewById(R.id.rg_time_b);
		v.findViewById(R.id.rbtn_forever).setVisibility(View.GONE);
		CheckExclusiveListener listener = new CheckExclusiveListener(hourGroup, dayGroup);
		hourGroup.setOnCheckedChangeListener(listener);
		dayGroup.setOnCheckedChangeListener(listener);

		Button cancelButton = v.findViewById(R.id.btn_a);
		Button shareButton = v.findViewById(R.id.btn_b);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.cancel();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A checked day choice wins over an hour choice; with nothing checked the term is
				// 0. term is never -1 here, so the share request is always sent.
				int term = 0;
				// Hour choices give terms of 1, 2, 3, 5 or 10. Day choices give 24, 48 or 72, so
				// one to three days are expressed in hours. Example: checking the second day
				// option sends Term 48.
				switch (hourGroup.getCheckedRadioButtonId()) {
					case R.id.rbtn_h1:
						term = 1;
						break;
					case R.id.rbtn_h2:
						term = 2;
						break;
					case R.id.rbtn_h3:
						term = 3;
						break;
					case R.id.rbtn_h5:
						term = 5;
						break;
					case R.id.rbtn_h10:
						term = 10;
						break;
				}
				switch (dayGroup.getCheckedRadioButtonId()) {
					case R.id.rbtn_d1:
						term = 24;
						break;
					case R.id.rbtn_d2:
						term = 48;
						break;
					case R.id.rbtn_d3:
						term = 72;
						break;
					case R.id.rbtn_forever:
						term = 0;
						break;
				}
				if (term == -1) {
					return;
				}
				requestShareLink(term);
				shareDialog.cancel();
			}
		});
		// The share sheet closes at once and a separate confirmation dialog takes over. Only its
		// OK button clears the links.
		v.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(DeviceTracking.this, R.string.clear_share_PS);
				confirmDialog.show();
				confirmDialog.okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearShareLink();
						confirmDialog.cancel();
					}
				});
				shareDialog.cancel();
			}
		});

		shareDialog.onWindowAttributesChanged(p);
		// 设置触摸对话框意外的地方取消对话框
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();

	}

	/**
	 * Asks the share service for a link to this device with the given term in hours. The reply
	 * comes back under shareRequestCode, and a state of 0 opens the system share chooser.
	 */
	private void requestShareLink(int term) {
		shareUrl = "";
		WebServiceRequest wsr = new WebServiceRequest(this, "http://share.tracker.example:8083/ajax/openapi.asmx", shareRequestCode, true, "SaveShareURL");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("TypeID", 0);
		params.put("StartTime", "");
		params.put("EndTime", "");
		params.put("Term", term);
		wsr.setKey("YOUR_SHARE_KEY");
		wsr.addListener(this);
		wsr.execute(params);
	}

	/**
	 * Asks the share service to remove this device's share links. The reply under
	 * clearShareRequestCode shows a success or failure toast depending on its state.
	 */
	private void clearShareLink() {
		WebServiceRequest wsr = new WebServiceRequest(this, "http://share.tracker.example:8083/ajax/openapi.asmx", clearShareRequestCode, true, "ClearShareURL");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("TypeID", 0);
		params.put("Key", "YOUR_SHARE_KEY");

		wsr.addListener(this);
		wsr.execute(params);
	}

	/**
	 * Clears the in-memory model caches and then takes one of two exits, both ending on the Login
	 * screen.
	 */
	private void logout() {
		Application.models = new ArrayList<>();
		Application.modelsById = new HashMap<>();
		// isLoggedIn reads the push flag, not the value set here: with push on the server is told
		// (ExitAndroid), otherwise the Alert service is stopped; both then open Login.
		AppSettings.getInstance(this).setLoggedIn(false);
		if (AppSettings.getInstance(this).isLoggedIn()) {
			WebServiceRequest request = new WebServiceRequest(this, 1, false, "ExitAndroid");
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (AppSettings.getInstance(this).getLoginType() == 0) // 普通用户
			{
				params.put("ID", AppSettings.getInstance(this).getUserId());
			} else { // 设备用户
				// 将DeviceID传递给后台
				params.put("ID", AppSettings.getInstance(this).getDeviceId());
			}
			params.put("TypeID", AppSettings.getInstance(this).getLoginType());
			request.addListener(new WebServiceRequest.ResponseListener() {
				@Override
				public void notifyListeners(String event, int id, String results) {
					Intent intent = new Intent();
					intent.setClass(DeviceTracking.this, Login.class);
					startActivity(intent);
					DeviceTracking.this.finish();
				}
			});
			request.executeNotify(params);
		} else {
			Intent intent = new Intent(this, Alert.class);
			intent.setPackage(this.getPackageName());
			// 如果service已经开启，则终止service运行
			stopService(intent);
			Intent intent2 = new Intent();
			intent2.setClass(this, Login.class);
			startActivity(intent2);
			this.finish();
		}
		// Runs right after either branch starts its exit, before any ExitAndroid reply has
		// arrived.
		AppSettings.getInstance(this).setDeviceId("");

	}

	/**
	 * Hidden when either point is unknown or when the phone fix has exactly 0 or -1 on either
	 * axis. Below 1000 m the distance is shown in whole metres, up to 3,000,000 m in whole
	 * kilometres (truncated), and beyond that it is hidden. Example: 850.7 shows "850m" and 12,345
	 * shows "12km".
	 */
	private void updateDistance() {
		if (deviceGeoPoint == null || myLocation == null || ((myLocation.getLatitude() == 0 || myLocation.getLongitude() == 0) || (myLocation.getLatitude()==-1 || myLocation.getLongitude() == -1))) {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
		double distance = GeoUtils.distance(deviceGeoPoint.getLatitude(), deviceGeoPoint.getLongitude(), myLocation.getLatitude(), myLocation.getLongitude());
		if (distance <= 3000000) {
			if (distance < 1000) {
				((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + (int) distance + "m");
			} else {
				((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + (int) (distance / 1000) + "km");
			}
		} else {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		}
	}

	/**
	 * Draws one straight green line, 5 wide, from the device to the phone. Both points are needed.
	 * The same Polyline2 object is given new points and passed to the fragment again on every
	 * call.
	 */
	public void drawRoute() {

		if (deviceGeoPoint == null || myLocation == null) {
			return;
		}
		if (routeLine == null) {
			routeLine = new Polyline2();
			routeLine.setColor(Color.rgb(0x00, 0xff, 0x33));
			routeLine.setWidth(5);

		}

		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(deviceGeoPoint);
		points.add(myLocation);
		routeLine.setPoints(points);
		mapFragment.addPolyline(routeLine);
	}

	/**
	 * With both points, the fragment fits its view to them through setRoutePoints. With only one
	 * point, it zooms to 16 on that point. With neither, the camera stays as it is.
	 */
	private void centerMap() {
		if (myLocation != null && deviceGeoPoint != null) {
			List<GeoPoint> points = new LinkedList<GeoPoint>();
			points.add(deviceGeoPoint);
			points.add(myLocation);
			mapFragment.setRoutePoints(points);
		} else if (deviceGeoPoint != null) {
			MapStatus2 mapStatus = new MapStatus2();
			mapStatus.setZoom(16.0F);
			mapStatus.setTarget(deviceGeoPoint);
			mapFragment.setMapStatus(mapStatus);
		} else if (myLocation != null) {
			MapStatus2 mapStatus = new MapStatus2();
			mapStatus.setZoom(16.0F);
			mapStatus.setTarget(myLocation);
			mapFragment.setMapStatus(mapStatus);
		}

	}

	/**
	 * True only for the first request after creation and after a manual refresh. requestTracking
	 * clears it, so periodic polls run without a progress indicator.
	 */
	private boolean showProgress = true;

	/**
	 * Reply id 0 routes the answer to the GetTracking branch of notifyListeners. The request
	 * carries the phone's time zone, the map name (which affects the coordinates returned) and the
	 * locale.
	 */
	private void requestTracking() {
		WebServiceRequest request = new WebServiceRequest(this, 0, showProgress, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("Model", 0);
		// 获取并设置当前手机的时区
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		// 获取并设置当前所选的地图
		params.put("MapType", MapFragment2.getMapTypeName());
		// 获取并设置当前语言
		params.put("Language", Locale.getDefault().toString());

		request.addListener(this);
		request.execute(params);
		showProgress = false;
	}

	/**
	 * Raw coordinates of the last point sent for geocoding. They are compared to skip repeat
	 * lookups.
	 */
	private GeoPoint lastAddressLocation;

	/**
	 * Looks up an address only when the raw coordinates differ from the last lookup, or when
	 * addressPending forces one. With a locale containing both "zh" and "cn", the server's
	 * GetAddressByLatlng is asked under id 2000, and notifyListeners shows that reply through its
	 * last branch. Otherwise the map fragment geocodes, and the result arrives in onGeocode.
	 */
	private void updateAddress(GeoPoint location) {
		if (addressPending) {
			lastAddressLocation = null;
			addressText.setText(AppSettings.getInstance(this).getUserName() + ":" + getResources().getString(R.string.loading));
		}
		// Exact double comparison on raw values, so any change in the reported position triggers a
		// new lookup.
		if (lastAddressLocation == null || lastAddressLocation.getRawLatitude() != location.getRawLatitude() || lastAddressLocation.getRawLongitude() != location.getRawLongitude()) {
			if (Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")) {
				WebServiceRequest request = new WebServiceRequest(this, 2000, false, "GetAddressByLatlng");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("Lat", String.valueOf(location.getRawLatitude()));
				params.put("Lng", String.valueOf(location.getRawLongitude()));
				params.put("MapType", MapFragment2.getMapTypeName());
				// 获取并设置当前语言
				params.put("Language", Locale.getDefault().toString());
				request.addListener(this);
				request.execute(params);
				addressPending = false;
			} else {
				mapFragment.reverseGeocode(location);
			}

		}
		lastAddressLocation = location;
		addressPending = false;
	}

	private boolean addressPending = true;

	/**
	 * Used by the refresh button so the CR command is issued through the main-thread queue after
	 * the countdown tick posted just before it.
	 */
	private Handler sendCommandHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			try {
				super.handleMessage(msg);
				sendRefreshCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the main thread after notifyListeners parses a tracking reply. It also runs for
	 * replies with a non-zero state, and then redraws the previous deviceInfo. If there is none
	 * yet, the failed access is caught and logged. Order matters: the point is converted first,
	 * then the address, marker, camera, route and distance follow from it.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			try {
				super.handleMessage(msg);

				deviceGeoPoint = MapFragment2.createGeoPoint(deviceInfo.latitude, deviceInfo.longitude);
				if (deviceGeoPoint == null) {
					return;
				}
				updateAddress(deviceGeoPoint);

				if (deviceMarker == null) {
					deviceMarker = new Marker2();
					deviceMarker.setUuid("marker_" + deviceId);
					deviceMarker.setType(Overlay2.TYPE_POINT);
					deviceMarker.setOnMarkerClickListener(DeviceTracking.this);
				}

				deviceMarker.setPosition(deviceGeoPoint);
				// Icon chosen from the stored icon type, the course parsed as an integer and the
				// status code, so the marker points in the travel direction.
				deviceMarker.setIconResId(DirectionIcons.markerIcon(AppSettings.getInstance(DeviceTracking.this).getIconType(), Integer.parseInt(deviceInfo.course), deviceInfo.status));
				String status = "";
				String title = "";
				// Codes 0 to 4 map to localized status words. Any other code leaves the status
				// empty, and server text after the dash is added on a second line.
				switch (deviceInfo.status) {
					case 0:
						status = getResources().getString(R.string.notenabled);
						break;
					case 1:
						status = getResources().getString(R.string.movement);
						break;
					case 2:
						status = getResources().getString(R.string.stationary);
						break;
					case 3:
						status = getResources().getString(R.string.offline);
						break;
					case 4:
						status = getResources().getString(R.string.arrears);
						break;
				}
				if (deviceInfo.statusText != null && deviceInfo.statusText.length() > 0) {
					status = status + "\n" + deviceInfo.statusText;
				}
				String gpsType = "";
				// Position source: 1 is GPS (localized), 4 BeiDou, 0 LBS, 5 GLONASS and 2 WIFI.
				// Other values show nothing.
				switch (deviceInfo.gpsType) {
					case 1:
						gpsType = getResources().getString(R.string.GPS);
						break;
					case 4:
						gpsType = "北斗";
						break;
					case 0:
						gpsType = "LBS";
						break;
					case 5:
						gpsType = "GLONASS";
						break;
					case 2:
						gpsType = "WIFI";
						break;
				}
				title = deviceInfo.deviceName + " " + gpsType;
				// Info window text over three lines: name, source and status; position time; then
				// speed in Km/h and a compass label for the course.
				String subTitle = title + " " + status + "\n" + deviceInfo.positionTime + "\n" + getResources().getString(R.string.speed) + ":" + deviceInfo.speed + "Km/h" + "  " + getResources().getString(R.string.course) + ":"
						+ getResources().getString(DirectionIcons.courseLabel(Integer.parseInt(deviceInfo.course)));
				deviceMarker.setSnippet(subTitle);
				String address = status + "\n" + deviceInfo.positionTime + "\n" + getResources().getString(R.string.speed) + ":" + deviceInfo.speed + "Km/h" + "  "
						+ getResources().getString(R.string.course) + ":" + getResources().getString(DirectionIcons.courseLabel(Integer.parseInt(deviceInfo.course)));
				// Subscribers on the default EventBus receive the name with source, the battery
				// level as text and as a number, and the status lines without the name.
				EventBus.getDefault().post(new Record("DeviceTracking", deviceInfo.deviceName + " " + gpsType, "" + deviceInfo.battery, deviceInfo.battery, address));
				mapFragment.addMarker(deviceMarker);
				// The info window is opened only on a forced refresh, so periodic updates do not
				// keep reopening it after the user closes it.
				if (forceRefresh) {
					mapFragment.updateInfoWindow(deviceMarker);
				}

				// DEVICE mode recenters on every update and sets zoom 16 only on a forced refresh.
				// AUTO mode fits the view only on a forced refresh. MY mode leaves the camera to
				// the phone-fix listener.
				if (displayMode == DISPLAY_MODE_DEVICE) {
					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setTarget(deviceGeoPoint);
					if (forceRefresh) {
						mapStatus.setZoom(16.0F);
					}
					mapFragment.setMapStatus(mapStatus);
				} else if (displayMode == DISPLAY_MODE_AUTO) {
					if (forceRefresh) {
						centerMap();
					}
				}
				// Cleared after the first drawn update, so only that update and the one after each
				// manual refresh move the camera and open the info window.
				forceRefresh = false;
				drawRoute();
				updateDistance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends the CR command for this device with the model chosen in onCreate. The reply arrives in
	 * notifyListeners under id 101.
	 */
	private void sendRefreshCommand() {
		WebServiceRequest request = new WebServiceRequest(DeviceTracking.this, 101, false, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("CommandType", "CR");
		params.put("Model", String.valueOf(deviceModel));
		params.put("Paramter", "");
		request.addListener(this);
		request.execute(params);
	}

	/**
	 * Dispatches replies by request id. Id 0 is tracking data, 101 the CR command, 200 a result of
	 * "0" that clears the stored credentials and opens Login, shareRequestCode and
	 * clearShareRequestCode are the share service, and any other id, such as 2000 from
	 * updateAddress, is shown as address text. A null reply is ignored for every id.
	 */
	@Override
	public void notifyListeners(String event, int id, String results) {
		if (results == null) {
			return;
		}
		if (id == 0) {

			try {

				JSONObject result = new JSONObject(results);
				int state = result.getInt("state");
				if (state == 0) {
					deviceInfo = new DeviceLocation();
					deviceInfo.deviceId = AppSettings.getInstance(this).getDeviceId();
					deviceInfo.deviceName = AppSettings.getInstance(this).getUserName();
					deviceInfo.positionTime = result.getString("positionTime");
					// Coordinates and speed arrive as strings and are parsed to double. stm is
					// optional: a missing key is swallowed by the inner catch.
					deviceInfo.longitude = Double.parseDouble(result.getString("lng"));
					deviceInfo.latitude = Double.parseDouble(result.getString("lat"));
					deviceInfo.course = result.getString("course");
					deviceInfo.speed = Double.parseDouble(result.getString("speed"));
					deviceInfo.stopped = result.getInt("isStop") == 1;
					try {
						deviceInfo.stm = result.getString("stm");
					} catch (Exception ex) {
					}
					deviceInfo.gpsType = result.getInt("isGPS");
					deviceInfo.statusText = "";
					// A status like "2-Text" gives code 2 and the extra text "Text". A status
					// without a dash is read as a plain integer.
					if (result.getString("status").indexOf("-") >= 0) {
						String[] statusParts = result.getString("status").split("-");
						deviceInfo.status = Integer.parseInt(statusParts[0]);
						if (statusParts.length > 1) {
							deviceInfo.statusText = statusParts[1];
						}
					} else {
						deviceInfo.status = result.getInt("status");
					}
					if (result.has("battery")) {
						deviceInfo.battery = result.getInt("battery");
					}
				}

				// Posted whatever the state, so the map is redrawn even when this reply carried no
				// new position.
				dataHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (id == 101) {
			// -1 to -3 show a toast. -4 and any other reply, such as success, show nothing.
			if (results.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
			} else if (results.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
			} else if (results.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
			} else if (results.equals("-4")) {
			}
		} else if (id == 200) {
			if (TextUtils.isEmpty(results)) {
				return;
			}
			// A reply of "0" clears the stored user name, password, auto-login and device id. The
			// Alert service is stopped only when isLoggedIn is false, and then Login opens.
			if (Integer.parseInt(results) == 0) {

				AppSettings.getInstance(this).setUserName("");
				AppSettings.getInstance(this).setPassword("");
				AppSettings.getInstance(this).setAutoLogin(false);
				AppSettings.getInstance(this).setDeviceId("");

				if (!AppSettings.getInstance(this).isLoggedIn()) {
					Intent alert = new Intent();
					alert.setClass(this, Alert.class);
					// 如果service已经开启，则终止service运行
					stopService(alert);
				}

				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				startActivity(intent);
				this.finish();
			}
		} else if (id == shareRequestCode) {
			try {
				JSONObject json = new JSONObject(results);
				int state = json.getInt("state");
				if (state == 0) {
					shareUrl = json.getString("url");
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The "&t=pn" suffix is added to the server's URL before it goes to the
					// chooser.
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl + "&t=pn");
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_tracking_description)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == clearShareRequestCode) {
			try {
				JSONObject json = new JSONObject(results);
				int state = json.getInt("state");
				if (state == 0) {
					Toast.makeText(this, getResources().getString(R.string.deleteSuccess), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getResources().getString(R.string.deleteFailed), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Shows "<user>:<text>" for a non-empty reply and hides the line for an empty one.
			if (results.length() > 0) {
				addressText.setVisibility(View.VISIBLE);
				addressText.setText(AppSettings.getInstance(this).getUserName() + ":" + results);
			} else {
				addressText.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onMarkerClick(Marker2 marker) {
		mapFragment.updateInfoWindow(marker);
	}

	/**
	 * Fills the per-model mode and timer strings used by showModeDialog. A key missing from the
	 * reply leaves its field unchanged: on first load empty for v5Mode and v6Mode, null for the rest.
	 */
	private void loadDeviceSetInfo() {// 获取设备设置信息
		// Uses its own listener, so the reply under id 0 never reaches this activity's
		// notifyListeners and cannot be mistaken for tracking data.
		WebServiceRequest request = new WebServiceRequest(this, 0, (String) getResources().getText(R.string.loading), "GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		request.addListener(new WebServiceRequest.ResponseListener() {
			@Override
			public void notifyListeners(String action, int requestCode, String results) {
				try {
					JSONObject json = new JSONObject(results);
					int state = json.getInt("state");
					// 如果请求状态位0，
					if (state == 0) {
						if (json.has("V2_TIMER")) {
							v2Timer = json.getString("V2_TIMER");
						}
						if (json.has("V2_MODE")) {
							v2Mode = json.getString("V2_MODE");
						}
						if (json.has("V5_TIMER")) {
							v5Timer = json.getString("V5_TIMER");
						}
						if (json.has("V5_MODE")) {
							v5Mode = json.getString("V5_MODE");
						}
						if (json.has("V6_TIMER")) {
							v6Timer = json.getString("V6_TIMER");
						}
						if (json.has("V6_MODE")) {
							v6Mode = json.getString("V6_MODE");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		request.execute(params);
	}

	private DrawerLayout drawerLayout;
	private RelativeLayout leftDrawer;
	private View drawerView;
	private boolean drawerOpen = false;

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. Example: 60dp at
	 * density 1.5 is 90 + 0.5, giving 90. At density 2.625 it is 157.5 + 0.5, giving 158.
	 */
	public int dipToPx(float dps) {
		return (int) (dps * this.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Makes two radio groups behave as one: a check in either group clears the other.
	 */
	class CheckExclusiveListener implements RadioGroup.OnCheckedChangeListener {
		RadioGroup group1;
		RadioGroup group2;

		boolean updating;

		public CheckExclusiveListener(RadioGroup group1, RadioGroup group2) {
			this.group1 = group1;
			this.group2 = group2;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// clearCheck on the other group fires this same listener for that group. Without the
			// flag, that call would clear the first group again and undo the user's choice.
			// Example: checking the second day option clears the hour group, and the re-entrant
			// call returns here.
			if (updating) { return; }
			updating = true;
			if (group == group1) {
				group2.clearCheck();
			} else {
				group1.clearCheck();
			}
			updating = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before exiting; its repeats are consumed too. Other keys get their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Second step of the model-5023 dialog. For real-time (0), it shows a red warning and sends
	 * "0,60". For smart (1), it sends "1,10". For long-standby (2), it offers 60, 180 or a custom
	 * value and sends "1,<value>". The interval argument is the part of v2Mode after the comma,
	 * used to preselect the spinner.
	 */
	private void showIntervalDialog(int selected, String interval) {
		dialogContent = new LinearLayout(this);
		dialogContent.setOrientation(LinearLayout.VERTICAL);

		String[] modeItems = { getResources().getString(R.string.one_minute), getResources().getString(R.string.ten_minutes),
				getResources().getString(R.string.an_hour), getResources().getString(R.string.customer) };
		String[] intervalItems = { getResources().getString(R.string.an_hour), getResources().getString(R.string.three_hours), getResources().getString(R.string.customer) };
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeItems);
		final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalItems);
		modeSpinner = new Spinner(this);
		intervalSpinner = new Spinner(this);
		modeSpinner.setAdapter(adapter1);
		intervalSpinner.setAdapter(adapter2);
		customIntervalEdit = new EditText(this);
		customIntervalEdit.setHint(getResources().getString(R.string.custom_mode_des));
		customIntervalEdit.setFocusable(true);
		customIntervalEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		customIntervalEdit.setVisibility(View.GONE);
		sureOnlineText = new TextView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
		sureOnlineText.setLayoutParams(params);
		sureOnlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		sureOnlineText.setTextColor(Color.RED);
		if (selected == 0) {
			sureOnlineText.setText(getResources().getString(R.string.sure_real_time_online_mode));
			dialogTitle = getResources().getString(R.string.real_time_online_mode_V6);
			dialogContent.addView(sureOnlineText);
		} else if (selected == 1) {
			dialogTitle = getResources().getString(R.string.smart_power_saving_mode);
		} else {
			dialogTitle = getResources().getString(R.string.super_long_standby_mode);
			sureOnlineText.setText(getResources().getString(R.string.sure_super_long_standby_mode));
			// Example: "180" preselects the second row. "45" or an empty string shows the custom
			// box with its range hint and selects the custom row.
			if ("60".equals(interval)) {
				intervalSpinner.setSelection(0);
			} else if ("180".equals(interval)) {
				intervalSpinner.setSelection(1);
			} else {
				customIntervalEdit.setHint(getResources().getString(R.string.super_long_standby_mode_placeHolder));
				customIntervalEdit.setVisibility(View.VISIBLE);
				intervalSpinner.setSelection(2);
			}
			dialogContent.addView(intervalSpinner);

			dialogContent.addView(sureOnlineText);

		}
		// The custom box is always added last but stays hidden unless the custom row is chosen.
		dialogContent.addView(customIntervalEdit);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:

					case 1:
					case 2:
						customIntervalEdit.setVisibility(View.GONE);
						break;
					case 3:
						customIntervalEdit.setVisibility(View.VISIBLE);
						customIntervalEdit.setHint(getResources().getString(R.string.custom_mode_des));
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The custom box appears only for the custom row. Choosing 60 or 180 hides it again.
		intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {

					case 0:
					case 1:
						customIntervalEdit.setVisibility(View.GONE);
						break;
					case 2:
						customIntervalEdit.setVisibility(View.VISIBLE);
						customIntervalEdit.setHint(getResources().getString(R.string.super_long_standby_mode_placeHolder));
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(dialogTitle).setView(dialogContent).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Real-time always uses 60 and smart always 10. Only long-standby reads the
				// spinner.
				if (selected == 0) {
					selectedInterval = 60;
				} else if (selected == 1) {
					selectedInterval = 10;
				} else {
					int mode = intervalSpinner.getSelectedItemPosition();
					switch (mode) {
						case 0:
							selectedInterval = 60;
							break;
						case 1:
							selectedInterval = 180;
							break;
					}
					// Typed text counts only with the custom entry chosen (the box is hidden for 60
					// and 180). A value outside 30–720 keeps the dialog's choice from being sent.
					if (mode == 2 && !TextUtils.isEmpty(customIntervalEdit.getText())) {
						// Example: "45" is sent as "1,45", while "25" or "800" shows the range
						// hint and sends nothing. An empty box with the custom row shows the
						// empty-interval toast.
						selectedInterval = Integer.valueOf(customIntervalEdit.getText().toString());
						if (Integer.valueOf(customIntervalEdit.getText().toString()) < 30 || Integer.valueOf(customIntervalEdit.getText().toString()) > 720) {
							Toast.makeText(DeviceTracking.this, getResources().getString(R.string.super_long_standby_mode_placeHolder), Toast.LENGTH_SHORT).show();
							return;
						}
					} else if (mode == 2) {
						Toast.makeText(DeviceTracking.this, getResources().getString(R.string.upload_interval_null), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// The flag is 0 for real-time and 1 for both other modes.
				if (selected == 0) {
					sendCommand("V2_MODE", "0," + selectedInterval, 1);
				} else if (selected == 1) {
					sendCommand("V2_MODE", "1," + selectedInterval, 1);
				} else {
					sendCommand("V2_MODE", "1," + selectedInterval, 1);
				}
			}
		});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Sends one command of the given type with its parameter as a text string for the stored
	 * device. The reply goes to the listener below, not to notifyListeners. Codes -1 to -5 each
	 * show their own toast, and any other reply shows nothing.
	 */
	private void sendCommand(String type, String parameter, final int msgId) {
		pendingCommand = type;
		WebServiceRequest request = new WebServiceRequest(this, msgId, true, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("CommandType", type);
		params.put("Model", 0);
		params.put("Paramter", parameter);

		request.addListener(new WebServiceRequest.ResponseListener() {
			@Override
			public void notifyListeners(String event, int id, String results) {
				if (results.equals("-1")) {
					Toast.makeText(DeviceTracking.this, R.string.device_notexist, 3000).show();
				} else if (results.equals("-2")) {
					Toast.makeText(DeviceTracking.this, R.string.device_offline, 3000).show();
				} else if (results.equals("-3")) {
					Toast.makeText(DeviceTracking.this, R.string.command_send_failed, 3000).show();
				} else if (results.equals("-4")) {
					Toast.makeText(DeviceTracking.this, R.string.command_invalid, 3000).show();
				} else if (results.equals("-5")) {
					Toast.makeText(DeviceTracking.this, R.string.commandsave, 3000).show();
				}
			}
		});
		request.execute(params);
	}

	/**
	 * Asks before exiting. Confirming finishes every activity the Application tracks and then
	 * kills this process, which also stops any services in it.
	 */
	protected void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 终止应用，退出所有activity和service
				Application.getInstance().finishAllActivities();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initViews() {
	}

	/**
	 * Keeps drawerOpen in step with the left drawer however it was opened or closed. Events from
	 * any other drawer view are ignored.
	 */
	private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawer, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawer) {
			if (drawer == leftDrawer) {
				drawerOpen = true;
			}
		}

		@Override
		public void onDrawerClosed(View drawer) {
			if (drawer == leftDrawer) {
				drawerOpen = false;
			}
		}
	}
}
