package com.baidu.location;

/**
 * Plain stand-in for the Baidu location listener (the Baidu SDK is not served here).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
