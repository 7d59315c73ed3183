/*
 * Android settings screen for one tracked device. It builds a menu whose entries depend on the
 * device model and the account, shows a dialog for each entry, and sends the chosen value to the
 * server as a device command. onCreate picks the model, fills menuItems and iconMap, and asks
 * GetDeviceSetInfo for the current settings; notifyListeners stores that reply in fields that
 * later prefill the dialogs. handleItemClick matches the tapped label against string resources
 * and, once the input passes its checks, calls sendCommand, which posts SendCommandByAPP with
 * response type 1 or 10. For type 1, the returned command id is polled through GetResponse up to
 * three times while a wait dialog and a 30-second timer run, and a confirmed answer triggers a
 * fresh settings fetch.
 */
package com.fw.gps.pnkj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that the settings fetch, every command send and every response
 * poll report back through notifyListeners. That method branches on response codes 0, 1, 10 and 2,
 * the same numbers these requests are built with. Most fields below are either values copied from
 * the settings reply or scratch state shared between a dialog and its confirm handler.
 */
public class Setting extends BActivity implements WebServiceRequest.ResponseListener
{
	/**
	 * Value of WKMD from the settings reply. The positioning dialog for model 182 uses it as the
	 * spinner index; a value other than 0, 1 or 2 leaves the first item selected.
	 */
	private int positioningState;
	/**
	 * Number last typed in a center-number dialog. When a CENTER command is accepted,
	 * notifyListeners copies it into centerNumber, so the next dialog shows it before the settings
	 * are fetched again.
	 */
	private String centerPhone;
	private String v6TimerValue;
	private int fallOffAlarmMode;
	private int vibrationAlarmValue;
	/**
	 * YSJPOWER from the settings reply. Values above 100 mean a day interval offset by 100, and
	 * lower values mean hours; the regular boot dialog splits it back into unit and number.
	 */
	private int regularBootInterval;
	private int alarmTypeMode;
	private int alarmTypeValue;
	private int fallOffAlarmValue;
	private String sosPhone2;
	private String sosPhone1;
	private int positioningModeValue;
	private int lowBatteryAlarmValue;
	private int shockAlarmSmsMode;
	private int shockAlarmSmsValue;
	private int shockAlarmMode;
	private int autoDormancy;
	private int centerSms;
	private int sosSwitch;
	private int dialingSwitch;
	private int powerMonitor;
	private String centerPhone3;
	private String v5TimerValue;
	private String workModeText;
	private String smsCommandText;
	/**
	 * Taken from the reply key remove. It preselects the removeAlert spinner, where index 0 is the
	 * close item and 1 the open item.
	 */
	int removeAlarm;
	private String v5ModeValue;
	private String customModeValue;
	private String customTimerValue;
	private String customWorkMode;
	/**
	 * Split form of v2ModeValue, made when the positioning dialog for model 5023 opens. Its second
	 * part, the current interval, is handed to showIntervalDialog so a preset can be preselected.
	 */
	private String[] modeParts;
	/**
	 * Root view of whichever of showIntervalDialog or showLanguageDialog was built last. Each call
	 * replaces it with a new layout.
	 */
	private LinearLayout container;
	/**
	 * Number field created by showIntervalDialog or showLanguageDialog. Their confirm handlers
	 * read this field, so it always refers to the dialog built most recently.
	 */
	private EditText customInput;
	private TextView statusView;
	private TextView modeDescriptionView;
	private TextView hintView;
	private String masterPhone;
	/**
	 * Spinner replaced on each call to showIntervalDialog or showLanguageDialog. The language
	 * dialog's confirm handler reads its position as the language code.
	 */
	private Spinner firstSpinner;
	/**
	 * Interval preset spinner of showIntervalDialog for super long standby: one hour, three hours
	 * or custom.
	 */
	private Spinner secondSpinner;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Interval chosen in showIntervalDialog's confirm handler and appended after the mode digit in
	 * the V2_MODE parameter.
	 */
	private int selectedInterval;
	/**
	 * Number of GetResponse polls made for the current command. It is set to 1 when a command id
	 * arrives and raised on each unanswered reply until it reaches three.
	 */
	private int pollCount;
	/**
	 * Id that the server returned for the last accepted command. responseHandler sends it to
	 * GetResponse to ask whether the device answered.
	 */
	private int commandId;
	/**
	 * Wait dialog shown while a command's answer is polled. It is null whenever none is showing,
	 * which the 30-second timer checks before it reports a timeout.
	 */
	private Dialog progressDialog;
	int displacementAlarmMode;
	int parameterFlag;
	/**
	 * One-shot 30-second timer started for each accepted command. Every final poll result cancels
	 * it, so its timeout toast does not also appear.
	 */
	Timer refreshTimer;
	private ListView listView;
	private SettingItemAdapter menuAdapter;
	/**
	 * Labels of the visible menu entries, in display order. handleItemClick chooses the action by
	 * comparing the tapped label with string resources, so the text itself selects the branch.
	 */
	private List<String> menuItems;
	/**
	 * Server value of centerPhone, prefilled in the center-number dialogs. It is also overwritten
	 * by centerPhone when a CENTER command is accepted.
	 */
	private String centerNumber;
	/**
	 * First of three SOS numbers read from reply keys sos1, sos2 and sos3. They prefill the SOS
	 * dialog fields in that order.
	 */
	private String sosNumber1;
	private String sosNumber2;
	private String sosNumber3;
	private String customWorkModeValue;
	/**
	 * V2_MODE from the settings reply. The dialog for model 5023 reads it as "mode,interval", for
	 * example "1,10".
	 */
	private String v2ModeValue;
	private String smsAlert;
	private String bootTiming;
	private String apnText;
	/**
	 * Parameter built by the back wake-up dialog: clock times, then the timing value, then the
	 * week part, joined by dashes.
	 */
	private String wakeUpSchedule;
	/**
	 * Maps each menu label to its drawable id. The adapter gives labels missing from the map the
	 * center number icon.
	 */
	private Map<String, Integer> iconMap;
	private int vibrationAlarmMode;
	/**
	 * Model code of the selected device, set in onCreate. It stays 0 when the cached device list
	 * has no matching id, and then only config-driven and common entries appear.
	 */
	private int deviceModel = 0;
	/**
	 * Upload interval in seconds, from the reply key uploadTime or copied from selectedUploadTime
	 * after an accepted UPLOAD command. Models 180 and 181 reuse it as a work pattern index from 0
	 * to 2.
	 */
	private int pollSeconds = 60;
	private int uploadSeconds = 60;
	private Calendar cal = Calendar.getInstance();
	/**
	 * Both formats use the 24-hour HH:mm pattern to parse and print picker times. The
	 * return-to-wake-up dialog uses this one and the other pickers use timeFormat.
	 */
	SimpleDateFormat returnTimeFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Shows the wait dialog. The Handler is created with the activity on the main thread and uses
	 * that thread's Looper, so the dialog is built there even when the message is sent from a
	 * request callback.
	 */
	private Handler showWaitHandler = new Handler()
	{

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// createProgressDialog returns a dialog that back cannot cancel, so it stays up
				// until dismissWaitHandler closes it.
				progressDialog = createProgressDialog(Setting.this, getResources().getString(R.string.commandsendwaitresponse));
				progressDialog.show();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	/**
	 * Closes the wait dialog and forgets it. Clearing the field is what tells the timer task that
	 * the command already finished.
	 */
	private Handler dismissWaitHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// A second dismiss message finds the field null and does nothing.
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	};

	/**
	 * Ends a command's wait. A message with what 1 means the device answered; any other value
	 * means three polls went unanswered.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// Dismissal is queued first, so the wait dialog closes whatever the outcome.
				Setting.this.dismissWaitHandler.sendEmptyMessage(0);
				if (msg.what == 1)
				{
					Toast.makeText(Setting.this, R.string.commandsendsuccess, 3000).show();
					// Cancelling the timer keeps its 30-second timeout toast from following the
					// success toast.
					if (refreshTimer != null)
					{
						refreshTimer.cancel();
						refreshTimer.purge();
					}
					// Fetches the settings again, so fields such as pollSeconds or centerNumber
					// reflect the device's new state in the next dialog.
					Setting.this.requestDeviceSetInfo();
				}
				else
				{
					// Reached after the third unanswered poll; the timer is stopped so only this
					// one timeout toast appears.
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
	/**
	 * Sends one GetResponse poll for commandId, with the user's time zone. The reply arrives in
	 * notifyListeners with code 2. The first poll is triggered from the code-1 branch and each
	 * later one from the code-2 branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				WebServiceRequest getResponse = new WebServiceRequest(Setting.this, 2, false, "GetResponse");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("CommandID", commandId);
				map.put("TimeZones", AppSettings.get(Setting.this).getTimeZone());
				getResponse.addListener(Setting.this);
				getResponse.executeNotify(map);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sets up the screen and the menu, then starts the settings fetch. Menu contents are decided
	 * once here; a change to the model or the account needs a new activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		// User type 0 finds the model by looking up the stored device id in the cached device
		// array. Other user types read the model that is stored directly in the app settings.
		if (AppSettings.get(Setting.this).getUserType() == 0)
		{
			for (int i = 0; i < Application.getCachedArray().length(); i++)
			{
				try
				{
					// A JSON error on one entry only skips that entry. The loop stops at the first
					// entry whose id matches.
					JSONObject device = Application.getCachedArray().getJSONObject(i);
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
		// The model config is a dash-separated list. Its first four parts, in order, switch on oil
		// off, oil on, set fence and remove fence when they equal 1. For example, "1-0-1-0" adds
		// oil off and set fence, and a config with fewer than four parts adds none.
		if (AppSettings.get(this).getModelConfig().length() > 0)
		{
			// Models 69, 5023, 5026 and 5028 skip these config entries even when a config is
			// stored.
			if (deviceModel == 69 || deviceModel == 5023 || deviceModel == 5026 || deviceModel == 5028)
			{
				// these models get no oil / fence items
			}
			else
			{
				String[] configParts = AppSettings.get(this).getModelConfig().split("-");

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

		// Model-specific entries follow. A model not named in this chain adds nothing here.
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

		// Accounts with pass-through enabled get the penetrate entry and the long audio entry, in
		// addition to any the model added.
		if (AppSettings.get(this).hasPenetrate())
		{
			// 透传
			menuItems.add(getResources().getString(R.string.penetrate));
			menuItems.add(getResources().getString(R.string.long_audio));
		}

		// Entries appended after the model entries. Account type 1 does not get the device list
		// and monitoring pages.
		menuItems.add(getResources().getString(R.string.History)); // 历史轨迹
		menuItems.add(getResources().getString(R.string.Electronic)); // 电子围栏
		if (AppSettings.get(this).getUserType() != 1)
		{
			menuItems.add(getResources().getString(R.string.DeviceList)); // 设备列表
			menuItems.add(getResources().getString(R.string.Monitoring)); // 监控
		}
		menuItems.add(getResources().getString(R.string.deviceinfo));

		// hide these items again, whatever the model added
		for (int i = menuItems.size() - 1; i >= 0; i--)
		{
			// The walk runs from the end, so a removal does not shift the entries still to be
			// checked. Alarm vibration, set master number, offline activation and device reboot
			// are dropped whatever the model. Model 182 therefore keeps its positioning, fall-off,
			// alarm type, voice monitoring and long audio entries.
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

		// The icon map must exist before the adapter draws its first row, because getView reads
		// it.
		fillIconMap();

		listView = findViewById(R.id.listView);
		// The adapter reads menuItems directly, so the list is complete before the adapter is set.
		menuAdapter = new SettingItemAdapter(this);
		listView.setAdapter(menuAdapter);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Dispatch uses the label at this position, not the index itself.
				handleItemClick(position);
			}

		});

		// Loads the current device settings; the reply fills the fields that prefill the dialogs.
		if (menuItems.size() > 2)
		{
			requestDeviceSetInfo();
		}
	}

	/**
	 * Keys are the localized label strings used in menuItems, so each label gets its icon by text.
	 * Several labels share a drawable; for example, positioning_mode and upload_interval both use
	 * work_pattern_icon. Labels not added here, such as back_wake_up_set or instant_positioning,
	 * fall back to the default icon.
	 */
	private void fillIconMap()
	{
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

	/**
	 * Asks GetDeviceSetInfo for the stored device's settings with response code 0, and
	 * notifyListeners copies the reply into fields. Called from onCreate and again after
	 * resultHandler reports a confirmed command.
	 */
	private void requestDeviceSetInfo()
	{
		WebServiceRequest recRequest = new WebServiceRequest(this, 0,
				(String) this.getResources().getText(R.string.loading), "GetDeviceSetInfo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", AppSettings.get(this).getDeviceId());
		recRequest.addListener(this);
		recRequest.execute(map);
	}

	/**
	 * Taken from the reply key senalm. It preselects the alarm vibration spinner for models other
	 * than 182.
	 */
	int sensorAlarmMode;
	/**
	 * deviceWhitelist is the comma-separated whitelist from the reply key bmd. After an accepted
	 * WHITELIST1 command it becomes the text just sent.
	 */
	private String sosPhone3,deviceWhitelist;
	private String whitelistText;
	/**
	 * Value picked in an upload or work-pattern dialog. An accepted UPLOAD command copies it into
	 * pollSeconds.
	 */
	private int selectedUploadTime = 60;
	/**
	 * Hour and minute that each time picker starts from and writes back to.
	 */
	private Calendar pickerCalendar = Calendar.getInstance();

	private int sosSmsValue;
	private String masterNumber;
	private int regularBootValue;
	/**
	 * Switch states from the reply keys SOSSMS, LOWBAT and SHAVE. They preselect spinners whose
	 * index 0 is close and 1 is open.
	 */
	private int sosSmsMode;
	private TextView realTimeOnlineText,smartPowerSavingText,superLongStandbyText;
	private int lowBatteryAlarmMode;
	/**
	 * YSJSLEEP from the reply. It preselects the work pattern spinner for model 162.
	 */
	private int sleepMode;
	private int sleepModeValue;
	/**
	 * V6_MODE from the reply. The dialogs for model 5028 compare it with 1, 10, 60, 180 and 360 to
	 * highlight the current choice.
	 */
	private String v6ModeValue;
 
	/**
	 * Opens the action for the tapped entry. Navigation entries start another activity. The others
	 * build a dialog in code whose confirm button checks the input and calls sendCommand with a
	 * command name, a parameter string and response type 1 (polled) or 10 (only acknowledged).
	 * Branches compare the label with resource strings in order, and some also check deviceModel.
	 */
	private void handleItemClick(int position) {
		if(menuItems.get(position).equals(getResources().getString(R.string.deviceinfo))){
			Intent i = new Intent();
			i.setClass(Setting.this,DeviceInfo.class);
			startActivity(i);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.change_password))){
			Intent i = new Intent();
			i.setClass(Setting.this,Password.class);
			startActivity(i);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.Monitoring))){
			Intent i = new Intent();
			// Map type 11 or 12 opens a web monitoring page in Web, with the user id in the query.
			// Any other map type opens the native Monitoring screen.
			if(AppSettings.getInstance(this).getMapType()  == 11){
				i.putExtra("url", "http://www.tracking-server.example/webapp/monitor.html?uid="+AppSettings.getInstance(this).getUserId()+"&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");	
				i.putExtra("title", getResources().getString(R.string.Monitoring));
				i.setClass(Setting.this,Web.class);
			}else if(AppSettings.getInstance(this).getMapType()  == 12){
				i.putExtra("url", "http://www.tracking-server.example/webapp/monitor-tdt.html?uid="+AppSettings.getInstance(this).getUserId()+"&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY");	
				i.putExtra("title", getResources().getString(R.string.Monitoring));
				i.setClass(Setting.this,Web.class);
			}else{
				i.setClass(Setting.this,Monitoring.class);
			}
			startActivity(i);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.History))){
			Intent i = new Intent(Setting.this,DeviceHistory.class);
			startActivity(i);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.DeviceList))){
			Intent i = new Intent(Setting.this,DeviceList.class);
			startActivity(i);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.Electronic))){
			Intent i = new Intent(Setting.this,DeviceZone.class);
			startActivity(i);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.back_wake_up_set))){

			// Builds a wake-up form with three modes: clock mode with up to four times, timing
			// mode with a number from 0 to 999, and week mode with chosen days and one time. The
			// confirm handler sends the result as BSJUPLOAD.
			final LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			viewLayout.setPadding(40, 20, 40, 20);
			viewLayout.setBackgroundColor(Color.WHITE);
			
			RelativeLayout clockLayout = new RelativeLayout(
					Setting.this);
			clockLayout.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams clockLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(40), 1);
			clockLayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(clockLayout, clockLayoutParam);
			
			final CheckBox clockCheckBox = new CheckBox(this);
			clockCheckBox.setBackgroundResource(R.drawable.alarm_enable);
			clockCheckBox.setButtonDrawable(null);
			
			final TextView clockTextView = new TextView(this);
			clockTextView.setText(R.string.clock_model);
			RelativeLayout.LayoutParams clockTextViewParam = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			clockTextViewParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			clockTextViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			clockTextViewParam.setMargins(20, 0, 0, 0);
			
			RelativeLayout.LayoutParams clockCheckBoxViewParam = new RelativeLayout.LayoutParams(
					dipToPx(80), dipToPx(30));
			clockCheckBoxViewParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			clockCheckBoxViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			clockCheckBoxViewParam.setMargins(0, 0, 20, 0);

			clockLayout.addView(clockTextView, clockTextViewParam);
			clockLayout.addView(clockCheckBox, clockCheckBoxViewParam);
			
			// Shared by the five time fields. It opens a 24-hour picker at the field's current
			// time, writes the picked time back as HH:mm, and its negative button empties the
			// field.
			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditText txt = (EditText) v;
					try {
						// pickerCalendar is one Calendar shared by every picker in this activity, so
						// it always holds the last time parsed or picked.
						pickerCalendar.setTime(timeFormat.parse(txt.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						// Unparsable text, such as an empty field, starts the picker at 00:00.
						Date date=new Date();
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						pickerCalendar.setTime(date);
					}
					TimePickerDialog dialog = new TimePickerDialog(Setting.this,new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
							pickerCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							pickerCalendar.set(Calendar.MINUTE, minute);
							txt.setText(timeFormat.format(pickerCalendar.getTime()));
						}
					}, pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE),true);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.clean),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							txt.setText("");
						}
					});
					dialog.setTitle(R.string.time_select);
					dialog.show();
				}
			};
			
			LinearLayout time1Layout = new LinearLayout(this);
			LinearLayout.LayoutParams time1LayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(40), 1);
			time1LayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(time1Layout,time1LayoutParam);
			TextView text1 = new TextView(this);
			text1.setText(R.string.first_group);
			TextView text2 = new TextView(this);
			text2.setText(R.string.second_group);
			final EditText time1 = new EditText(this);
			// The field cannot take focus, so a tap opens the picker instead of the keyboard, and
			// the text changes only through the picker.
			time1.setCursorVisible(false);
			time1.setFocusable(false);
			time1.setFocusableInTouchMode(false);
			time1.setOnClickListener(listener);
			final EditText time2 = new EditText(this);
			time2.setCursorVisible(false);
			time2.setFocusable(false);
			time2.setFocusableInTouchMode(false);
			time2.setOnClickListener(listener);
			LinearLayout.LayoutParams text1Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			text1Param.setMargins(20, 0, 0, 0);
			LinearLayout.LayoutParams time1Param = new LinearLayout.LayoutParams(dipToPx(80), dipToPx(40), 1);
			time1Param.setMargins(0, 0, 0, 0);
			time1Layout.addView(text1, text1Param);
			time1Layout.addView(time1, time1Param);
			time1Layout.addView(text2, text1Param);
			time1Layout.addView(time2, time1Param);
			
			LinearLayout time2Layout = new LinearLayout(this);
			LinearLayout.LayoutParams time2LayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(40), 1);
			time2LayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(time2Layout,time2LayoutParam);
			TextView text3 = new TextView(this);
			text3.setText(R.string.third_group);
			TextView text4 = new TextView(this);
			text4.setText(R.string.fourth_group);
			final EditText time3 = new EditText(this);
			time3.setCursorVisible(false);
			time3.setFocusable(false);
			time3.setFocusableInTouchMode(false);
			time3.setOnClickListener(listener);
			final EditText time4 = new EditText(this);
			time4.setCursorVisible(false);
			time4.setFocusable(false);
			time4.setFocusableInTouchMode(false);
			time4.setOnClickListener(listener);
			time2Layout.addView(text3, text1Param);
			time2Layout.addView(time3, time1Param);
			time2Layout.addView(text4, text1Param);
			time2Layout.addView(time4, time1Param);
			
			RelativeLayout weekLayout = new RelativeLayout(Setting.this);
			weekLayout.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams weekLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					dipToPx(40), 1);
			weekLayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(weekLayout, weekLayoutParam);
			
			final CheckBox weekCheckBox = new CheckBox(this);
			weekCheckBox.setBackgroundResource(R.drawable.alarm_enable);
			weekCheckBox.setButtonDrawable(null);

			TextView weekTextView = new TextView(this);
			weekTextView.setText(R.string.week_model);

			RelativeLayout.LayoutParams weekTextViewParam = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			weekTextViewParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			weekTextViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			weekTextViewParam.setMargins(20, 0, 0, 0);
			
			RelativeLayout.LayoutParams weekCheckBoxViewParam = new RelativeLayout.LayoutParams(
					dipToPx(80), dipToPx(30));
			weekCheckBoxViewParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			weekCheckBoxViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			weekCheckBoxViewParam.setMargins(0, 0, 20, 0);

			weekLayout.addView(weekTextView, weekTextViewParam);
			weekLayout.addView(weekCheckBox, weekCheckBoxViewParam);
			
			LinearLayout weekEnableLayout = new LinearLayout(this);
			weekEnableLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams weekEnableLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(40), 1);
			weekEnableLayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(weekEnableLayout, weekEnableLayoutParam);
			
			LinearLayout.LayoutParams weekItemParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			weekItemParam.setMargins(20, 0, 0, 0);
			
			TextView weekLabel = new TextView(this);
			weekLabel.setText(R.string.week);
			weekEnableLayout.addView(weekLabel, weekItemParam);
			
			LinearLayout.LayoutParams weekParam = new LinearLayout.LayoutParams(
					dipToPx(30), dipToPx(30), 1);
			weekParam.setMargins(20, 0, 0, 0);
			
			final TextView week1 = new TextView(this);
			week1.setText(R.string.Mon);
			weekEnableLayout.addView(week1, weekParam);
			
			final TextView week2 = new TextView(this);
			week2.setText(R.string.Tue);
			weekEnableLayout.addView(week2, weekParam);
			
			final TextView week3 = new TextView(this);
			week3.setText(R.string.Wen);
			weekEnableLayout.addView(week3, weekParam);
			
			final TextView week4 = new TextView(this);
			week4.setText(R.string.Thurs);
			weekEnableLayout.addView(week4, weekParam);
			
			final TextView week5 = new TextView(this);
			week5.setText(R.string.Fri);
			weekEnableLayout.addView(week5, weekParam);
			
			final TextView week6 = new TextView(this);
			week6.setText(R.string.Sat);
			weekEnableLayout.addView(week6, weekParam);
			
			final TextView week7 = new TextView(this);
			week7.setText(R.string.Sun);
			weekEnableLayout.addView(week7, weekParam);
			
			// Position i in this array stands for weekday i+1 in the parameter, with Monday as 1
			// and Sunday as 7.
			final TextView weeks[] = new TextView[]{week1,week2,week3,week4,week5,week6,week7};
			
			// A day is selected while its tag is set
			OnClickListener weekListener = new OnClickListener() {
				public void onClick(View v){
					TextView txt = (TextView)v;
					if(txt.getTag() == null){
						txt.setBackgroundResource(R.drawable.day_select_icon);
						txt.setTag(txt);
					}else{
						txt.setBackgroundColor(Color.TRANSPARENT);
						txt.setTag(null);
					}
				}
			};
			for(int i = 0 ; i < weeks.length;i++){
				weeks[i].setOnClickListener(weekListener);
				weeks[i].setGravity(Gravity.CENTER);
			}

			LinearLayout weekTimeLayout = new LinearLayout(this);
			LinearLayout.LayoutParams weekTimeLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, dipToPx(40), 1);
			weekTimeLayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(weekTimeLayout,weekTimeLayoutParam);
			
			TextView weekTimeLabel = new TextView(this);
			weekTimeLabel.setText(R.string.time);
			final EditText weekTimeInput = new EditText(this);
			weekTimeInput.setCursorVisible(false);
			weekTimeInput.setFocusable(false);
			weekTimeInput.setFocusableInTouchMode(false);
			weekTimeInput.setOnClickListener(listener);
			LinearLayout.LayoutParams timeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timeParam.setMargins(20, 0, 0, 0);
			LinearLayout.LayoutParams weekTimeParam = new LinearLayout.LayoutParams(dipToPx(80), dipToPx(40), 1);
			weekTimeParam.setMargins(0, 0, 0, 0);
			weekTimeLayout.addView(weekTimeLabel, timeParam);
			weekTimeLayout.addView(weekTimeInput, weekTimeParam);
			
			RelativeLayout timingLayout = new RelativeLayout(
					Setting.this);
			timingLayout.setBackgroundColor(Color.GRAY);
			
			LinearLayout.LayoutParams timingLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,dipToPx(40), 1);
			timingLayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(timingLayout, timingLayoutParam);
			
			final CheckBox timingCheckBox = new CheckBox(this);
			timingCheckBox.setBackgroundResource(R.drawable.alarm_enable);
			timingCheckBox.setButtonDrawable(null);
			
			final TextView timingTextView1 = new TextView(this);
			timingTextView1.setText(R.string.timing_model);
			RelativeLayout.LayoutParams timingTextViewParam1 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			timingTextViewParam1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			timingTextViewParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			timingTextViewParam1.setMargins(20, 0, 0, 0);
			RelativeLayout.LayoutParams timingCheckBoxViewParam = new RelativeLayout.LayoutParams(
					dipToPx(80), dipToPx(30));
			timingCheckBoxViewParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			timingCheckBoxViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			timingCheckBoxViewParam.setMargins(0, 0, 20, 0);
			timingLayout.addView(timingTextView1, timingTextViewParam1);
			timingLayout.addView(timingCheckBox, timingCheckBoxViewParam);
			
			LinearLayout timingEnableLayout = new LinearLayout(this);
			LinearLayout.LayoutParams timingEnableLayoutParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dipToPx(40), 1);
			timingEnableLayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(timingEnableLayout,timingEnableLayoutParam);
			
			TextView timingText2 = new TextView(this);
			timingText2.setText(R.string.timing_PS);
			final EditText timingInput = new EditText(this);
			timingInput.setFocusable(true);
			// Digits only, so the timing value cannot be negative; the confirm handler still
			// checks 0 to 999.
			timingInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			LinearLayout.LayoutParams timingText2Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			timingText2Param.setMargins(10, 0, 0, 0);
			LinearLayout.LayoutParams timingEnableLayoutParam1 = new LinearLayout.LayoutParams(dipToPx(80), dipToPx(40), 1);
			timingEnableLayoutParam1.setMargins(20, 0, 0, 0);
			
			timingEnableLayout.addView(timingInput, timingEnableLayoutParam1);
			timingEnableLayout.addView(timingText2, timingText2Param);
			
			// The three modes exclude each other
			clockCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clockCheckBox.isChecked()){
						weekCheckBox.setChecked(false);
						timingCheckBox.setChecked(false);
					}
				}
			});
			weekCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(weekCheckBox.isChecked()){
						clockCheckBox.setChecked(false);
						timingCheckBox.setChecked(false);
					}
				}
			});
			timingCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(timingCheckBox.isChecked()){
						clockCheckBox.setChecked(false);
						weekCheckBox.setChecked(false);
					}
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							// Dialog's dismiss does nothing while mShowing is false, so the field
							// is set back to true first; the dialog then closes even after a
							// rejected confirm cleared it.
							try {
								Field field = dialog.getClass()
										.getSuperclass().getDeclaredField(
												"mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int arg1) {
							try {
								// Clearing mShowing keeps the dialog open when the input is rejected
								Field field = dialog
										.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								
								// Built fresh on each confirm. For example, clock mode with 08:00
								// and 20:30 and nothing else gives "08:00,20:30--0,,". Week mode
								// alone with Tuesday and Friday at 07:15 gives "--1,25,0715".
								wakeUpSchedule = "";
								if(clockCheckBox.isChecked()){
									// Clock mode needs at least one of the four times.
									if(time1.getText().toString().trim().length() == 0 && time2.getText().toString().trim().length() == 0 && time3.getText().toString().trim().length() == 0 && time4.getText().toString().trim().length() == 0){
										Toast.makeText(Setting.this, R.string.select_clock_model_PS1, 3000).show();
										field.set(dialog, false);
										return;
									}
									
									if(time1.getText().toString().trim().length() > 0){
										wakeUpSchedule += time1.getText().toString().trim() + ",";
									}
									if(time2.getText().toString().trim().length() > 0){
										wakeUpSchedule += time2.getText().toString().trim() + ",";
									}
									if(time3.getText().toString().trim().length() > 0){
										wakeUpSchedule += time3.getText().toString().trim() + ",";
									}
									if(time4.getText().toString().trim().length() > 0){
										wakeUpSchedule += time4.getText().toString().trim() + ",";
									}
									
									// Drops the trailing comma left by the last appended time.
									if(wakeUpSchedule.length() > 0){
										wakeUpSchedule = wakeUpSchedule.substring(0, wakeUpSchedule.length()-1);
									}
								}
								// The dash is added whether or not clock mode is on, so the three
								// parts always keep their positions.
								wakeUpSchedule += "-";
								
								if(timingCheckBox.isChecked()){
									if(timingInput.getText().toString().trim().length() == 0){
										Toast.makeText(Setting.this, R.string.select_timing_model_PS1, 3000).show();
										field.set(dialog, false);
										return;
									}
									// Timing mode accepts 0 to 999 inclusive; for example, 1000 is
									// refused with select_timing_model_PS2.
									if(Integer.parseInt(timingInput.getText().toString().trim()) < 0||Integer.parseInt(timingInput.getText().toString().trim()) > 999){
										Toast.makeText(Setting.this, R.string.select_timing_model_PS2, 3000).show();
										field.set(dialog, false);
										return;
									}
								
									wakeUpSchedule += timingInput.getText().toString().trim();
								}
								
								wakeUpSchedule += "-";
								if(weekCheckBox.isChecked()){
									String selectedWeeks = "";
									for(int i = 0 ; i < weeks.length;i++){
										if(weeks[i].getTag() != null){
											selectedWeeks += String.valueOf((i+1));
										}
									}
									
									// Week mode needs at least one chosen day and a time.
									if(selectedWeeks == null || selectedWeeks.length() == 0){
										Toast.makeText(Setting.this, R.string.select_week_model_PS1, 3000).show();
										field.set(dialog, false);
										return;
									}
									if(weekTimeInput.getText().toString().trim().length() == 0){

										Toast.makeText(Setting.this, R.string.select_week_model_PS2, 3000).show();
										field.set(dialog, false);
										return;
									}
									
									// The colon is removed from the time, so 07:15 is sent as
									// 0715.
									wakeUpSchedule += "1,"+selectedWeeks+","+weekTimeInput.getText().toString().trim().replace(":", "");
								}else{
									// With week mode off, the third part is "0,," with empty day
									// and time slots.
									wakeUpSchedule += "0,"+"," + "";
								}
								Toast.makeText(Setting.this, R.string.power_save_PS, 3000).show();
								// Sent with response type 1, so the command id is polled.
								sendCommand("BSJUPLOAD", wakeUpSchedule, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.create();
			builder.show();			
		}else if(deviceModel == 160 && (menuItems.get(position).equals(getResources().getString(R.string.power_saving)) || menuItems.get(position).equals(getResources().getString(R.string.remove_alarm)) || menuItems.get(position).equals(getResources().getString(R.string.tracking_mode)))){
			// The three entries in this branch exist only for model 160. Power saving and tracking
			// mode send with response type 10, and remove alarm sends with type 1.
			if(menuItems.get(position).equals(getResources().getString(R.string.power_saving))){
				
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				viewLayout.setPadding(40, 20, 40, 20);
				
				TextView view = new TextView(Setting.this);
				view.setText(R.string.power_save_PS);
				viewLayout.addView(view);
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText txt = (EditText) v;
						try {
							// Same picker behavior as the back wake-up form: text that cannot be
							// parsed starts the picker at 00:00.
							pickerCalendar.setTime(timeFormat.parse(txt.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
							Date date=new Date();
							date.setHours(0);
							date.setMinutes(0);
							date.setSeconds(0);
							pickerCalendar.setTime(date);
						}
						TimePickerDialog dialog = new TimePickerDialog(Setting.this,new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
								pickerCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								pickerCalendar.set(Calendar.MINUTE, minute);
								txt.setText(timeFormat.format(pickerCalendar.getTime()));
								
							}
						}, pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE),true);
			
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.clean),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								txt.setText("");
							}
						});
						dialog.setTitle(R.string.time_select);
						dialog.show();
					}
				};
				
				TextView wakeTimeLabel = new TextView(this);
				wakeTimeLabel.setText(R.string.wake_time);
				viewLayout.addView(wakeTimeLabel);
				final EditText clockEditText = new EditText(this);
				clockEditText.setCursorVisible(false);
				clockEditText.setFocusable(false);
				clockEditText.setFocusableInTouchMode(false);
				clockEditText.setOnClickListener(listener);
				clockEditText.setHint(R.string.wake_time);
				viewLayout.addView(clockEditText);
				
				TextView intervalLabel = new TextView(this);
				intervalLabel.setText(R.string.wake_up_interval);
				viewLayout.addView(intervalLabel);
				final EditText intervalEditText = new EditText(this);
				intervalEditText.setHint("1~360"+getResources().getString(R.string.hour));
				intervalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				viewLayout.addView(intervalEditText);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										try {
											// Needs a wake time and an interval of 1 to 360 hours;
											// otherwise the dialog closes without sending. An
											// empty interval raises NumberFormatException, which
											// is caught, so nothing is sent then either. For
											// example, 07:30 with 24 gives "07:30,24" as KKSSD700.
											if(TextUtils.isEmpty(clockEditText.getText().toString()))
												return;
											
											int intervalTime;
											intervalTime = Integer.valueOf(intervalEditText.getText().toString());
											if(intervalTime < 1 || intervalTime > 360)
												return;
											
											String wakeUpParam = clockEditText.getText().toString()+","+intervalEditText.getText().toString();
											
										if(TextUtils.isEmpty(wakeUpParam))
											return;
										sendCommand("KKSSD700", wakeUpParam, 10);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
								});
				builder.create();
				builder.show();
			}else if(menuItems.get(position).equals(getResources().getString(R.string.remove_alarm))){
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				viewLayout.setPadding(40, 20, 40, 20);
				
				TextView view = new TextView(Setting.this);
				view.setText(R.string.remove_alarm_PS);
				viewLayout.addView(view);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										// Sends KKSCANCEL700 with an empty parameter and response
										// type 1, so unlike the other two entries for model 160
										// its answer is polled.
										sendCommand("KKSCANCEL700", "", 1);
									}
								});
				builder.create();
				builder.show();
			}else if(menuItems.get(position).equals(getResources().getString(R.string.tracking_mode))){
				
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				viewLayout.setPadding(40, 20, 40, 20);
				
				TextView view = new TextView(Setting.this);
				view.setText(R.string.power_save_PS);
				viewLayout.addView(view);
				
				
				TextView uploadLabel = new TextView(this);
				uploadLabel.setText(R.string.upload_interval);
				viewLayout.addView(uploadLabel);
				final EditText uploadInput = new EditText(this);
				uploadInput.setHint(R.string.upload_interval_ps);
				uploadInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				viewLayout.addView(uploadInput);
				
				TextView keepTimeLabel = new TextView(this);
				keepTimeLabel.setText(R.string.keep_time);
				viewLayout.addView(keepTimeLabel);
				final EditText keepTimeInput = new EditText(this);
				keepTimeInput.setHint(getResources().getString(R.string.keep_time_ps));
				keepTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				viewLayout.addView(keepTimeInput);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										// Upload interval must be 10 to 1800 and keep time 5 to
										// 43200, and both must be numbers; otherwise nothing is
										// sent. For example, 30 and 600 give "30,600" as KKSZZ700
										// with response type 10.
										try {
											int  uploadTime;
											uploadTime = Integer.valueOf(uploadInput.getText().toString());
											if(uploadTime <10 || uploadTime >1800)
												return;
											int keepTime = Integer.valueOf(keepTimeInput.getText().toString());
											if(keepTime<5 || keepTime >43200)
												return;
											String content = uploadInput.getText().toString()+","+keepTimeInput.getText().toString();
												
											if(TextUtils.isEmpty(content))
												return;
											sendCommand("KKSZZ700", content, 10);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
										
									}
								});
				builder.create();
				builder.show();
			}
		}else if(menuItems.get(position).equals(getResources().getString(R.string.return_to_wake_up))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			viewLayout.setBackgroundColor(Color.WHITE);
			
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditText txt = (EditText) v;
					try {
						// Same picker behavior as the other wake-up forms, with returnTimeFormat
						// as the pattern.
						pickerCalendar.setTime(returnTimeFormat.parse(txt.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date date=new Date();
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						pickerCalendar.setTime(date);
					}
					TimePickerDialog dialog = new TimePickerDialog(Setting.this,new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
							pickerCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							pickerCalendar.set(Calendar.MINUTE, minute);
							txt.setText(returnTimeFormat.format(pickerCalendar.getTime()));
						}
					}, pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE),true);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.clean),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							txt.setText("");
						}
					});
					dialog.setTitle(R.string.time_select);
					dialog.show();
				}
			};
			
			LinearLayout time1Layout = new LinearLayout(this);
			LinearLayout.LayoutParams time1LayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(40), 1);
			time1LayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(time1Layout,time1LayoutParam);
			TextView text1 = new TextView(this);
			text1.setText(R.string.first_group);
			TextView text2 = new TextView(this);
			text2.setText(R.string.second_group);
			final EditText time1 = new EditText(this);
			time1.setCursorVisible(false);
			time1.setFocusable(false);
			time1.setFocusableInTouchMode(false);
			time1.setOnClickListener(listener);
			final EditText time2 = new EditText(this);
			time2.setCursorVisible(false);
			time2.setFocusable(false);
			time2.setFocusableInTouchMode(false);
			time2.setOnClickListener(listener);
			LinearLayout.LayoutParams text1Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			text1Param.setMargins(20, 0, 0, 0);
			LinearLayout.LayoutParams time1Param = new LinearLayout.LayoutParams(dipToPx(80), dipToPx(40), 1);
			time1Param.setMargins(0, 0, 0, 0);
			time1Layout.addView(text1, text1Param);
			time1Layout.addView(time1, time1Param);
			time1Layout.addView(text2, text1Param);
			time1Layout.addView(time2, time1Param);
			
			LinearLayout time2Layout = new LinearLayout(this);
			LinearLayout.LayoutParams time2LayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(40), 1);
			time2LayoutParam.setMargins(0, 5, 0, 0);
			viewLayout.addView(time2Layout,time2LayoutParam);
			TextView text3 = new TextView(this);
			text3.setText(R.string.third_group);
			TextView text4 = new TextView(this);
			text4.setText(R.string.fourth_group);
			final EditText time3 = new EditText(this);
			time3.setCursorVisible(false);
			time3.setFocusable(false);
			time3.setFocusableInTouchMode(false);
			time3.setOnClickListener(listener);
			final EditText time4 = new EditText(this);
			time4.setCursorVisible(false);
			time4.setFocusable(false);
			time4.setFocusableInTouchMode(false);
			time4.setOnClickListener(listener);
			time2Layout.addView(text3, text1Param);
			time2Layout.addView(time3, time1Param);
			time2Layout.addView(text4, text1Param);
			time2Layout.addView(time4, time1Param);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							try {
								Field field = dialog.getClass()
										.getSuperclass().getDeclaredField(
												"mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int arg1) {
							try {
								Field field = dialog
										.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								
								// Up to four wake-up times joined by commas and followed by "-0".
								// For example, 06:00 and 18:00 give "06:00,18:00-0"; with every
								// field empty the parameter is just "-0".
								String wakeUpTimes = "";
								if(time1.getText().toString().trim().length() > 0){
									wakeUpTimes += time1.getText().toString().trim() + ",";
								}
								if(time2.getText().toString().trim().length() > 0){
									wakeUpTimes += time2.getText().toString().trim() + ",";
								}
								if(time3.getText().toString().trim().length() > 0){
									wakeUpTimes += time3.getText().toString().trim() + ",";
								}
								if(time4.getText().toString().trim().length() > 0){
									wakeUpTimes += time4.getText().toString().trim() + ",";
								}
								if(wakeUpTimes.length() > 0){
									wakeUpTimes = wakeUpTimes.substring(0, wakeUpTimes.length()-1);
								}
								// Model 332 sends the times as BSJUPLOAD and model 390 as
								// 808CLOCK.
								if(deviceModel == 332){
									sendCommand("BSJUPLOAD", wakeUpTimes + "-0", 1);
								}else if(deviceModel == 390){
									sendCommand("808CLOCK", wakeUpTimes + "-0", 1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.create();
			builder.show();
			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.upload_interval))){
			if(deviceModel == 390){
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			textParams.setMargins(5, 5, 0, 0);
			
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView heartbeatLabel = new TextView(this);
			heartbeatLabel.setText(R.string.upload_interval_heart_beats);
			viewLayout.addView(heartbeatLabel, textParams);
			final EditText heartbeatInput = new EditText(this);
			heartbeatInput.setFocusable(true);
			heartbeatInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			viewLayout.addView(heartbeatInput);
			
			TextView lbsLabel = new TextView(this);
			lbsLabel.setText(R.string.upload_interval_LBS390);
			viewLayout.addView(lbsLabel, textParams);
			final EditText lbsInput = new EditText(this);
			lbsInput.setFocusable(true);
			lbsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			viewLayout.addView(lbsInput);
			
			TextView gpsLabel = new TextView(this);
			gpsLabel.setText(R.string.upload_interval_GPS390);
			viewLayout.addView(gpsLabel, textParams);
			final EditText gpsInput = new EditText(this);
			gpsInput.setFocusable(true);
			gpsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			viewLayout.addView(gpsInput);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int arg1) {
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int arg1) {
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								// The heartbeat must be at least 10 and LBS and GPS at least 5
								// each, and no field may be empty. The parameter orders them LBS,
								// GPS, heartbeat; for example, heartbeat 60, LBS 30 and GPS 10
								// give "30-10-60" as 808UPLOAD.
								if(heartbeatInput.getText().toString().length()==0 || Integer.parseInt(heartbeatInput.getText().toString()) < 10||lbsInput.getText().toString().length()==0 ||  Integer.parseInt(lbsInput.getText().toString()) < 5||gpsInput.getText().toString().length()==0 || Integer.parseInt(gpsInput.getText().toString()) < 5){
									Toast.makeText(Setting.this,R.string.parameter_error,3000)
									.show();
									field.set(dialog, false);
									return;
								}
								
								sendCommand("808UPLOAD",lbsInput.getText().toString()+"-"+gpsInput.getText().toString()+"-"+heartbeatInput.getText().toString() ,1);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.create();
			builder.show();
			
			}else if(deviceModel == 332){
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			textParams.setMargins(5, 5, 0, 0);
			
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView lbsLabel = new TextView(this);
			lbsLabel.setText(R.string.upload_interval_LBS332);
			viewLayout.addView(lbsLabel, textParams);
			final EditText lbsInput = new EditText(this);
			lbsInput.setFocusable(true);
			lbsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			viewLayout.addView(lbsInput);
			
			TextView gpsLabel = new TextView(this);
			gpsLabel.setText(R.string.upload_interval_GPS332);
			viewLayout.addView(gpsLabel, textParams);
			final EditText gpsInput = new EditText(this);
			gpsInput.setFocusable(true);
			gpsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			viewLayout.addView(gpsInput);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int arg1) {
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
							
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int arg1) {
							try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								// Both values must be at least 6. They are sent as "LBS-GPS" with
								// LS800; for example, 30 and 10 give "30-10".
								if(lbsInput.getText().toString().length()==0 || Integer.parseInt(lbsInput.getText().toString()) < 6||gpsInput.getText().toString().length()==0 || Integer.parseInt(gpsInput.getText().toString()) < 6){
									Toast.makeText(Setting.this,R.string.parameter_error,3000)
									.show();
									field.set(dialog, false);
									return;
								}
								
								sendCommand("LS800",lbsInput.getText().toString()+"-"+gpsInput.getText().toString() ,1);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.create();
			builder.show();
			}else if(deviceModel == 183){
 			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			
			textParams.setMargins(5, 5, 0, 0);
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input = new EditText(this);
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setHint(R.string.Time10_3600seconds);
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position))
					.setView(viewLayout)
					.setNegativeButton(
							getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();

								}
							})
					.setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									try {
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
										// Accepts 10 to 3600 inclusive; for example, 9 is refused
										// and 3600 is sent as UPLOAD.
										if (input.getText().toString()
												.length() == 0
												|| Integer
														.parseInt(input
																.getText()
																.toString()) < 10||Integer
																.parseInt(input
																		.getText()
																		.toString()) > 3600) {
											Toast.makeText(
													Setting.this,
													R.string.parameter_error,
													3000).show();
											field.set(dialog, false);
											return;
										}
										sendCommand(
												"UPLOAD",
												input.getText().toString(),
												1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
			builder.create();
			builder.show();
			}
		}else if(menuItems.get(position).equals(getResources().getString(R.string.oiloff)) || menuItems.get(position).equals(getResources().getString(R.string.startup))){
			// Oil off and startup share the DY command, and oil on and turned off share HFY. Each
			// asks for confirmation, then sends an empty parameter with response type 1.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("DY", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.oilon)) || menuItems.get(position).equals(getResources().getString(R.string.turnedoff))){
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("HFY", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.setfence))){
			
			// Set fence asks for confirmation, then sends SF with an empty parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("SF", "", 1);
								
								}
							});
			builder.create();
			builder.show();			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.removefence))){
			// Remove fence asks for confirmation, then sends CF with an empty parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("CF", "", 1);
								}
							});
			builder.create();
			builder.show();			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.monitor_on))){
			// Monitor on and monitor off send YSJLISTENON and YSJLISTENOFF after confirmation,
			// with no parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("YSJLISTENON", "", 1);
								}
							});
			builder.create();
			builder.show();			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.monitor_off))){
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("YSJLISTENOFF", "", 1);
								}
							});
			builder.create();
			builder.show();			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.query_set))){
			// Query settings sends TS after confirmation.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									sendCommand("TS", "", 1);
								}
							});
			builder.create();
			builder.show();			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.auto_answer_switch))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			// The chosen index is the parameter: 0 for close, 1 for open. Unlike the other
			// switches, this one is not preselected from the settings reply.
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									sendCommand("GSMANT",String.valueOf(typeSpinner.getSelectedItemPosition()),1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.sos_sms_alert_switch))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			// Preselected from sosSmsMode; the picked index, 0 or 1, is sent as SOSSMS.
			typeSpinner.setSelection(sosSmsMode);
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									sosSmsValue= typeSpinner.getSelectedItemPosition();
									sendCommand("SOSSMS",String.valueOf(sosSmsValue),1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.low_power_sms_alert_switch))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			// Preselected from lowBatteryAlarmMode; the picked index is sent as LOWBAT.
			typeSpinner.setSelection(lowBatteryAlarmMode);
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									lowBatteryAlarmValue= typeSpinner.getSelectedItemPosition();
									sendCommand("LOWBAT",String.valueOf(lowBatteryAlarmValue),1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.shock_alarm_SMS_switch))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			// Preselected from shockAlarmSmsMode; the picked index is sent as SHAVE.
			typeSpinner.setSelection(shockAlarmSmsMode);
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									shockAlarmSmsValue= typeSpinner.getSelectedItemPosition();
									sendCommand("SHAVE",String.valueOf(shockAlarmSmsValue),1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.positioning_mode))){
			if(deviceModel == 180 || deviceModel == 181){
				// Models 180 and 181 choose one of three work patterns, with pollSeconds reused as
				// the spinner index. A value of 3 or more, such as the default 60, is reset to 0
				// first.
				if(pollSeconds >= 3){
					pollSeconds = 0;
				}
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				String[] types = new String[] {getResources().getString(R.string.work_pattern_1),getResources().getString(R.string.work_pattern_2),getResources().getString(R.string.work_pattern_3)};
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
				typeSpinner.setSelection(pollSeconds);
				viewLayout.addView(typeSpinner);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										// The index, 0 to 2, goes out as WKMD; selectedUploadTime
										// holds that index afterwards.
										selectedUploadTime = typeSpinner.getSelectedItemPosition();
										sendCommand("WKMD", String.valueOf(selectedUploadTime), 1);
										
									}
								});
				builder.create();
				builder.show();
			}else if(deviceModel == 182){
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				String[] types = new String[] {getResources().getString(R.string.standard_positioning_mode),getResources().getString(R.string.power_saving_positioning_mode),getResources().getString(R.string.long_standby_mode)};
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);

				// 建立Spinner并显示出来
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
				
				switch (positioningState) {
				case 0:
					typeSpinner.setSelection(0);
					break;
				case 1:
					typeSpinner.setSelection(1);
					break;
				case 2:
					typeSpinner.setSelection(2);
					break;
				default:
					break;
				}
				viewLayout.addView(typeSpinner);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
								
										// The switch keeps each index unchanged, so item n is sent
										// as WKMD n.
										positioningModeValue = typeSpinner.getSelectedItemPosition();
										switch (positioningModeValue) {
										case 0:
											positioningModeValue = 0;// 标准定位
											break;
										case 1:
											positioningModeValue = 1;// 省电定位
											break;
										case 2:
											positioningModeValue = 2;// 超长待机方式
											break;
										default:
											break;
										}
										sendCommand("WKMD", String.valueOf(positioningModeValue), 1);
									}
								});
				builder.create();
				builder.show();
				
			}else if(deviceModel == 162){
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				String[] types = new String[] {getResources().getString(R.string.work_pattern_4),getResources().getString(R.string.work_pattern_5),getResources().getString(R.string.work_pattern_6)};
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);

				// 建立Spinner并显示出来
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
				
				// sleepMode is only used here as the previously chosen index; out of range keeps
				// item 0.
				switch (sleepMode) {
				case 0:
					typeSpinner.setSelection(0);
					break;
				case 1:
					typeSpinner.setSelection(1);
					break;
				case 2:
					typeSpinner.setSelection(2);
					break;
				default:
					break;
				}
				viewLayout.addView(typeSpinner);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										// The index, 0 to 2, is sent as YSJSLEEP.
										sleepModeValue = typeSpinner.getSelectedItemPosition();
										sendCommand("YSJSLEEP", String.valueOf(sleepModeValue), 1);
									}
								});
				builder.create();
				builder.show();
			}else if (deviceModel == 5023) {
				final LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);

				// Description shown under the spinner; it is set from the current mode below and
				// updated whenever the item changes.
				modeDescriptionView = new TextView(this);
				FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				mParams.setMargins(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10,
								getResources().getDisplayMetrics()),
						0, (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10,
								getResources().getDisplayMetrics()),
						0);
				modeDescriptionView.setLayoutParams(mParams);

				String[] types = new String[] { getResources().getString(R.string.real_time_online_mode_V6),getResources().getString(R.string.smart_power_saving_mode),getResources().getString(R.string.super_long_standby_mode) };

				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
					// v2ModeValue is read as "mode,interval". Fewer than two parts fall back to
					// mode 0 with an empty interval.
					if (TextUtils.isEmpty(v2ModeValue)||v2ModeValue.split(",").length<2) {
						modeParts = new String[]{"0",""};
					} else {
						modeParts = v2ModeValue.split(",");
					}
					// Mode 0 selects real-time online. Mode 1 selects smart power saving only when
					// the interval is 10; any other interval selects super long standby, so
					// "1,180" selects the standby item.
					switch (Integer.parseInt(modeParts[0])) {
					case 0:
						typeSpinner.setSelection(0);
						modeDescriptionView.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
						break;
					case 1:
						if (Integer.parseInt(modeParts[1]) == 10) {
							typeSpinner.setSelection(1);
							modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des));
						} else {
							typeSpinner.setSelection(2);
							modeDescriptionView.setText(getResources().getString(R.string.super_long_standby_mode_des));
						}
						break;
					}
				
				typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Only keeps the description text in step with the chosen item.
						switch (arg2) {
						case 0:
							typeSpinner.setSelection(0);
							modeDescriptionView.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
							break;
						case 1:
							typeSpinner.setSelection(1);
							modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des));
							break;
						case 2:
							typeSpinner.setSelection(2);
							modeDescriptionView.setText(getResources().getString(R.string.super_long_standby_mode_des));
							break;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				viewLayout.addView(typeSpinner);
				viewLayout.addView(modeDescriptionView);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position))
						.setView(viewLayout)
						.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Smart power saving is sent at once as "1,10". Real-time and
								// standby open showIntervalDialog with the current interval, so
								// the follow-up dialog can preselect it.
								int mode = typeSpinner.getSelectedItemPosition();
								if (mode == 1) {
									sendCommand("V2_MODE", "1,10", 1);
								} else {
									showIntervalDialog(position, mode, modeParts[1]==null? "": modeParts[1]);
								}
								dialog.dismiss();
							}
						});
				builder.create();
				builder.show();
							
				
			}else if(deviceModel == 5026){
				final LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				
				modeDescriptionView = new TextView(this);
				FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				mParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0);
				modeDescriptionView.setLayoutParams(mParams);
				
				realTimeOnlineText = new TextView(this);
				realTimeOnlineText.setLayoutParams(mParams);
				realTimeOnlineText.setText(getResources().getString(R.string.sure_real_time_online_mode));
				realTimeOnlineText.setTextColor(Color.RED);
				
				String[] types = new String[] { getResources().getString(R.string.real_time_online_mode_V6),getResources().getString(R.string.smart_power_saving_mode),getResources().getString(R.string.customer) };
				String[] timeIntervals = new String[] { getResources().getString(R.string.ten_minutes),getResources().getString(R.string.semih),getResources().getString(R.string.an_hour),getResources().getString(R.string.two_hours) };

				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, types);
				ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, timeIntervals);

				final Spinner typeSpinner = new Spinner(this);
				final Spinner intervalSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
				intervalSpinner.setAdapter(intervalAdapter);
				final EditText intervalEditText = new EditText(this);
				intervalEditText.setHint(getResources().getString(R.string.positioning_mode_10_to_720_placeHolder));
				intervalEditText.setFocusable(true);
				intervalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				// v5ModeValue "1" means real-time, and 10, 30, 60 or 120 mean smart mode with
				// that preset. Any other value counts as a custom interval and is shown in the
				// edit box. A null value would throw here.
				if (v5ModeValue.equals("1")) {
					typeSpinner.setSelection(0);
					modeDescriptionView.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
				} else if(v5ModeValue.equals("10")){
					typeSpinner.setSelection(1);
					modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
					intervalSpinner.setSelection(0);
				} else if(v5ModeValue.equals("30")){
					typeSpinner.setSelection(1);
					modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
					intervalSpinner.setSelection(1);
				} else if(v5ModeValue.equals("60")){
					typeSpinner.setSelection(1);
					modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
					intervalSpinner.setSelection(2);
				} else if(v5ModeValue.equals("120")){
					typeSpinner.setSelection(1);
					modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
					intervalSpinner.setSelection(3);
				} else {
					typeSpinner.setSelection(2);
					modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
					intervalEditText.setText(v5ModeValue);
				}
				// Updates the description only; the interval controls appear later, in a second
				// dialog.
				typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:
							typeSpinner.setSelection(0);
							modeDescriptionView.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
							break;
						case 1:
							typeSpinner.setSelection(1);
							modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
							break;
						case 2:	
							typeSpinner.setSelection(2);
							modeDescriptionView.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
							break;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				intervalSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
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
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				viewLayout.addView(typeSpinner);
				viewLayout.addView(modeDescriptionView);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						final int mode = typeSpinner.getSelectedItemPosition();
						// Each mode opens a second dialog that holds the final choice: a warning
						// for real-time, the preset spinner for smart mode, or the number field
						// for custom.
						if (mode == 0) {
							final LinearLayout viewLayout = new LinearLayout(Setting.this);
							viewLayout.setOrientation(LinearLayout.VERTICAL);
							viewLayout.addView(realTimeOnlineText);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
							builder.setTitle(R.string.real_time_online_mode_V6)
									.setView(viewLayout)
									.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											sendCommand("V5_MODE", "1",1);
										}
									});
							builder.create();
							builder.show();
							
						} else if(mode == 1){
							final LinearLayout viewLayout = new LinearLayout(Setting.this);
							viewLayout.setOrientation(LinearLayout.VERTICAL);
							viewLayout.addView(intervalSpinner);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
							builder.setTitle(R.string.smart_power_saving_mode)
									.setView(viewLayout)
									.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// Presets map to 10, 30, 60 and 120, the same values
											// the prefill code recognizes.
											int intervalPosition = intervalSpinner.getSelectedItemPosition();
											if (intervalPosition == 0) {
												sendCommand("V5_MODE", "10",1);
											} else if (intervalPosition == 1) {
												sendCommand("V5_MODE", "30",1);
											} else if (intervalPosition == 2) {
												sendCommand("V5_MODE", "60",1);
											} else {
												sendCommand("V5_MODE", "120",1);
											}
										}
									});
							builder.create();
							builder.show();
							
						}else if(mode == 2){
							final LinearLayout viewLayout = new LinearLayout(Setting.this);
							viewLayout.setOrientation(LinearLayout.VERTICAL);
							viewLayout.addView(intervalEditText);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
							builder.setTitle(R.string.customer)
									.setView(viewLayout)
									.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// A custom interval must be 10 to 720 inclusive. Empty
											// text counts as out of range.
											int interval = intervalEditText.getText().length() == 0 ? 0 : Integer.valueOf(intervalEditText.getText().toString());
											if(interval>9&&interval<721){
												sendCommand("V5_MODE", intervalEditText.getText().toString(),1);
											}else{
												Toast.makeText(Setting.this, R.string.positioning_mode_10_to_720_placeHolder, 3000).show();
											}
										}
									});
							builder.create();
							builder.show();
						}
						// The first dialog closes right after the second one is shown.
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();
				
			}else if(deviceModel == 5028){
				// Builds its own title bar, three mode panels and a cancel bar instead of using
				// dialog buttons. Tapping a panel acts at once.
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);

				RelativeLayout titleLayout = new RelativeLayout(this);
				titleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
				LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
				titleLayoutParam.setMargins(0, 0, 0, 0);
				viewLayout.addView(titleLayout, titleLayoutParam);
				TextView titleText = new TextView(this);
				titleText.setText(R.string.upload_interval_V6);
				titleText.setTextColor(Color.WHITE);
				titleText.setTextSize(22);
				RelativeLayout.LayoutParams titleTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				titleTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				titleTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				titleTextParam.setMargins(0, 0, 0, 0);
				titleLayout.addView(titleText, titleTextParam);

				final LinearLayout realTimeLayout = new LinearLayout(this);
				realTimeLayout.setOrientation(LinearLayout.VERTICAL);
				viewLayout.addView(realTimeLayout);
				RelativeLayout realTimeTitleLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams realTimeTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
				realTimeTitleLayoutParam.setMargins(0, 0, 0, 0);
				realTimeLayout.addView(realTimeTitleLayout, realTimeTitleLayoutParam);
				TextView realTimeTitle = new TextView(this);
				realTimeTitle.setText(R.string.real_time_online_mode_V6);
				realTimeTitle.setTextSize(18);
				RelativeLayout.LayoutParams realTimeTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				realTimeTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				realTimeTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				realTimeTitleParam.setMargins(0, 0, 0, 0);
				realTimeTitleLayout.addView(realTimeTitle, realTimeTitleParam);
				realTimeOnlineText = new TextView(this);
				FrameLayout.LayoutParams realTimeTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				realTimeTextParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0);
				realTimeOnlineText.setLayoutParams(realTimeTextParam);
				realTimeOnlineText.setText(" \u00b7 " + getResources().getString(R.string.V6_sure_real_time_online_mode));
				realTimeOnlineText.setTextSize(14);
				realTimeLayout.addView(realTimeOnlineText);

				final LinearLayout smartLayout = new LinearLayout(this);
				smartLayout.setOrientation(LinearLayout.VERTICAL);
				viewLayout.addView(smartLayout);
				RelativeLayout smartTitleLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams smartTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
				smartTitleLayoutParam.setMargins(0, 0, 0, 0);
				smartLayout.addView(smartTitleLayout, smartTitleLayoutParam);
				TextView smartTitle = new TextView(this);
				smartTitle.setTextSize(18);
				smartTitle.setText(R.string.smart_power_saving_mode_V6);
				RelativeLayout.LayoutParams smartTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				smartTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				smartTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				smartTitleParam.setMargins(0, 0, 0, 0);
				smartTitleLayout.addView(smartTitle, smartTitleParam);
				smartPowerSavingText = new TextView(this);
				FrameLayout.LayoutParams smartTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				smartTextParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0);
				smartPowerSavingText.setLayoutParams(smartTextParam);
				smartPowerSavingText.setText(" \u00b7 " + getResources().getString(R.string.V6_sure_smart_power_saving_mode));
				smartPowerSavingText.setTextSize(14);
				smartLayout.addView(smartPowerSavingText);

				final LinearLayout standbyLayout = new LinearLayout(this);
				standbyLayout.setOrientation(LinearLayout.VERTICAL);
				viewLayout.addView(standbyLayout);
				RelativeLayout standbyTitleLayout = new RelativeLayout(this);
				LinearLayout.LayoutParams standbyTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
				standbyTitleLayoutParam.setMargins(0, 0, 0, 0);
				standbyLayout.addView(standbyTitleLayout, standbyTitleLayoutParam);
				TextView standbyTitle = new TextView(this);
				standbyTitle.setTextSize(22);
				standbyTitle.setText(R.string.super_long_standby_mode);
				RelativeLayout.LayoutParams standbyTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				standbyTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				standbyTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				standbyTitleParam.setMargins(0, 0, 0, 0);
				standbyTitleLayout.addView(standbyTitle, standbyTitleParam);
				superLongStandbyText = new TextView(this);
				FrameLayout.LayoutParams standbyTextParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				standbyTextParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),0);
				superLongStandbyText.setLayoutParams(standbyTextParam);
				superLongStandbyText.setText(" \u00b7 " + getResources().getString(R.string.V6_sure_super_long_standby_mode));
				superLongStandbyText.setTextSize(14);
				standbyLayout.addView(superLongStandbyText);

				RelativeLayout cancelLayout = new RelativeLayout(this);
				cancelLayout.setBackgroundColor(Color.rgb(63, 158, 255));
				LinearLayout.LayoutParams cancelLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
				cancelLayoutParam.setMargins(0, 0, 0, 0);
				viewLayout.addView(cancelLayout, cancelLayoutParam);
				TextView cancelText = new TextView(this);
				cancelText.setText(R.string.cancel);
				cancelText.setTextColor(Color.WHITE);
				cancelText.setTextSize(22);
				RelativeLayout.LayoutParams cancelTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cancelTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
				cancelTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				cancelTextParam.setMargins(0, 0, 0, 0);
				cancelLayout.addView(cancelText, cancelTextParam);

				// The current mode is highlighted
				if(v6ModeValue.equals("1")){
					// The orange panel marks the current mode; any value other than 1 or 10 counts
					// as standby.
					realTimeLayout.setBackgroundColor(Color.rgb(255, 117, 0));
					smartLayout.setBackgroundColor(Color.rgb(255, 255, 255));
					standbyLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				}else if(v6ModeValue.equals("10")){
					realTimeLayout.setBackgroundColor(Color.rgb(255, 255, 255));
					smartLayout.setBackgroundColor(Color.rgb(255, 117, 0));
					standbyLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				}else{
					realTimeLayout.setBackgroundColor(Color.rgb(255, 255, 255));
					smartLayout.setBackgroundColor(Color.rgb(255, 255, 255));
					standbyLayout.setBackgroundColor(Color.rgb(255, 117, 0));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(viewLayout);
				// The dialog object is kept so the nested dialogs can close it after sending.
				final AlertDialog modeDialog = builder.create();
				modeDialog.show();

				// Real-time mode needs a second confirmation. Confirming sends V6_MODE 1 and
				// closes both dialogs.
				realTimeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout confirmLayout = new LinearLayout(Setting.this);
						confirmLayout.setOrientation(LinearLayout.VERTICAL);
						RelativeLayout confirmTitleLayout = new RelativeLayout(Setting.this);
						confirmTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
						LinearLayout.LayoutParams confirmTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						confirmTitleLayoutParam.setMargins(0, 0, 0, 0);
						confirmLayout.addView(confirmTitleLayout, confirmTitleLayoutParam);
						TextView confirmTitle = new TextView(Setting.this);
						confirmTitle.setText(R.string.real_time_online_mode_V6);
						confirmTitle.setTextColor(Color.WHITE);
						confirmTitle.setTextSize(22);
						RelativeLayout.LayoutParams confirmTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						confirmTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						confirmTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						confirmTitleParam.setMargins(0, 0, 0, 0);
						confirmTitleLayout.addView(confirmTitle, confirmTitleParam);
						RelativeLayout confirmTextLayout = new RelativeLayout(Setting.this);
						LinearLayout.LayoutParams confirmTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						confirmTextLayoutParam.setMargins(0, 0, 0, 0);
						confirmLayout.addView(confirmTextLayout, confirmTextLayoutParam);
						TextView confirmText = new TextView(Setting.this);
						confirmText.setTextSize(14);
						confirmText.setTextColor(Color.RED);
						confirmText.setText(R.string.V6_sure_real_time_online_mode);
						RelativeLayout.LayoutParams confirmTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						confirmTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						confirmTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						confirmTextParam.setMargins(0, 0, 0, 0);
						confirmTextLayout.addView(confirmText, confirmTextParam);
						AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
						confirmBuilder.setView(confirmLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								sendCommand("V6_MODE", "1", 1);
								dialog.dismiss();
								modeDialog.dismiss();
							}
						});
						confirmBuilder.create();
						confirmBuilder.show();
					}
				});
				// Smart mode sends V6_MODE 10 without a confirmation step.
				smartLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendCommand("V6_MODE", "10", 1);
						modeDialog.dismiss();
					}
				});
				// Standby opens a list of intervals: one, three and six hours, or a custom number
				// of minutes.
				standbyLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout intervalLayout = new LinearLayout(Setting.this);
						intervalLayout.setOrientation(LinearLayout.VERTICAL);
						RelativeLayout intervalTitleLayout = new RelativeLayout(Setting.this);
						intervalTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
						LinearLayout.LayoutParams intervalTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						intervalTitleLayoutParam.setMargins(0, 0, 0, 0);
						intervalLayout.addView(intervalTitleLayout, intervalTitleLayoutParam);
						TextView intervalTitle = new TextView(Setting.this);
						intervalTitle.setText(R.string.upload_interval_V6);
						intervalTitle.setTextColor(Color.WHITE);
						intervalTitle.setTextSize(22);
						RelativeLayout.LayoutParams intervalTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						intervalTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						intervalTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						intervalTitleParam.setMargins(0, 0, 0, 0);
						intervalTitleLayout.addView(intervalTitle, intervalTitleParam);

						RelativeLayout oneHourLayout = new RelativeLayout(Setting.this);
						LinearLayout.LayoutParams oneHourLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						oneHourLayoutParam.setMargins(0, 0, 0, 0);
						intervalLayout.addView(oneHourLayout, oneHourLayoutParam);
						TextView oneHourText = new TextView(Setting.this);
						oneHourText.setText(R.string.an_hour_V6);
						oneHourText.setTextSize(22);
						RelativeLayout.LayoutParams oneHourTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						oneHourTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						oneHourTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						oneHourTextParam.setMargins(0, 0, 0, 0);
						oneHourLayout.addView(oneHourText, oneHourTextParam);

						RelativeLayout threeHoursLayout = new RelativeLayout(Setting.this);
						LinearLayout.LayoutParams threeHoursLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						threeHoursLayoutParam.setMargins(0, 0, 0, 0);
						intervalLayout.addView(threeHoursLayout, threeHoursLayoutParam);
						TextView threeHoursText = new TextView(Setting.this);
						threeHoursText.setText(R.string.three_hours_V6);
						threeHoursText.setTextSize(22);
						RelativeLayout.LayoutParams threeHoursTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						threeHoursTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						threeHoursTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						threeHoursTextParam.setMargins(0, 0, 0, 0);
						threeHoursLayout.addView(threeHoursText, threeHoursTextParam);

						RelativeLayout sixHoursLayout = new RelativeLayout(Setting.this);
						LinearLayout.LayoutParams sixHoursLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						sixHoursLayoutParam.setMargins(0, 0, 0, 0);
						intervalLayout.addView(sixHoursLayout, sixHoursLayoutParam);
						TextView sixHoursText = new TextView(Setting.this);
						sixHoursText.setText(R.string.six_hours_V6);
						sixHoursText.setTextSize(22);
						RelativeLayout.LayoutParams sixHoursTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						sixHoursTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						sixHoursTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						sixHoursTextParam.setMargins(0, 0, 0, 0);
						sixHoursLayout.addView(sixHoursText, sixHoursTextParam);

						RelativeLayout customLayout = new RelativeLayout(Setting.this);
						LinearLayout.LayoutParams customLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						customLayoutParam.setMargins(0, 0, 0, 0);
						intervalLayout.addView(customLayout, customLayoutParam);
						customLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						TextView customText = new TextView(Setting.this);
						customText.setText(R.string.customer);
						customText.setTextSize(22);
						RelativeLayout.LayoutParams customTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						customTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						customTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						customTextParam.setMargins(0, 0, 0, 0);
						customLayout.addView(customText, customTextParam);

						RelativeLayout intervalCancelLayout = new RelativeLayout(Setting.this);
						intervalCancelLayout.setBackgroundColor(Color.rgb(63, 158, 255));
						LinearLayout.LayoutParams intervalCancelLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
						intervalCancelLayoutParam.setMargins(0, 0, 0, 0);
						intervalLayout.addView(intervalCancelLayout, intervalCancelLayoutParam);
						TextView intervalCancelText = new TextView(Setting.this);
						intervalCancelText.setText(R.string.cancel);
						intervalCancelText.setTextColor(Color.WHITE);
						intervalCancelText.setTextSize(22);
						RelativeLayout.LayoutParams intervalCancelTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						intervalCancelTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
						intervalCancelTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
						intervalCancelTextParam.setMargins(0, 0, 0, 0);
						intervalCancelLayout.addView(intervalCancelText, intervalCancelTextParam);

						// Highlights 60, 180 or 360, which match the one, three and six hour
						// presets. Any other value, including a custom one, leaves all three
						// presets white.
						if(v6ModeValue.equals("60")){
							oneHourLayout.setBackgroundColor(Color.rgb(255, 117, 0));
							threeHoursLayout.setBackgroundColor(Color.rgb(255, 255, 255));
							sixHoursLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						}else if(v6ModeValue.equals("180")){
							oneHourLayout.setBackgroundColor(Color.rgb(255, 255, 255));
							threeHoursLayout.setBackgroundColor(Color.rgb(255, 117, 0));
							sixHoursLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						}else if(v6ModeValue.equals("360")){
							oneHourLayout.setBackgroundColor(Color.rgb(255, 255, 255));
							threeHoursLayout.setBackgroundColor(Color.rgb(255, 255, 255));
							sixHoursLayout.setBackgroundColor(Color.rgb(255, 117, 0));
						}else{
							oneHourLayout.setBackgroundColor(Color.rgb(255, 255, 255));
							threeHoursLayout.setBackgroundColor(Color.rgb(255, 255, 255));
							sixHoursLayout.setBackgroundColor(Color.rgb(255, 255, 255));
						}

						AlertDialog.Builder intervalBuilder = new AlertDialog.Builder(Setting.this);
						intervalBuilder.setView(intervalLayout);
						final AlertDialog intervalDialog = intervalBuilder.create();
						intervalDialog.show();

						// Each preset asks for confirmation with a text naming its hours, then
						// sends the value in minutes and closes all three dialogs.
						oneHourLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout confirmLayout = new LinearLayout(Setting.this);
								confirmLayout.setOrientation(LinearLayout.VERTICAL);
								RelativeLayout confirmTitleLayout = new RelativeLayout(Setting.this);
								confirmTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
								LinearLayout.LayoutParams confirmTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								confirmTitleLayoutParam.setMargins(0, 0, 0, 0);
								confirmLayout.addView(confirmTitleLayout, confirmTitleLayoutParam);
								TextView confirmTitle = new TextView(Setting.this);
								confirmTitle.setText(R.string.super_long_standby_mode);
								confirmTitle.setTextColor(Color.WHITE);
								confirmTitle.setTextSize(22);
								RelativeLayout.LayoutParams confirmTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								confirmTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								confirmTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								confirmTitleParam.setMargins(0, 0, 0, 0);
								confirmTitleLayout.addView(confirmTitle, confirmTitleParam);
								RelativeLayout confirmTextLayout = new RelativeLayout(Setting.this);
								LinearLayout.LayoutParams confirmTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								confirmTextLayoutParam.setMargins(0, 0, 0, 0);
								confirmLayout.addView(confirmTextLayout, confirmTextLayoutParam);
								TextView confirmText = new TextView(Setting.this);
								confirmText.setTextSize(14);
								confirmText.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + "1" + getResources().getString(R.string.hour) + getResources().getString(R.string.V6_sure_super_long_standby2));
								RelativeLayout.LayoutParams confirmTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								confirmTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								confirmTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								confirmTextParam.setMargins(0, 0, 0, 0);
								confirmTextLayout.addView(confirmText, confirmTextParam);
								AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
								confirmBuilder.setView(confirmLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										sendCommand("V6_MODE", "60", 1);
										dialog.dismiss();
										modeDialog.dismiss();
										intervalDialog.dismiss();
									}
								});
								confirmBuilder.create();
								confirmBuilder.show();
							}
						});
						threeHoursLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout confirmLayout = new LinearLayout(Setting.this);
								confirmLayout.setOrientation(LinearLayout.VERTICAL);
								RelativeLayout confirmTitleLayout = new RelativeLayout(Setting.this);
								confirmTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
								LinearLayout.LayoutParams confirmTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								confirmTitleLayoutParam.setMargins(0, 0, 0, 0);
								confirmLayout.addView(confirmTitleLayout, confirmTitleLayoutParam);
								TextView confirmTitle = new TextView(Setting.this);
								confirmTitle.setText(R.string.super_long_standby_mode);
								confirmTitle.setTextColor(Color.WHITE);
								confirmTitle.setTextSize(22);
								RelativeLayout.LayoutParams confirmTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								confirmTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								confirmTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								confirmTitleParam.setMargins(0, 0, 0, 0);
								confirmTitleLayout.addView(confirmTitle, confirmTitleParam);
								RelativeLayout confirmTextLayout = new RelativeLayout(Setting.this);
								LinearLayout.LayoutParams confirmTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								confirmTextLayoutParam.setMargins(0, 0, 0, 0);
								confirmLayout.addView(confirmTextLayout, confirmTextLayoutParam);
								TextView confirmText = new TextView(Setting.this);
								confirmText.setTextSize(14);
								confirmText.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + "3" + getResources().getString(R.string.hourS) + getResources().getString(R.string.V6_sure_super_long_standby2));
								RelativeLayout.LayoutParams confirmTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								confirmTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								confirmTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								confirmTextParam.setMargins(0, 0, 0, 0);
								confirmTextLayout.addView(confirmText, confirmTextParam);
								AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
								confirmBuilder.setView(confirmLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										sendCommand("V6_MODE", "180", 1);
										dialog.dismiss();
										modeDialog.dismiss();
										intervalDialog.dismiss();
									}
								});
								confirmBuilder.create();
								confirmBuilder.show();
							}
						});
						sixHoursLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout confirmLayout = new LinearLayout(Setting.this);
								confirmLayout.setOrientation(LinearLayout.VERTICAL);
								RelativeLayout confirmTitleLayout = new RelativeLayout(Setting.this);
								confirmTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
								LinearLayout.LayoutParams confirmTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								confirmTitleLayoutParam.setMargins(0, 0, 0, 0);
								confirmLayout.addView(confirmTitleLayout, confirmTitleLayoutParam);
								TextView confirmTitle = new TextView(Setting.this);
								confirmTitle.setText(R.string.super_long_standby_mode);
								confirmTitle.setTextColor(Color.WHITE);
								confirmTitle.setTextSize(22);
								RelativeLayout.LayoutParams confirmTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								confirmTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								confirmTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								confirmTitleParam.setMargins(0, 0, 0, 0);
								confirmTitleLayout.addView(confirmTitle, confirmTitleParam);
								RelativeLayout confirmTextLayout = new RelativeLayout(Setting.this);
								LinearLayout.LayoutParams confirmTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								confirmTextLayoutParam.setMargins(0, 0, 0, 0);
								confirmLayout.addView(confirmTextLayout, confirmTextLayoutParam);
								TextView confirmText = new TextView(Setting.this);
								confirmText.setTextSize(14);
								confirmText.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + "6" + getResources().getString(R.string.hourS) + getResources().getString(R.string.V6_sure_super_long_standby2));
								RelativeLayout.LayoutParams confirmTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								confirmTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								confirmTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								confirmTextParam.setMargins(0, 0, 0, 0);
								confirmTextLayout.addView(confirmText, confirmTextParam);
								AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
								confirmBuilder.setView(confirmLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										sendCommand("V6_MODE", "360", 1);
										dialog.dismiss();
										modeDialog.dismiss();
										intervalDialog.dismiss();
									}
								});
								confirmBuilder.create();
								confirmBuilder.show();
							}
						});
						customLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout customInputLayout = new LinearLayout(Setting.this);
								customInputLayout.setOrientation(LinearLayout.VERTICAL);
								RelativeLayout customTitleLayout = new RelativeLayout(Setting.this);
								customTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
								LinearLayout.LayoutParams customTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								customTitleLayoutParam.setMargins(0, 0, 0, 0);
								customInputLayout.addView(customTitleLayout, customTitleLayoutParam);
								TextView customTitle = new TextView(Setting.this);
								customTitle.setText(R.string.upload_interval_V6);
								customTitle.setTextColor(Color.WHITE);
								customTitle.setTextSize(22);
								RelativeLayout.LayoutParams customTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								customTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								customTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								customTitleParam.setMargins(0, 0, 0, 0);
								customTitleLayout.addView(customTitle, customTitleParam);
								RelativeLayout customEditLayout = new RelativeLayout(Setting.this);
								LinearLayout.LayoutParams customEditLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
								customEditLayoutParam.setMargins(0, 0, 0, 0);
								customInputLayout.addView(customEditLayout, customEditLayoutParam);
								final EditText customInput = new EditText(Setting.this);
								customInput.setFocusable(true);
								customInput.setInputType(InputType.TYPE_CLASS_NUMBER);
								// Prefilled with the current V6_MODE value, so in smart mode the
								// field shows 10.
								customInput.setText(v6ModeValue);
								customInput.setHint(R.string.super_long_standby_mode_placeHolder);
								customInput.setTextSize(20);
								RelativeLayout.LayoutParams customInputParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								customInputParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
								customInputParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
								customInputParam.setMargins(0, 0, 0, 0);
								customEditLayout.addView(customInput, customInputParam);
								AlertDialog.Builder customBuilder = new AlertDialog.Builder(Setting.this);
								customBuilder.setView(customInputLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										if(customInput.getText().toString() != null && customInput.getText().toString().trim().length() > 0){
											// A custom standby value must be 30 to 720 inclusive.
											// For example, 45 leads to a confirmation naming 45
											// minutes and then V6_MODE 45, while 20 shows
											// long_standby_model_PS2 and sends nothing.
											if(Integer.valueOf(customInput.getText().toString()) <= 720 && Integer.valueOf(customInput.getText().toString()) >= 30){
												LinearLayout confirmLayout = new LinearLayout(Setting.this);
												confirmLayout.setOrientation(LinearLayout.VERTICAL);
												RelativeLayout confirmTitleLayout = new RelativeLayout(Setting.this);
												confirmTitleLayout.setBackgroundColor(Color.rgb(63, 158, 255));
												LinearLayout.LayoutParams confirmTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
												confirmTitleLayoutParam.setMargins(0, 0, 0, 0);
												confirmLayout.addView(confirmTitleLayout, confirmTitleLayoutParam);
												TextView confirmTitle = new TextView(Setting.this);
												confirmTitle.setText(R.string.super_long_standby_mode);
												confirmTitle.setTextColor(Color.WHITE);
												confirmTitle.setTextSize(22);
												RelativeLayout.LayoutParams confirmTitleParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
												confirmTitleParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
												confirmTitleParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
												confirmTitleParam.setMargins(0, 0, 0, 0);
												confirmTitleLayout.addView(confirmTitle, confirmTitleParam);
												RelativeLayout confirmTextLayout = new RelativeLayout(Setting.this);
												LinearLayout.LayoutParams confirmTextLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(60), 0);
												confirmTextLayoutParam.setMargins(0, 0, 0, 0);
												confirmLayout.addView(confirmTextLayout, confirmTextLayoutParam);
												TextView confirmText = new TextView(Setting.this);
												confirmText.setTextSize(14);
												confirmText.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + customInput.getText().toString() + getResources().getString(R.string.minuteS) + getResources().getString(R.string.V6_sure_super_long_standby2));
												RelativeLayout.LayoutParams confirmTextParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
												confirmTextParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
												confirmTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
												confirmTextParam.setMargins(0, 0, 0, 0);
												confirmTextLayout.addView(confirmText, confirmTextParam);
												AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Setting.this);
												confirmBuilder.setView(confirmLayout).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														dialog.dismiss();
													}
												}).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface confirmDialog,int which) {
														sendCommand("V6_MODE", customInput.getText().toString(), 1);
														confirmDialog.dismiss();
														modeDialog.dismiss();
														intervalDialog.dismiss();
													}
												});
												confirmBuilder.create();
												confirmBuilder.show();
											}else{
												Toast.makeText(Setting.this, R.string.long_standby_model_PS2, 3000).show();
											}
										}else{
											Toast.makeText(Setting.this, R.string.long_standby_model_PS1, 3000).show();
										}
										// The entry dialog closes in every case; a valid value
										// leaves its confirmation dialog open on top.
										dialog.dismiss();
									}
								});
								customBuilder.create();
								customBuilder.show();
							}
						});
						intervalCancelLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closes only the interval list; the mode dialog stays open.
								intervalDialog.dismiss();
							}
						});
					}
				});
				cancelLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						modeDialog.dismiss();
					}
				});
			}else{
				
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				String[] types = new String[] {getResources().getString(R.string.gps_location_60),getResources().getString(R.string.gps_location_600),getResources().getString(R.string.gps_location_3600)};
				
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
		 		// Maps the stored seconds to an item; a value other than 60, 600 or 3600 leaves
		 		// the first item selected.
		 		switch (pollSeconds) {
				case 60:
					typeSpinner.setSelection(0);
					break;
				case 600:
					typeSpinner.setSelection(1);
					break;
				case 3600:
					typeSpinner.setSelection(2);
					break;	
				}
				viewLayout.addView(typeSpinner);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										// The index becomes seconds: 0 gives 60, 1 gives 600 and 2
										// gives 3600. After the server accepts UPLOAD,
										// notifyListeners copies selectedUploadTime into
										// pollSeconds, so the next opening preselects the new
										// value.
										selectedUploadTime = typeSpinner.getSelectedItemPosition();
										switch (selectedUploadTime) {
										case 0:
											selectedUploadTime = 60;
											break;
										case 1:
											selectedUploadTime = 600;
											break;
										case 2:
											selectedUploadTime = 3600;
											break;	
										}
										sendCommand("UPLOAD", String.valueOf(selectedUploadTime), 1);
									}
								});
				builder.create();
				builder.show();
			}
		}else if(menuItems.get(position).equals(getResources().getString(R.string.centernumber)) || menuItems.get(position).equals(getResources().getString(R.string.set_master_number))
				|| menuItems.get(position).equals(getResources().getString(R.string.center_number))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.phoneNumber));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			// Models 180, 181, 183 and 159 prefill and send CENTER. Model 182 uses
			// masterNumber and sends UR. For other models nothing is sent.
			if(deviceModel == 180 || deviceModel == 181 || deviceModel == 183 || deviceModel == 159){
				input.setText(centerNumber);
			}else if(deviceModel == 182){
				input.setText(masterNumber);
			}
			
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									
									// centerPhone is kept so notifyListeners can copy it into
									// centerNumber once the CENTER command is accepted.
									if(deviceModel == 180 || deviceModel == 181 || deviceModel == 183 || deviceModel == 159){
										centerPhone = input.getText().toString();
										sendCommand("CENTER", centerPhone, 1);
									}else if(deviceModel == 182){
										masterPhone = input.getText().toString();
										sendCommand("UR", masterPhone, 1);
									}
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.center_number2))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.phoneNumber));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setText(centerNumber);
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// Sent as YSJCENTER. Only a CENTER command updates
									// centerNumber on acceptance, so this prefill keeps the server
									// value until the settings are fetched again.
									centerPhone = input.getText().toString().trim();
										sendCommand("YSJCENTER", centerPhone, 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.regular_boot_mode))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);

			String[] types = new String[] {getResources().getString(R.string.regular_boot_mode_hour),getResources().getString(R.string.regular_boot_mode_day)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			viewLayout.addView(typeSpinner);

			final EditText input = new EditText(this);
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(centerNumber);
			viewLayout.addView(input);
			// Values above 100 are day intervals, offset by 100
			if(regularBootInterval > 100){
				typeSpinner.setSelection(1);
				input.setHint(getResources().getString(R.string.regular_boot_mode_day_des));
				input.setText(String.valueOf((regularBootInterval-100)));
			}else{
				input.setText(String.valueOf(regularBootInterval));
				input.setHint(getResources().getString(R.string.regular_boot_mode_hour_des));
			}
			// Holds the unit currently shown. It is a one-element array so the listener can update
			// it.
			final int[] shownUnit = { typeSpinner.getSelectedItemPosition() };
			typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The spinner also reports the prefilled unit at first layout: that keeps the value.
					if(arg2 == shownUnit[0]){
						return;
					}
					shownUnit[0] = arg2;
					// A real change of unit swaps the hint and empties the field, since a number
					// of hours is not a number of days.
					if(arg2 == 1){
						input.setHint(R.string.regular_boot_mode_day_des);
					}else{
						input.setHint(R.string.regular_boot_mode_hour_des);
					}
					input.setText("");
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							try {
								Field field = dialog.getClass()
										.getSuperclass().getDeclaredField(
												"mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									try {
										Field field = dialog.getClass()
												.getSuperclass().getDeclaredField(
														"mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
										if(input.getText().toString().trim().length() == 0){
											Toast.makeText(Setting.this, R.string.regular_boot_mode_error, 3000).show();
											field.set(dialog, false);
											return;
										}
										// Hours must be 1 to 24. Days must be 2 to 7 and are sent
										// with 100 added, so 3 days becomes 103 and 1 day, as 101,
										// is refused.
										regularBootValue = Integer.parseInt(input.getText().toString().trim());
										if(typeSpinner.getSelectedItemPosition() == 0){
											if(regularBootValue < 1 || regularBootValue > 24){
												Toast.makeText(Setting.this, R.string.regular_boot_mode_error, 3000).show();
												field.set(dialog, false);
												return;
											}
										}else{
											regularBootValue += 100;
											if(regularBootValue < 102 || regularBootValue > 107){
												Toast.makeText(Setting.this, R.string.regular_boot_mode_error, 3000).show();
												field.set(dialog, false);
												return;
											}
										}
										sendCommand("YSJPOWER", String.valueOf(regularBootValue), 1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.whitelist))){
			String[] whitelists = null;
			// The stored list is split only when it is longer than four characters; its first five
			// parts prefill the five fields.
			if(deviceWhitelist != null && deviceWhitelist.length() > 4){
				whitelists = this.deviceWhitelist.split(",");
			}
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText edt1 = new EditText(this);
			edt1.setHint(getResources().getString(R.string.phoneNumber)+"1");
			edt1.setFocusable(true);
			edt1.setInputType(InputType.TYPE_CLASS_PHONE);
			if(whitelists != null && whitelists.length >= 1){
				edt1.setText(whitelists[0]);
			}
			viewLayout.addView(edt1);
			final EditText edt2 = new EditText(this);
			edt2.setHint(getResources().getString(R.string.phoneNumber)+"2");
			edt2.setFocusable(true);
			edt2.setInputType(InputType.TYPE_CLASS_PHONE);
			if(whitelists != null && whitelists.length >= 2){
				edt2.setText(whitelists[1]);
			}
			viewLayout.addView(edt2);
			final EditText edt3 = new EditText(this);
			edt3.setHint(getResources().getString(R.string.phoneNumber)+"3");
			edt3.setFocusable(true);
			edt3.setInputType(InputType.TYPE_CLASS_PHONE);
			if(whitelists != null && whitelists.length >= 3){
				edt3.setText(whitelists[2]);
			}
			viewLayout.addView(edt3);
			final EditText edt4 = new EditText(this);
			edt4.setHint(getResources().getString(R.string.phoneNumber)+"4");
			edt4.setFocusable(true);
			edt4.setInputType(InputType.TYPE_CLASS_PHONE);
			if(whitelists != null && whitelists.length >= 4){
				edt4.setText(whitelists[3]);
			}
			viewLayout.addView(edt4);
			final EditText edt5 = new EditText(this);
			edt5.setHint(getResources().getString(R.string.phoneNumber)+"5");
			edt5.setFocusable(true);
			edt5.setInputType(InputType.TYPE_CLASS_PHONE);
			if(whitelists != null && whitelists.length >= 5){
				edt5.setText(whitelists[4]);
			}
			viewLayout.addView(edt5);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									// All five fields are joined even when empty, so the parameter
									// always holds four commas; if only the first field is filled,
									// that number is followed by ",,,,". An accepted WHITELIST1
									// copies this text into deviceWhitelist.
									whitelistText = edt1.getText().toString() + "," + edt2.getText().toString() + "," + edt3.getText().toString()
											+ "," + edt4.getText().toString() + "," + edt5.getText().toString();
									sendCommand("WHITELIST1", whitelistText, 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.sos_number))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText edt1 = new EditText(this);
			edt1.setHint(getResources().getString(R.string.phoneNumber)+"1");
			edt1.setFocusable(true);
			edt1.setInputType(InputType.TYPE_CLASS_PHONE);
			edt1.setText(this.sosNumber1);
			viewLayout.addView(edt1);
			final EditText edt2 = new EditText(this);
			edt2.setHint(getResources().getString(R.string.phoneNumber)+"2");
			edt2.setFocusable(true);
			edt2.setInputType(InputType.TYPE_CLASS_PHONE);
			edt2.setText(this.sosNumber2);
			viewLayout.addView(edt2);
			final EditText edt3 = new EditText(this);
			edt3.setHint(getResources().getString(R.string.phoneNumber)+"3");
			edt3.setFocusable(true);
			edt3.setInputType(InputType.TYPE_CLASS_PHONE);
			edt3.setText(this.sosNumber3);
			viewLayout.addView(edt3);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									sosPhone1 = edt1.getText().toString();
									sosPhone2 = edt2.getText().toString();
									sosPhone3 = edt3.getText().toString();
									// The three numbers are sent comma-joined in field order,
									// empty ones included, so the parameter always holds two
									// commas.
									sendCommand("SOS", edt1.getText().toString() + "," + edt2.getText().toString() + "," + edt3.getText().toString() , 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.voice_monitoring))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.monitor_number));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setText(AppSettings.getInstance(Setting.this).getMonitorNumber());
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									// The number is saved in the app settings even when empty. A
									// command goes out only for non-empty text: CALL for model
									// 350, JT for 182 and MONITOR for the others.
									AppSettings.getInstance(Setting.this).setMonitorNumber(input.getText().toString());
									if(input.getText().toString().length() > 0){
										if(deviceModel == 350){
											sendCommand("CALL", input.getText().toString(), 1);
										}else if(deviceModel == 182){
											sendCommand("JT", input.getText().toString(), 1);
										}else{
											sendCommand("MONITOR", input.getText().toString(), 1);
										}
										
									}
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.dialing))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.monitor_number));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setText(AppSettings.getInstance(Setting.this).getMonitorNumber());
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									// Like voice monitoring, the number is saved first, and a
									// non-empty number is sent as CALL.
									AppSettings.getInstance(Setting.this).setMonitorNumber(input.getText().toString());
									if(input.getText().toString().length() > 0)
									sendCommand("CALL", input.getText().toString(), 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.removeAlert))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, types);

			// 建立Spinner并显示出来
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			typeSpinner.setSelection(removeAlarm);
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// The chosen index is sent as REMOVE, 0 for close and 1 for
									// open.
									sendCommand("REMOVE", String.valueOf(typeSpinner.getSelectedItemPosition()), 1);
								}
							});
			builder.create();
			builder.show();
			
		}else if(menuItems.get(position).equals(getResources().getString(R.string.alarmVibration))){
			if(deviceModel == 182){
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, types);

				// 建立Spinner并显示出来
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
				// vibrationAlarmMode from the reply key ZD preselects only when it is a valid
				// index below 2; the choice is sent as ZD.
				if(vibrationAlarmMode < 2){
					typeSpinner.setSelection(vibrationAlarmMode);
				}
				viewLayout.addView(typeSpinner);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										vibrationAlarmValue= typeSpinner.getSelectedItemPosition();
										sendCommand("ZD",String.valueOf(vibrationAlarmValue),1);
									}
								});
				builder.create();
				builder.show();
			}else{
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
				ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, types);
				final Spinner typeSpinner = new Spinner(this);
				typeSpinner.setAdapter(typeAdapter);
				// Other models preselect from sensorAlarmMode and send the index as SENALM.
				typeSpinner.setSelection(sensorAlarmMode);
				viewLayout.addView(typeSpinner);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										sendCommand("SENALM", String.valueOf(typeSpinner.getSelectedItemPosition()), 1);
									}
								});
				builder.create();
				builder.show();
			}
		}else if(menuItems.get(position).equals(getResources().getString(R.string.alarmDisplacement))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			// Preselected from the reply key movealm; the index is sent as MOVEALM.
			typeSpinner.setSelection(displacementAlarmMode);
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									sendCommand("MOVEALM", String.valueOf(typeSpinner.getSelectedItemPosition()), 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.shutdown))){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// POWEROFF is sent with response type 10, so only the send
									// status is shown and nothing is polled.
									sendCommand("POWEROFF", "", 10);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.devicerestart))){
			// A dialog appears only for models 180 and 181; it sends CQ with response type 10.
			if(deviceModel == 180 || deviceModel == 181){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										sendCommand("CQ", "", 10);
									}
								});
				builder.create();
				builder.show();
			}
		}else if(menuItems.get(position).equals(getResources().getString(R.string.devicesleep))){
			// Only models 180 and 181 get this dialog, which sends OFF with response type 10.
			if(deviceModel == 180 || deviceModel == 181){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LinearLayout viewLayout = new LinearLayout(this);
				viewLayout.setOrientation(LinearLayout.VERTICAL);
				builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int arg1) {
										sendCommand("OFF", "", 10);
									}
								});
				builder.create();
				builder.show();
			}
		}else if(menuItems.get(position).equals(getResources().getString(R.string.languageAndTimeZone))){
			showLanguageDialog();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.work_model_custom))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.upload_interval_custom));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		    input.setText(customWorkMode);
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// Accepts 60 to 7200 inclusive. Empty or out-of-range input
									// closes the dialog without sending WKMD1.
									if(TextUtils.isEmpty(input.getText().toString()))
										return;
									 customWorkModeValue  = input.getText().toString();
									if(Integer.valueOf(customWorkModeValue) >= 60 && Integer.valueOf(customWorkModeValue) <= 7200){
										sendCommand("WKMD1", customWorkModeValue,1);
									}
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.alarm_type))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.only_servers),getResources().getString(R.string.sms_servers),getResources().getString(R.string.phone_servers),getResources().getString(R.string.phone_sms)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			// alarmTypeMode from the reply key MC preselects only when it is a valid index below
			// 4; the choice is sent as MC.
			if(alarmTypeMode < 4){
				typeSpinner.setSelection(alarmTypeMode);
			}
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									alarmTypeValue = typeSpinner.getSelectedItemPosition();
									sendCommand("MC", String.valueOf(alarmTypeValue), 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.fall_off_alarm))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			String[] types = new String[] {getResources().getString(R.string.close),getResources().getString(R.string.open)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
			final Spinner typeSpinner = new Spinner(this);
			typeSpinner.setAdapter(typeAdapter);
			// fallOffAlarmMode from the reply key LA preselects only when below 2; the choice is
			// sent as LA.
			if(fallOffAlarmMode < 2){
				typeSpinner.setSelection(fallOffAlarmMode);
			}
			viewLayout.addView(typeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									fallOffAlarmValue = typeSpinner.getSelectedItemPosition();
									sendCommand("LA", String.valueOf(fallOffAlarmValue), 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.device_reboot))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// RESET is sent after confirmation, with no parameter and
									// response type 1.
									sendCommand("RESET", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.offline_activation))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.phoneNumber));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(AppSettings.getInstance(Setting.this).getActivationNumber());
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// The number is stored, then an SMS app opens addressed to it
									// with the fixed activation text. The app does not send the
									// SMS itself; the success toast shows as soon as the composer
									// is launched.
									String activationPhone = input.getText().toString().trim();
									if(TextUtils.isEmpty(activationPhone))
										return;
									AppSettings.getInstance(Setting.this).setActivationNumber(activationPhone);
									Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ activationPhone));
									sendIntent.putExtra("sms_body", "LMT,0#");
									startActivity(sendIntent);
									Toast.makeText(Setting.this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.long_audio))){
			Intent intent = new Intent();
			intent.setClass(Setting.this,Audio.class);
			startActivity(intent);
		}else if(menuItems.get(position).equals(getResources().getString(R.string.penetrate))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.penetrate));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									String str = input.getText().toString();
									// An empty entry reopens the dialog
									if(str.length() == 0){
										handleItemClick(position);
									}else{
										// Free text is passed through unchanged as the TOUCHUAN
										// parameter.
										sendCommand("TOUCHUAN", str, 1);
									}
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.instant_positioning))){
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
			builder.setTitle(menuItems.get(position))
			.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									// CR is sent after confirmation, with no parameter.
									sendCommand("CR", "", 1);
								}
							});
			builder.create();
			builder.show();
		}else if(menuItems.get(position).equals(getResources().getString(R.string.custom_mode))){
			LinearLayout viewLayout = new LinearLayout(this);
			viewLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.custom_mode_des));
			input.setFocusable(true);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(customModeValue);
			viewLayout.addView(input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(menuItems.get(position)).setView(viewLayout).setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int arg1) {
									// Accepts 3 to 10800 inclusive. Empty or out-of-range input
									// closes the dialog without sending V2_TIMER.
									if(TextUtils.isEmpty(input.getText().toString()))
										return;
									 customTimerValue  = input.getText().toString();
									if(Integer.valueOf(customTimerValue) >= 3 && Integer.valueOf(customTimerValue) <= 10800){
										sendCommand("V2_TIMER", customTimerValue,1);
									}
								}
							});
			builder.create();
			builder.show();
		}
	}
	private String upgradeValue;
	private String dialogTitle;
	private String jtMode;
	private int sosValue;
	/**
	 * List adapter over menuItems. getItem and getItemId return the position, because the click
	 * listener only needs the index.
	 */
	private class SettingItemAdapter extends BaseAdapter
	{
		private Context	context;

		public SettingItemAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return menuItems.size();

		}

		@Override
		public Object getItem(int arg0)
		{
			return arg0;
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			// A new row is inflated on every call and the recycled view in arg1 is not reused.
			View v = LayoutInflater.from(context).inflate(
				R.layout.setting_item, arg2, false);
			ImageView iv = v.findViewById(R.id.iv1);
			// Labels missing from iconMap get center_number_icon.
			if (iconMap.containsKey(menuItems.get(arg0)))
				iv.setImageResource(iconMap.get(menuItems.get(arg0)));
			else
				iv.setImageResource(R.drawable.center_number_icon);
			TextView tv = v.findViewById(R.id.textView_name);
			tv.setText(menuItems.get(arg0));
			return v;
		}
	}

	
	/**
	 * Builds the reporting-interval dialog. modeIndex 0 is real-time online, 1 is smart power
	 * saving, and any other value is super long standby. currentInterval is the device's current
	 * interval as text.
	 */
	private void showIntervalDialog(final int itemPosition, final int modeIndex, String currentInterval)
	{

		// The fields container, secondSpinner and customInput are replaced on every call, and the
		// confirm handler reads them back, so only the newest dialog's views count.
		container = new LinearLayout(Setting.this);
		container.setOrientation(LinearLayout.VERTICAL);
		String[] items = {
		                  getResources().getString(R.string.one_minute),
		                  getResources().getString(R.string.ten_minutes),
		                  getResources().getString(R.string.an_hour),
		                  getResources().getString(R.string.customer) };
		String[] itemsHour = {
			                      getResources().getString(R.string.an_hour),
			                      getResources().getString(R.string.three_hours),
			                      getResources().getString(R.string.customer) };
		ArrayAdapter adapter = new ArrayAdapter(Setting.this,
			android.R.layout.simple_spinner_item, items);
		ArrayAdapter adapterHour = new ArrayAdapter(Setting.this,
			android.R.layout.simple_spinner_item, itemsHour);
		firstSpinner = new Spinner(Setting.this);
		secondSpinner = new Spinner(Setting.this);
		firstSpinner.setAdapter(adapter);
		secondSpinner.setAdapter(adapterHour);

		customInput = new EditText(Setting.this);
		customInput.setHint(getResources().getString(R.string.custom_mode_des));
		customInput.setFocusable(true);
		customInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		customInput.setVisibility(View.GONE);
		realTimeOnlineText = new TextView(Setting.this);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Setting.this.getResources().getDisplayMetrics()),
				0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Setting.this.getResources().getDisplayMetrics()),0);
		realTimeOnlineText.setLayoutParams(params);
		realTimeOnlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		realTimeOnlineText.setTextColor(Color.RED);
		// Real-time mode shows the warning text only. With mode 1 only the hidden custom field is
		// added, so the dialog shows just its title and buttons.
		if (modeIndex == 0)
		{
			realTimeOnlineText.setText(getResources().getString(R.string.sure_real_time_online_mode));
			dialogTitle = getResources().getString(R.string.real_time_online_mode_V6);
			container.addView(realTimeOnlineText);
		}
		else if (modeIndex == 1)
		{
			dialogTitle = getResources().getString(R.string.smart_power_saving_mode);
		}
		else
		{
			dialogTitle = getResources().getString(R.string.super_long_standby_mode);
			realTimeOnlineText.setText(getResources().getString(R.string.sure_super_long_standby_mode));
			// A current interval of 60 or 180 selects the matching preset. Anything else selects
			// the custom item and shows the field, left empty.
			if ("60".equals(currentInterval))
			{
				secondSpinner.setSelection(0);
			}
			else if ("180".equals(currentInterval))
			{
				secondSpinner.setSelection(1);
			}
			else
			{
				customInput.setHint(getResources().getString(R.string.super_long_standby_mode_placeHolder));
				customInput.setVisibility(View.VISIBLE);
				secondSpinner.setSelection(2);
			}
			container.addView(secondSpinner);
			container.addView(realTimeOnlineText);
		}
		
		container.addView(customInput);

		// 为第一个下拉选项框设置事件监听器
		firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
			{

				// Item 3 shows the custom field with the custom mode hint, and items 0 to 2 hide
				// it.
				switch (position)
				{
					case 0 : // 1分钟
					case 1 : // 10分钟
					case 2 :
						customInput.setVisibility(View.GONE);
						break;
					case 3 :
						customInput.setVisibility(View.VISIBLE);
						customInput.setHint(Setting.this.getResources()
							.getString(R.string.custom_mode_des));
						break;
						
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
			{

				// Item 2 shows the custom field with the standby hint, and the two presets hide
				// it.
				switch (position)
				{
					case 0 : // 1小时
					case 1 : // 3小时
						customInput.setVisibility(View.GONE);
						break;
					case 2 :
						customInput.setVisibility(View.VISIBLE);
						customInput.setHint(Setting.this.getResources()
							.getString(R.string.super_long_standby_mode_placeHolder));
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		dialogBuilder = new AlertDialog.Builder(Setting.this);
		dialogBuilder
			.setTitle(dialogTitle)
			.setView(container)
			.setNegativeButton(
				getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				})
			.setPositiveButton(
				getString(R.string.confirm),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 模式一，实时上线模式
						if (modeIndex == 0)
						{
							// Real-time mode always sends an interval of 60, so the parameter is
							// "0,60".
							selectedInterval = 60;
						}
						else if (modeIndex == 1)
						{
							// V2 智能省电模式
							selectedInterval = 10;
						}
						// 模式二，超长待机模式
						else
						{
							// The preset items give 60 and 180; item 2 takes the typed value
							// checked below.
							int selectedSecondPosition = secondSpinner.getSelectedItemPosition();
							switch (selectedSecondPosition)
							{
								case 0 :
									selectedInterval = 60;
									break;
								case 1 :
									selectedInterval = 180;
									break;
							}
							// 输入自定义间隔
							if (selectedSecondPosition == 2 && !TextUtils.isEmpty(customInput.getText()))
							{
								// Typed text counts only with the custom entry chosen. It must lie
								// between 30 and 720 inclusive, otherwise a hint is shown and nothing
								// is sent. For example, 20 is rejected and 30 is accepted.
								selectedInterval = Integer.valueOf(customInput.getText().toString());
								if (Integer.valueOf(customInput.getText().toString()) < 30
										|| Integer.valueOf(customInput.getText().toString()) > 720)
								{
									Toast.makeText(Setting.this,
											getResources().getString(R.string.super_long_standby_mode_placeHolder),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// 自定义项没有输入汇报间隔
							else
							{
								// Reached when the input is empty or a preset is chosen. Choosing the
								// custom entry without typing a value is refused, while the first two
								// entries keep their 60 or 180.
								if (selectedSecondPosition == 2
										&& (customInput.getText().toString() == null || customInput.getText()
												.toString().length() == 0))
								{
									Toast.makeText(Setting.this,
											getResources().getString(R.string.upload_interval_null),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						// Smart and standby modes both send mode 1 and differ only in the
						// interval. Smart sends "1,10"; standby sends, for example, "1,180", or
						// "1,240" for a typed 240.
						if (modeIndex == 0)
						{
							// 实时上线模式
							sendCommand("V2_MODE", "0," + selectedInterval, 1);
						}
						else if (modeIndex == 1)
						{
							// 智能省电模式
							sendCommand("V2_MODE", "1," + selectedInterval, 1);
						}
						else
						{
							// 超长待机模式
							sendCommand("V2_MODE", "1," + selectedInterval, 1);
						}
						
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	/**
	 * Asks for a language and a time zone and sends them as LZ "language,zone". Item 0 maps to 0
	 * and item 1 to 1, so the second item with zone 8 sends "1,8". An empty zone opens a fresh
	 * dialog instead of sending.
	 */
	private void showLanguageDialog(){
		container = new LinearLayout(Setting.this);
		container.setOrientation(LinearLayout.VERTICAL);
		String[] items = {getResources().getString(R.string.language_en),getResources().getString(R.string.language_cn)};
		ArrayAdapter adapter = new ArrayAdapter(Setting.this,
			android.R.layout.simple_spinner_item, items);
	
		firstSpinner = new Spinner(Setting.this);
		firstSpinner.setAdapter(adapter);
		
		container.addView(firstSpinner);
		customInput = new EditText(Setting.this);
		customInput.setHint(getResources().getString(R.string.timeZone));
		customInput.setFocusable(true);
		customInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		container.addView(customInput);

		dialogBuilder = new AlertDialog.Builder(Setting.this);
		dialogBuilder
			.setTitle(getResources().getString(R.string.languageAndTimeZone))
			.setView(container)
			.setNegativeButton(
				getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						
					}
				})
			.setPositiveButton(
				getString(R.string.confirm),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						int selectedPosition = firstSpinner
							.getSelectedItemPosition();
						
						// The switch keeps the index unchanged; any other position would send 0.
						int selectedLanguage=0;
						switch (selectedPosition)
						{
							case 0 :
								selectedLanguage=0;
								break;
							case 1 :
								selectedLanguage=1;
								break;
							default :
								break;
						}
						String timeZone=customInput.getText().toString();
						if(timeZone.length()==0){
							showLanguageDialog();
							return;
						}
						sendCommand("LZ", selectedLanguage+","+timeZone, 1);
						
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}


	// 发送数据更新命令
	private String commandType;

	/**
	 * Posts SendCommandByAPP with the stored device id, the command name and its parameter.
	 * responseType decides how notifyListeners treats the answer: 1 starts the wait-and-poll
	 * cycle, 10 only toasts the send status. commandType keeps the latest command name so an
	 * accepted CENTER, UPLOAD or WHITELIST1 can update its cached field; a second send before the
	 * answer arrives replaces it.
	 */
	private void sendCommand(String cmdType, String param, final int responseType)
	{
		
		commandType = cmdType;
		WebServiceRequest wsRequest = new WebServiceRequest(Setting.this,
			responseType, true, "SendCommandByAPP");
		HashMap<String, Object> hmRequest = new HashMap<String, Object>();
		hmRequest.put("SN", "");
		hmRequest.put("DeviceID",AppSettings.getInstance(this).getDeviceId());
		hmRequest.put("CommandType", cmdType);
		hmRequest.put("Model", 0);
		hmRequest.put("Paramter", param);
		wsRequest.addListener(this);
		wsRequest.execute(hmRequest);
		
	}

	/**
	 * Single callback for every request in this screen, split by responseCode: 0 is the settings
	 * reply, 1 a polled command send, 10 an unpolled command send, and 2 a poll result.
	 */
	@Override
	public void notifyListeners(String transID, int responseCode,
		String responseObj)
	{
		if (responseCode == 0)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(responseObj);
				int state = jsonObj.getInt("state");
				// Only state 0 updates fields. Each key is optional, and a missing key leaves the
				// previous value in place.
				if (state == 0)
				{
					if (jsonObj.has("V2_TIMER"))
					{
						customModeValue = jsonObj.getString("V2_TIMER");
					}
					if (jsonObj.has("V2_MODE"))
					{
						v2ModeValue = jsonObj.getString("V2_MODE");
					}
					if (jsonObj.has("V5_TIMER"))
					{
						v5TimerValue = jsonObj.getString("V5_TIMER");
					}
					if (jsonObj.has("V5_MODE"))
					{
						v5ModeValue = jsonObj.getString("V5_MODE");
					}
					if (jsonObj.has("V6_TIMER"))
					{
						v6TimerValue = jsonObj.getString("V6_TIMER");
					}
					if (jsonObj.has("V6_MODE"))
					{
						v6ModeValue = jsonObj.getString("V6_MODE");
					}
					// getString throws when the key is absent; the empty catch keeps the old
					// whitelist, and an empty value is ignored as well.
					try{
						if(jsonObj.getString("bmd").length()>0){
							deviceWhitelist = jsonObj.getString("bmd");
						}
					}catch(JSONException e){
						
					}
					try
					{
						centerNumber = jsonObj.getString("centerPhone");
					}
					catch (JSONException e)
					{
					}
					try
					{
						// Seconds as text, for example "600". An empty string leaves pollSeconds
						// unchanged.
						if(jsonObj.getString("uploadTime").length()>0){
							pollSeconds=Integer.parseInt(jsonObj.getString("uploadTime"));
						}
					}
					catch (JSONException e)
					{
					}
					try
					{
						if(jsonObj.getString("movealm").length()>0){
							displacementAlarmMode=Integer.parseInt(jsonObj.getString("movealm"));
						}
					}
					catch (JSONException e)
					{
					}
					try
					{
						if(jsonObj.getString("remove").length()>0){
							removeAlarm=Integer.parseInt(jsonObj.getString("remove"));
						}
					}
					catch (JSONException e)
					{
					}
					try
					{
						if(jsonObj.getString("senalm").length()>0){
							sensorAlarmMode=Integer.parseInt(jsonObj.getString("senalm"));
						}
					}
					catch (JSONException e)
					{
					}
					try{
						
					// The three numbers share one try, so if sos2 is missing, sos1 is updated but
					// sos2 and sos3 keep their old values.
					sosNumber1=jsonObj.getString("sos1");
					sosNumber2=jsonObj.getString("sos2");
					sosNumber3=jsonObj.getString("sos3");
					}catch(JSONException e){
						
					}
					try
					{
						// has guards the read, so a missing WKMD leaves positioningState as it
						// was.
						if (jsonObj.has("WKMD"))
							positioningState=jsonObj.getInt("WKMD");
					}
					catch (JSONException e)
					{
					}
					if(jsonObj.has("WKMD1")){
						customWorkMode=jsonObj.getString("WKMD1");
					}
					
					if(jsonObj.has("UR")){
						masterNumber=jsonObj.getString("UR");
					}
					if(jsonObj.has("JT")){
						jtMode=jsonObj.getString("JT");
					}
					if(jsonObj.has("ZD")){
						// Empty strings are skipped because getInt would throw on them, and the
						// outer catch would then stop the parsing of every later key.
						if(!TextUtils.isEmpty(jsonObj.getString("ZD"))){
							vibrationAlarmMode=jsonObj.getInt("ZD");
						}
						
					}
					if(jsonObj.has("LA")){
						if(!TextUtils.isEmpty(jsonObj.getString("LA"))){
							fallOffAlarmMode=jsonObj.getInt("LA");
						}
					}
					
					if(jsonObj.has("MC")){
						if(!TextUtils.isEmpty(jsonObj.getString("MC"))){
							alarmTypeMode=jsonObj.getInt("MC");
						}
					}
					
					// These reads catch any exception, so a non-numeric value only skips that one
					// key.
					try
					{
						if (jsonObj.has("YSJSLEEP"))
						sleepMode=jsonObj.getInt("YSJSLEEP");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("YSJPOWER"))
						regularBootInterval=jsonObj.getInt("YSJPOWER");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("SOSSMS"))
						sosSmsMode=jsonObj.getInt("SOSSMS");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("LOWBAT"))
						lowBatteryAlarmMode=jsonObj.getInt("LOWBAT");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("SHAVE"))
						shockAlarmSmsMode=jsonObj.getInt("SHAVE");
					}
					catch (Exception e)
					{
					}
					
					if(jsonObj.has("Upgrade")){
						upgradeValue=jsonObj.getString("Upgrade");
					}
				}

				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		else if (responseCode == 1)
		{
			// The strings -1 to -5 are error codes for the send, each shown as its own toast; -5
			// also closes the screen.
			if (responseObj.equals("-1"))
				Toast.makeText(Setting.this, R.string.device_notexist, 3000)
					.show();
			else if (responseObj.equals("-2"))
				Toast.makeText(Setting.this, R.string.device_offline, 3000)
					.show();
			else if (responseObj.equals("-3"))
				Toast.makeText(Setting.this, R.string.command_send_failed, 3000)
					.show();
			else if (responseObj.equals("-4"))
				Toast.makeText(Setting.this, R.string.command_invalid, 3000)
					.show();
			else if (responseObj.equals("-5"))
			{
				Toast.makeText(Setting.this, R.string.commandsave, 3000).show();
				finish();
			}
			else
			{
				// Any other reply is the new command's id. The cached field tied to the command is
				// updated now, before the device confirms, so a reopened dialog shows the new
				// value.
				if (commandType.equals("CENTER"))
				{
					centerNumber=centerPhone;
				}
				else if (commandType.equals("UPLOAD"))
				{
					pollSeconds=selectedUploadTime;
				}
				else if (commandType.equals("WHITELIST1"))
				{
					deviceWhitelist=whitelistText;
				}
				// Order of the wait: the dialog is queued first, any earlier timer is replaced,
				// the 30-second timeout starts, then the first poll is queued.
				showWaitHandler.sendEmptyMessage(0);
				if (refreshTimer != null)
				{
					refreshTimer.cancel();
					refreshTimer.purge();
				}
				refreshTimer = new Timer();
				refreshTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						// A TimerTask runs on the timer's own thread, which has no Looper, and
						// Toast needs one: the timeout message is shown on the UI thread.
						runOnUiThread(new Runnable() { public void run() {
						// A progressDialog that is still set means no final result arrived within
						// 30 s, so the timeout toast is shown and the dialog dismissed.
						if (progressDialog != null)
							
						{
							Toast.makeText(Setting.this,
								R.string.commandsendtimeout, 3000).show();
							dismissWaitHandler.sendEmptyMessage(0);
						}
						}});
						// Cleared on the timer thread after the UI work has been queued.
						refreshTimer = null;
					}
				}, 30000);

				// Polling starts again at 1 for each new command.
				pollCount = 1;
				// The reply text is the command id that responseHandler passes to GetResponse.
				commandId = Integer.parseInt(responseObj);

				responseHandler.sendEmptyMessage(0);
			}

		}
		else if (responseCode == 10)
		{
			// Type-10 commands stop here: the same error codes are toasted, -5 without closing the
			// screen, and any other reply only shows commandsending.
			if (responseObj.equals("-1"))
			{
				Toast.makeText(Setting.this, R.string.device_notexist, 3000)
					.show();
			}
			else if (responseObj.equals("-2"))
			{
				Toast.makeText(Setting.this, R.string.device_offline, 3000)
					.show();
			}
			else if (responseObj.equals("-3"))
			{
				Toast.makeText(Setting.this, R.string.command_send_failed, 3000)
					.show();
			}
			else if (responseObj.equals("-4"))
			{
				Toast.makeText(Setting.this, R.string.command_invalid, 3000)
					.show();
			}
			else if (responseObj.equals("-5"))
			{
				Toast.makeText(Setting.this, R.string.commandsave, 3000)
					.show();
			}
			else
			{
				Toast.makeText(Setting.this, R.string.commandsending, 3000)
					.show();
			}
		}
		else if (responseCode == 2)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(responseObj);
				int state = jsonObj.getInt("state");
				if (state == 0)
				{
					// isResponse 0 means the device has not answered yet. pollCount goes from 1 to
					// 2 to 3 across unanswered replies, so the third unanswered reply ends the
					// wait with a timeout. That makes at most three polls, 5 s apart.
					int isResponse = jsonObj.getInt("isResponse");
					// 未应答
					if (isResponse == 0)
					{
						// 未达到第三次
						if (pollCount < 3)
						{
							try
							{
								// Blocks the calling thread for 5 s before the next poll is
								// queued.
								Thread.sleep(5000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							pollCount++;
							responseHandler.sendEmptyMessage(0);
						}
						// 达到三次
						else
							resultHandler.sendEmptyMessage(0);
					}
					// 已应答
					else
						resultHandler.sendEmptyMessage(1);
				}
				else if (state == 2002)
				{
					// State 2002 and any other nonzero state end the wait: the timer is cancelled,
					// the dialog closed and a toast shown on the UI thread.
					if (refreshTimer != null)
					{
						refreshTimer.cancel();
						refreshTimer.purge();
					}
					dismissWaitHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(Setting.this, R.string.no_result, 3000)
						.show();
					}});

				}
				// 失败
				else
				{
					if (refreshTimer != null)
					{
						refreshTimer.cancel();
						refreshTimer.purge();
					}
					dismissWaitHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(Setting.this, R.string.getdataerror, 3000)
						.show();
					}});

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	}

	

	/**
	 * Builds the wait dialog from the progressdialog layout, with its image animation running and
	 * the message in tipTextView. Only the inner dialog_view layout becomes the content, sized to
	 * fill the dialog, and showWaitHandler shows the result.
	 */
	public static Dialog createProgressDialog(Context context, String msg)
	{
		Dialog loadingDialog;

		LayoutInflater cLayoutInflater = LayoutInflater.from(context);
		View v = cLayoutInflater.inflate(R.layout.progressdialog, null);// 得到加载view
		LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局
		ImageView imgView = v.findViewById(R.id.img);
		TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字

		Animation cAnimation = AnimationUtils.loadAnimation(context,
			R.anim.progressdialog); // 加载动画效果
		imgView.startAnimation(cAnimation); // 使用ImageView显示动画

		tipTextView.setText(msg); // 设置加载信息

		loadingDialog = new Dialog(context, R.style.loading_dialog); // 创建自定义样式dialog
		loadingDialog.setCancelable(false); // 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); // 设置布局
		return loadingDialog;
	}
	/**
	 * Converts dp to pixels using the screen density, adding 0.5 before truncating so the result
	 * rounds to the nearest pixel. At density 2.0, 40 dp gives 80; at density 1.5, 25 dp gives
	 * 37.5 + 0.5 = 38.
	 */
	public int dipToPx(float dip)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
