/*
 * Shows a device's warning messages as a paged list, fetching 30 at a time through
 * WebServiceRequest and adding each page to the shared messages list that MessageAdapter draws.
 * onCreate works out the device id, sets up the back, refresh, scroll and long-press handlers,
 * then asks for page 1. Replies come back through notifyListeners and are told apart by request
 * code: 0 is a page of messages, 2 is a delete. The loading flag is set before each page request
 * and cleared on any reply, so the scroll handler starts no new page fetch while one is pending.
 */
package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.WarnMessage;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessage extends BActivity implements ResponseListener {

	private ListView listView;

	private List<WarnMessage> messages;
	private MessageAdapter messageAdapter;
	/**
	 * Total page count worked out from the server's resSize; it stays 0 until the first good
	 * reply, so scrolling cannot fetch more pages before then.
	 */
	private int pageCount;
	/**
	 * One-based number of the page most recently requested.
	 */
	private int pageNo = 1;
	private int deviceId;
	/**
	 * Index of the row picked for deletion, or -1 when no delete is pending.
	 */
	private int selectedPosition = -1;

	private boolean loading = false;

	/**
	 * One past the index of the last visible row, updated on every scroll event.
	 */
	private int lastVisibleItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicemessage);
		messages = new LinkedList<WarnMessage>();

		Uri uri = getIntent().getData();
		if (uri != null) {
			// A data URI's numeric objId takes precedence over the DeviceID extra; without one the
			// extra is used.
			try {
				deviceId = Integer.parseInt(uri.getQueryParameter("objId"));
			} catch (NumberFormatException e) {
				deviceId = getIntent().getIntExtra("DeviceID", -1);
			}
		} else {
			deviceId = getIntent().getIntExtra("DeviceID", -1);
		}

		// -1 means neither the URI nor the extra gave an id, so the stored device id is used
		// instead.
		if (deviceId == -1) {
			deviceId = AppSettings.getInstance(this).getDeviceId();
		}

		listView = (ListView) findViewById(R.id.listView);
		messageAdapter = new MessageAdapter(this);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setAdapter(messageAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example, firstVisibleItem 25 and visibleItemCount 5 give 30; with 30 rows
				// loaded this equals getCount, so the idle check below fires.
				DeviceMessage.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Load the next page once the end of the list is reached
					if (DeviceMessage.this.lastVisibleItem == DeviceMessage.this.messageAdapter.getCount()) {
						// pageNo is increased before loadMessages runs so that the request asks
						// for the next page. With pageCount 3, fetching stops once page 3 has been
						// requested.
						if (DeviceMessage.this.pageNo < DeviceMessage.this.pageCount) {
							if (!DeviceMessage.this.loading) {
								DeviceMessage.this.pageNo++;
								loadMessages();
							}
						}
					}
					break;
				default:
				}
			}
		});

		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list is emptied and pageNo reset so that page 1 replaces the rows instead of
				// being added after them.
				messages.clear();
				messageAdapter.notifyDataSetChanged();
				pageNo = 1;
				loadMessages();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				selectedPosition = position;
				AlertDialog dialog = new AlertDialog.Builder(DeviceMessage.this).setTitle(R.string.notice)
						.setMessage(R.string.sure_to_delete).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).create();
				dialog.setButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						WebServiceRequest request = new WebServiceRequest(DeviceMessage.this,
								2, true, "ClearExceptionMessageByID");
						HashMap<String, Object> params = new HashMap<String, Object>();
						// With TypeID 0 the user id is sent as ID; with any other TypeID the
						// device id is sent.
						if (AppSettings.getInstance(DeviceMessage.this).getTypeId() == 0)
							params.put("ID", AppSettings.getInstance(DeviceMessage.this).getUserId());
						else
							params.put("ID", deviceId);
						params.put("TypeID", AppSettings.getInstance(DeviceMessage.this).getTypeId());
						// The message id is read from the row stored at long-press time, not from
						// the position this callback was created with.
						params.put("ExceptionID", messages.get(selectedPosition).id);
						request.addListener(DeviceMessage.this);
						request.execute(params);
						dialog.dismiss();

					}
				});
				dialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning false reports the long press as not handled.
				return false;
			}
		});

		loadMessages();
	}

	/**
	 * Request code 0 sends the reply to the page branch of notifyListeners. The page size of 30
	 * must match the divisor used there, and TypeID is fixed at 1 here, unlike in the delete
	 * request.
	 */
	private void loadMessages() {
		loading = true;
		WebServiceRequest request = new WebServiceRequest(this, 0, true,
				"GetWarnList", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", deviceId);
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		params.put("TypeID", 1);
		params.put("TimeZones", AppSettings.getInstance(this).getTimeZone());
		params.put("Language", Locale.getDefault().toString());
		request.addListener(this);
		request.execute(params);
	}

	@Override
	public void notifyListeners(String action, int requestCode, String json) {
		// Cleared before parsing, so a failed or error reply still lets the next scroll fetch a
		// page.
		loading = false;
		if (requestCode == 0) {
			try {
				JSONObject info = new JSONObject(json);
				int code = info.getInt("state");
				switch (code) {
				case 0:
					// This is ceiling division: resSize 61 gives (61 + 29) / 30 = 3 pages, and
					// resSize 0 gives 0 pages, which turns scroll paging off.
					JSONArray arr = info.getJSONArray("arr");
					// 30 messages per page
					pageCount = (info.getInt("resSize") + 29) / 30;
					for (int i = 0, len = arr.length(); i < len; i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						WarnMessage message = new WarnMessage();
						message.id = jsonObject.getInt("id");
						message.createDate = jsonObject.getString("createDate");
						message.deviceDate = jsonObject.getString("deviceDate");
						message.name = jsonObject.getString("name");
						message.warn = jsonObject.getString("warn");
						// Rows are appended, so pages build up in the order their replies arrive.
						messages.add(message);
					}
					messageAdapter.notifyDataSetChanged();
					break;
				case 2002:
					Toast.makeText(DeviceMessage.this, R.string.no_result, 3000).show();
					break;
				default:
					Toast.makeText(DeviceMessage.this, R.string.getdataerror, 3000).show();
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(DeviceMessage.this, R.string.getdataerror, 3000).show();
			}
		} else if (requestCode == 2) {
			// selectedPosition was recorded at long-click time and is used here as an index, so
			// the list must not be reordered between the delete request and its reply. The row
			// is removed only when the server reports the message deleted.
			try {
				if (new JSONObject(json).getInt("state") != 0)
					return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Removes by index through remove(int), so the row at the position recorded on long
			// press is the one dropped.
			messages.remove(selectedPosition);
			selectedPosition = -1;
			this.messageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the outer messages list directly, so notifyDataSetChanged must be called after every
	 * change to that list. getItem and getItemId both return the position itself.
	 */
	private class MessageAdapter extends BaseAdapter {
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return messages.size();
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
			RelativeLayout layout;
			// A recycled row is reused as it is; a new one is inflated only when no convertView is
			// given.
			if (convertView == null) {
				layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.message_list_item, parent,
						false);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView view = (TextView) layout.findViewById(R.id.list_item_textView_Name);
			view.setText(messages.get(position).name);
			// Read messages are drawn in grey (0x60 per channel) and unread ones in black, and the
			// same rule is applied to all three text fields.
			if (messages.get(position).read) {
				view.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			} else {
				view.setTextColor(Color.rgb(0, 0, 0));
			}
			view = (TextView) layout.findViewById(R.id.list_item_textView_Status);
			view.setText(messages.get(position).warn);
			if (messages.get(position).read) {
				view.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			} else {
				view.setTextColor(Color.rgb(0, 0, 0));
			}
			view = (TextView) layout.findViewById(R.id.list_item_textView_SendTime);
			view.setText(messages.get(position).createDate);
			if (messages.get(position).read) {
				view.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			} else {
				view.setTextColor(Color.rgb(0, 0, 0));
			}
			return layout;
		}
	}
}
