/*
 * Replays a device's recorded track on a map. Once the map fragment reports it has loaded,
 * loadHistory parses the JSON history into historyPoints, draws the route line and the start, end
 * and parking markers, and shows the first point. The play seek bar's progress is the index of the
 * shown point, and every change to it goes through showPoint, which moves one shared position
 * marker and recenters the map. Playback runs a background thread that posts to playHandler at a
 * delay set by the speed seek bar. playHandler advances the seek bar on the UI thread until the
 * last point.
 */
package com.fw.gps.pnkj.activity;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.fw.map.GeoPoint;
import com.fw.map.MapController;
import com.fw.map.MapFragment2;
import com.fw.map.MapStatus2;
import com.fw.map.Marker2;
import com.fw.map.Overlay2;
import com.fw.map.Polyline2;
import com.fw.gps.model.DeviceLocation;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.model.Placeholder;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks on every marker this screen places; each marker's uuid and title carry what
 * onMarkerClick needs.
 */
public class DeviceHistoryView extends BActivity implements Marker2.OnMarkerClickListener {

	private ImageButton backButton;
	private MapFragment2 mapFragment = null;
	private CheckBox playCheckBox;//播放和暂停按钮
	private SeekBar playSeekBar;//控制点
	private SeekBar speedSeekBar;//控制速度
	Polyline2 routeLine;
	Marker2 startMarker;
	Marker2 endMarker;
	/**
	 * The single marker for the currently shown point: made on the first showPoint and moved
	 * afterwards. Its uuid "marker" sets it apart from the route markers.
	 */
	Marker2 positionMarker;
	/**
	 * When true, the next showPoint zooms to 16 and opens the info window, then clears the flag;
	 * loadHistory and clicks on route markers set it.
	 */
	boolean recenterPending = false;
	private ImageView mapLogo;
	/**
	 * Parsed points in the order received; a play seek bar progress value is an index into this
	 * list.
	 */
	private List<DeviceLocation> historyPoints;
	/**
	 * Set only while playback runs; stopPlayback interrupts it and clears the reference.
	 */
	private Thread playThread = null;
	/**
	 * Raw history response, kept so onRetainNonConfigurationInstance can hand it to the next
	 * instance.
	 */
	private String historyJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The history response is taken from Application.historyJson, or, when the screen is made
		// again (e.g. on a rotation), from the screen it replaces.
		historyJson = getLastNonConfigurationInstance() != null ? (String) getLastNonConfigurationInstance() : Application.historyJson;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		historyPoints = new LinkedList<DeviceLocation>();

		setContentView(R.layout.devicehistoryview);

		backButton = (ImageButton) findViewById(R.id.mylocation_button_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mapFragment = MapFragment2.newInstance();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.mapView, mapFragment);
		transaction.commit();
		EventBus.getDefault().postSticky(new Placeholder());
		
		// The history is parsed only after the map has loaded, since drawRoute, placeMarkers and
		// showPoint add overlays to it.
		mapFragment.setOnFMapLoadedListener(new MapController.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// Application.historyJson is cleared once the history is shown; this screen keeps its
				// own copy.
				loadHistory(historyJson);
				Application.historyJson = null;

			}
		});

		playCheckBox = (CheckBox) findViewById(R.id.checkBox_play);
		playCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Starting at the end rewinds to 0, otherwise playHandler would uncheck the box at
				// once. The seek bar is locked during playback so a drag does not fight the
				// thread.
				if (playCheckBox.isChecked()) {//这个时候是播放的状态

					if (playSeekBar.getProgress() >= playSeekBar.getMax()) {
						playSeekBar.setProgress(0);
					}
					playSeekBar.setEnabled(false);
					startPlayback();
				} else {
					playSeekBar.setEnabled(true);
					stopPlayback();
				}
			}
		});

		mapLogo = (ImageView) findViewById(R.id.IV_dp2);
		// Shows the logo drawable for map type 1 or 5 and hides it for any other type.
		if (AppSettings.getInstance(this).getMapType() == 1) {
			mapLogo.setVisibility(View.VISIBLE);
			mapLogo.setImageResource(R.drawable.logo_google_map);
		} else if (AppSettings.getInstance(this).getMapType() == 5) {
			mapLogo.setVisibility(View.VISIBLE);
			mapLogo.setImageResource(R.drawable.logo_tian_map);
		} else {
			mapLogo.setVisibility(View.INVISIBLE);
		}

		playSeekBar = (SeekBar) findViewById(R.id.seekBar_play);
		speedSeekBar = (SeekBar) findViewById(R.id.seekBar_Speed);
		//播放的控制器
		playSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change, whether from a drag, playHandler or a marker click, moves
				// the position marker here.
				showPoint(progress);
			}
		});
		//放大
		findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Zooms in one level, disables this button at the map's maximum and re-enables
				// zoom out; the zoom-out handler mirrors this at the minimum.
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() + 1);

				if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel())
				{
					findViewById(R.id.button_zoomin).setEnabled(false);
				}
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});
		//缩小
		findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() - 1);
				if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel())
				{
					findViewById(R.id.button_zoomout).setEnabled(false);
				}
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});
		//地图切换
		((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mapFragment.getMapStatus();
				if (((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked()) {
					// Keeps the current map type and passes 2 as the second argument when checked,
					// 1 when unchecked.
					mapFragment.setMapType(mapFragment.getMapType(), 2);
				} else {

					mapFragment.setMapType(mapFragment.getMapType(), 1);
				}
			}
		});

	}


	private void startPlayback() {
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// 100 ms is kept when the next point is a stopped point, so a stop is
						// passed at the same pace whatever the speed setting.
						long delay = 100;
						//注意没有走,停止了之后就不用等待
						int next = playSeekBar.getProgress() + 1; // read once: the UI thread moves it
						if (historyPoints.size() <= next || !historyPoints.get(next).stopped) {
							int speed = speedSeekBar.getProgress();
							// The exponent is (100 - speed) / 100 × 5 and the delay 20 × 2^x ms:
							// speed 100 gives 20 ms, 50 about 113 ms, 0 gives 640 ms.
							double x = (100 - speed);
							x = x / 100 * 5;
							delay = (long) (Math.pow(2, x) * 20);
						}
						// The thread only signals; the seek bar itself is moved by playHandler on
						// the UI thread.
						playHandler.sendEmptyMessage(0);
						Thread.sleep(delay);
					}

				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		playThread.start();
	}
	/**
	 * When no thread runs, this only clears the field.
	 */
	private void stopPlayback() {
		if (playThread != null) {
			playThread.interrupt();
		}
		playThread = null;
	}

	/**
	 * Created as a field during construction, so it is bound to the UI thread's looper and
	 * handleMessage runs there.
	 */
	private Handler playHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// Messages still queued after playback is switched off are ignored once the box is
				// unchecked.
				if (playCheckBox.isChecked()) {
					if (playSeekBar.getProgress() < playSeekBar.getMax()) {
						playSeekBar.setProgress(playSeekBar.getProgress() + 1);
					}
					else {
						// At the last point, unchecking the box runs its listener, which stops the
						// thread and unlocks the seek bar.
						playCheckBox.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private void loadHistory(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			// Cleared first so a second load does not append. Any state other than 0 leaves the
			// list empty and leads to the no-result exit below.
			historyPoints.clear();
			if (jObj.getInt("state") == 0) {
				JSONArray jDevicePoints = jObj.getJSONArray("devices");
				int length = jDevicePoints.length();//请求到的设备长度
				Log.e("aaa","设备长度是"+length);
				for (int i = 0; i < length; ++i) {
					JSONObject jPoint = jDevicePoints.getJSONObject(i);

					DeviceLocation devicePoint = new DeviceLocation();
					devicePoint.deviceId = AppSettings.getInstance(this).getSelectedDeviceId();
					devicePoint.deviceName = AppSettings.getInstance(this).getSelectedDeviceName();
					devicePoint.positionTime = jPoint.getString("pt");
					devicePoint.longitude = Double.parseDouble(jPoint.getString("lng"));
					devicePoint.latitude = Double.parseDouble(jPoint.getString("lat"));
					devicePoint.course = jPoint.getString("c");
					devicePoint.speed = Double.parseDouble(jPoint.getString("s"));
					// stop == 1 marks a parked point. Status 2 for parked and 1 for moving picks
					// the marker icon in showPoint.
					devicePoint.stopped = jPoint.getInt("stop") == 1;
					devicePoint.locationType = jPoint.getInt("g");//定位方式
					devicePoint.stopMinutes = jPoint.getString("stm");
					if (devicePoint.stopped) {// 1代表是的
						devicePoint.status = 2;
					} else {
						devicePoint.status = 1;
					}
					historyPoints.add(devicePoint);
				}
			}
			if (historyPoints.size() == 0) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				finish();
			} else {//初始化所有的
				drawRoute();
				placeMarkers();
				// The next showPoint zooms to 16 and opens the info window for the first point.
				// The seek bar max is size - 1, so every progress value is a valid index into
				// historyPoints. When neither call changes the seek bar, it shows the point itself.
				recenterPending = true;
				playSeekBar.setProgress(0);
				playSeekBar.setMax(historyPoints.size() - 1);
				if (recenterPending) showPoint(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
			finish();
		}

	}

	public void drawRoute() {
		// A line needs at least two points; a single point is shown only by the position marker.
		if (historyPoints.size() < 2) return;
		if (routeLine == null) {
			routeLine = new Polyline2();
			routeLine.setColor(Color.rgb(0, 0xff, 0x33));
			routeLine.setWidth(5);
		}
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i < historyPoints.size(); i++) {
			GeoPoint geoPoint = MapFragment2.createGeoPoint(historyPoints.get(i).latitude, historyPoints.get(i).longitude);
			// Consecutive repeats of the same coordinates are dropped, e.g. A, A, B, B, A becomes
			// A, B, A. If fewer than two remain, no line is added.
			if (points.size()<=0 || (points.get(points.size() - 1).getLatitude() != geoPoint.getLatitude() || points.get(points.size() - 1).getLongitude() != geoPoint.getLongitude()))
				points.add(geoPoint);
		}
        if (points.size() < 2) return;
		routeLine.setPoints(points);
		mapFragment.addPolyline(routeLine);
	}
	
	/**
	 * Stopped points get a parking marker. Of the moving points, only the first and last get start
	 * and end markers, so a track whose first point is stopped has no start marker. Each marker's
	 * title is its index, which onMarkerClick reads.
	 */
	private void placeMarkers() {
		if (historyPoints.size() < 2) return;
		for (int i = 0; i < historyPoints.size(); i++) {
			if (historyPoints.get(i).stopped) {
				Marker2 midMarker = new Marker2();
				midMarker.setUuid("parking_" + i);
				midMarker.setTitle(String.valueOf(i));
				midMarker.setType(Overlay2.TYPE_TEXT);
				midMarker.setOnMarkerClickListener(this);
				midMarker.setPosition(MapFragment2.createGeoPoint(historyPoints.get(i).latitude, historyPoints.get(i).longitude));
				midMarker.setIconResId(R.drawable.midd_point);
				mapFragment.addMarker(midMarker);
			} else {
				if (i == 0) {
					// An older start or end marker is removed before its replacement is added;
					// parking markers are created anew on each call.
					if (startMarker != null) mapFragment.removeMarker(startMarker);
					startMarker = new Marker2();
					startMarker.setUuid("start");
					startMarker.setTitle(String.valueOf(i));
					startMarker.setType(Overlay2.TYPE_TEXT);
					startMarker.setOnMarkerClickListener(this);
					startMarker.setPosition(MapFragment2.createGeoPoint(historyPoints.get(i).latitude, historyPoints.get(i).longitude));
					startMarker.setIconResId(R.drawable.start_point);
					mapFragment.addMarker(startMarker);
				} else if (i == historyPoints.size() - 1) {
					if (endMarker != null) mapFragment.removeMarker(endMarker);
					endMarker = new Marker2();
					endMarker.setUuid("end");
					endMarker.setTitle(String.valueOf(i));
					endMarker.setType(Overlay2.TYPE_TEXT);
					endMarker.setOnMarkerClickListener(this);
					endMarker.setPosition(MapFragment2.createGeoPoint(historyPoints.get(i).latitude, historyPoints.get(i).longitude));
					endMarker.setIconResId(R.drawable.end_point);
					mapFragment.addMarker(endMarker);
				}
			}
		}
		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The next instance reads this back in onCreate, because Application.historyJson has been
		// cleared by then.
		return historyJson;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Playback does not restart on return, since onResume leaves the play box unchecked.
		playCheckBox.setChecked(false);//这个是播放和停止按钮

		if (playThread != null) playThread.interrupt();
		mapFragment.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mapFragment.onResume();
		super.onResume();
	}
	//显示点
	private void showPoint(int index) {
		// Out-of-range indices are ignored, e.g. a progress change before any history is loaded.
		if (historyPoints.size() > 0 && index >= 0 && index < historyPoints.size()) {

			GeoPoint geoPoint = MapFragment2.createGeoPoint(historyPoints.get(index).latitude,
					historyPoints.get(index).longitude);
			if (positionMarker == null) {
				positionMarker = new Marker2();
				positionMarker.setUuid("marker");
				// The title is set only on creation; onMarkerClick tells this marker apart by
				// uuid, not title.
				positionMarker.setTitle(String.valueOf(index));
				positionMarker.setType(Overlay2.TYPE_POINT);
				positionMarker.setOnMarkerClickListener(this);
			}
			positionMarker.setPosition(geoPoint);
			positionMarker.setIconResId(DirectionIcons.markerIcon(AppSettings.getInstance(this).getIconType(), 0, historyPoints.get(index).status));
			String locationType = "";
			// Maps the locationType code to a label; any other code leaves it empty.
			switch (historyPoints.get(index).locationType) {
			case 1:
				locationType = getResources().getString(R.string.GPS);
				break;
			case 0:
				locationType = "LBS";
				break;
			case 2:
				locationType = "WIFI";
				break;
			case 4:
				locationType = "北斗";
				break;
			case 5:
				locationType = "GLONASS";
				break;
			default:
				break;
			}
			String snippet = historyPoints.get(index).deviceName + " " + locationType + "\n" + historyPoints.get(index).positionTime;
			if (historyPoints.get(index).stopped) {
				// stopMinutes is split into days, hours and minutes: 1500 gives 1 day, 1 hour, 0
				// minutes, and 75 gives 1 hour, 15 minutes. Hours are printed when hours or days
				// are non-zero, so 1440 shows 1 day, 0 hours, 0 minutes.
				int day = Integer.parseInt(historyPoints.get(index).stopMinutes) / 1440;
				int hour = (Integer.parseInt(historyPoints.get(index).stopMinutes) - 24 * 60 * day) / 60;
				int minute = Integer.parseInt(historyPoints.get(index).stopMinutes) - 24 * 60 * day - hour * 60;
				snippet = snippet + "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? (day + getResources().getString(R.string.day)) : "") + (hour > 0 || day > 0 ? (hour + getResources().getString(R.string.hour)) : "") + minute + getResources().getString(R.string.minute);
			} else {
				// course is parsed as an integer, and DirectionIcons.courseLabel turns it into the
				// string resource id shown.
				snippet = snippet + "\n" + getResources().getString(R.string.speed) + ":" + historyPoints.get(index).speed + "Km/h  " + getResources().getString(R.string.course) + ":" + getResources().getString(DirectionIcons.courseLabel(Integer.parseInt(historyPoints.get(index).course)));
			}
			positionMarker.setSnippet(snippet);
			MapStatus2 mapstatus = new MapStatus2();
			mapstatus.setTarget(geoPoint);//把坐标移动到坐标xy值这里用
			// A zoom is given only on a recenter; otherwise only the target is set.
			if (recenterPending) {
				mapstatus.setZoom(16);
			}
			mapFragment.setMapStatus(mapstatus);
			mapFragment.addMarker(positionMarker);
			if (recenterPending) mapFragment.showInfoWindow(positionMarker);
			
			recenterPending = false;
		}
	}

	@Override
	public void onMarkerClick(Marker2 marker) {
		// A click on the position marker just reopens its info window. Any other marker seeks to
		// the index in its title, and the resulting showPoint zooms in and opens the window.
		if (marker.getUuid().equals("marker")) {
			mapFragment.showInfoWindow(marker);
		} else {
			recenterPending = true;
			playSeekBar.setProgress(Integer.parseInt(marker.getTitle()));
		}
	}
}
