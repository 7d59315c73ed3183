package com.google.android.gms.common;

/**
 * Plain stand-in for Google Play services' ConnectionResult, which is not served here: only the
 * status the app compares with.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
