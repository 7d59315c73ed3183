package com.amap.api.location;

/**
 * Plain stand-in for the Amap location client's options (the Amap SDK is not served here). The only mode there is, high
 * accuracy, takes fixes from GPS and the network alike.
 */
public class AMapLocationClientOption {
	/**
	 * The mode is ignored here, unlike Amap, which keeps it.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public enum AMapLocationMode {
		Hight_Accuracy
	}
}
