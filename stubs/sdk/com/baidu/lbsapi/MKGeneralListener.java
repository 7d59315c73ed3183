package com.baidu.lbsapi;

/**
 * Plain stand-in for the Baidu SDK's general listener (the Baidu SDK is not served here).
 */
public interface MKGeneralListener {
	void onGetPermissionState(int error);
}
