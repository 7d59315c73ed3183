package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BActivity
		implements
			ResponseListener
{
	private List<String>					menuItems;
	private Dialog					progressDialog;
	private int						commandId			= 0;
	private int 						pendingIndex = 0;
	Timer 							refreshTimer;
	int 							displacementAlarmMode;
	int 							retryCountValue, removeAlarmValue;
	private String 							mend;
	private String dialogTitle;
	private String centerPhone,centerNumberValue,whiteList1Value,newWhiteList1Value,sosNumber1Value,sosNumber2Value,
	               sosNumber3Value;
	private String smartModeValue,v2TimerValue,v5ModeValue,familyNumberText,fenceText,oilText;
	private Map<String, Integer>	iconMap;
	private int 					positioningState;
	private String customWorkMode,savedPhoneNumber,jtMode;
	private int fenceRadiusValue,alarmFlagsValue,alarmTypeMode,bootHourValue,powerSaveValue,monitorOnValue,sosValue,fallOffValue,longAudioValue;
	private int pollSeconds=60;
	private int defaultUploadTime = 60;
	SimpleDateFormat				timeFormat		= new SimpleDateFormat(
		                                                              "HH:mm");
	/**
	 * Closes the wait dialog on the handler's thread and clears the field, so later checks such as
	 * the timeout task see that no wait is in progress.
	 */
	private Handler	dismissWaitHandler	= new Handler()
		                                 {
			                                 @Override
			                                 public void handleMessage(
				                                 Message msg)
			                                 {
				                                 try
				                                 {
					                                 super.handleMessage(msg);
					                                 if (progressDialog != null)
					                                 {
						                                 progressDialog
							                                 .dismiss();
						                                 progressDialog = null;
					                                 }
				                                 }
				                                 catch (Exception e)
				                                 {
					                                 e.printStackTrace();
				                                 }

			                                 }

		                                 };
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
			// A new row is inflated on every call and the recycled view in arg1 is not reused. The
			// row root must be a RelativeLayout or the cast fails.
			View v = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.setting_item, arg2, false);
			ImageView iv = (ImageView) v.findViewById(R.id.iv1);
			// Items without an entry in iconMap fall back to the center number icon.
			if (iconMap.containsKey(menuItems.get(arg0)))
				iv.setImageResource(iconMap.get(menuItems.get(arg0)));
			else
				iv.setImageResource(R.drawable.center_number_icon);
			TextView tv = (TextView) v.findViewById(R.id.textView_name);
			tv.setText(menuItems.get(arg0));
			return v;
		}
	}

	private LinearLayout			container;
	private AlertDialog.Builder	dialogBuilder;
	private EditText				customInput;
	private Spinner				firstSpinner;										// 第一个下拉选项框
	private Spinner				secondSpinner;										// 第二个下拉选项框
	private int                    selectedIndex;
	private TextView realTimeOnlineText;
	
	/**
	 * Builds the reporting-interval dialog. modeIndex 0 is real-time online, 1 is smart power
	 * saving, and any other value is super long standby. oldSelectedIndex is the device's current
	 * interval as text.
	 */
	private void showIntervalDialog(final int oldIndex, final int modeIndex, String oldSelectedIndex)
	{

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
			// Preselects the standby spinner from the current interval: "60" picks the first
			// entry, "180" the second, and anything else, including null, picks the custom entry
			// and shows the input box.
			if ("60".equals(oldSelectedIndex))
			{
				secondSpinner.setSelection(0);
			}
			else if ("180".equals(oldSelectedIndex))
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
						firstSpinner.getSelectedItemPosition();
						// 模式一，实时上线模式
						if (modeIndex == 0)
						{
							// Modes 0 and 1 send fixed intervals of 60 and 10. Only the standby
							// mode reads the spinner and the custom input.
							selectedIndex = 60;
						}
						else if (modeIndex == 1)
						{
							// V2 智能省电模式
							selectedIndex = 10;
						}
						// 模式二，超长待机模式
						else
						{
							int selectedSecondPosition = secondSpinner.getSelectedItemPosition();
							switch (selectedSecondPosition)
							{
								case 0 :
									selectedIndex = 60;
									break;
								case 1 :
									selectedIndex = 180;
									break;
							}
							// 输入自定义间隔
							if (!TextUtils.isEmpty(customInput.getText()))
							{
								// Typed text overrides the spinner choice. It must lie between 30
								// and 720 inclusive, otherwise a hint is shown and nothing is
								// sent. For example, 20 is rejected and 30 is accepted.
								selectedIndex = Integer.valueOf(customInput.getText().toString());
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
								// Reached only when the input is empty. Choosing the custom entry
								// without typing a value is refused, while the first two entries
								// keep their 60 or 180.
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
						// The parameter is "<flag>,<interval>", for example "0,60" for real-time
						// mode, "1,10" for smart mode, or "1,180" for standby at three hours.
						if (modeIndex == 0)
						{
							// 实时上线模式
							sendCommand("V2_MODE", "0," + selectedIndex, 1);
						}
						else if (modeIndex == 1)
						{
							// 智能省电模式
							sendCommand("V2_MODE", "1," + selectedIndex, 1);
						}
						else
						{
							// 超长待机模式
							sendCommand("V2_MODE", "1," + selectedIndex, 1);
						}
						
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}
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
						firstSpinner.getSelectedItemPosition();
						int selectedPosition = firstSpinner
							.getSelectedItemPosition();
						
						// Position 0 maps to language 0 and position 1 to language 1. Any other
						// position keeps 0.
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
						// An empty time zone reopens a fresh dialog instead of sending. Otherwise
						// the parameter is "<language>,<timeZone>", for example "0,8".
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
	 * Stores the command type so the success branch of notifyListeners knows which locally held
	 * value to commit, such as the center number for "CENTER". Only the latest call is remembered,
	 * so a second send before the first reply overwrites it.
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
	 * Dispatches on responseCode: 0 carries the device's saved settings as JSON, 1 and 10 carry
	 * the send result as a status string, and 2 carries one poll of whether the device has
	 * answered.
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
				if (state == 0)
				{
					if (jsonObj.has("V2_TIMER"))
					{
						v2TimerValue = jsonObj.getString("V2_TIMER");
					}
					if (jsonObj.has("V2_MODE"))
					{
						smartModeValue = jsonObj.getString("V2_MODE");
					}
					if (jsonObj.has("V5_TIMER"))
					{
						familyNumberText = jsonObj.getString("V5_TIMER");
					}
					if (jsonObj.has("V5_MODE"))
					{
						v5ModeValue = jsonObj.getString("V5_MODE");
					}
					if (jsonObj.has("V6_TIMER"))
					{
						oilText = jsonObj.getString("V6_TIMER");
					}
					if (jsonObj.has("V6_MODE"))
					{
						fenceText = jsonObj.getString("V6_MODE");
					}
					// Each optional key sits in its own try block, so a missing key only skips
					// that value and the rest of the settings still load.
					try{
						if(jsonObj.getString("bmd").length()>0){
							whiteList1Value = jsonObj.getString("bmd");
						}
					}catch(JSONException e){
						
					}
					try
					{
						centerNumberValue = jsonObj.getString("centerPhone");
					}
					catch (JSONException e)
					{
					}
					try
					{
						// The value is parsed only when non-empty, so an empty string keeps the
						// previous pollSeconds, which starts at 60. A non-numeric value throws
						// NumberFormatException, which this catch does not handle.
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
							removeAlarmValue=Integer.parseInt(jsonObj.getString("remove"));
						}
					}
					catch (JSONException e)
					{
					}
					try
					{
						if(jsonObj.getString("senalm").length()>0){
							retryCountValue=Integer.parseInt(jsonObj.getString("senalm"));
						}
					}
					catch (JSONException e)
					{
					}
					// All three SOS numbers share one try block, so if "sos1" is missing, "sos2"
					// and "sos3" are not read either.
					try{
						
					sosNumber1Value=jsonObj.getString("sos1");
					sosNumber2Value=jsonObj.getString("sos2");
					sosNumber3Value=jsonObj.getString("sos3");
					}catch(JSONException e){
						
					}
					try
					{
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
						savedPhoneNumber=jsonObj.getString("UR");
					}
					if(jsonObj.has("JT")){
						jtMode=jsonObj.getString("JT");
					}
					// The empty-string check comes before getInt, so a blank value keeps the old
					// field instead of throwing. Any other value that is not a number still throws
					// JSONException to the outer catch, and the keys after it are skipped.
					if(jsonObj.has("ZD")){
						if(!TextUtils.isEmpty(jsonObj.getString("ZD"))){
							fenceRadiusValue=jsonObj.getInt("ZD");
						}
						
					}
					if(jsonObj.has("LA")){
						if(!TextUtils.isEmpty(jsonObj.getString("LA"))){
							alarmFlagsValue=jsonObj.getInt("LA");
						}
					}
					
					if(jsonObj.has("MC")){
						if(!TextUtils.isEmpty(jsonObj.getString("MC"))){
							alarmTypeMode=jsonObj.getInt("MC");
						}
					}
					
					try
					{
						if (jsonObj.has("YSJSLEEP"))
						bootHourValue=jsonObj.getInt("YSJSLEEP");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("YSJPOWER"))
						powerSaveValue=jsonObj.getInt("YSJPOWER");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("SOSSMS"))
						monitorOnValue=jsonObj.getInt("SOSSMS");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("LOWBAT"))
						fallOffValue=jsonObj.getInt("LOWBAT");
					}
					catch (Exception e)
					{
					}
					try
					{
						if (jsonObj.has("SHAVE"))
						longAudioValue=jsonObj.getInt("SHAVE");
					}
					catch (Exception e)
					{
					}
					
					if(jsonObj.has("Upgrade")){
						mend=jsonObj.getString("Upgrade");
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
			// Codes "-1" to "-4" only show a message. "-5" also closes this screen after showing
			// it.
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
				// On a successful send, this copies the pending value into the field that holds
				// the current setting. It applies only to the three command types listed here.
				if (commandType.equals("CENTER"))
				{
					centerNumberValue=centerPhone;
				}
				else if (commandType.equals("UPLOAD"))
				{
					pollSeconds=defaultUploadTime;
				}
				else if (commandType.equals("WHITELIST1"))
				{
					whiteList1Value=newWhiteList1Value;
				}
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
						// Toast needs one. This prepares a Looper for that thread before showing
						// the timeout message.
						Looper.prepare();
						// Reaching this line with progressDialog still set means no answer arrived
						// within the 30 seconds. dismissWaitHandler clears the field, so a dialog
						// that was already closed shows no timeout toast.
						if (progressDialog != null)
							
						{
							Toast.makeText(Setting.this,
								R.string.commandsendtimeout, 3000).show();
							dismissWaitHandler.sendEmptyMessage(0);
						}
						refreshTimer = null;
						Looper.loop();
					}
				}, 30000);

				// Starts the poll count at 1. Each unanswered poll in the responseCode 2 branch
				// waits 5 seconds and polls again until the count reaches 3.
				pendingIndex = 1;
				// Any reply other than "-1" to "-5" is treated as the command id. Integer.parseInt
				// throws NumberFormatException if the reply is not numeric.
				commandId = Integer.parseInt(responseObj);

				responseHandler.sendEmptyMessage(0);
			}

		}
		else if (responseCode == 10)
		{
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
					// isResponse 0 means the device has not answered yet. Any other value is
					// reported to resultHandler as answered (message 1), and three unanswered
					// polls are reported as message 0.
					int isResponse = jsonObj.getInt("isResponse");
					// 未应答
					if (isResponse == 0)
					{
						// 未达到第三次
						if (pendingIndex < 3)
						{
							try
							{
								Thread.sleep(5000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							pendingIndex++;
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
					if (refreshTimer != null)
					{
						refreshTimer.cancel();
						refreshTimer.purge();
					}
					dismissWaitHandler.sendEmptyMessage(0);
					Toast.makeText(Setting.this, R.string.no_result, 3000)
						.show();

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
					Toast.makeText(Setting.this, R.string.getdataerror, 3000)
						.show();

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	}

	

	public static Dialog createProgressDialog(Context context, String msg)
	{
		Dialog loadingDialog;

		LayoutInflater cLayoutInflater = LayoutInflater.from(context);
		View v = cLayoutInflater.inflate(R.layout.progressdialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView imgView = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

		Animation cAnimation = AnimationUtils.loadAnimation(context,
			R.anim.progressdialog); // 加载动画效果
		imgView.startAnimation(cAnimation); // 使用ImageView显示动画

		tipTextView.setText(msg); // 设置加载信息

		loadingDialog = new Dialog(context, R.style.loading_dialog); // 创建自定义样式dialog
		// The dialog cannot be closed with the back key. It goes away only through code such as
		// dismissWaitHandler.
		loadingDialog.setCancelable(false); // 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); // 设置布局
		return loadingDialog;
	}
	/**
	 * Rounds to the nearest pixel. For example, 10 dip at density 2.0 gives 10 * 2.0 + 0.5 = 20.5,
	 * which becomes 20, and 10 dip at density 1.5 gives 15.5, which becomes 15.
	 */
	public int dipToPx(float dip)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
