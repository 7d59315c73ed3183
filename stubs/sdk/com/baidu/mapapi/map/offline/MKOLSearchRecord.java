package com.baidu.mapapi.map.offline;

/**
 * Plain stand-in for the Baidu SDK's offline-map city record (the Baidu SDK is not served here).
 * size is in bytes.
 */
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public long size;
}
