package com.google.android.gms.common;

import android.content.Context;

/**
 * Plain stand-in for Google Play services' availability check. Google Play services is a host
 * program these machines lack; the stand-in Google map in this folder takes its place, so the
 * check answers that the services are there.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
