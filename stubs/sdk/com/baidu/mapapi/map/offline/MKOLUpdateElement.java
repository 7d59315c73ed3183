package com.baidu.mapapi.map.offline;

/**
 * Plain stand-in for the Baidu SDK's state of one city's offline map (the Baidu SDK is not served
 * here). ratio is the downloaded percentage, size is in bytes.
 */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public long size;
}
