/*
 * Runs as a foreground service that polls a web service for new warnings and turns each one into a
 * notification. onCreate registers a receiver for an alarm action built from the package name.
 * onStartCommand posts the ongoing notification and schedules a repeating wakeup alarm, whose
 * broadcasts reach the handler that sends GetNewWarn. Replies come back through notifyListeners,
 * which shows warnings, logs in again on state 3001 and stores the login key.
 */
package com.fw.gps.pnkj.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fw.gps.pnkj.activity.DeviceMessage;
import com.fw.gps.pnkj.activity.DeviceTracking;
import com.fw.gps.pnkj.activity.Home;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.NotificationHelper;
import com.fw.gps.util.WebServiceRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class Alert extends Service implements WebServiceRequest.ResponseListener {

	/**
	 * Never assigned, so it stays 0, and request codes 0 and 100 tell warning replies from login
	 * replies in notifyListeners.
	 */
	private static int newWarnRequest;
    /**
     * Id of the newest warning seen; it starts at 0 and is sent back as LastID on each poll.
     */
    private int lastWarnId;
    private static int loginRequest=100;

	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder = null;

	
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        String alarmReceiverAction = getPackageName() + ".MService";
        Intent intent = new Intent();
        intent.setAction(alarmReceiverAction);
        // The same broadcast PendingIntent is scheduled in onStartCommand and onStart and
        // cancelled in onDestroy.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(alarmReceiverAction);
        registerReceiver(alertReceiver, intentFilter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent();
        if(AppSettings.getInstance(this).getLoginType()==0) {
            notificationIntent.setClass(this, DeviceTracking.class);
        }else{
            notificationIntent.setClass(this, Home.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            notification = new Notification.Builder(this)
                    .setChannelId(NotificationHelper.defaultChannelId)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).build();
        }else{
            notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).build();
        }
        notification.defaults = Notification.DEFAULT_VIBRATE;

        // Id 1 is reserved for this ongoing notification, while warning notifications use ids
        // offset by 100000.
        startForeground(1, notification);
        // The first alarm fires at once, then every 20 000 ms, and RTC_WAKEUP wakes the device for
        // each broadcast.
        if(alarmManager!=null)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20 * 1000, alarmIntent);
        // The default onStartCommand calls onStart, which schedules the same PendingIntent again.
        // AlarmManager replaces the alarm that has a matching PendingIntent, so only one repeating
        // alarm exists.
        return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * cancelAll clears every notification this app has shown, including warnings, not only the
	 * foreground one.
	 */
	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        if(alarmManager!=null)
            alarmManager.cancel(alarmIntent);
        unregisterReceiver(alertReceiver);
		super.onDestroy();
	}
	
	/**
	 * Dispatches on requestCode: warning replies act on their state, and login replies store the
	 * key or end the process. A JSON parse error is logged and ends handling.
	 */
	@Override
	public void notifyListeners(String action, int requestCode, String response){

		JSONObject root;
		try {
			root = new JSONObject(response);

			if (requestCode == newWarnRequest) {
				switch (root.getInt("state")) {
				case 0:
					// The id is recorded first, so the next poll sends it as LastID even if the
					// notification below fails.
					lastWarnId = root.getInt("id");
					Intent intent = new Intent();
					String deviceName = "";
					if(AppSettings.getInstance(this).getLoginType()==0) {
                        intent.setClass(this, DeviceMessage.class);
                        intent.putExtra("DeviceID", root.getInt("deviceID"));
                        // Finds the device's display name by matching deviceID to each cached
                        // entry's id. A malformed entry is skipped, and with no match the text is
                        // just warnTxt.
                        for (int i = 0; i < Application.getCachedArray().length(); i++) {
                            try {
                                JSONObject info = Application.getCachedArray().getJSONObject(i);
                                if (root.getInt("deviceID") == info.getInt("id")) {
                                    deviceName = info.getString("name");
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        intent.setClass(this, DeviceMessage.class);
                    }
                        // NEW_TASK is needed to start an activity from a service context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                    // id + 100000 serves as both request code and notification id, so each warning
                    // has its own PendingIntent and notification; for example, warning 42 uses
                    // 100042.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, lastWarnId + 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					try {
                        NotificationHelper.showNotification(this, lastWarnId + 100000, pendingIntent,  deviceName  + root.getString("warnTxt"), root.getString("warnTime"));
                        return;
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				// A fresh login runs only when a non-empty auto-login state is saved. The returns
				// in case 0 keep control from falling into this case.
				case 3001: {
					if (AppSettings.getInstance(this).getAutoLoginState() != null && AppSettings.getInstance(this).getAutoLoginState().length() > 0) {
                        login();
                    }
					return;
				}
				}
			} else {
				if (requestCode == loginRequest)
				{
					switch(root.getInt("state")){
						case 0: {
							// Stores the key2018 field of the user info for login type 0, or of
							// the device info otherwise, and an empty key when the field is
							// absent. A malformed info string leaves the stored key unchanged.
							if(AppSettings.getInstance(this).getLoginType()==0) {
								try {
									JSONObject info = new JSONObject(root.getString("userInfo"));
									if (info.has("key2018")) {
										AppSettings.getInstance(this).setLoginKey(info.getString("key2018"));
									} else {
										AppSettings.getInstance(this).setLoginKey("");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else
							{
								try {
									JSONObject info = new JSONObject(root.getString("deviceInfo"));
									if (info.has("key2018")) {
										AppSettings.getInstance(this).setLoginKey(info.getString("key2018"));
									} else {
										AppSettings.getInstance(this).setLoginKey("");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							break;
						}
						// Any login state other than 0 ends the app's process outright.
						default:{
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
							break;
						}
					}
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Reached only for warning replies whose state is neither 0 nor 3001, which still advance
		// lastWarnId when an id is present.
		try {
			if (root.has("id")) {
				lastWarnId = root.getInt("id");
			}
		} catch (JSONException e) {
		}
	}

	private void login() {

		Calendar c = Calendar.getInstance();
		// Turns the local UTC offset, daylight saving included, into H:MM. For example, -3:30 is
		// -210 minutes, hour -3 by truncation, and minutes |-210 + 180| = 30, giving -3:30.
		int offset = c.get(Calendar.DST_OFFSET) + c.get(Calendar.ZONE_OFFSET);
		int totalMinute = offset / 60000;
		int hour = totalMinute / 60;

        // The loginRequest code routes the reply to the login branch of notifyListeners.
        WebServiceRequest request = new WebServiceRequest(this, loginRequest, false, "Login");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Name", AppSettings.getInstance(this).getLoginName());
        parameters.put("Pass", AppSettings.getInstance(this).getPassword());
		parameters.put("LoginType",AppSettings.getInstance(this).getLoginType());
		parameters.put("GMT", hour + ":" + String.format("%02d", Math.abs(totalMinute - hour * 60)));
        parameters.put("LoginAPP", Application.productCode);
        request.addListener(this);
        request.execute(parameters);
	}

	private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(0);
		}
	};

    /**
     * Created with the service on the main thread, so each poll request starts from that thread's
     * looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                // While alerts are disabled in settings the poll is skipped, but the alarm keeps
                // firing.
                if (!AppSettings.getInstance(Alert.this).isAlertEnabled())
                    return;

                // request to service "GetNewWarn" function
                WebServiceRequest request = new WebServiceRequest(Alert.this, newWarnRequest, false, "GetNewWarn");
                HashMap<String, Object> parameters = new HashMap<>();
                if (AppSettings.getInstance(Alert.this).getLoginType()==0) {
                    parameters.put("ID", AppSettings.getInstance(Alert.this).getUserId());
                } else {
                    parameters.put("ID", AppSettings.getInstance(Alert.this).getDeviceId());
                }
                parameters.put("TypeID", AppSettings.getInstance(Alert.this).getLoginType());
                parameters.put("LastID", lastWarnId);
                parameters.put("TimeZones", AppSettings.getInstance(Alert.this).getTimeZone());
                parameters.put("Language", Locale.getDefault().toString());
                request.addListener(Alert.this);
                request.execute(parameters);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    AlarmManager alarmManager;
    PendingIntent alarmIntent;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if(alarmManager!=null)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 20 * 1000, alarmIntent);
    }
}
