/*
 * Lists a tracked device's geofences fetched from a web service and lets the user add, edit or
 * delete them. onCreate wires the list and buttons, then loadGeofences sends a GetGeofence request
 * whose reply arrives in notifyListeners, which rebuilds the shared geofences list that the
 * adapter and every click handler read. Editing opens either a web page or DeviceZonePoint,
 * depending on the map type, and a returning editor with result code 1 makes onActivityResult
 * reload. Deletes pass through a confirm dialog and a DelGeofence request, and a successful delete
 * triggers another reload.
 */
package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Geofence;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.map.MapFragment2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both its requests, so one notifyListeners receives the load and the
 * delete replies and tells them apart by request type.
 */
public class DeviceZone extends BActivity implements
		WebServiceRequest.ResponseListener {

	private ListView listView;
	private DeviceZoneAdapter adapter;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Backing list for the adapter; only notifyListeners refills it, and click handlers index into
	 * it by list position.
	 */
	private List<Geofence> geofences;
	/**
	 * Position of the row last clicked or long-pressed; -1 means none, set whenever the list is
	 * reloaded.
	 */
	private int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezone);

		// Registered only between onResume and onPause, so broadcasts sent while the screen is
		// paused are not seen.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter registers only this action, so the check matches every delivered
				// intent.
				if (intent.getAction().equals("com.fw.gps.refresh")) {
				
					// Opens the editor for a brand-new fence, the same way the add button does:
					// fenceid=0 in the web URL, or New=true for DeviceZonePoint.
					Intent fenceIntent = new Intent();
					// Map types 11 and 12 edit fences in a web page, others natively
					if (AppSettings.getInstance(DeviceZone.this).getMapType() == 11) {
						fenceIntent.putExtra(
								"url",
						"http://www.gps-tracker.example/webapp/fence.html?uid="+ AppSettings.getInstance(DeviceZone.this)
												.getUserId()+ "&did="+ AppSettings.getInstance(DeviceZone.this)
												.getDeviceId()+ "&fenceid=0&t=zh-Cn" + "&key=YOUR_API_KEY");
						fenceIntent.putExtra("title",
								getResources().getString(R.string.selectpoint));
						fenceIntent.setClass(DeviceZone.this, Web.class);
						startActivityForResult(fenceIntent, 1);
					}else if (AppSettings.getInstance(DeviceZone.this).getMapType() == 12) {
						fenceIntent.putExtra(
								"url",
								"http://www.gps-tracker.example/webapp/fence-tdt.html?uid="
										+ AppSettings.getInstance(DeviceZone.this)
												.getUserId()
										+ "&did="
										+ AppSettings.getInstance(DeviceZone.this)
												.getDeviceId()
										+ "&fenceid=0&t=zh-Cn" + "&key=YOUR_API_KEY");
						fenceIntent.putExtra("title",
								getResources().getString(R.string.selectpoint));
						fenceIntent.setClass(DeviceZone.this, Web.class);
						startActivityForResult(fenceIntent, 1);
					} else {
						fenceIntent.putExtra("New", true);
						fenceIntent.setClass(DeviceZone.this, DeviceZonePoint.class);
						// Request code 0 for the native editor and 1 for the web page are not told
						// apart later; onActivityResult reacts only to the result code.
						startActivityForResult(fenceIntent, 0);
					}
				}
			}
		};

		// Created before the adapter is attached because getCount reads this list as soon as the
		// ListView asks for rows.
		geofences = new LinkedList<Geofence>();
		listView = (ListView) findViewById(R.id.devicezone_listView);
		adapter = new DeviceZoneAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Stored first because the branches below read the fence through
				// geofences.get(selectedIndex).
				selectedIndex = position;
				adapter.notifyDataSetChanged();

				Intent intent = new Intent();
				if (AppSettings.getInstance(DeviceZone.this).getMapType() == 11) {
					intent.putExtra(
							"url",
							"http://www.gps-tracker.example/webapp/fence.html?uid="+ AppSettings.getInstance(DeviceZone.this)
											.getUserId()+ "&did="+ AppSettings.getInstance(
											DeviceZone.this).getDeviceId()+ "&fenceid="
									+ geofences.get(selectedIndex).id+ "&t=zh-Cn" + "&key=YOUR_API_KEY");
					intent.putExtra("title",
							getResources().getString(R.string.selectpoint));
					intent.setClass(DeviceZone.this, Web.class);
					startActivityForResult(intent, 1);
				} else if (AppSettings.getInstance(DeviceZone.this).getMapType() == 12) {
					intent.putExtra(
							"url",
							"http://www.gps-tracker.example/webapp/fence-tdt.html?uid="
									+ AppSettings.getInstance(DeviceZone.this)
											.getUserId()
									+ "&did="
									+ AppSettings
											.getInstance(DeviceZone.this)
											.getDeviceId() + "&fenceid="
									+ geofences.get(selectedIndex).id
									+ "&t=zh-Cn" + "&key=YOUR_API_KEY");
					intent.putExtra("title",
							getResources().getString(R.string.selectpoint));
					intent.setClass(DeviceZone.this, Web.class);
					startActivityForResult(intent, 1);
				} else {
					// The native editor gets the fence's fields as extras, with lat, lng and
					// radius passed as the same strings read from the server.
					intent.putExtra("id", geofences.get(selectedIndex).id);
					intent.putExtra("New", false);
					intent.putExtra("name", geofences.get(selectedIndex).name);
					intent.putExtra("lat", geofences.get(selectedIndex).lat);
					intent.putExtra("lng", geofences.get(selectedIndex).lng);
					intent.putExtra("radius", geofences.get(selectedIndex).radius);
					intent.setClass(DeviceZone.this, DeviceZonePoint.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				selectedIndex = position;
				// Only visible rows have child views, so getChildAt returns null past them and
				// those indices are skipped.
				for (int i = 0; i < parent.getCount(); i++) {
					View child = parent.getChildAt(i);
					if (child == null)
						continue;
					// Child indices count from the first visible row; for example, with row 5
					// first on screen, a long press on position 7 turns child 2 orange and whitens
					// the rest.
					if (position == parent.getFirstVisiblePosition() + i)
						child.setBackgroundColor(Color.rgb(255, 117, 0));
					else
						child.setBackgroundColor(Color.WHITE);
				}

				// Item order fixes the meaning of which below: 0 is edit, 1 is delete.
				new AlertDialog.Builder(DeviceZone.this)
						.setTitle(R.string.Options)
						.setItems(
								new String[] {getResources().getString(R.string.editelEctronic),
										getResources().getString(R.string.deleteElectronic) },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Edit repeats the plain-click logic, choosing the web
										// page or the native editor by map type.
										if (which == 0) {
											Intent intent = new Intent();
											if (AppSettings.getInstance(DeviceZone.this).getMapType() == 11) {
												intent.putExtra(
														"url",
														"http://www.gps-tracker.example/webapp/fence.html?uid="
																+ AppSettings
																		.getInstance(
																				DeviceZone.this)
																		.getUserId()
																+ "&did="
																+ AppSettings
																		.getInstance(
																				DeviceZone.this)
																		.getDeviceId()
																+ "&fenceid="
																+ geofences
																		.get(selectedIndex).id
																+ "&t=zh-Cn" + "&key=YOUR_API_KEY");
												intent.putExtra(
														"title",
														getResources().getString(
																R.string.selectpoint));
												intent.setClass(
														DeviceZone.this,
														Web.class);
												startActivityForResult(intent,
														1);
											} else if (AppSettings
													.getInstance(
															DeviceZone.this)
													.getMapType() == 12) {
												intent.putExtra(
														"url","http://www.gps-tracker.example/webapp/fence-tdt.html?uid="
																+ AppSettings.getInstance(DeviceZone.this)
																		.getUserId()
																+ "&did="
																+ AppSettings.getInstance(DeviceZone.this)
																		.getDeviceId()
																+ "&fenceid="
																+ geofences.get(selectedIndex).id
																+ "&t=zh-Cn" + "&key=YOUR_API_KEY");
												intent.putExtra("title",getResources().getString(R.string.selectpoint));
												intent.setClass(DeviceZone.this,Web.class);
												startActivityForResult(intent,1);
											} else {
												intent.putExtra(
														"id",
														geofences
																.get(selectedIndex).id);
												intent.putExtra("New", false);
												intent.putExtra(
														"name",
														geofences
																.get(selectedIndex).name);
												intent.putExtra(
														"lat",
														geofences
																.get(selectedIndex).lat);
												intent.putExtra(
														"lng",
														geofences
																.get(selectedIndex).lng);
												intent.putExtra(
														"radius",
														geofences
																.get(selectedIndex).radius);
												intent.setClass(
														DeviceZone.this,
														DeviceZonePoint.class);
												startActivityForResult(intent,
														0);
											}
										} else if (which == 1) {
											// The options dialog is closed before the confirm
											// dialog opens, so only one dialog is on screen.
											dialog.dismiss();
											AlertDialog confirmDialog = new AlertDialog.Builder(
													DeviceZone.this)
													.setTitle(
															R.string.notice)
													.setMessage(
															R.string.sure_to_delete)
													.setOnCancelListener(
															new DialogInterface.OnCancelListener() {

																@Override
																public void onCancel(
																		DialogInterface dialog) {
																	dialog.dismiss();
																}
															}).create();
											confirmDialog.setButton(
													getResources()
															.getString(
																	R.string.confirm),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Request type 1 marks this as a delete, which
															// notifyListeners handles in its non-zero branch.
															WebServiceRequest request = new WebServiceRequest(
																	DeviceZone.this,
																	1,
																	true,
																	"DelGeofence");
															HashMap<String, Object> params = new HashMap<String, Object>();
															// selectedIndex is read when confirm is pressed, not
															// at the long press, so it relies on the list not
															// having been reloaded in between, since a reload
															// resets the index to -1.
															params.put(
																	"GeofenceID",
																	geofences
																			.get(selectedIndex).id);
															params.put(
																	"DeviceID",
																	AppSettings
																			.getInstance(
																					DeviceZone.this)
																			.getDeviceId());
															request.addListener(DeviceZone.this);
															request.execute(params);
															dialog.dismiss();
														}
													});
											confirmDialog.setButton2(
													getResources().getString(
															R.string.cancel),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
											confirmDialog.show();
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.create().show();
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}
		});
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.button_add).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						if (AppSettings.getInstance(DeviceZone.this)
								.getMapType() == 11) {
							intent.putExtra(
											"url",
											"http://www.gps-tracker.example/webapp/fence.html?uid="
													+ AppSettings
															.getInstance(
																	DeviceZone.this)
															.getUserId()
													+ "&did="
													+ AppSettings
															.getInstance(
																	DeviceZone.this)
															.getDeviceId()
													+ "&fenceid=0&t=zh-Cn" + "&key=YOUR_API_KEY");
							intent.putExtra("title",
									getResources().getString(R.string.selectpoint));
							intent.setClass(DeviceZone.this, Web.class);
							startActivityForResult(intent, 1);
						} else if (AppSettings.getInstance(DeviceZone.this)
								.getMapType() == 12) {
												intent.putExtra("url","http://www.gps-tracker.example/webapp/fence-tdt.html?uid="
													+ AppSettings.getInstance(DeviceZone.this).getUserId()
													+ "&did="
													+ AppSettings.getInstance(DeviceZone.this).getDeviceId()
													+ "&fenceid=0&t=zh-Cn"+ "&key=YOUR_API_KEY");
							intent.putExtra("title",getResources().getString(R.string.selectpoint));
							intent.setClass(DeviceZone.this,Web.class);
							startActivityForResult(intent,1);
						} else {
							intent.putExtra("New", true);
							intent.setClass(DeviceZone.this,DeviceZonePoint.class);
							startActivityForResult(intent, 0);
						}
					}
				});
		// First load; later reloads come from a successful delete or an editor returning result
		// code 1.
		loadGeofences();
	}

	/**
	 * Requests the device's fence list; the 0 passed as request type is what notifyListeners
	 * checks to treat the reply as a load.
	 */
	private void loadGeofences() {
		// Cleared because positions in the old list need not match the rebuilt one.
		selectedIndex = -1;

		WebServiceRequest request = new WebServiceRequest(this, 0, true,
				"GetGeofence", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppSettings.getInstance(this).getDeviceId());
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZones());
		params.put("MapType", MapFragment2.getMapTypeName());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String action, int requestType, String result) {
		if (requestType == 0) {

			try {
				// If the reply is not valid JSON, the exception is thrown here before clear runs,
				// so the old list stays on screen.
				JSONObject jsonObject = new JSONObject(result);
				// Cleared before the state check, so any state other than 0 leaves the list empty.
				// If an item fails to parse midway, the items before it remain; for example, a
				// third item missing radius leaves two fences shown.
				geofences.clear();
				if (0 == jsonObject.getInt("state")) {
					JSONArray jsonArray = jsonObject.getJSONArray("geofences");
					int length = jsonArray.length();
					for (int i = 0; i < length; ++i) {
						JSONObject jsonObjectItem = jsonArray
								.getJSONObject(i);
						Geofence geofence = new Geofence();
						// Only the id is read as a number; name, coordinates, radius and creation
						// time are kept as strings.
						geofence.id = jsonObjectItem.getInt("geofenceID");
						geofence.name = jsonObjectItem.getString("fenceName");
						geofence.lng = jsonObjectItem.getString("lng");
						geofence.lat = jsonObjectItem.getString("lat");
						geofence.radius = jsonObjectItem.getString("radius");
						geofence.createTime = jsonObjectItem.getString("createTime");
						geofences.add(geofence);
					}
				} else if (jsonObject.getInt("state") == 2002) {
					Intent intent = new Intent();
					if (AppSettings.getInstance(DeviceZone.this).getMapType() == 11) {
						intent.putExtra(
										"url",
										"http://www.gps-tracker.example/webapp/fence.html?uid="
												+ AppSettings.getInstance(DeviceZone.this).getUserId()
												+ "&did="
												+ AppSettings.getInstance(
														DeviceZone.this).getDeviceId()
												+ "&fenceid=0&t=zh-Cn" + "&key=YOUR_API_KEY");
						intent.putExtra("title",getResources().getString(R.string.selectpoint));
						intent.setClass(DeviceZone.this, Web.class);
						startActivityForResult(intent, 1);
					} else if (AppSettings
							.getInstance(DeviceZone.this).getMapType() == 12) {
						intent.putExtra(
										"url",
										"http://www.gps-tracker.example/webapp/fence-tdt.html?uid="
												+ AppSettings
														.getInstance(DeviceZone.this).getUserId()
												+ "&did="
												+ AppSettings.getInstance(DeviceZone.this).getDeviceId()
												+ "&fenceid=0&t=zh-Cn" + "&key=YOUR_API_KEY");
						intent.putExtra("title",getResources().getString(R.string.selectpoint));
						intent.setClass(DeviceZone.this, Web.class);
						startActivityForResult(intent, 1);
					} else {
						intent.putExtra("New", true);
						intent.setClass(DeviceZone.this,
								DeviceZonePoint.class);
						startActivityForResult(intent, 0);
					}
				}
				// The refresh runs on success and, below, in the catch, so the view always matches
				// whatever the list now holds.
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}
		} else {
			// The delete reply must be a plain integer: 1 reloads the list and shows success, and
			// any other number shows the failure message and leaves the list as it was.
			if (Integer.parseInt(result) == 1) {
				loadGeofences();
				Toast.makeText(this,
						R.string.deleteSuccess, 3000).show();
			} else {
				Toast.makeText(this,
						R.string.deleteFailed, 3000).show();
			}
		}
	}

	/**
	 * Reads the outer geofences list directly; getItem and getItemId both return the position, so
	 * callers fetch the fence from geofences themselves.
	 */
	private class DeviceZoneAdapter extends BaseAdapter {
		private Context context;

		public DeviceZoneAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return geofences.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so each row starts
			// from the layout's own background instead of a recycled view's colours.
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.devicezone_list_item, parent, false);
			((TextView) view.findViewById(
							R.id.myzone_list_item_textView_name)).setText(geofences.get(position).name);
			((TextView) view.findViewById(
							R.id.myzone_list_item_textView_lat)).setText(geofences.get(position).lat);
			((TextView) view.findViewById(
							R.id.myzone_list_item_textView_lng)).setText(geofences.get(position).lng);
			((TextView) view.findViewById(
							R.id.myzone_list_item_textView_radius)).setText(geofences.get(position).radius);
		    return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads, whichever editor or request code returned it; a cancelled
		// editor leaves the list untouched.
		if (1 == resultCode) {
			loadGeofences();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, and this pairing keeps the two calls balanced.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fw.gps.refresh");
		// Registered on every resume so that broadcasts open the new-fence editor only while this
		// screen is in the foreground.
		registerReceiver(refreshReceiver, intentFilter);
	}
}
