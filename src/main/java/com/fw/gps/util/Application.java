/*
 * Process-wide Application subclass that stores itself in a static field in onCreate, so static
 * helpers can reach it through getInstance. It sets up the Baidu map SDK and a BMapManager, holds
 * static state that screens share (history JSON, GPS items by id and as a list, a cached JSON
 * array) and keeps a list of registered activities so all can be finished at once. getCachedArray
 * reads settings through the instance, so it needs onCreate to have run.
 */
package com.fw.gps.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.fw.gps.model.GpsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
	/** Application instance. */
	private static Application instance;

	/** Context instance. */
	private Context appContext;

	public boolean enabled;
	public BMapManager mapManager;

	public static String historyJson;
	public static Map<Integer, GpsItem> modelsById = new HashMap<Integer, GpsItem>();
	public static List<GpsItem> models = new ArrayList<GpsItem>();
    public static String productCode = "AHGUEPGPS";
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";


	private static JSONArray cachedArray;
	public static JSONArray getCachedArray(){
		try{
			// Parses the stored reply only while the cache is empty. A JSONException is printed
			// and leaves the cache null, so the next call tries again.
			if(cachedArray == null)
				cachedArray = new JSONObject(AppSettings.getInstance(instance).getArrayJson()).getJSONArray("arr");
		}catch(JSONException e){e.printStackTrace();}
		return cachedArray;
	}
	/**
	 * The reply that holds the array (its "arr" field) is stored, so after a restart
	 * getCachedArray parses the array from it.
	 */
	public void saveArray(JSONArray array, String arrayJson){
		// Sets the memory copy and the stored copy together, so later getCachedArray calls return
		// this array without parsing it again.
		cachedArray = array;
		AppSettings.getInstance(instance).setArrayJson(arrayJson);
	}
		
	private List<Activity> activities;

	/** Default constructor. */
	public Application() {
		super();

		this.enabled = true;
		this.mapManager= null;//百度地图管理
		this.activities = new ArrayList<Activity>();
	}

	@Override
	public void onCreate() {
        super.onCreate();
        
        // getInstance returns null until this line runs.
        instance= this;
        appContext= this.getApplicationContext();
        // The SDK is initialized before initMapManager creates the BMapManager.
        SDKInitializer.initialize(getApplicationContext());
        initMapManager(this);
        isDebug = Application.isDebuggable(appContext);
    }

    public void initMapManager( Context context ){
        // An existing manager is reused, but init is called again on every call.
        if( mapManager == null ){
            mapManager= new BMapManager( context );
        }
		// A failed init only shows a toast; startup goes on.
		if (!mapManager.init(new BaiduListener())) {
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
		}

        Log.d("GpsApp", "initEngineManager");
    }

	public static boolean isDebug;
	public static boolean isDebuggable(Context ctx)
    {
        boolean debuggable = false;

        try
        {
            int flags = ctx.getApplicationInfo().flags;
            // True only when the FLAG_DEBUGGABLE bit is set in the application flags.
            debuggable =  (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(Exception e)
        {
        }
        // Any exception while reading the flags leaves the result false.
        return debuggable;
    }

	public void cleanup() {
	}

	/**
	 * 获取Application的Context实例
	 *
	 * @return {@link Context}对象
	 */
	public Context getAppContext() {
		return this.appContext;
	}

	public static Application getInstance() {
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 *
	 * @param activity
	 *            {@link Activity}对象
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 从容器中删除一个Activity。
	 *
	 * @param activity
	 *            {@link Activity}对象
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有Activity
	 */
	public void finishAllActivities() {
		try{
			// Activities that are already finishing are skipped. If the list changes during the
			// loop, the ConcurrentModificationException restarts the whole pass from the start.
			for (Activity activity : activities) {
				if (!activity.isFinishing())
					activity.finish();
			}
		}catch(java.util.ConcurrentModificationException e){
			finishAllActivities();
		}
	}
	
	/**
	 * Ignores the permission state it receives; it only satisfies the init call.
	 */
	static class BaiduListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
			return;
		}

	}
		
}
