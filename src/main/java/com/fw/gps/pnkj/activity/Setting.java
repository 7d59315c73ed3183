package com.fw.gps.pnkj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebServiceRequest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BActivity implements WebServiceRequest.ResponseListener
{
	private int positioningState;
	private String centerPhone;
	private String oilText;
	private String defaultWhitelist;
	private int alarmFlagsValue;
	private int uploadIntervalValue;
	private int powerSaveValue;
	private int alarmTypeMode;
	private int alarmTypeValue;
	private int fallOffAlarmValue;
	private String modeText;
	private String intervalText;
	private int pendingAckCount;
	private int alarmTypeValue2;
	private int longAudioValue;
	private int offlineActivationValue;
	private int shockAlarmMode;
	private int autoDormancy;
	private int centerSms;
	private int sosSwitch;
	private int dialingSwitch;
	private int powerMonitor;
	private String centerPhone3;
	private String familyNumberText;
	private String workModeText;
	private String smsCommandText;
	int removeAlarm;
	private String smartModeValue;
	private String customModeValue;
	private String customTimerValue;
	private String customWorkMode;
	private TextView realTimeOnlineText;
	private String[] modeParts;
	private LinearLayout container;
	private EditText customInput;
	private TextView statusView;
	private TextView modeDescriptionView;
	private TextView hintView;
	private String languageCode;
	private Spinner firstSpinner;
	private Spinner secondSpinner;
	private AlertDialog.Builder dialogBuilder;
	private int selectedIndex;
	private int pendingIndex;
	private int commandId;
	private Dialog progressDialog;
	int displacementAlarmMode;
	int parameterFlag;
	Timer refreshTimer;
	private ListView listView;
	private SettingItemAdapter menuAdapter;
	private List<String> menuItems;
	private String centerNumber;
	private String sosNumber1;
	private String sosNumber2;
	private String sosNumber3;
	private String centerNumberCache;
	private String dialingText;
	private String smsAlert;
	private String bootTiming;
	private String apnText;
	private String masterNumberText;
	private String fenceText;
	private Map<String, Integer> iconMap;
	private int fenceRadius;
	private int deviceModel = 0;
	/**
	 * Both intervals start at 60 seconds until the device settings arrive.
	 */
	private int pollSeconds = 60;
	private int uploadSeconds = 60;
	private Calendar cal = Calendar.getInstance();
	/**
	 * Both formats produce 24-hour hour and minute text, for example 07:05.
	 */
	SimpleDateFormat returnTimeFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Dialog show and dismiss go through handlers, so they run on the thread that created the
	 * activity.
	 */
	private Handler showWaitHandler = new Handler()
	{

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// A new dialog is created for every message. The dismiss handler then closes only
				// the one most recently stored in progressDialog.
				progressDialog = createProgressDialog(Setting.this, getResources().getString(R.string.commandsendwaitresponse));
				progressDialog.show();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	private Handler dismissWaitHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// The dialog may have been dismissed already, or never shown. The null check lets
				// repeated dismiss messages pass quietly.
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					// The field is cleared so that a later dismiss does not act on a closed
					// dialog.
					progressDialog = null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// The wait dialog is dismissed first, on both the success and the timeout path.
				Setting.this.dismissWaitHandler.sendEmptyMessage(0);
				// What 1 means the device answered. Any other value is reported as a timeout.
				if (msg.what == 1)
				{
					Toast.makeText(Setting.this, R.string.commandsendsuccess, 3000).show();
					// The refresh timer may not exist yet, so it is checked before it is
					// cancelled. Cancelling stops further GetResponse polling once a result is
					// known.
					if (refreshTimer != null)
					{
						refreshTimer.cancel();
						refreshTimer.purge();
					}
					// On success, current settings are fetched again so the list reflects what the
					// device accepted.
					Setting.this.requestDeviceSetInfo();
				}
				else
				{
					Toast.makeText(Setting.this, R.string.commandsendtimeout, 3000).show();
					if (refreshTimer != null)
					{
						refreshTimer.cancel();
						refreshTimer.purge();
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};
	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// Request id 2 keeps this poll apart from the settings fetch, which uses id 0. The
				// false argument takes the place of the loading text that the settings fetch
				// passes.
				WebServiceRequest getResponse = new WebServiceRequest(Setting.this, 2, false, "GetResponse");
				HashMap<String, Object> map = new HashMap<String, Object>();
				// commandId must already hold the id of the sent command. Otherwise the poll asks
				// about a different command.
				map.put("CommandID", commandId);
				map.put("TimeZones", AppSettings.get(Setting.this).getTimeZone());
				getResponse.addListener(Setting.this);
				// executeNotify is used here, while the settings fetch calls execute.
				getResponse.executeNotify(map);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		@SuppressWarnings("unused")
		Application app = (Application) this.getApplication();

		// For user type 0 the model comes from the cached device array, matched by device id. If
		// no entry matches, deviceModel keeps its default of 0 and only the generic items below
		// are listed. An entry that fails to parse is skipped and the scan goes on.
		if (AppSettings.get(Setting.this).getUserType() == 0)
		{
			for (int i = 0; i < Application.getCachedArray().length(); i++)
			{
				try
				{
					JSONObject device = Application.getCachedArray().getJSONObject(i);
					// The first matching id wins, and the loop stops there.
					if (AppSettings.get(Setting.this).getDeviceId() == device.getInt("id"))
					{
						deviceModel = device.getInt("model");
						break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Any other user type reads the model directly from AppSettings.
			deviceModel = AppSettings.get(this).getDeviceModel();
		}

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Setting.this.finish();
			}
		});

		findViewById(R.id.button_list).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Setting.this, SettingRecord.class);
				startActivity(intent);
			}
		});

		menuItems = new LinkedList<String>();
		if (AppSettings.get(this).getModelConfig().length() > 0)
		{
			// These models skip the config flags entirely, even when a config string is present.
			if (deviceModel == 69 || deviceModel == 5023 || deviceModel == 5026 || deviceModel == 5028)
			{
				// these models get no oil / fence items
			}
			else
			{
				String[] configParts = AppSettings.get(this).getModelConfig().split("-");

				// Model config is a dash-separated string of flags. Fewer than four parts adds no
				// oil or fence items. Example: "1-0-1-0" adds oiloff and setfence only. A
				// non-numeric part makes parseInt throw NumberFormatException, which nothing here
				// catches.
				if (configParts.length >= 4)
				{
					// 断油
					if (Integer.parseInt(configParts[0]) == 1)
					{
						menuItems.add(getResources().getString(R.string.oiloff));
					}

					// 恢复供油
					if (Integer.parseInt(configParts[1]) == 1)
					{
						menuItems.add(getResources().getString(R.string.oilon));
					}

					// 设置围栏
					if (Integer.parseInt(configParts[2]) == 1)
					{
						menuItems.add(getResources().getString(R.string.setfence));
					}

					// 取消围栏
					if (Integer.parseInt(configParts[3]) == 1)
					{
						menuItems.add(getResources().getString(R.string.removefence));
					}
				}
			}

		}

		// Models 159 and 350 share the outer branch but get different item lists. 159 lists
		// whitelist and alert items, while 350 lists SOS and switch items.
		if (deviceModel == 159 || deviceModel == 350)
		{

			if (deviceModel == 159)
			{

				menuItems.add(getResources().getString(R.string.positioning_mode));
				menuItems.add(getResources().getString(R.string.center_number));
				menuItems.add(getResources().getString(R.string.whitelist));
				menuItems.add(getResources().getString(R.string.voice_monitoring));
				menuItems.add(getResources().getString(R.string.languageAndTimeZone));
				menuItems.add(getResources().getString(R.string.removeAlert));
				menuItems.add(getResources().getString(R.string.alarmVibration));
				menuItems.add(getResources().getString(R.string.alarmDisplacement));
				menuItems.add(getResources().getString(R.string.shutdown));
			}
			else
			{
				menuItems.add(getResources().getString(R.string.positioning_mode));// 定位模式
				menuItems.add(getResources().getString(R.string.center_number));
				menuItems.add(getResources().getString(R.string.sos_number));
				menuItems.add(getResources().getString(R.string.voice_monitoring));
				menuItems.add(getResources().getString(R.string.languageAndTimeZone));
				menuItems.add(getResources().getString(R.string.query_set));
				menuItems.add(getResources().getString(R.string.auto_answer_switch));// 自动接听开关
				menuItems.add(getResources().getString(R.string.sos_sms_alert_switch));// SOS短信报警开关
				menuItems.add(getResources().getString(R.string.low_power_sms_alert_switch));// 低功耗短信报警开关
			}
		}
		else if (deviceModel == 69)
		{
			// Only start and turn-off
			menuItems.add(getResources().getString(R.string.startup));
			menuItems.add(getResources().getString(R.string.turnedoff));
		}
		else if (deviceModel == 180)
		{
			menuItems.add(getResources().getString(R.string.positioning_mode));
			menuItems.add(getResources().getString(R.string.centernumber));
			menuItems.add(getResources().getString(R.string.devicerestart));
			menuItems.add(getResources().getString(R.string.devicesleep));

		}
		else if (deviceModel == 390 || deviceModel == 332)
		{
			menuItems.add(getResources().getString(R.string.upload_interval));
			menuItems.add(getResources().getString(R.string.return_to_wake_up));
		}
		else if (deviceModel == 181)
		{
			menuItems.add(getResources().getString(R.string.positioning_mode));
			menuItems.add(getResources().getString(R.string.centernumber));// 中心号码
			menuItems.add(getResources().getString(R.string.devicerestart));
			menuItems.add(getResources().getString(R.string.devicesleep));
		}
		else if (deviceModel == 182)
		{
			menuItems.add(getResources().getString(R.string.positioning_mode));
			menuItems.add(getResources().getString(R.string.alarmVibration));// 报警振动模式
			menuItems.add(getResources().getString(R.string.fall_off_alarm));// 脱落报警
			menuItems.add(getResources().getString(R.string.alarm_type));
			menuItems.add(getResources().getString(R.string.device_reboot));
			menuItems.add(getResources().getString(R.string.set_master_number));
			menuItems.add(getResources().getString(R.string.voice_monitoring));
			menuItems.add(getResources().getString(R.string.long_audio));
			menuItems.add(getResources().getString(R.string.offline_activation));
		}
		else if (deviceModel == 183)
		{
			menuItems.add(getResources().getString(R.string.upload_interval));
			menuItems.add(getResources().getString(R.string.centernumber));
			menuItems.add(getResources().getString(R.string.sos_number));
			menuItems.add(getResources().getString(R.string.dialing));
			menuItems.add(getResources().getString(R.string.instant_positioning));

			menuItems.add(getResources().getString(R.string.sos_sms_alert_switch));
			menuItems.add(getResources().getString(R.string.low_power_sms_alert_switch));
			menuItems.add(getResources().getString(R.string.shock_alarm_SMS_switch));
			menuItems.add(getResources().getString(R.string.long_audio));

			menuItems.add(getResources().getString(R.string.devicerestart));
			menuItems.add(getResources().getString(R.string.shutdown));
		}
		else if (deviceModel == 162)
		{
			menuItems.add(getResources().getString(R.string.center_number2));
			menuItems.add(getResources().getString(R.string.positioning_mode));
			menuItems.add(getResources().getString(R.string.regular_boot_mode));
			menuItems.add(getResources().getString(R.string.monitor_on));
			menuItems.add(getResources().getString(R.string.monitor_off));

		}
		else if (deviceModel == 160)
		{
			menuItems.add(getResources().getString(R.string.tracking_mode));
			menuItems.add(getResources().getString(R.string.power_saving));
			menuItems.add(getResources().getString(R.string.remove_alarm));
		}
		else if (deviceModel == 140)
		{
			menuItems.add(getResources().getString(R.string.back_wake_up_set));

		}
		else if (deviceModel == 5023 || deviceModel == 5028)
		{
			menuItems.add(getResources().getString(R.string.positioning_mode));
		}
		else if (deviceModel == 5026)
		{
			menuItems.add(getResources().getString(R.string.positioning_mode));
		}

		// Penetrate items are appended after the model items and before the common navigation
		// items, whatever the model.
		if (AppSettings.get(this).hasPenetrate())
		{
			// 透传
			menuItems.add(getResources().getString(R.string.penetrate));
			menuItems.add(getResources().getString(R.string.long_audio));
		}

		menuItems.add(getResources().getString(R.string.History)); // 历史轨迹
		menuItems.add(getResources().getString(R.string.Electronic)); // 电子围栏
		// Device list and monitoring are added for every user type except 1.
		if (AppSettings.get(this).getUserType() != 1)
		{
			menuItems.add(getResources().getString(R.string.DeviceList)); // 设备列表
			menuItems.add(getResources().getString(R.string.Monitoring)); // 监控
		}
		menuItems.add(getResources().getString(R.string.deviceinfo));

		// hide these items again, whatever the model added
		for (int i = 0; i < menuItems.size(); i++)
		{
			if (menuItems.get(i).equals(getResources().getString(R.string.alarmVibration)))
			{
				menuItems.remove(i);
			}
			
			if (menuItems.get(i).equals(getResources().getString(R.string.set_master_number)))
			{
				menuItems.remove(i);
			}
			
			if (menuItems.get(i).equals(getResources().getString(R.string.offline_activation)))
			{
				menuItems.remove(i);
			}

			if (menuItems.get(i).equals(getResources().getString(R.string.device_reboot)))
			{
				menuItems.remove(i);
			}
		}

		fillIconMap();

		listView = (ListView) findViewById(R.id.listView);
		menuAdapter = new SettingItemAdapter(this);
		listView.setAdapter(menuAdapter);

		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is an index into menuItems. Any change to the order or content of
				// the list shifts what each row triggers.
				handleItemClick(position);
			}

		});

		// The three items appended unconditionally above (History, Electronic, deviceinfo) are
		// never touched by the removal loop. So this count includes them, and the settings fetch
		// runs as soon as the list is built.
		if (menuItems.size() > 2)
		{
			requestDeviceSetInfo();
		}
	}

	private void fillIconMap()
	{
		// Keys are localized label text, not resource ids. Two labels that translate to the same
		// string share one entry, and the later put wins.
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.center_number), R.drawable.center_number_icon);
		iconMap.put(getResources().getString(R.string.family_number), R.drawable.family_number_icon);
		iconMap.put(getResources().getString(R.string.positioning_mode), R.drawable.work_pattern_icon);
		iconMap.put(getResources().getString(R.string.shutdown), R.drawable.shutdown_icon);
		iconMap.put(getResources().getString(R.string.deviceinfo), R.drawable.deviceinfo_icon);
		iconMap.put(getResources().getString(R.string.change_password), R.drawable.change_password_icon);
		iconMap.put(getResources().getString(R.string.whitelist), R.drawable.whitelist_icon);
		iconMap.put(getResources().getString(R.string.removeAlert), R.drawable.removealert_icon);
		iconMap.put(getResources().getString(R.string.languageAndTimeZone), R.drawable.languageandtimezone_icon);
		iconMap.put(getResources().getString(R.string.voice_monitoring), R.drawable.monitor_number_icon);

		iconMap.put(getResources().getString(R.string.History), R.drawable.ic_history); // 历史轨迹
		iconMap.put(getResources().getString(R.string.Electronic), R.drawable.geofence_icon);
		iconMap.put(getResources().getString(R.string.DeviceList), R.drawable.ic_device_list);
		iconMap.put(getResources().getString(R.string.Monitoring), R.drawable.ic_monitor);

		iconMap.put(getResources().getString(R.string.oiloff), R.drawable.oiloff_icon);
		iconMap.put(getResources().getString(R.string.oilon), R.drawable.oilon_icon);
		iconMap.put(getResources().getString(R.string.setfence), R.drawable.setfence_icon);
		iconMap.put(getResources().getString(R.string.removefence), R.drawable.removefence_icon);
		iconMap.put(getResources().getString(R.string.alarmVibration), R.drawable.alarmvibration_icon);
		iconMap.put(getResources().getString(R.string.alarmDisplacement), R.drawable.alarmdisplacement_icon);
		iconMap.put(getResources().getString(R.string.startup), R.drawable.startup);
		iconMap.put(getResources().getString(R.string.turnedoff), R.drawable.turnedoff);
		iconMap.put(getResources().getString(R.string.centernumber), R.drawable.centernumber_icon);
		iconMap.put(getResources().getString(R.string.devicerestart), R.drawable.boot_time_icon);
		iconMap.put(getResources().getString(R.string.devicesleep), R.drawable.remote_dormancy_icon);
		iconMap.put(getResources().getString(R.string.sos_number), R.drawable.whitelist_icon);// sos number
		iconMap.put(getResources().getString(R.string.query_set), R.drawable.centernumber_icon);
		iconMap.put(getResources().getString(R.string.auto_answer_switch), R.drawable.removefence_icon);
		iconMap.put(getResources().getString(R.string.sos_sms_alert_switch), R.drawable.setfence_icon);// sos短信报警开关
		iconMap.put(getResources().getString(R.string.low_power_sms_alert_switch), R.drawable.oiloff_icon);
		// 上传间隔
		iconMap.put(getResources().getString(R.string.upload_interval), R.drawable.work_pattern_icon);
		iconMap.put(getResources().getString(R.string.return_to_wake_up), R.drawable.removefence_icon);// 返回唤醒时间

		// 工作模式自定义
		iconMap.put(getResources().getString(R.string.work_model_custom), R.drawable.work_model_custom_icon);

		// 报警类型
		iconMap.put(getResources().getString(R.string.alarm_type), R.drawable.work_model_custom_icon);
		iconMap.put(getResources().getString(R.string.fall_off_alarm), R.drawable.fall_off_alarm_icon);// 脱落报警
		iconMap.put(getResources().getString(R.string.device_reboot), R.drawable.boot_time_icon);// Device reboot时间

		iconMap.put(getResources().getString(R.string.set_master_number), R.drawable.centernumber_icon);// 设置主号码
		iconMap.put(getResources().getString(R.string.long_audio), R.drawable.long_audio);// 长音频
		iconMap.put(getResources().getString(R.string.offline_activation), R.drawable.offline_activation_icon);// 离线激活
		
		iconMap.put(getResources().getString(R.string.center_number2), R.drawable.center_number_icon);
		iconMap.put(getResources().getString(R.string.regular_boot_mode), R.drawable.shutdown_icon);
		iconMap.put(getResources().getString(R.string.monitor_on), R.drawable.startup);
		iconMap.put(getResources().getString(R.string.monitor_off), R.drawable.turnedoff);
		
		iconMap.put(getResources().getString(R.string.power_saving), R.drawable.power_saving_icon);
		iconMap.put(getResources().getString(R.string.remove_alarm), R.drawable.remove_alarm_icon);
		iconMap.put(getResources().getString(R.string.tracking_mode), R.drawable.tracking_model_icon);
		
		iconMap.put(getResources().getString(R.string.penetrate), R.drawable.ic_touchuan);
		iconMap.put(getResources().getString(R.string.dialing), R.drawable.monitor_number_icon);
		iconMap.put(getResources().getString(R.string.custom_mode), R.drawable.customize_mode_icon);
	}

	private void requestDeviceSetInfo()
	{
		// Request id 0 marks this as the settings fetch, and the loading text is shown while it
		// runs.
		WebServiceRequest recRequest = new WebServiceRequest(this, 0,
				(String) this.getResources().getText(R.string.loading), "GetDeviceSetInfo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The device id comes from AppSettings, the same id used earlier to look up the model.
		map.put("DeviceID", AppSettings.get(this).getDeviceId());
		recRequest.addListener(this);
		recRequest.execute(map);
	}

}
