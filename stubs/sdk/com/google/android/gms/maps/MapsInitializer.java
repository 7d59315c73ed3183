package com.google.android.gms.maps;

import android.content.Context;

/**
 * Plain stand-in for the Google Maps SDK's initializer (the real SDK needs Google Play services,
 * which these machines lack). The stand-in map needs no set-up.
 */
public class MapsInitializer {
	/**
	 * This does nothing; the SDK sets itself up here.
	 */
	public static void initialize(Context context) {
	}
}
