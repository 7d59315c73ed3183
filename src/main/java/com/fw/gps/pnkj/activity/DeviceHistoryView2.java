/*
 * Replays a device's recorded track on a map: once the map fragment reports it has loaded, the
 * history JSON is parsed into DeviceLocation points and drawn as a route line with start, end and
 * stop markers. A single position marker then moves along the route. The play seek bar's progress
 * is the point index, and its listener sends every change through moveMarkerTo. That method also
 * sets currentIndex and segmentFraction, which the playback code reads. Playing starts a
 * background thread that only paces ticks and posts messages; the handler on the UI thread either
 * advances within a segment or advances the seek bar.
 */
package com.fw.gps.pnkj.activity;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fw.gps.model.DeviceLocation;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.map.GeoPoint;
import com.fw.map.MapController;
import com.fw.map.MapFragment2;
import com.fw.map.MapStatus2;
import com.fw.map.Marker2;
import com.fw.map.Overlay2;
import com.fw.map.Polyline2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryView2 extends BActivity implements Marker2.OnMarkerClickListener {

	private List<DeviceLocation> trackPoints;
	private ImageButton backButton;
	private MapFragment2 mapFragment = null;

	/**
	 * When true, the next moveMarkerTo centres the map on the marker at zoom 14 and opens its info
	 * window, then clears this flag.
	 */
	boolean animateNextMove = false;
	private CheckBox playCheckBox;
	private SeekBar playSeekBar;
	private SeekBar speedSeekBar;
	/**
	 * startMarker and endMarker are kept so drawMarkers can remove the old ones before adding new
	 * ones; positionMarker is created once and reused for every move.
	 */
	Marker2 startMarker, endMarker, positionMarker;
	Polyline2 routeLine;

	/**
	 * currentIndex is the point the marker last moved to, and segmentFraction is how far it has
	 * gone towards the next point (0 means exactly on the point). Both are written only by
	 * moveMarkerTo and read by the handler; the play thread also reads segmentFraction.
	 */
	private int currentIndex;
	private double segmentFraction;
	private String historyJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The history JSON is taken from Application.historyJson, or, when the screen is made again
		// (e.g. on a rotation), from the screen it replaces.
		historyJson = getLastNonConfigurationInstance() != null ? (String) getLastNonConfigurationInstance() : Application.historyJson;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		trackPoints = new LinkedList<DeviceLocation>();
		setContentView(R.layout.devicehistoryview);

		backButton = (ImageButton) findViewById(R.id.mylocation_button_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mapFragment = MapFragment2.newInstance();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mapView, mapFragment);
		fragmentTransaction.commit();
		mapFragment.setCompassEnabled(true);

		mapFragment.setOnFMapLoadedListener(new MapController.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {

				// Parsing waits for the map to load because it draws the route and markers onto
				// the map; the shared JSON is cleared afterwards, this screen keeps its own copy.
				parseHistoryJson(historyJson);
				Application.historyJson = null;
			}
		});

		playCheckBox = (CheckBox) this.findViewById(R.id.checkBox_play);
		playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Starting from the end rewinds to point 0 first; the seek bar is disabled while
				// playing, so only playback moves it.
				if (playCheckBox.isChecked()) {
					if (playSeekBar.getProgress() >= playSeekBar.getMax())
						playSeekBar.setProgress(0);
					playSeekBar.setEnabled(false);
					startPlayback();
				} else {
					playSeekBar.setEnabled(true);
					stopPlayback();
				}
			}
		});
		playSeekBar = (SeekBar) this.findViewById(R.id.seekBar_play);
		speedSeekBar = (SeekBar) this.findViewById(R.id.seekBar_Speed);
		// Speed levels run from 0 to 5: levels 0 to 3 step through each segment in fractions,
		// while levels 4 and 5 jump a whole point per tick.
		speedSeekBar.setMax(5);
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change snaps the marker onto the point with fraction 0, including
				// the changes the handler makes during playback.
				moveMarkerTo(progress, 0);
			}

		});

		findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each zoom button steps one level, disables itself at the map's limit and
				// re-enables the opposite button.
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() + 1.0f);
				if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel()) {
					findViewById(R.id.button_zoomin).setEnabled(false);
				}
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});
		findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() - 1.0f);
				if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()) {
					findViewById(R.id.button_zoomout).setEnabled(false);
				}
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});
		((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mapFragment.getMapStatus();

				if (((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked()) {
					mapFragment.setMapType(mapFragment.getMapType(), 2);
				} else {
					mapFragment.setMapType(mapFragment.getMapType(), 1);
				}
			}
		});
	}

	/**
	 * Non-null only while playback runs; each start creates a fresh thread.
	 */
	private Thread playThread = null;

	/**
	 * The thread never changes views: it only reads seek bar progress to choose a delay, then
	 * posts message 0 for the handler to act on. Interrupting it during sleep ends the loop.
	 */
	private void startPlayback() {
		playThread = new Thread(new Runnable() {
			public void run() {
				// animation loop
				try {
					while (true) {
						long sleepTime = 0;
						int next = playSeekBar.getProgress() + 1; // read once: the UI thread moves it
						// If the marker sits exactly on a point and the next point is a stop, this
						// tick is followed by a 1500 ms pause instead of the normal delay.
						if (trackPoints.size() > next && trackPoints.get(next).stopped && segmentFraction == 0) {
							sleepTime = 1500;
						} else {
							// Tick length by speed level: levels 0 to 3 use 120 ms, level 4 uses
							// 100 ms and level 5 uses 90 ms.
							if (speedSeekBar.getProgress() <= 3) {
								sleepTime = 120;
							} else if (speedSeekBar.getProgress() == 4) {
								sleepTime = 100;
							} else if (speedSeekBar.getProgress() == 5) {
								sleepTime = 90;
							}
						}

						playHandler.sendEmptyMessage(0);
						Thread.sleep(sleepTime);
					}
				} catch (InterruptedException e) {
					// automatically exit the loop and kill the thread
					e.printStackTrace();
				}
			}
		});
		playThread.start();
	}

	private void stopPlayback() {
		if (playThread != null)
			playThread.interrupt();
		playThread = null;
	}

	/**
	 * Created as a field, so it runs on the thread that built the activity; this lets it touch
	 * views, which the play thread must not do.
	 */
	@SuppressLint("HandlerLeak")
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				if (playCheckBox.isChecked()) {

					// For levels 0 to 3 the step is 2^level/8. For example, level 2 gives 0.5: the
					// first tick draws the marker midway, and the second reaches 1.0, so it
					// advances progress. The listener then calls moveMarkerTo(next, 0), which
					// resets the fraction. Level 0 takes 8 ticks per segment, and level 3 advances
					// every tick.
					if (playSeekBar.getProgress() < playSeekBar.getMax()) {
						if (speedSeekBar.getProgress() <= 3) {
							double div = Math.pow(2, 3);
							double speedRate = Math.pow(2, speedSeekBar.getProgress()) / div;
							segmentFraction += speedRate;
							if (segmentFraction >= 1.0) {
								playSeekBar.setProgress(playSeekBar.getProgress() + 1);
							} else {
								moveMarkerTo(currentIndex, segmentFraction);
							}
						} else {
							playSeekBar.setProgress(playSeekBar.getProgress() + 1);
						}
					} else {
						// At the last point, unchecking the box runs its listener, which
						// re-enables the seek bar and stops the thread.
						playCheckBox.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fills trackPoints from the history JSON. Only state 0 yields points; an empty result shows a
	 * message and closes the screen, and so does a JSON error.
	 */
	private void parseHistoryJson(String jsonString) {
		try {
			JSONObject historyObject = new JSONObject(jsonString);
			trackPoints.clear();
			// Only state 0 yields points; any other state leaves the list empty, so the no-result
			// path below runs.
			if (historyObject.getInt("state") == 0) {
				JSONArray devicesArray = historyObject.getJSONArray("devices");
				int size = devicesArray.length();
				for (int j = 0; j < size; ++j) {
					JSONObject deviceJSON = devicesArray.getJSONObject(j);
					DeviceLocation point = new DeviceLocation();
					point.userId = AppSettings.getInstance(this).getUserId();
					point.userName = AppSettings.getInstance(this).getUserName();
					point.pointTime = deviceJSON.getString("pt");
					point.longitude = Double.parseDouble(deviceJSON.getString("lng"));
					point.latitude = Double.parseDouble(deviceJSON.getString("lat"));
					point.course = deviceJSON.getString("c");
					point.speed = Double.parseDouble(deviceJSON.getString("s"));
					point.stopped = deviceJSON.getInt("stop") == 1;
					point.positioningType = deviceJSON.getInt("g");
					point.stopTime = deviceJSON.getString("stm");
					// markerType is 2 for stop points and 1 for moving points.
					if (point.stopped) {
						point.markerType = 2;
					} else {
						point.markerType = 1;
					}
					trackPoints.add(point);
				}
			}
			if (trackPoints.size() == 0) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				finish();
			} else {
				drawRoute();
				drawMarkers();
				animateNextMove = true;
				// Progress is reset before the max is set, so the marker first lands on point 0
				// with animateNextMove set, centring the map there and opening its info window.
				// When neither call changes the seek bar, the marker is placed here.
				playSeekBar.setProgress(0);
				playSeekBar.setMax(trackPoints.size() - 1);
				if (animateNextMove) moveMarkerTo(0, 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Builds the route from the points, skipping a point when it has the same coordinates as the
	 * last kept one. It draws nothing when fewer than two points, or fewer than two distinct
	 * positions, remain. The line and its style are created only once.
	 */
	public void drawRoute() {
		if (trackPoints.size() < 2) {
			return;
		}

		if (routeLine == null) {
			routeLine = new Polyline2();
			routeLine.setColor(Color.rgb(0, 255, 51));
			routeLine.setWidth(5);
			routeLine.setArrowTextured(true);
		}
		List<GeoPoint> polylinePoints = new ArrayList<GeoPoint>();
		GeoPoint geoPoint = null;
		for (int i = 0; i < trackPoints.size(); i++) {

			geoPoint = MapFragment2.createGeoPoint(trackPoints.get(i).latitude, trackPoints.get(i).longitude);
			// Only the previous kept point is compared, so returning to an earlier position still
			// adds a vertex.
			if (polylinePoints.size() > 0 && polylinePoints.get(polylinePoints.size() - 1).getLatitude() == geoPoint.getLatitude()
					&& polylinePoints.get(polylinePoints.size() - 1).getLongitude() == geoPoint.getLongitude()) {
				continue;
			}
			polylinePoints.add(geoPoint);
		}
		if (polylinePoints.size() < 2) {
			return;
		}
		routeLine.setPoints(polylinePoints);
		mapFragment.addPolyline(routeLine);
	}

	/**
	 * The stop check comes first, so a stopped first or last point gets a parking marker instead
	 * of the start or end marker. Each marker's title holds its point index as text, which
	 * onMarkerClick parses back.
	 */
	private void drawMarkers() {
		if (trackPoints.size() < 2) {
			return;
		}

		for (int i = 0; i < trackPoints.size(); i++) {
			if (trackPoints.get(i).stopped) {
				Marker2 parkingMarker = new Marker2();
				parkingMarker.setUuid("parking_" + i);
				parkingMarker.setTitle(String.valueOf(i));
				parkingMarker.setType(Overlay2.TYPE_TEXT);
				parkingMarker.setOnMarkerClickListener(this);
				parkingMarker.setPosition(MapFragment2.createGeoPoint(trackPoints.get(i).latitude, trackPoints.get(i).longitude));
				parkingMarker.setIconResId(R.drawable.midd_point);
				mapFragment.addMarker(parkingMarker);

			} else if (i == 0) {
				if (startMarker != null)
					mapFragment.removeMarker(startMarker);

				startMarker = new Marker2();
				startMarker.setUuid("start");
				startMarker.setTitle(String.valueOf(i));
				startMarker.setType(Overlay2.TYPE_TEXT);
				startMarker.setOnMarkerClickListener(this);
				startMarker.setPosition(MapFragment2.createGeoPoint(trackPoints.get(i).latitude, trackPoints.get(i).longitude));
				startMarker.setIconResId(R.drawable.start_point);
				mapFragment.addMarker(startMarker);
			} else if (i == trackPoints.size() - 1) {
				if (endMarker != null)
					mapFragment.removeMarker(endMarker);

				endMarker = new Marker2();
				endMarker.setUuid("end");
				endMarker.setTitle(String.valueOf(i));
				endMarker.setType(Overlay2.TYPE_TEXT);
				endMarker.setOnMarkerClickListener(this);
				endMarker.setPosition(MapFragment2.createGeoPoint(trackPoints.get(i).latitude, trackPoints.get(i).longitude));
				endMarker.setIconResId(R.drawable.end_point);
				mapFragment.addMarker(endMarker);
			}

		}

	}

	/**
	 * Clicking the moving marker just shows its info; clicking any other marker jumps the seek bar
	 * to that marker's index, with the map centred and the info window opened.
	 */
	@Override
	public void onMarkerClick(Marker2 marker) {
		if (marker.getUuid().equals("marker")) {
			mapFragment.showInfoWindow(marker);

		} else {
			animateNextMove = true;
			playSeekBar.setProgress(Integer.parseInt(marker.getTitle()));
		}
	}

	/**
	 * Hands the JSON to the next instance when the screen is recreated, because
	 * Application.historyJson is cleared after the first parse.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return historyJson;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unchecking runs the play listener, which stops playback and re-enables the seek bar.
		playCheckBox.setChecked(false);
		if (playThread != null)
			playThread.interrupt();
		mapFragment.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapFragment.onResume();
		super.onResume();
	}

	/**
	 * The fields are set before the bounds check, so an out-of-range index still updates them but
	 * moves nothing. The position is interpolated linearly between point index and index+1. For
	 * example, fraction 0.25 between (10, 20) and (10.4, 20.8) gives (10.1, 20.2). A fraction of 0
	 * or 1.0, or the last index, uses the point itself.
	 */
	private void moveMarkerTo(int index, double fraction) {
		currentIndex = index;
		segmentFraction = fraction;
		if (trackPoints.size() > 0 && index >= 0 && index < trackPoints.size()) {

			GeoPoint newPos;
			if (fraction != 0.0 && fraction != 1.0 && index < trackPoints.size() - 1) {
				double lat1 = trackPoints.get(index).latitude;
				double lon1 = trackPoints.get(index).longitude;
				double lat2 = trackPoints.get(index + 1).latitude;
				double lon2 = trackPoints.get(index + 1).longitude;

				double dlat = (lat2 - lat1);
				double dlon = (lon2 - lon1);
				newPos = MapFragment2.createGeoPoint(lat1 + dlat * fraction, lon1 + dlon * fraction);
			} else
				newPos = MapFragment2.createGeoPoint(trackPoints.get(index).latitude, trackPoints.get(index).longitude);

			if (positionMarker == null) {
				positionMarker = new Marker2();
				positionMarker.setUuid("marker");
				// The title is set only when the marker is first created, so it keeps that first
				// index.
				positionMarker.setTitle(String.valueOf(index));
				positionMarker.setType(Overlay2.TYPE_POINT);
				positionMarker.setOnMarkerClickListener(this);
			}
			positionMarker.setPosition(newPos);
			positionMarker.setIconResId(DirectionIcons.markerIcon(AppSettings.getInstance(this).getIconType(), 0, 1));
			String positionType = "";
			// Positioning types not listed here leave the label empty.
			switch (trackPoints.get(index).positioningType) {
			case 0:
				positionType = "LBS";
				break;
			case 1:
				positionType = getResources().getString(R.string.GPS);
				break;
			case 2:
				positionType = "WIFI";
				break;
			case 5:
				positionType = "GLONASS";
				break;
			case 4:
				positionType = "北斗";
				break;
			}
			String locationString = trackPoints.get(index).userName + " " + positionType + "\n" + trackPoints.get(index).pointTime;
			if (trackPoints.get(index).stopped) {
				// stop time is given in minutes
				int day = (Integer.parseInt(trackPoints.get(index).stopTime)) / 1440;
				// Example: 1500 minutes gives day 1440-minute blocks = 1, hour (1500-1440)/60 = 1
				// and minute 0. Hours are shown whenever days are, even when the hour count is
				// zero.
				int hour = (Integer.parseInt(trackPoints.get(index).stopTime) - day * 24 * 60) / 60;
				int minute = Integer.parseInt(trackPoints.get(index).stopTime) - day * 24 * 60 - hour * 60;
				locationString += "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? day + getResources().getString(R.string.day) : "")
						+ ((hour > 0 || day > 0) ? hour + getResources().getString(R.string.hour) : "") + minute
						+ getResources().getString(R.string.minute);

			} else {

				// The course text is parsed as an integer and mapped to a direction label
				// resource.
				locationString += "\n" + getResources().getString(R.string.speed) + ":" + trackPoints.get(index).speed + "Km/h" + "  "
						+ getResources().getString(R.string.course) + ":"
						+ getResources().getString(DirectionIcons.courseLabel(Integer.parseInt(trackPoints.get(index).course)));
			}
			positionMarker.setSnippet(locationString);
			if (animateNextMove) {
				MapStatus2 ms = new MapStatus2();
				ms.setCenter(newPos);
				ms.setZoom(14);
				mapFragment.setMapStatus(ms);
			} else {
				// When zoomed in past level 5, the map re-centres only if the marker leaves the
				// middle 60% of the view on either axis. For example, a marker 10% up from the
				// south-west corner triggers it. At zoom 5 or lower, the map is not moved.
				if (mapFragment.getMapStatus().getZoom() > 5.0f) {
					GeoPoint sw = mapFragment.getMapStatus().getSouthWest();
					GeoPoint ne = mapFragment.getMapStatus().getNorthEast();
					double latPosition = (newPos.getLatitude() - sw.getLatitude()) / (ne.getLatitude() - sw.getLatitude());

					double lngPosition = (newPos.getLongitude() - sw.getLongitude()) / (ne.getLongitude() - sw.getLongitude());

					if (latPosition < 0.2 || latPosition > 0.8 || lngPosition < 0.2 || lngPosition > 0.8) {
						MapStatus2 ms = new MapStatus2();
						ms.setCenter(newPos);
						mapFragment.setMapStatus(ms);
					}
				}
			}
			// The same marker object is passed in on every move.
			mapFragment.addMarker(positionMarker);
			// The info window opens only on a move that centres the map; clearing the flag makes
			// later moves just follow the marker.
			if (animateNextMove) {
				mapFragment.showInfoWindow(positionMarker);
				animateNextMove = false;
			}
		}
	}
}
