/*
 * Wraps one SharedPreferences file, "settings", in a shared instance with a typed getter and
 * setter for each value. Many methods are aliases that read or write the same key, so a value
 * written through one name shows through every other name in its group. Every write goes through
 * put, which picks the editor method by the value's runtime type and applies the change in the
 * background.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Several screens read and write the same value under different
 * names; each group of names below shares one stored value.
 */
public class AppSettings {
	/**
	 * One cached instance for the application context; it is replaced when a different context
	 * arrives.
	 */
	private static AppSettings instance;

	private final Context context;
	private final SharedPreferences prefs;

	private AppSettings(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static synchronized AppSettings getInstance(Context context) {
		// Using the application context keeps the instance from holding an activity; when
		// getApplicationContext returns null, the given context is used instead.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The comparison is by identity, so all calls from the same app share one instance and one
		// preferences object.
		if (instance == null || instance.context != appContext)
			instance = new AppSettings(appContext);
		return instance;
	}

	public static AppSettings get(Context context) {
		return getInstance(context);
	}

	/**
	 * Integer and Boolean go to their typed editor methods; any other value is cast to String, so
	 * only these three kinds may be passed.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		// apply writes to disk in the background, while the new value is visible to the next read
		// at once.
		editor.apply();
	}

	// Selected device id ("" clears it to 0).
	public int getDeviceId() {
		// 0 when nothing has been stored; screens send this value as the device ID.
		return prefs.getInt("deviceId", 0);
	}

	public int getSelectedDeviceId() {
		return getDeviceId();
	}

	public void setDeviceId(int deviceId) {
		put("deviceId", deviceId);
	}

	public void setDeviceId(String deviceId) {
		setDeviceId(0);
	}

	public void clearDeviceId(String deviceId) {
		setDeviceId(0);
	}

	public void setSelectedDeviceId(int deviceId) {
		setDeviceId(deviceId);
	}

	// Selected device name.
	public String getSelectedDeviceName() {
		// Empty until a device name is stored, so screens that show it display a blank.
		return prefs.getString("deviceName", "");
	}

	public void setDeviceName(String deviceName) {
		put("deviceName", deviceName);
	}

	public void setSelectedDeviceName(String deviceName) {
		setDeviceName(deviceName);
	}

	// Command flags of the selected device, "a-b-c-d-e".
	public String getModelConfig() {
		// Empty when nothing is stored; the a-b-c-d-e format is whatever setSendCommand last
		// saved.
		return prefs.getString("sendCommand", "");
	}

	public void setSendCommand(String sendCommand) {
		put("sendCommand", sendCommand);
	}

	public void setSelectedDeviceSendCommand(String sendCommand) {
		setSendCommand(sendCommand);
	}

	// Icon type of the selected device.
	public int getIconType() {
		return prefs.getInt("icon", 0);
	}

	public void setIcon(int icon) {
		put("icon", icon);
	}

	public void setSelectedDeviceIcon(int icon) {
		setIcon(icon);
	}

	// Model of the selected device.
	public int getDeviceModel() {
		return prefs.getInt("model", 0);
	}

	public int getDeviceType() {
		return getDeviceModel();
	}

	public void setModel(int model) {
		put("model", model);
	}

	public void setSelectedDeviceModel(int model) {
		setModel(model);
	}

	// The selected device's "isXm" flag.
	public boolean hasPenetrate() {
		return prefs.getBoolean("isXm", false);
	}

	public boolean isLongAudioSupported() {
		return hasPenetrate();
	}

	public void setXmDevice(boolean isXm) {
		put("isXm", isXm);
	}

	public void setSelectedDeviceIsXm(boolean isXm) {
		setXmDevice(isXm);
	}

	// Session key sent with authenticated requests.
	public String getSessionKey() {
		return prefs.getString("key2018", "");
	}

	public void setSessionKey(String key) {
		put("key2018", key);
	}

	public void setKey2018(String key) {
		setSessionKey(key);
	}

	public void setLoginKey(String key) {
		setSessionKey(key);
	}

	// User name.
	public String getUserName() {
		return prefs.getString("userName", "");
	}

	public String getLoginName() {
		return getUserName();
	}

	public void setUserName(String userName) {
		put("userName", userName);
	}

	// Password; non-empty means a re-login is possible.
	public String getPassword() {
		return prefs.getString("password", "");
	}

	public String getAutoLoginState() {
		return getPassword();
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public void setLoginPassword(String password) {
		setPassword(password);
	}

	// Login type: 0 account, 1 device.
	public int getLoginType() {
		// 0 when unset, so a fresh install counts as an account login and sends the user id.
		return prefs.getInt("loginType", 0);
	}

	public int getUserType() {
		return getLoginType();
	}

	public int getAccountType() {
		return getLoginType();
	}

	public int getTypeId() {
		return getLoginType();
	}

	public void setLoginType(int loginType) {
		put("loginType", loginType);
	}

	// Map type: 1 Google, 2 Baidu, 3 Gaode, 5 Tianditu, 11/12 web pages.
	public int getMapType() {
		// The default 0 matches none of the map types listed above.
		return prefs.getInt("mapType", 0);
	}

	public int getAppType() {
		return getMapType();
	}

	public int getProductType() {
		return getMapType();
	}

	public void setMapType(int mapType) {
		put("mapType", mapType);
	}

	public void setAppType(int appType) {
		setMapType(appType);
	}

	// Time zone.
	public String getTimeZone() {
		return prefs.getString("timeZone", "");
	}

	public String getTimeZones() {
		return getTimeZone();
	}

	public void setTimeZone(String timeZone) {
		put("timeZone", timeZone);
	}

	// Alarm, sound and vibration switches (warnStr flags 0, 1 and 2).
	public boolean isAlarmAlert() {
		// All three alert switches default to true, so alerts, sound and vibration are on until
		// switched off.
		return prefs.getBoolean("warnFlag1", true);
	}

	public boolean isAlertEnabled() {
		return isAlarmAlert();
	}

	public boolean isNotificationEnabled() {
		return isAlarmAlert();
	}

	public void setAlarmAlert(boolean on) {
		put("warnFlag1", on);
	}

	public void setWarnFlag1(boolean on) {
		setAlarmAlert(on);
	}

	public boolean isAlertSound() {
		return prefs.getBoolean("warnFlag2", true);
	}

	public boolean isSoundEnabled() {
		return isAlertSound();
	}

	public void setAlertSound(boolean on) {
		put("warnFlag2", on);
	}

	public void setWarnFlag2(boolean on) {
		setAlertSound(on);
	}

	public boolean isAlertVibration() {
		return prefs.getBoolean("warnFlag3", true);
	}

	public boolean isVibrationEnabled() {
		return isAlertVibration();
	}

	public void setAlertVibration(boolean on) {
		put("warnFlag3", on);
	}

	public void setWarnFlag3(boolean on) {
		setAlertVibration(on);
	}

	// Recharge available.
	public boolean isPayEnabled() {
		return prefs.getBoolean("isPay", false);
	}

	public void setPaid(boolean isPay) {
		put("isPay", isPay);
	}

	// Feature flags new201803 (walking steps, report) and new201710 (device description).
	public int getStepsEnabled() {
		return prefs.getInt("new201803", 0);
	}

	public int getWalkingStepsFlag() {
		return getStepsEnabled();
	}

	public int getReportMode() {
		return getStepsEnabled();
	}

	public void setNew201803(int flag) {
		put("new201803", flag);
	}

	public int getDescEnabled() {
		return prefs.getInt("new201710", 0);
	}

	public void setNew201710(int flag) {
		put("new201710", flag);
	}

	// Server push (xg): on, logout tells the server; off, the polling Alert service runs.
	public boolean isLoggedIn() {
		// Reads the xg key, so its result changes through setXgEnabled, not through setLoggedIn.
		return prefs.getBoolean("xg", false);
	}

	public boolean isRemoteLogout() {
		return isLoggedIn();
	}

	public void setXgEnabled(boolean xg) {
		put("xg", xg);
	}

	public void setLoggedIn(boolean loggedIn) {
		put("loggedIn", loggedIn);
	}

	// Server as typed in Login.
	public String getServer() {
		return prefs.getString("server", "");
	}

	public String getUrl() {
		return getServer();
	}

	public void setServer(String server) {
		put("server", server);
	}

	public void saveServer(String server) {
		setServer(server);
	}

	public String getServerUrl() {
		String server = getServer();
		if (server.length() == 0)
			return "http://server.example:5588/pinningapi.asmx";
		if (server.contains("://"))
			return server;
		return "http://" + server + (server.contains(":") ? "" : ":5588") + "/pinningapi.asmx";
	}

	public int getUserId() {
		// 0 when no login has stored a user id.
		return prefs.getInt("userId", 0);
	}

	public void setUserId(int userId) {
		put("userId", userId);
	}

	public void setCompanyId(int companyId) {
		put("companyId", companyId);
	}

	public boolean isRemember() {
		return prefs.getBoolean("remember", false);
	}

	public void setRemember(boolean remember) {
		put("remember", remember);
	}

	public boolean isAutoLogin() {
		return prefs.getBoolean("autoLogin", false);
	}

	public void setAutoLogin(boolean autoLogin) {
		put("autoLogin", autoLogin);
	}

	/**
	 * false until agreement is stored, so a fresh install reads as not agreed.
	 */
	public boolean isPrivacyAgreed() {
		return prefs.getBoolean("privacyAgreed", false);
	}

	public void setPrivacyAgreed(boolean agreed) {
		put("privacyAgreed", agreed);
	}

	public void setAuthToken(String authToken) {
		put("authToken", authToken);
	}

	public void setPinned(boolean pinned) {
		put("pinned", pinned);
	}

	public void setFkUrl(String fkUrl) {
		put("fkUrl", fkUrl);
	}

	public void setFkEnabled(boolean fkEnabled) {
		put("fkEnabled", fkEnabled);
	}

	public void setAccOn(boolean accOn) {
		put("accOn", accOn);
	}

	public void setCenterPhone(String centerPhone) {
		put("centerPhone", centerPhone);
	}

	public String getMonitorNumber() {
		return prefs.getString("monitorNumber", "");
	}

	public void setMonitorNumber(String monitorNumber) {
		put("monitorNumber", monitorNumber);
	}

	public String getActivationNumber() {
		return prefs.getString("activationNumber", "");
	}

	public void setActivationNumber(String activationNumber) {
		put("activationNumber", activationNumber);
	}

	public String getArrayJson() {
		// The default is a JSON object with an empty arr array, so callers can parse it before
		// anything is saved.
		return prefs.getString("arrayJson", "{\"arr\":[]}");
	}

	public void setArrayJson(String arrayJson) {
		put("arrayJson", arrayJson);
	}
}
