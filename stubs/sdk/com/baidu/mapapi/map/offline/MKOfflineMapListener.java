package com.baidu.mapapi.map.offline;

/**
 * Plain stand-in for the Baidu SDK's offline-map listener (the Baidu SDK is not served here). For
 * MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state is the id of the city whose download moved on.
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
