/*
 * Shows the signed-in user's devices in a list that can be filtered to all, online or offline
 * devices, and lets the user add a device, delete one or open one for tracking. Server calls go
 * through WebServiceRequest, and their results come back to notifyListeners, which tells them
 * apart by caller id: 0 for add, 10 for delete, and anything else for the list fetch, which uses
 * id 1. A successful fetch is passed to the Application's saveArray, and then a handler message
 * runs applyFilter. applyFilter rebuilds the shared list from Application.getCachedArray(), and
 * DeviceAdapter draws that list. Tapping a row stores the device in AppSettings and moves on to a
 * tracking screen.
 */
package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.pnkj.zxinglib.CaptureActivity;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends BActivity implements android.view.View.OnClickListener,
		WebServiceRequest.ResponseListener {
	private RadioGroup rg;
	/**
	 * The active filter: 0 shows all, 1 shows online (status 1 or 2), 2 shows the rest. The
	 * handler reapplies it after each list fetch.
	 */
	private int currentFilter = 0;
	private RadioButton rbtnAll, rbtnOnline, rbtnOffline;
	/**
	 * Recomputed by applyFilter and shown in brackets on the three radio buttons.
	 */
	int totalCount, onlineCount, offlineCount;
	private ListView deviceListView;
	private DeviceAdapter adapter;
	/**
	 * The filtered subset of the cached device array. The adapter and the click handlers index
	 * into it by row position, so it must only change together with a notifyDataSetChanged call.
	 */
	private List<JSONObject> list;
	private ImageButton addButton, rightButton;
	ImageButton refreshButton;
	/**
	 * Recreated each time the add dialog opens, so a scan result from onActivityResult fills the
	 * field of the most recent dialog.
	 */
	private EditText imeiEdit;

	/**
	 * Starts at 0 and is compared with the stored user id in onResume to decide whether a fresh
	 * fetch is needed.
	 */
	private int lastUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelist);
		rg = (RadioGroup) findViewById(R.id.rg);
		rbtnAll = (RadioButton) findViewById(R.id.rbtn_all);
		rbtnOnline = (RadioButton) findViewById(R.id.rbtn_online);
		rbtnOffline = (RadioButton) findViewById(R.id.rbtn_offline);
		rightButton = (ImageButton) findViewById(R.id.button_right);
		addButton = (ImageButton) findViewById(R.id.button_add);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshButton = (ImageButton) findViewById(R.id.btn_refresh);

		// User type 1 gets search, a user list and a separate refresh button. Any other type uses
		// the right button to refresh and has the left button hidden.
		if (AppSettings.getInstance(this).getUserType() == 1) {
			rightButton.setImageResource(R.drawable.search);
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DeviceList.this,
							SearchDevice.class);
					startActivity(intent);
				}
			});
			findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DeviceList.this,
							UserList.class);
					startActivity(intent);
				}
			});
			refreshButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDevices(true);
				}
			});
		} else {
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDevices(true);
				}
			});
			findViewById(R.id.btn_left).setVisibility(View.GONE);
		}

		// The list must exist before the adapter is created and before applyFilter runs, because
		// getCount reads its size.
		list = new LinkedList<JSONObject>();
		deviceListView = (ListView) findViewById(R.id.listView);
		adapter = new DeviceAdapter(this);
		deviceListView.setAdapter(adapter);
		deviceListView.setCacheColorHint(Color.TRANSPARENT);
		deviceListView.setTextFilterEnabled(true);
		deviceListView.setCacheColorHint(Color.TRANSPARENT);
		deviceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Each selected-device field is read from the row's JSON object. If a key is
					// missing, a JSONException stops here: the fields already written stay written
					// and no screen is opened.
					AppSettings.getInstance(DeviceList.this).setSelectedDeviceId(
							list.get(position).getInt("id"));
					AppSettings.getInstance(DeviceList.this).setSelectedDeviceName(
							list.get(position).getString("name"));
					AppSettings.getInstance(DeviceList.this).setSelectedDeviceSendCommand(
							list.get(position).getString("sendCommand"));
					AppSettings.getInstance(DeviceList.this).setSelectedDeviceIcon(
							list.get(position).getInt("icon"));
					AppSettings.getInstance(DeviceList.this).setSelectedDeviceModel(
							list.get(position).getInt("model"));
					// isXm is optional. When it is absent, the previously stored value is left
					// unchanged.
					if (list.get(position).has("isXm")) {
						AppSettings.getInstance(DeviceList.this).setSelectedDeviceIsXm(
								list.get(position).getInt("isXm") == 1);
					}

					// Map types 11 and 12 open a web tracking page that carries the selected
					// device id in its query string. Every other map type opens the native
					// DeviceTracking screen.
					if (AppSettings.getInstance(DeviceList.this).getMapType() == 11) {
						Intent intent = new Intent();
						intent.putExtra(
								"url",
								"http://www.tracker.example/webapp/track.html?did="
										+ AppSettings.getInstance(
												DeviceList.this)
												.getSelectedDeviceId()
										+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_TRACKING_KEY");
						intent.putExtra("title", getResources().getString(
								R.string.Tracking));
						intent.setClass(DeviceList.this, WebTracking.class);
						DeviceList.this.startActivity(intent);
					} else if (AppSettings.getInstance(DeviceList.this).getMapType() == 12) {
						Intent intent = new Intent();
						intent.putExtra(
								"url",
								"http://www.tracker.example/webapp/track-tdt.html?did="
										+ AppSettings.getInstance(
												DeviceList.this)
												.getSelectedDeviceId()
										+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_TRACKING_KEY");
						intent.putExtra("title", getResources().getString(
								R.string.Tracking));
						intent.setClass(DeviceList.this, WebTracking.class);
						DeviceList.this.startActivity(intent);
					} else {
						startActivity(new Intent(DeviceList.this,
								DeviceTracking.class));
					}
					adapter.notifyDataSetChanged();
					// The list closes after the choice, so returning from tracking leads to the
					// screen below this one.
					DeviceList.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		deviceListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						try {
							// The long-pressed device becomes the selected one. The delete request
							// further down reads its id from AppSettings rather than from the
							// list.
							AppSettings.getInstance(DeviceList.this).setSelectedDeviceId(
									list.get(position).getInt("id"));
						} catch (JSONException e2) {
							e2.printStackTrace();
						}

						selectedPosition = position;
						// 配置对话框
						AlertDialog dialog = new AlertDialog.Builder(
								DeviceList.this)
								.setTitle(R.string.deleteid)
								.setMessage(R.string.deleteid_ps)
								.setOnCancelListener(
										new OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												dialog.dismiss();
											}
										}).create();
						dialog.setButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Caller id 10 routes the response to the delete branch of
										// notifyListeners.
										WebServiceRequest req = new WebServiceRequest(
												DeviceList.this, 10, true,
												"DelDevicePN", true);
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("UserID", AppSettings.getInstance(DeviceList.this).getUserId());
										params.put("DeviceID", AppSettings.getInstance(DeviceList.this).getSelectedDeviceId());
										req.addListener(DeviceList.this);
										req.execute(params);
									}
								});
						loadDevices(true);
						dialog.setButton2(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
						return true;
					}
				});
		// Fills the list from whatever is cached. If nothing is cached yet, this starts a
		// non-forced fetch, and the list stays empty until it returns.
		applyFilter(0);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button to the filter codes used by applyFilter.
				switch (checkedId) {
				case R.id.rbtn_all:
					applyFilter(0);
					break;
				case R.id.rbtn_online:
					applyFilter(1);
					break;
				case R.id.rbtn_offline:
					applyFilter(2);
					break;
				}
			}
		});

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout ll = new LinearLayout(DeviceList.this);
				ll.setOrientation(LinearLayout.VERTICAL);
				imeiEdit = new EditText(DeviceList.this);
				imeiEdit.setHint(R.string.intplate);
				imeiEdit.setFocusable(true);
				// A phone-type keyboard is used, so the field takes digits for the IMEI.
				imeiEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				ImageButton scanButton = new ImageButton(DeviceList.this);
				scanButton.setImageResource(R.drawable.ic_blue_qrcode);
				scanButton.setBackground(null);
				RelativeLayout.LayoutParams etLayout = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				etLayout.addRule(
						RelativeLayout.CENTER_VERTICAL, 1);
				etLayout.addRule(
						RelativeLayout.ALIGN_PARENT_LEFT, 1);
				// The large right margin keeps the text field clear of the scan button, which sits
				// at the right edge.
				etLayout.setMargins(30, 0, 300, 0);

				RelativeLayout.LayoutParams btLayout = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				btLayout.addRule(
						RelativeLayout.CENTER_VERTICAL, 1);
				btLayout.addRule(
						RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				btLayout.setMargins(0, 0, 50, 0);

				RelativeLayout relativeLayout = new RelativeLayout(DeviceList.this);
				relativeLayout.addView(imeiEdit,etLayout);
				relativeLayout.addView(scanButton,btLayout);
				ll.addView(relativeLayout);
				scanButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DeviceList.this, CaptureActivity.class);
						// Request code 1 is the one onActivityResult checks for before copying the
						// scanned text.
						startActivityForResult(intent,1);
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DeviceList.this);
				builder.setTitle(R.string.addid)
						.setView(ll)
						.setNegativeButton(DeviceList.this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(DeviceList.this.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Caller id 0 routes the response to the add branch of
										// notifyListeners.
										WebServiceRequest req = new WebServiceRequest(
												DeviceList.this, 0, true,
												"AddDevicePN", true);
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put(
												"UserID",
												AppSettings.getInstance(
														DeviceList.this)
														.getUserId());
										params.put("IMEI", imeiEdit.getText()
												.toString());
										req.addListener(DeviceList.this);
										req.execute(params);
									}
								});
				builder.create();
				builder.show();
			}
		});
	}

	private int selectedPosition = -1;

	/**
	 * Draws rows from the enclosing activity's list. getItem and getItemId both return the
	 * position itself, so the list index is the only identity a row has.
	 */
	private class DeviceAdapter extends BaseAdapter {
		private Context context;

		public DeviceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// Recycled rows are reused, so every branch below sets the background, the text and
			// all three colours, to keep a reused row from showing the previous device's state.
			if (convertView == null) {
				layout = (RelativeLayout) LayoutInflater.from(context).inflate(
						R.layout.devicelist_item, parent, false);
			} else
				layout = (RelativeLayout) convertView;
			try {
				// The currently selected device is highlighted in orange, and all other rows get a
				// white background.
				if (list.get(position).getInt("id") == AppSettings.getInstance(
						DeviceList.this).getSelectedDeviceId()) {
					layout.setBackgroundColor(Color.rgb(255, 117, 0));
				} else {
					layout.setBackgroundColor(Color.WHITE);
				}

				TextView name = (TextView) layout
						.findViewById(R.id.devicelist_item_textView_name);
				name.setText(list.get(position).getString("name"));
				TextView status = (TextView) layout
						.findViewById(R.id.devicelist_item_textView_status1);
				TextView time = (TextView) layout
						.findViewById(R.id.devicelist_item_textView_status2);
				String timeValue = "";
				int statusValue = 0;
				// status is either a plain code or "code-extra text"
				if (list.get(position).getString("status").indexOf("-") >= 0) {
					String[] array = list.get(position).getString("status")
							.split("-");
					statusValue = Integer.parseInt(array[0]);
					if (array.length > 1)
						timeValue = array[1];
				} else {
					statusValue = list.get(position).getInt("status");
				}
				time.setText(timeValue);
				switch (statusValue) {
				case 0:
					status.setText(DeviceList.this.getResources().getString(
							R.string.notenabled));

					break;
				case 1:
					status.setText(DeviceList.this.getResources().getString(
							R.string.movement));

					break;
				case 2:
					status.setText(DeviceList.this.getResources().getString(
							R.string.stationary));

					break;
				case 3:
					status.setText(DeviceList.this.getResources().getString(
							R.string.offline));

					break;
				case 4:
					status.setText(DeviceList.this.getResources().getString(
							R.string.arrears));

					break;
				// An unknown code shows the extra text in place of a status label, so for "7-abc"
				// both text views read "abc".
				default:
					status.setText(timeValue);
					break;
				}
				// Only status 1 and 2 count as online here, the same rule applyFilter uses for its
				// counts.
				if (statusValue == 1 || statusValue == 2)
				{
					name.setTextColor(Color.GREEN);
					status.setTextColor(Color.GREEN);
					time.setTextColor(Color.GREEN);
				} else {
					name.setTextColor(Color.GRAY);
					status.setTextColor(Color.GRAY);
					time.setTextColor(Color.GRAY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return layout;
		}
	}

	/**
	 * Counts every cached device, whatever the filter, but keeps only the matching ones in the
	 * list. For example, statuses "1", "3-2h" and "2" give totals of 3 all, 2 online and 1
	 * offline, and filter 1 keeps the first and third devices. When there is no cache, the counts
	 * and labels are left as they were.
	 */
	private void applyFilter(int filterType) {
		list.clear();
		onlineCount = 0;
		offlineCount = 0;
		currentFilter = filterType;
		try {
			if (Application.getCachedArray() == null) {
				loadDevices(false);
			} else {
				totalCount = Application.getCachedArray().length();
				for (int i = 0; i < Application.getCachedArray().length(); i++) {
					JSONObject device = Application.getCachedArray()
							.getJSONObject(i);
					int statusValue = 0;
					if (device.getString("status").indexOf("-") >= 0)
						statusValue = Integer.parseInt(device.getString(
								"status").split("-")[0]);
					else
						statusValue = device.getInt("status");
					if (statusValue == 1 || statusValue == 2)
						onlineCount++;
					else
						offlineCount++;
					switch (filterType) {
					case 0:
						list.add(device);
						break;
					case 1:
						if (statusValue == 1 || statusValue == 2)
							list.add(device);
						break;
					case 2:
						if (statusValue != 1 && statusValue != 2)
							list.add(device);
						break;
					}

				}

				rbtnAll.setText(getString(R.string.all)+"("
						+ String.valueOf(totalCount) + ")");
				rbtnOnline.setText(getString(R.string.online)+"("
						+ String.valueOf(onlineCount) + ")");
				rbtnOffline.setText(getString(R.string.offline)+"("
						+ String.valueOf(offlineCount) + ")");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Runs on both paths, so a cleared list is also redrawn as empty while a fetch is pending.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press opens the exit prompt; repeated back presses are consumed and do
		// nothing, and every other key goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * On confirm, this empties the model caches, clears the saved login password and finishes all
	 * activities. It stops the Alert service only when alerts are disabled, so the service keeps
	 * running after exit when alerts are on.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.sure_to_exit);
		alert.setTitle(R.string.notice);
		alert.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Application.models = new ArrayList<>();
						Application.modelsById = new HashMap<>();
						AppSettings.getInstance(DeviceList.this).setLoginPassword("");
						Application.getInstance().finishAllActivities();
						if (!AppSettings.getInstance(DeviceList.this).isAlertEnabled()) {
							Intent intent = new Intent();
							intent.setClass(DeviceList.this, Alert.class);
							DeviceList.this.stopService(intent);
						}
					}
				});
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan started from the add dialog is handled. The scanned text replaces
		// whatever was typed in the IMEI field.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			if (imeiEdit != null) {
				imeiEdit.setText(result);
			}
		}
	}

	/**
	 * Views here use their own anonymous listeners, so this interface method does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Every response is parsed as JSON, and "state" equal to 0 means success. Adding or deleting
	 * successfully starts a forced list reload, so the list and counts reflect the change.
	 */
	@Override
	public void notifyListeners(String action, int caller, String result) {
		if(caller==0){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("state")==0){
					Toast.makeText(this, R.string.addid_ps0, 3000).show();
					loadDevices(true);
				}else{
					Toast.makeText(this, R.string.addid_ps, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(caller==10){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("state")==0){
					Toast.makeText(this, R.string.deleteid_ps0,3000).show();
					loadDevices(true);
				}else{
					Toast.makeText(this, R.string.failed_deleteid,3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("state") == 0) {
					((Application) this.getApplication()).saveArray(
							jsonObject.getJSONArray("arr"), result);
					handler.sendEmptyMessage(0);
				} else {
					Toast.makeText(this, R.string.getdataerror,3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity, so applyFilter runs on that thread's message queue, where the
	 * list and adapter are changed. Any exception is caught, so a malformed entry does not close
	 * the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				applyFilter(currentFilter);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A changed user id, such as the first resume with a non-zero id, triggers a fetch.
		// Otherwise the cached array is only filtered again.
		if (lastUserId != AppSettings.getInstance(this).getUserId()) {
			lastUserId = AppSettings.getInstance(this).getUserId();
			loadDevices(false);
		} else {
			handler.sendEmptyMessage(0);
		}
	}



	/**
	 * Fetches every device in one page (page 1, up to 999999 entries) for the stored user id, with
	 * the locale string such as "en_US" as the language. force is passed through as the request's
	 * third argument, and caller id 1 sends the result to the list branch of notifyListeners.
	 */
	private void loadDevices(boolean force) {
		WebServiceRequest req = new WebServiceRequest(this, 1, force,
				"GetDeviceList", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", AppSettings.getInstance(this).getUserId());
		params.put("PageNo", 1);
		params.put("PageCount", 999999);
		params.put("TypeID", 0);
		params.put("IsAll", true);
		params.put("Language", Locale.getDefault().toString());
		req.addListener(this);
		req.execute(params);
	}
}
