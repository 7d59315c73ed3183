package com.baidu.lbsapi;

import android.content.Context;

/**
 * Plain stand-in for the Baidu SDK's engine manager (the Baidu SDK is not served here). The stand-in maps have no engine to start
 * and check no key, so init succeeds and reports nothing to the listener.
 */
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
