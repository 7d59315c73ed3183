/*
 * Sends a form-encoded POST to the web-service method named by action, on a worker thread, and
 * passes the text of the first XML element in the reply to registered listeners. Constructors fix
 * the base URL, loading text and gzip choice; execute or executeNotify builds requestBody and
 * starts requestTask. requestTask shows a dialog, calls sendRequest, dispatches the result, then
 * dismisses the dialog. The Handler fields bind to the Looper of the constructing thread, so
 * create instances on a thread with a Looper, normally the main thread.
 */
package com.fw.gps.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.pnkj.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceRequest
{
	/**
	 * Callback that gets the action name, the request code and the response text, which is null
	 * when sending or parsing failed.
	 */
	public interface ResponseListener extends EventListener
	{
		public void notifyListeners(String name, int requestCode, String response);
	}

	private String action = null;
	private Context context;
	private int requestCode = 0;
	private String loadingText;
	private Dialog progressDialog;
	/**
	 * Sent as the Key parameter only for the actions listed in encodeParams, or when no session
	 * key is stored; replaced by setKey.
	 */
	private String key = "YOUR_API_KEY";
	private String response = null;

	/**
	 * True for executeNotify, where listeners run on the worker thread rather than through
	 * callbackHandler.
	 */
	private boolean dispatchDirectly;

	private Thread worker = null;
	private Vector<ResponseListener> listeners = new Vector<ResponseListener>();
	private Lock listenerLock = new ReentrantLock();

	private boolean acceptGzip;
	// Cleared once a gzip response could not be decompressed
	private static boolean useGzip = true;

	/**
	 * Every constructor overwrites this, either with the stored server URL or with the given
	 * argument.
	 */
	private String baseUrl = "http://server.example:5588/pinningapi.asmx";

	/**
	 * Never reset, so a second execute on the same instance appends to the pairs built by the
	 * first; use one instance per request.
	 */
	String requestBody;

	/**
	 * A non-null loadingText makes requestTask show a progress dialog with that text and dismiss
	 * it afterwards.
	 */
	public WebServiceRequest(Context context, int requestCode, String loadingText, String action)
	{
		this.action = action;
		this.context = context;

		baseUrl = AppSettings.getInstance(this.context).getServerUrl();

		this.requestCode = requestCode;
		this.loadingText = loadingText;

		this.acceptGzip = false;
	}

	public WebServiceRequest(Context context, int requestCode, String loadingText, String action, boolean acceptGzip)
	{
		this.action = action;
		this.context = context;

		baseUrl = AppSettings.getInstance(this.context).getServerUrl();

		this.requestCode = requestCode;
		this.loadingText = loadingText;

		if (useGzip)
		{
			this.acceptGzip = acceptGzip;
		}
		else
		{
			this.acceptGzip = false;
		}
	}

	/**
	 * When isDialog is true, the loading string resource becomes the dialog text; when false, no
	 * dialog is shown.
	 */
	public WebServiceRequest(Context context, int requestCode, boolean isDialog, String action)
	{
		this.action = action;
		this.context = context;

		baseUrl = AppSettings.getInstance(this.context).getServerUrl();

		this.requestCode = requestCode;
		this.loadingText = null;

		if (isDialog)
		{
			this.loadingText = context.getResources().getString(R.string.loading);
		}

		this.acceptGzip = false;
	}

	public WebServiceRequest(Context context, int requestCode, boolean isDialog, String action, boolean acceptGzip)
	{
		this.action = action;
		this.context = context;

		baseUrl = AppSettings.getInstance(this.context).getServerUrl();

		this.requestCode = requestCode;
		this.loadingText = null;

		if (isDialog)
		{
			this.loadingText = context.getResources().getString(R.string.loading);
		}

		this.acceptGzip = acceptGzip;
	}

	/**
	 * Uses the given baseUrl instead of the server URL stored in AppSettings.
	 */
	public WebServiceRequest(Context context, String baseUrl, int requestCode, boolean isDialog, String action)
	{
		this.action = action;
		this.context = context;

		this.baseUrl = baseUrl;

		this.requestCode = requestCode;
		this.loadingText = null;

		if (isDialog)
		{
			this.loadingText = context.getResources().getString(R.string.loading);
		}

		this.acceptGzip = false;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 * Joins pairs as key=value with '&', URL-encoding only the values via toString, so a null
	 * value throws; order follows HashMap iteration. For example, {a:"x y"} with session key s
	 * gives "a=x+y&Key=s".
	 */
	private void encodeParams(HashMap<String, Object> params)
	{
		for (Map.Entry<String, Object> param : params.entrySet())
		{
			try
			{
				if (requestBody == null || requestBody.length() == 0)
				{
					requestBody = param.getKey() + "=" + URLEncoder.encode(param.getValue().toString(), "utf-8");
				}
				else
				{
					requestBody = requestBody + "&" + param.getKey() + "=" + URLEncoder.encode(param.getValue().toString(), "utf-8");
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		// These actions, and any request made while no session key is stored, send the key field
		// unencoded; all other requests send the stored session key URL-encoded.
		if (action.equals("Login") || action.equals("WxPay2") || action.equals("AliPay2") || AppSettings.getInstance(context).getSessionKey() == null || AppSettings.getInstance(context).getSessionKey().length() <= 0 || action.equals("SaveShareURL") || action.equals("ClearShareURL")) {
			if (requestBody != null && requestBody.length() != 0) {
				requestBody += "&Key=" + key;
			} else {
				requestBody = "Key=" + key;
			}
		} else {
			try {
				if (requestBody != null && requestBody.length() != 0) {
					requestBody += "&Key=" + URLEncoder.encode(AppSettings.getInstance(context).getSessionKey(), "utf-8");
				} else {
					requestBody = "Key=" + URLEncoder.encode(AppSettings.getInstance(context).getSessionKey(), "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listeners are called later on callbackHandler's Looper thread, so they may update views.
	 */
	public void execute(HashMap<String, Object> params)
	{
		this.dispatchDirectly = false;

		encodeParams(params);

		worker = new Thread(requestTask);
		worker.start();
	}

	/**
	 * Listeners run on the worker thread, so they must not touch views directly.
	 */
	public void executeNotify(HashMap<String, Object> params)
	{
		this.dispatchDirectly = true;

		encodeParams(params);

		worker = new Thread(requestTask);
		worker.start();
	}

	private Runnable requestTask = new Runnable()
	{
		@Override
		public void run()
		{
			// The show message is queued before the dismiss message on the same Looper, so the
			// dialog is created before it is dismissed.
			if (loadingText != null)
				showDialogHandler.sendEmptyMessage(0);

			response = sendRequest();

			if (!dispatchDirectly)
				callbackHandler.sendEmptyMessage(0);
			else
				notifyListeners(action, requestCode, response);

			if (loadingText != null)
				dismissDialogHandler.sendEmptyMessage(0);
		}
	};

	private Handler callbackHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				notifyListeners(action, requestCode, response);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private Handler showDialogHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				// Kept in progressDialog so dismissDialogHandler can close it.
				progressDialog = createProgressDialog(context, loadingText);
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private Handler dismissDialogHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				if (progressDialog != null)
					progressDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private Handler errorToastHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				if (loadingText != null)
					Toast.makeText(context, R.string.waring_internet_error, 3000).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private String sendRequest()
	{
		try
		{
			URL url = new URL(baseUrl + "/" + action);

			// Content-Length below counts these bytes, not characters.
			byte[] bodys = requestBody.getBytes();
			if (Application.isDebug)
			{
				Log.i("WebService", "Request[" + action + "]:" + bodys.length);
			}
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Connect times out after 5 seconds and reads after 20; on a timeout the catch below
			// makes the method return null.
			con.setConnectTimeout(5000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
			if (acceptGzip)
			{
				con.setRequestProperty("Accept-Encoding", "gzip");
			}
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			con.setRequestProperty("Content-Length", String.valueOf(bodys.length));

			con.getOutputStream().write(bodys);
			con.getOutputStream().flush();
			con.getOutputStream().close();

			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			// Size of the bytes as received, logged beside the decompressed size.
			long gzipSize = bos.toByteArray().length;
			byte[] rawBody = bos.toByteArray();

			byte[] bodyResponse;
			if (acceptGzip)
			{
				// A null result means the body was not gzip; the raw bytes are used and later
				// instances built with the gzip flag stop requesting it.
				bodyResponse = gunzip(rawBody);
				if (bodyResponse == null)
				{
					// Not decompressible: fall back to the raw body and stop asking for gzip
					useGzip = false;
					bodyResponse = rawBody;
					if (Application.isDebug)
					{
						Log.i("WebService", "Response[" + action + "]:" + rawBody.length + "," + new String(rawBody, "UTF-8"));
					}
				}
				else
				{
					if (Application.isDebug)
					{
						Log.i("WebService", "Response[" + action + "]:" + bodyResponse.length + ",GZIP:" + gzipSize + "," + new String(bodyResponse, "UTF-8"));
					}
				}
			}
			else
			{
				bodyResponse = rawBody;
				if (Application.isDebug)
				{
					Log.i("WebService", "Response[" + action + "]:" + bodyResponse.length + "," + new String(bodyResponse, "UTF-8"));
				}
			}
			bos.close();
			is.close();

			// Only the first start tag matters: its text is returned. For example, a reply of
			// <string>{"a":1}</string> yields {"a":1}. If that element holds child elements,
			// nextText throws and null is returned.
			XmlPullParser parser = Xml.newPullParser();
			try
			{
				parser.setInput(new ByteArrayInputStream(bodyResponse), "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:

							break;
						case XmlPullParser.START_TAG:
							return parser.nextText();
					}
					eventType = parser.next();
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 使用gzip进行解压缩
	 * @param gzipBody gzip压缩数据
	 * @return 解压的后的数据
	 */
	public static byte[] gunzip(byte[] gzipBody) {
		// Reads the whole stream into memory; any failure, such as input without a gzip header,
		// returns null.
		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(gzipBody);
			GZIPInputStream gzipIn = new GZIPInputStream(byteIn);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = gzipIn.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

			byte[] unzipped = out.toByteArray();
			out.close();
			gzipIn.close();
			byteIn.close();

			return unzipped;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addListener(ResponseListener listener)
	{
		// Guards registration; notifyListeners enumerates without taking this lock.
		listenerLock.lock();

		try
		{
			listeners.addElement(listener);
		}
		finally
		{
			listenerLock.unlock();
		}
	}

	public void notifyListeners(String name, int requestCode, String response)
	{
		try
		{
			// Listeners run in registration order; an exception in one ends the loop, so later
			// listeners are skipped.
			Enumeration<ResponseListener> listenerEnum = this.listeners.elements();

			while (listenerEnum.hasMoreElements())
			{

				listenerEnum.nextElement().notifyListeners(name, requestCode, response);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the progress layout, starts the loading animation on its image and sets the tip
	 * text.
	 */
	public static Dialog createProgressDialog(Context context, String loadingText)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialog_layout = inflater.inflate(R.layout.progressdialog, null);
		LinearLayout progressdialogview = (LinearLayout) dialog_layout.findViewById(R.id.dialog_view);

		ImageView img = (ImageView) dialog_layout.findViewById(R.id.img);
		TextView tipTextView = (TextView) dialog_layout.findViewById(R.id.tipTextView);// 提示文字

		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
		// 使用ImageView显示动画

		img.startAnimation(loadingAnimation);
		tipTextView.setText(loadingText);// 设置加载信息

		Dialog dialog = new Dialog(context, R.style.loading_dialog);

		// Back-key cancellation is disabled, so only dismiss closes the dialog.
		dialog.setCancelable(false);
		dialog.setContentView(progressdialogview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		return dialog;
	}

}
