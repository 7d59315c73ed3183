/*
 * Shows the voice-message history of one device and lets the user record, page, play and delete
 * messages through the web service. Every request carries one of the request-code fields, and its
 * reply comes back to notifyListeners, which branches on that code. The first list reply sets
 * lastVoiceId, after which the thread started in onResume drives loadNewVoice every five seconds
 * until onPause interrupts it. A REC command starts a chain of GetResponse polls through
 * responseHandler, bounded by retryCount and a 50-second watchdog Timer, while the Handler fields
 * let background work show toasts and the progress dialog on the UI thread.
 */
package com.fw.gps.pnkj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fw.audio.MListView;
import com.fw.audio.VoiceAdapter;
import com.fw.audio.VoiceItem;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends BActivity implements View.OnClickListener,
		ResponseListener {

	private Activity activity;
	private MListView voiceListView;
	/**
	 * Newest message is last: older pages are inserted at the front and new messages appended at
	 * the back. The adapter shares this list, so each change is followed by notifyDataSetChanged.
	 */
	private List<VoiceItem> voiceList = new ArrayList<VoiceItem>();
	private VoiceAdapter voiceAdapter;
	private int deviceId;
	/**
	 * Request codes given to WebServiceRequest and matched in notifyListeners; each must stay
	 * distinct.
	 */
	private final int voiceListRequest = 0;
	private final int newVoiceRequest = 2;
	private final int commandRequest = 5;
	private final int commandResponseRequest = 4;
	private final int deleteVoiceRequest = 6;
	private final int commandSentRequest = 3;
	/**
	 * Id of the newest known message; -1 until the first list reply, which keeps loadNewVoice from
	 * polling.
	 */
	private int lastVoiceId = -1;
	private Thread refreshThread = null;
	/**
	 * Server id of the current REC command, sent with each GetResponse poll.
	 */
	private int commandId;

	// 下拉记录位置
	private int pageNo = 1;
	private ProgressDialog progressDialog;
	/**
	 * GetResponse retries made for the current command; reset to 0 for each new command.
	 */
	private int retryCount;
	/**
	 * Handlers built in field initializers bind to the UI thread, since the activity is
	 * constructed there, so their handleMessage bodies may touch views even when posted from the
	 * polling thread or the Timer.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				loadNewVoice();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * msg.what carries a string resource id; the progress dialog is closed before the toast shows.
	 */
	private Handler toastHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			try {
				super.handleMessage(msg);
				dismissProgressHandler.sendEmptyMessage(0);
				Toast.makeText(Audio.this, msg.what, 3000).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	};

	private Handler showProgressHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(Audio.this);
				progressDialog.setMessage(getResources().getString(
						R.string.commandsendwaitresponse));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	};

	private Handler dismissProgressHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	};

	/**
	 * Issues one GetResponse poll for commandId; notifyListeners posts this message again to
	 * retry.
	 */
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				WebServiceRequest responseRequest = new WebServiceRequest(Audio.this,
						commandResponseRequest, false, "GetResponse");
				HashMap<String, Object> responseParams = new HashMap<String, Object>();
				responseParams.put("CommandID", commandId);
				responseParams.put("TimeZones", AppSettings.getInstance(Audio.this).getTimeZone());
				responseRequest.addListener(Audio.this);
				responseRequest.executeNotify(responseParams);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Holds the latest watchdog; cancelled whenever a command's outcome is known.
	 */
	Timer timeoutTimer;// 定时器

	public Audio() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		activity = this;
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_command).setOnClickListener(this);
		Uri uri = getIntent().getData();
		if (uri != null) {
			// A deep link carrying a numeric objId wins over the DeviceID extra. If neither gives a
			// device, the saved device id is used.
			try {
				deviceId = Integer.parseInt(uri.getQueryParameter("objId"));
			} catch (NumberFormatException e) {
				deviceId = getIntent().getIntExtra("DeviceID", -1);
			}
		} else {
			deviceId = getIntent().getIntExtra("DeviceID", -1);
		}
		if (deviceId == -1) {
			deviceId = AppSettings.getInstance(this).getDeviceId();
		}
		// loadVoiceList is called before the adapter exists; notifyListeners relies on
		// voiceAdapter and voiceListView being set by the time the reply is handled.
		this.loadVoiceList();
		voiceListView = (MListView) findViewById(R.id.listview);
		voiceAdapter = new VoiceAdapter(this, voiceList);
		voiceListView.setAdapter(voiceAdapter);
		voiceListView.setSelection(voiceListView.getCount() - 1);

		voiceListView.setOnRefreshListener(new MListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull loads the next older page; refreshing tells notifyListeners to end the
				// pull animation instead of scrolling to the bottom.
				pageNo++;
				loadVoiceList();
				refreshing = true;
			}
		});

		voiceListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The voiceList index is taken as one less than the view position; the
						// confirm button reads this field and the delete reply resets it.
						deletePosition = position - 1;
						AlertDialog dialog = new AlertDialog.Builder(Audio.this)
								.setTitle(R.string.notice)
								.setMessage(R.string.sure_to_delete)
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												dialog.dismiss();
											}
										}).create();
						dialog.setButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										WebServiceRequest deleteRequest = new WebServiceRequest(
												Audio.this, deleteVoiceRequest,
												true, "DelDeviceVoice");
										HashMap<String, Object> deleteParams = new HashMap<String, Object>();
										deleteParams.put("VoiceID",
												voiceList.get(deletePosition)
														.getId());
										deleteRequest.addListener(Audio.this);
										deleteRequest.execute(deleteParams);
										dialog.dismiss();
									}
								});
						dialog.setButton2(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_command:
			// Devices with long-audio support get SREC with a length in seconds, 30 or 60 from the
			// spinner; others get REC with no parameter.
			if (AppSettings.getInstance(this).isLongAudioSupported()) {
				// 选择录音时长
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);

				String[] audioLengths = new String[2];
				audioLengths[0] = "30" + getString(R.string.second);
				audioLengths[1] = "1" + getString(R.string.minute);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, audioLengths);
				final Spinner spinner = new Spinner(this);
				spinner.setAdapter(adapter);
				layout.addView(spinner);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.long_audio)
						.setView(layout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String length = null;
										switch (spinner.getSelectedItemPosition()) {
										case 0:
											length = "30";
											break;

										case 1:
											length = "60";
											break;
										default:
											length = "30";
											break;
										}
										sendCommand("SREC", length);
									}
								});
				builder.create();
				builder.show();
			} else {
				sendCommand("REC", "");
			}

			break;
		}
	}

	private boolean refreshing = false;
	private int deletePosition;

	/**
	 * Requests page pageNo of up to 30 messages; pageNo starts at 1 and grows with each pull.
	 */
	private void loadVoiceList() {
		WebServiceRequest request = new WebServiceRequest(this,
				this.voiceListRequest, null, "GetVoiceList");
		HashMap<String, Object> voiceListParams = new HashMap<String, Object>();
		voiceListParams.put("DeviceID", this.deviceId);
		voiceListParams.put("PageNo", this.pageNo);
		voiceListParams.put("PageCount", 30);
		request.addListener(Audio.this);
		request.execute(voiceListParams);
	}

	private void loadNewVoice() {
		// No polling until a list reply has set lastVoiceId, either from a message id or to 0 when
		// the device has none.
		if (lastVoiceId == -1)
			return;
		WebServiceRequest webServiceRequest = new WebServiceRequest(this,
				newVoiceRequest, false, "GetVoiceNew");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		// Asks only for messages after lastVoiceId.
		params.put("VoiceId", lastVoiceId);
		webServiceRequest.addListener(Audio.this);
		webServiceRequest.execute(params);
	}

	private void sendCommand(String commandType, String parameter) {
		// SREC replies go to commandSentRequest, which only shows a toast; every other command
		// uses commandRequest, which starts response polling.
		int requestCode = commandType.equals("SREC") ? commandSentRequest
				: commandRequest;
		WebServiceRequest sendRequest = new WebServiceRequest(this, requestCode, true,
				"SendCommandByAPP");
		HashMap<String, Object> sendParams = new HashMap<String, Object>();
		sendParams.put("SN", "");
		sendParams.put("DeviceID", deviceId);
		sendParams.put("CommandType", commandType);
		sendParams.put("Model", 0);
		sendParams.put("Paramter", parameter);
		sendRequest.addListener(Audio.this);
		sendRequest.execute(sendParams);
	}

	@Override
	public void notifyListeners(String requestAction, int requestCode,
			String result) {
		try {
			if (requestCode == voiceListRequest) {
				JSONObject responseObject = new JSONObject(result);
				int state = responseObject.getInt("state");
				if (state == 0) {
					JSONArray voiceArray = responseObject.getJSONArray("arr");
					// Each item is inserted at index 0, so a page A, B, C ends up as C, B, A ahead
					// of the current messages. lastVoiceId is set only while voiceList is still
					// empty, that is from the first item of the first non-empty page.
					for (int i = 0; i < voiceArray.length(); i++) {
						JSONObject voiceObject = voiceArray.getJSONObject(i);
						VoiceItem voice = new VoiceItem();
						voice.setId(voiceObject.getString("VoiceId"));
						if (voiceList.size() == 0) {
							lastVoiceId = Integer.parseInt(voice.getId());
						}
						voice.setPath(voiceObject.getString("Path"));
						voice.setCreateTime(voiceObject.getString("CreateTime"));
						voice.setLength(voiceObject.getString("Length"));
						if (voiceObject.getString("Source").equals("1")) {
							voice.setFromDevice(false);
						} else {
							voice.setFromDevice(true);
						}

						if (voiceList.size() == 0) {
							lastVoiceId = Integer.parseInt(voice.getId());
						}
						voiceList.add(0, voice);
					}
					voiceAdapter.notifyDataSetChanged();
					if (refreshing) {
						voiceListView.onRefreshComplete();
						refreshing = false;
					} else {
						// 设置选择项(实现自动滚动至最下方)
						voiceListView.setSelection(voiceListView.getCount() - 1);
					}
				} else if (state == 2002) {
					// The 2002 reply shows no result; lastVoiceId moves from -1 to 0 so polling
					// can start even for a device with no messages.
					Toast.makeText(this, R.string.no_result, 3000).show();

					if (refreshing) {
						voiceListView.onRefreshComplete();
						refreshing = false;
					}
					if (lastVoiceId == -1) {
						lastVoiceId = 0;
					}
				}
			} else if (requestCode == newVoiceRequest) {
				JSONObject responseObject = new JSONObject(result);
				int state = responseObject.getInt("state");
				if (state == 0) {
					JSONArray voiceArray = responseObject.getJSONArray("arr");
					// New messages are appended in reply order and lastVoiceId follows each one,
					// ending at the last item's id.
					for (int i = 0; i < voiceArray.length(); i++) {
						JSONObject voiceObject = voiceArray.getJSONObject(i);
						VoiceItem voice = new VoiceItem();
						voice.setId(voiceObject.getString("VoiceId"));
						voice.setPath(voiceObject.getString("Path"));
						voice.setCreateTime(voiceObject.getString("CreateTime"));
						if (voiceObject.getString("Source").equals("1")) {
							voice.setFromDevice(false);
						} else {
							voice.setFromDevice(true);
						}
						// A missing Length defaults to 30.
						if (voiceObject.has("Length"))
							voice.setLength(voiceObject.getString("Length"));
						else
							voice.setLength("30");
						lastVoiceId = Integer.parseInt(voice.getId());
						voiceList.add(voice);
					}
					voiceAdapter.notifyDataSetChanged();
					voiceListView.setSelection(voiceListView.getCount() - 1);
				}
			} else if (requestCode == commandRequest) {
				// Results -1 to -5 are status codes shown as toasts; any other result is taken as
				// the new command id.
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, 3000).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, 3000).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, 3000)
							.show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, 3000).show();
				} else if (result.equals("-5")) {
					Toast.makeText(this, R.string.commandsave, 3000)
							.show();
				} else {
					showProgressHandler.sendEmptyMessage(0);
					// Cancelling the previous timer drops its pending watchdog before a new one is
					// scheduled.
					if (timeoutTimer != null) {
						timeoutTimer.cancel();// 将原任务从队列中移除
						timeoutTimer.purge();
					}
					// A 50-second watchdog. If the progress dialog is still open by then, the UI
					// thread shows a timeout toast and closes the dialog. The watchdog then ends
					// its own timer, not one a later command has put in timeoutTimer.
					final Timer watchdog = timeoutTimer = new Timer();
					timeoutTimer.schedule(new TimerTask() {
						public void run() {
							if (progressDialog != null) {
								toastHandler
										.sendEmptyMessage(R.string.commandsendtimeout);
							}
							watchdog.cancel();
						}
					}, 50000);

					// 获取设备响应
					retryCount = 0;
					commandId = Integer.parseInt(result);
					responseHandler.sendEmptyMessage(0);
				}
			} else if (requestCode == commandResponseRequest) {
				JSONObject responseObject = new JSONObject(result);
				int state = responseObject.getInt("state");
				if (state == 0) {
					int isResponse = responseObject.getInt("isResponse");
					// No device answer yet: up to three retries five seconds apart, so at most
					// four polls per command. After the third retry the watchdog is cancelled and
					// the timeout toast shown.
					if (isResponse == 0) {
						if (retryCount < 3) {
							retryCount++;
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							responseHandler.sendEmptyMessage(0);
						} else {
							if (timeoutTimer != null) {
								timeoutTimer.cancel();// 将原任务从队列中移除
								timeoutTimer.purge();
							}
							toastHandler
									.sendEmptyMessage(R.string.commandsendtimeout);
						}
					} else {
						// Each final outcome cancels the watchdog so it cannot show a second
						// toast, and toastHandler then closes the progress dialog.
						if (timeoutTimer != null) {
							timeoutTimer.cancel();// 将原任务从队列中移除
							timeoutTimer.purge();
						}
						toastHandler.sendEmptyMessage(R.string.commandsendsuccess);
					}
				} else if (state == 2002) {
					if (timeoutTimer != null) {
						timeoutTimer.cancel();// 将原任务从队列中移除
						timeoutTimer.purge();
					}
					toastHandler.sendEmptyMessage(R.string.no_result);
				} else {
					if (timeoutTimer != null) {
						timeoutTimer.cancel();// 将原任务从队列中移除
						timeoutTimer.purge();
					}
					toastHandler.sendEmptyMessage(R.string.getdataerror);
				}
			} else if (requestCode == deleteVoiceRequest) {
				// The item is removed at the position saved by the long-press once the server has
				// deleted it.
				if (new JSONObject(result).getInt("state") == 0)
					voiceList.remove(deletePosition);
				// The list is refreshed and deletePosition reset whether or not the delete
				// succeeded.
				deletePosition = -1;
				voiceAdapter.notifyDataSetChanged();
			} else if (requestCode == commandSentRequest) {
				// Same code table as commandRequest, but success shows only a sending toast, with
				// no progress dialog or polling.
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, 3000).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, 3000).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, 3000)
							.show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, 3000).show();
				} else if (result.equals("-5")) {
					Toast.makeText(this, R.string.commandsave, 3000)
							.show();
				} else {
					Toast.makeText(this, R.string.commandsending, 3000)
							.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// A new thread on each resume posts a refresh every five seconds; the interrupt from
		// onPause makes sleep throw, which ends the loop.
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						refreshHandler.sendEmptyMessage(0);
						Thread.sleep(5000);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		});
		refreshThread.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		// Playback stops together with polling when the activity leaves the foreground.
		voiceAdapter.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
