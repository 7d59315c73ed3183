package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

/**
 * Plain stand-in for the Amap map SDK's initializer (the Amap SDK is not served here). It keeps the application context, which
 * the stand-in maps make their views with.
 */
public class MapsInitializer {
	static Context context;

	public static void initialize(Context context) throws RemoteException {
		MapsInitializer.context = context.getApplicationContext();
	}
}
