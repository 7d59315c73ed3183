package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fw.gps.pnkj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Baidu map's offline maps: search a city and tap it to download its map; the downloaded (and
 * downloading) cities are listed below with their progress, and a tap removes one.
 */
public class OfflineMap extends BActivity implements MKOfflineMapListener {

	private MKOfflineMap offlineMap;
	private EditText cityEdit;
	private List<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
	private List<MKOLUpdateElement> downloads = new ArrayList<MKOLUpdateElement>();
	private ArrayAdapter<String> cityAdapter, downloadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offlinemap);

		offlineMap = new MKOfflineMap();
		offlineMap.init(this);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OfflineMap.this.finish();
			}
		});
		cityEdit = (EditText) findViewById(R.id.editText_city);
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchCity();
			}
		});

		ListView cityList = (ListView) findViewById(R.id.listView_cities);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				offlineMap.start(cities.get(position).cityID);
				showDownloads();
			}
		});

		ListView downloadList = (ListView) findViewById(R.id.listView_downloaded);
		downloadAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		downloadList.setAdapter(downloadAdapter);
		downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final int cityID = downloads.get(position).cityID;
				new AlertDialog.Builder(OfflineMap.this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								offlineMap.remove(cityID);
								showDownloads();
							}
						}).setNegativeButton(R.string.cancel, null).create().show();
			}
		});
		showDownloads();
	}

	private void searchCity() {
		ArrayList<MKOLSearchRecord> records = offlineMap.searchCity(cityEdit.getText().toString());
		cities.clear();
		cityAdapter.clear();
		if (records == null) {
			Toast.makeText(this, R.string.city_not_found, 3000).show();
			return;
		}
		for (MKOLSearchRecord record : records) {
			cities.add(record);
			cityAdapter.add(String.format(Locale.US, "%s  %.1f MB", record.cityName, record.size / 1048576.0));
		}
	}

	private void showDownloads() {
		ArrayList<MKOLUpdateElement> elements = offlineMap.getAllUpdateInfo();
		downloads.clear();
		downloadAdapter.clear();
		if (elements != null) {
			for (MKOLUpdateElement element : elements) {
				downloads.add(element);
				downloadAdapter.add(element.cityName + "  " + element.ratio + "%");
			}
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			showDownloads();
		}
	}

	@Override
	protected void onDestroy() {
		offlineMap.destroy();
		super.onDestroy();
	}
}
