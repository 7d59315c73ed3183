package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain stand-in for the Baidu SDK's offline-map manager (the Baidu SDK is not served here). It
 * knows a small list of cities; a download fetches nothing but moves the city's ratio to 100 in
 * steps on the main thread, telling the listener of each step. What is downloaded is kept for the
 * life of the process. Call it on the main thread.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final Object[][] CITIES = {
			{ 1, "Beijing", 81_400_000L }, { 2, "Shanghai", 62_300_000L }, { 3, "Guangzhou", 55_800_000L },
			{ 4, "Shenzhen", 47_100_000L }, { 5, "Hong Kong", 21_600_000L }, { 6, "Chengdu", 44_900_000L } };
	private static final int STEP = 10;
	private static final long STEP_MILLIS = 100;
	/** Downloaded and downloading cities by id, in the order they were started. */
	private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** The cities whose name contains the text (any case), or null when none does. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (Object[] city : CITIES) {
			if (((String) city[1]).toLowerCase().contains(name.trim().toLowerCase())) {
				MKOLSearchRecord record = new MKOLSearchRecord();
				record.cityID = (Integer) city[0];
				record.cityName = (String) city[1];
				record.size = (Long) city[2];
				records.add(record);
			}
		}
		return records.isEmpty() ? null : records;
	}

	/** Starts the download of a known city (once); false for an unknown one. */
	public boolean start(int cityID) {
		for (Object[] city : CITIES) {
			if ((Integer) city[0] == cityID) {
				if (!downloads.containsKey(cityID)) {
					MKOLUpdateElement element = new MKOLUpdateElement();
					element.cityID = cityID;
					element.cityName = (String) city[1];
					element.size = (Long) city[2];
					element.status = MKOLUpdateElement.DOWNLOADING;
					downloads.put(cityID, element);
					step(element);
				}
				return true;
			}
		}
		return false;
	}

	private void step(final MKOLUpdateElement element) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (downloads.get(element.cityID) != element) {
					return; // removed meanwhile
				}
				element.ratio = Math.min(100, element.ratio + STEP);
				if (element.ratio == 100) {
					element.status = MKOLUpdateElement.FINISHED;
				} else {
					step(element);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
				}
			}
		}, STEP_MILLIS);
	}

	/** Removes a downloaded (or downloading) city; false when it was not there. */
	public boolean remove(int cityID) {
		return downloads.remove(cityID) != null;
	}

	/** The downloaded and downloading cities, or null when there are none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return downloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(downloads.values());
	}
}
