/*
 * Stand-in for the tracking platform's web service: the server that keeps the trackers' positions, history,
 * alarms, geofences and voices and sends them commands, with its share-link and app-validity endpoints. The
 * platform is not rebuilt; this is a plain stand-in for the tests and the start command.
 *
 * It speaks the app's protocol: POST <base>/<Action> with a URL-encoded form (Key included), answered with XML
 * whose first element's text is the result (a JSON string, or bare text for some actions). Requests are routed
 * by the path's last segment whatever the host, so the fixed hosts named in the code reach it through the JVM's
 * http.proxyHost/http.proxyPort. State is loaded from tracking-data.json (class path root, else
 * stubs/server/tracking-data.json under the working directory) and kept in memory; every answer is computed
 * from the request and that state. States: 0 done, 2001 wrong name or password, 2002 no such data,
 * 2003 already in use, 2005 device details saved, 3001 unknown session key. Billing (WxPay2, AliPay2) always
 * answers state 1 with isPay "0": not paid. The app-validity check (ValidAppLogin) is a licence check and always
 * answers 0: refused.
 */
package com.fw.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class TrackingServer
{
	private static final String STATIC_KEY = "YOUR_API_KEY";
	private static final String ALL_WARNINGS = "1-1-1-1-1-1-1-1-1-1-1-1-1";
	private static final List<String> UNCHECKED = Arrays.asList("Login", "WxPay2", "AliPay2", "SaveShareURL", "ClearShareURL",
			"GetAddressByLatlng", "SendCommandByAPP", "DelGeofence", "ValidAppLogin");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern DATE_TIME = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2})\\D(\\d{1,2})(?:\\D(\\d{1,2}))?)?");

	private final HttpServer server;
	private final JSONObject data;
	/** Session keys handed out by Login and not yet ended by ExitAndroid. */
	private final Set<String> sessions = new HashSet<String>();
	/** The device of each device login's session key: the one device that user 0 (a device login) holds. */
	private final Map<String, Integer> deviceSessions = new HashMap<String, Integer>();
	private final Map<Integer, JSONObject> commands = new HashMap<Integer, JSONObject>();
	private final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
	private int lastCommandId = 0;

	private TrackingServer(int port, JSONObject data) throws IOException
	{
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				handle(exchange);
			}
			catch (JSONException e)
			{
				throw new IOException(e);
			}
			finally
			{
				exchange.close();
			}
		});
	}

	public static TrackingServer start(int port) throws IOException
	{
		InputStream in = TrackingServer.class.getResourceAsStream("/tracking-data.json");
		if (in == null)
			in = new FileInputStream("stubs/server/tracking-data.json");
		try (InputStream data = in)
		{
			TrackingServer trackingServer = new TrackingServer(port, new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8)));
			trackingServer.server.start();
			return trackingServer;
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The form of the last request of this action (e.g. "SendCommandByAPP"), or null. */
	public synchronized Map<String, String> lastRequest(String action)
	{
		return lastRequests.get(action);
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("Tracking server on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException, JSONException
	{
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		String host = exchange.getRequestHeaders().getFirst("Host");
		byte[] body;
		if (path.startsWith("/voice/") && action.endsWith(".wav"))
		{
			JSONObject voice = find("voices", "id", number(action.substring(0, action.length() - 4)));
			if (voice == null)
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			body = silence(voice.optInt("length", 1));
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
		}
		else
		{
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals >= 0)
					form.putIfAbsent(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			}
			lastRequests.put(action, form);
			Object result = answer(action, form, host);
			if (result == null)
			{
				exchange.sendResponseHeaders(500, -1);
				return;
			}
			String text = String.valueOf(result).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + text + "</string>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		}
		String encodings = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (encodings != null && encodings.contains("gzip"))
		{
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
			{
				gzip.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private Object answer(String action, Map<String, String> f, String host) throws JSONException
	{
		String key = f.get("Key");
		if (!UNCHECKED.contains(action) && key != null && key.length() > 0 && !key.equals(STATIC_KEY) && !sessions.contains(key))
			return state(3001);
		JSONObject device = find("devices", "id", number(f.get("DeviceID")));
		switch (action)
		{
			case "Login":
			{
				String sessionKey = UUID.randomUUID().toString().replace("-", "");
				JSONObject info = new JSONObject().put("timeZone", data.getString("timeZone")).put("key2018", sessionKey)
						.put("new201710", 0).put("new201803", 0).put("isPay", "0").put("xg", 0);
				if ("1".equals(f.get("LoginType")))
				{
					JSONObject d = find("devices", "sn", f.get("Name"));
					if (d == null)
						d = find("devices", "carNum", f.get("Name"));
					if (d == null || !d.getString("password").equals(f.get("Pass")))
						return state(2001);
					sessions.add(sessionKey);
					deviceSessions.put(sessionKey, d.getInt("id"));
					info.put("warnStr", d.optString("warnStr", ALL_WARNINGS)).put("deviceID", d.getInt("id")).put("deviceName", d.getString("name"))
							.put("sendCommand", d.getString("sendCommand")).put("icon", d.getInt("icon")).put("model", d.getInt("model"))
							.put("isXm", d.getInt("isXm")).put("xg", d.optInt("xg"));
					return state(0).put("deviceInfo", info.toString());
				}
				JSONObject user = find("users", "name", f.get("Name"));
				if (user == null || !user.getString("password").equals(f.get("Pass")))
					return state(2001);
				sessions.add(sessionKey);
				info.put("warnStr", user.optString("warnStr", ALL_WARNINGS)).put("userID", user.getInt("id"));
				return state(0).put("userInfo", info.toString());
			}
			case "ExitAndroid":
				sessions.remove(key);
				return state(0);
			case "ValidAppLogin":
				// The app's validity check is a licence check: its stand-in always refuses.
				return "0";
			case "WxPay2":
			case "AliPay2":
				return state(1).put("isPay", "0");
			case "GetDeviceList":
			{
				List<JSONObject> devices = devicesOf(f);
				JSONArray arr = new JSONArray();
				for (JSONObject d : page(devices, f))
					arr.put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name")).put("sn", d.getString("sn"))
							.put("status", d.getString("status")).put("model", d.getInt("model")).put("icon", d.getInt("icon"))
							.put("sendCommand", d.getString("sendCommand")).put("isXm", d.getInt("isXm")));
				return devices.isEmpty() ? state(2002) : state(0).put("arr", arr);
			}
			case "GetTracking":
				return device == null || !device.has("lat") ? state(2002) : position(device, state(0));
			case "GetMonitorByUserID":
			{
				JSONArray devices = new JSONArray();
				for (JSONObject d : list("devices"))
					if (d.getInt("owner") == number(f.get("UserID")) && d.has("lat"))
						devices.put(position(d, new JSONObject()));
				return state(devices.length() > 0 ? 0 : 2002).put("devices", devices);
			}
			case "GetDeviceStatus":
			{
				if (device == null)
					return state(2002);
				JSONObject warning = null;
				for (JSONObject w : list("warnings"))
					if (w.getInt("device") == device.getInt("id") && (warning == null || w.getInt("id") > warning.getInt("id")))
						warning = w;
				return state(0).put("status", device.getString("status")).put("warnTxt", warning == null ? "" : warning.getString("warn"))
						.put("warnTime", warning == null ? "" : TIME.format(at(warning.getString("t"))));
			}
			case "GetAddressByLatlng":
				try
				{
					return address(Double.parseDouble(f.get("Lat")), Double.parseDouble(f.get("Lng")));
				}
				catch (RuntimeException e)
				{
					return "";
				}
			case "GetDeviceSetInfo":
			{
				if (device == null)
					return state(2002);
				JSONObject result = state(0);
				for (Iterator<String> names = device.getJSONObject("settings").keys(); names.hasNext(); )
				{
					String name = names.next();
					result.put(name, device.getJSONObject("settings").get(name));
				}
				return result;
			}
			case "SendCommandByAPP":
			{
				String type = f.get("CommandType");
				if (device == null)
					return "-1";
				if (type == null || type.length() == 0)
					return "-4";
				int status = number(device.getString("status").split("-")[0]);
				if (status == 3)
					return "-2";
				if (status == 4)
					return "-3";
				if (status == 0)
					return "-5"; // kept until the device first connects
				String parameter = f.get("Paramter") == null ? "" : f.get("Paramter");
				JSONObject command = new JSONObject().put("device", device.getInt("id")).put("command", parameter.length() == 0 ? type : type + "," + parameter)
						.put("sendTime", TIME.format(LocalDateTime.now())).put("isResponse", 0).put("content", "");
				commands.put(++lastCommandId, command);
				if (contains(device.getJSONArray("answers"), type))
				{
					// The device answers at once: its settings take the value, a recording becomes a voice.
					JSONObject settings = device.getJSONObject("settings");
					String[] names = data.getJSONObject("commandKeys").optString(type, type).split(",");
					String[] values = names.length > 1 ? parameter.split(",", -1) : new String[] {parameter};
					if (settings.has(names[0]))
						for (int i = 0; i < names.length; i++)
							settings.put(names[i], i < values.length ? values[i] : "");
					if (type.equals("REC") || type.equals("SREC"))
					{
						int id = 0;
						for (JSONObject v : list("voices"))
							id = Math.max(id, v.getInt("id"));
						data.getJSONArray("voices").put(new JSONObject().put("id", id + 1).put("device", device.getInt("id"))
								.put("t", TIME.format(LocalDateTime.now())).put("length", number(parameter) > 0 ? number(parameter) : 10).put("source", "0"));
					}
					command.put("isResponse", 1).put("content", type + "," + parameter + ",OK").put("responseTime", TIME.format(LocalDateTime.now()));
				}
				return String.valueOf(lastCommandId);
			}
			case "GetResponse":
			{
				JSONObject command = commands.get(number(f.get("CommandID")));
				return command == null ? state(2002) : state(0).put("isResponse", command.getInt("isResponse")).put("content", command.getString("content"))
						.put("responseTime", command.optString("responseTime"));
			}
			case "GetDevicesHistory":
			{
				LocalDateTime from = parse(f.get("StartTime"));
				LocalDateTime to = parse(f.get("EndTime"));
				int showLbs = number(f.get("ShowLBS"));
				int limit = number(f.get("SelectCount"));
				JSONArray points = new JSONArray();
				for (JSONObject p : track(device, from, to))
				{
					int g = p.optInt("g", 1);
					if ((g == 0 && showLbs != 1 && showLbs != 4) || (g == 2 && showLbs != 1 && showLbs != 2) || (limit > 0 && points.length() >= limit))
						continue;
					points.put(new JSONObject().put("pt", TIME.format(at(p.getString("t")))).put("lng", p.getString("lng")).put("lat", p.getString("lat"))
							.put("c", String.valueOf(p.getInt("c"))).put("s", String.valueOf(p.getDouble("s"))).put("stop", p.optInt("stop"))
							.put("g", g).put("stm", String.valueOf(p.optInt("stm"))));
				}
				return points.length() == 0 ? state(2002) : state(0).put("devices", points);
			}
			case "GetReportPN":
			{
				LocalDateTime from = parse(f.get("StartDates"));
				LocalDateTime to = parse(f.get("EndDates"));
				if (device == null || from == null || to == null)
					return state(2002);
				JSONArray reports = new JSONArray();
				for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1))
				{
					List<JSONObject> points = track(device, from.isAfter(day.atStartOfDay()) ? from : day.atStartOfDay(),
							to.isBefore(day.atTime(LocalTime.MAX)) ? to : day.atTime(LocalTime.MAX));
					if (points.isEmpty())
						continue;
					double metres = 0;
					int stops = 0;
					int overspeeds = 0;
					int warnings = 0;
					for (int i = 0; i < points.size(); i++)
					{
						JSONObject p = points.get(i);
						if (i > 0)
							metres += distance(points.get(i - 1), p);
						stops += p.optInt("stop");
						overspeeds += p.getDouble("s") > data.getInt("speedLimit") ? 1 : 0;
					}
					for (JSONObject w : list("warnings"))
						warnings += w.getInt("device") == device.getInt("id") && at(w.getString("t")).toLocalDate().equals(day) ? 1 : 0;
					reports.put(new JSONObject().put("name", device.getString("name")).put("step", String.format(Locale.US, "%.1f", metres / 1000))
							.put("warnCount", String.valueOf(warnings)).put("stopCount", String.valueOf(stops))
							.put("speedLimitCount", String.valueOf(overspeeds)).put("createDate", day.toString()));
				}
				return state(0).put("reports", reports);
			}
			case "GetStopReport":
			{
				if (device == null || parse(f.get("StartDates")) == null || parse(f.get("EndDates")) == null)
					return state(2002);
				JSONArray reports = new JSONArray();
				for (JSONObject p : track(device, parse(f.get("StartDates")), parse(f.get("EndDates"))))
					if (p.optInt("stop") == 1)
						reports.put(new JSONObject().put("startTime", TIME.format(at(p.getString("t"))))
								.put("endTime", TIME.format(at(p.getString("t")).plusMinutes(p.optInt("stm"))))
								.put("timediffMinute", String.valueOf(p.optInt("stm"))).put("address", address(p.getDouble("lat"), p.getDouble("lng")))
								.put("longitude", p.getString("lng")).put("latitude", p.getString("lat")));
				return state(0).put("reports", reports);
			}
			case "GetGeofence":
			{
				JSONArray geofences = new JSONArray();
				for (JSONObject g : list("geofences"))
					if (device != null && g.getInt("device") == device.getInt("id"))
						geofences.put(new JSONObject().put("geofenceID", g.getInt("id")).put("fenceName", g.getString("name"))
								.put("lat", g.getString("lat")).put("lng", g.getString("lng")).put("radius", g.getString("radius"))
								.put("createTime", TIME.format(at(g.getString("t")))));
				return geofences.length() == 0 ? state(2002) : state(0).put("geofences", geofences);
			}
			case "DelGeofence":
			{
				JSONObject g = find("geofences", "id", number(f.get("GeofenceID")));
				return g != null && device != null && g.getInt("device") == device.getInt("id") && remove("geofences", g) ? "1" : "0";
			}
			case "SaveGeofence":
			{
				// GeofenceID 0 adds a fence under the next id; another id updates that fence of the device.
				JSONObject g = find("geofences", "id", number(f.get("GeofenceID")));
				if (device == null || (g == null ? number(f.get("GeofenceID")) != 0 : g.getInt("device") != device.getInt("id"))
						|| f.get("FenceName") == null || f.get("FenceName").length() == 0 || f.get("Lat") == null || f.get("Lng") == null
						|| number(f.get("Radius")) <= 0)
					return state(2002);
				if (g == null)
				{
					int id = 0;
					for (JSONObject other : list("geofences"))
						id = Math.max(id, other.getInt("id"));
					g = new JSONObject().put("id", id + 1).put("device", device.getInt("id")).put("t", TIME.format(LocalDateTime.now()));
					data.getJSONArray("geofences").put(g);
				}
				g.put("name", f.get("FenceName")).put("lat", f.get("Lat")).put("lng", f.get("Lng")).put("radius", f.get("Radius"));
				return state(0);
			}
			case "GetDeviceDetailPN":
				if (device == null)
					return state(2002);
				return state(0).put("name", device.getString("name")).put("sn", device.getString("sn")).put("carNum", device.getString("carNum"))
						.put("type", String.valueOf(device.getInt("model"))).put("hireExpireTime", device.optString("hireExpireTime"))
						.put("phone", device.optString("phone")).put("userName", device.optString("userName")).put("cellPhone", device.optString("cellPhone"))
						.put("birthDay", device.optString("birthDay")).put("weight", device.optString("weight")).put("step", device.optString("step"))
						.put("desc", device.optString("desc")).put("glWifi", device.optInt("glWifi")).put("glLbs", device.optInt("glLbs"))
						.put("icon", device.getInt("icon"));
			case "UpdateDevicePN2":
			{
				if (device == null)
					return state(2002);
				JSONObject other = find("devices", "carNum", f.get("CarNum"));
				if (other != null && other != device && f.get("CarNum").length() > 0)
					return state(2003);
				String[][] fields = {{"DeviceName", "name"}, {"CarNum", "carNum"}, {"PhoneNumbe", "phone"}, {"CarUserName", "userName"},
						{"CellPhone", "cellPhone"}, {"BirthDay", "birthDay"}, {"Weight", "weight"}, {"Step", "step"}, {"Desc", "desc"}};
				for (String[] field : fields)
					if (f.containsKey(field[0]))
						device.put(field[1], f.get(field[0]));
				String[][] numbers = {{"Icon", "icon"}, {"GlLBS", "glLbs"}, {"GlWIFI", "glWifi"}};
				for (String[] field : numbers)
					if (number(f.get(field[0])) >= 0)
						device.put(field[1], number(f.get(field[0])));
				return state(2005);
			}
			case "AddDevicePN":
			{
				JSONObject d = find("devices", "sn", f.get("IMEI"));
				if (d == null || find("users", "id", number(f.get("UserID"))) == null)
					return state(2002);
				if (d.getInt("owner") != 0)
					return state(2003);
				d.put("owner", number(f.get("UserID")));
				return state(0);
			}
			case "DelDevicePN":
				if (device == null || device.getInt("owner") != number(f.get("UserID")))
					return state(2002);
				device.put("owner", 0);
				return state(0);
			case "GetWarnList":
			{
				List<JSONObject> warnings = warningsOf(devicesOf(f));
				warnings.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("id")).reversed());
				JSONArray arr = new JSONArray();
				for (JSONObject w : page(warnings, f))
					arr.put(new JSONObject().put("id", w.getInt("id")).put("createDate", TIME.format(at(w.getString("t"))))
							.put("deviceDate", TIME.format(at(w.getString("t")))).put("name", find("devices", "id", w.getInt("device")).getString("name"))
							.put("warn", w.getString("warn")));
				return warnings.isEmpty() ? state(2002) : state(0).put("resSize", warnings.size()).put("arr", arr);
			}
			case "GetNewWarn":
			{
				JSONObject newest = null;
				for (JSONObject w : warningsOf(devicesOf(f)))
					if (w.getInt("id") > number(f.get("LastID")) && (newest == null || w.getInt("id") > newest.getInt("id")))
						newest = w;
				return newest == null ? state(2002) : state(0).put("id", newest.getInt("id")).put("deviceID", newest.getInt("device"))
						.put("warnTxt", newest.getString("warn")).put("warnTime", TIME.format(at(newest.getString("t"))));
			}
			case "ClearExceptionMessageByID":
			{
				for (JSONObject w : warningsOf(devicesOf(f)))
					if (w.getInt("id") == number(f.get("ExceptionID")) && remove("warnings", w))
						return state(0);
				return state(2002);
			}
			case "SetWarn":
			{
				JSONObject target = "0".equals(f.get("TypeID")) ? find("users", "id", number(f.get("ID"))) : find("devices", "id", number(f.get("ID")));
				if (target == null)
					return state(2002);
				target.put("warnStr", f.get("WarnStr"));
				return state(0);
			}
			case "UpdatePassword":
			{
				JSONObject target = "0".equals(f.get("TypeID")) ? find("users", "id", number(f.get("ID"))) : find("devices", "id", number(f.get("ID")));
				if (target == null)
					return state(2002);
				if (!target.getString("password").equals(f.get("OldPass")))
					return state(2001);
				target.put("password", f.get("NewPass"));
				return state(0);
			}
			case "GetUserList":
			{
				// TypeID 0: the users of account ID; TypeID 1: the account that holds device ID, then its users.
				JSONArray arr = new JSONArray();
				int account = number(f.get("ID"));
				if ("1".equals(f.get("TypeID")))
				{
					JSONObject holder = find("devices", "id", account);
					account = holder == null ? 0 : holder.getInt("owner");
					JSONObject owner = find("users", "id", account);
					if (owner != null)
						arr.put(new JSONObject().put("id", account).put("name", owner.getString("name")));
				}
				for (JSONObject u : list("users"))
					if (u.has("parent") && u.getInt("parent") == account)
						arr.put(new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name")));
				return arr.length() == 0 ? state(2002) : state(0).put("arr", arr);
			}
			case "GetCommandList":
			{
				// The commands SendCommandByAPP took for the device, newest first, with the device's replies.
				JSONArray arr = new JSONArray();
				for (int id = lastCommandId; id > 0; id--)
					if (device != null && commands.get(id).getInt("device") == device.getInt("id"))
						arr.put(new JSONObject().put("id", id).put("sendTime", commands.get(id).getString("sendTime"))
								.put("command", commands.get(id).getString("command")).put("isResponse", commands.get(id).getInt("isResponse"))
								.put("response", commands.get(id).getString("content")));
				return arr.length() == 0 ? state(2002) : state(0).put("arr", arr);
			}
			case "GetVoiceList":
			case "GetVoiceNew":
			{
				List<JSONObject> voices = new ArrayList<JSONObject>();
				for (JSONObject v : list("voices"))
					if (device != null && v.getInt("device") == device.getInt("id") && (action.equals("GetVoiceList") || v.getInt("id") > number(f.get("VoiceId"))))
						voices.add(v);
				Comparator<JSONObject> oldestFirst = Comparator.comparingInt((JSONObject v) -> v.optInt("id"));
				voices.sort(action.equals("GetVoiceList") ? oldestFirst.reversed() : oldestFirst);
				JSONArray arr = new JSONArray();
				for (JSONObject v : action.equals("GetVoiceList") ? page(voices, f) : voices)
					arr.put(new JSONObject().put("VoiceId", String.valueOf(v.getInt("id"))).put("Path", "http://" + host + "/voice/" + v.getInt("id") + ".wav")
							.put("CreateTime", TIME.format(at(v.getString("t")))).put("Length", String.valueOf(v.getInt("length")))
							.put("Source", v.getString("source")));
				return arr.length() == 0 ? state(2002) : state(0).put("arr", arr);
			}
			case "DelDeviceVoice":
			{
				JSONObject v = find("voices", "id", number(f.get("VoiceID")));
				return state(v != null && remove("voices", v) ? 0 : 2002);
			}
			case "SaveShareURL":
			{
				if (device == null)
					return state(2002);
				String token = UUID.randomUUID().toString().replace("-", "");
				int hours = Math.max(number(f.get("Term")), 0);
				device.put("share", token).put("shareUntil", hours == 0 ? "" : TIME.format(LocalDateTime.now().plusHours(hours)));
				return state(0).put("url", "http://" + host + "/share.html?id=" + token);
			}
			case "ClearShareURL":
				return state(device != null && device.remove("share") != null ? 0 : 2002);
			default:
				return null;
		}
	}

	private static JSONObject state(int state) throws JSONException
	{
		return new JSONObject().put("state", state);
	}

	private JSONObject position(JSONObject d, JSONObject into) throws JSONException
	{
		double speed = d.optDouble("speed", 0);
		return into.put("id", d.getInt("id")).put("name", d.getString("name")).put("model", d.getInt("model"))
				.put("positionTime", TIME.format(LocalDateTime.now().minusMinutes(d.optInt("minutesAgo"))))
				.put("lat", d.getString("lat")).put("lng", d.getString("lng")).put("course", String.valueOf(d.optInt("course")))
				.put("speed", String.valueOf(speed)).put("isStop", speed == 0 ? 1 : 0).put("stm", d.optString("stm", "0"))
				.put("isGPS", d.optInt("isGPS", 1)).put("status", d.getString("status")).put("battery", d.optInt("battery", 100));
	}

	/** TypeID 0: the devices of user ID; otherwise the one device ID. */
	private List<JSONObject> devicesOf(Map<String, String> f) throws JSONException
	{
		List<JSONObject> devices = new ArrayList<JSONObject>();
		int id = number(f.get("ID"));
		for (JSONObject d : list("devices"))
			if ("0".equals(f.get("TypeID")) ? (id == 0 ? Integer.valueOf(d.getInt("id")).equals(deviceSessions.get(f.get("Key")))
					: d.getInt("owner") == id) : d.getInt("id") == id)
				devices.add(d);
		return devices;
	}

	private List<JSONObject> warningsOf(List<JSONObject> devices) throws JSONException
	{
		List<JSONObject> warnings = new ArrayList<JSONObject>();
		for (JSONObject w : list("warnings"))
			for (JSONObject d : devices)
				if (w.getInt("device") == d.getInt("id"))
					warnings.add(w);
		return warnings;
	}

	/** The device's track points within [from, to], oldest first. */
	private List<JSONObject> track(JSONObject device, LocalDateTime from, LocalDateTime to) throws JSONException
	{
		List<JSONObject> points = new ArrayList<JSONObject>();
		JSONArray track = device == null ? null : device.optJSONArray("track");
		for (int i = 0; track != null && from != null && to != null && i < track.length(); i++)
		{
			LocalDateTime t = at(track.getJSONObject(i).getString("t"));
			if (!t.isBefore(from) && !t.isAfter(to))
				points.add(track.getJSONObject(i));
		}
		return points;
	}

	private static List<JSONObject> page(List<JSONObject> items, Map<String, String> f)
	{
		long count = number(f.get("PageCount")) > 0 ? number(f.get("PageCount")) : items.size();
		int start = (int) Math.min(items.size(), (Math.max(number(f.get("PageNo")), 1) - 1) * count);
		return items.subList(start, (int) Math.min(items.size(), start + count));
	}

	private List<JSONObject> list(String name) throws JSONException
	{
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; i < array.length(); i++)
			items.add(array.getJSONObject(i));
		return items;
	}

	private JSONObject find(String list, String field, Object value) throws JSONException
	{
		for (JSONObject item : list(list))
			if (value != null && String.valueOf(value).equals(item.optString(field, null)))
				return item;
		return null;
	}

	private boolean remove(String list, JSONObject item) throws JSONException
	{
		JSONArray array = data.getJSONArray(list);
		for (int i = 0; i < array.length(); i++)
			if (array.get(i) == item)
			{
				array.remove(i);
				return true;
			}
		return false;
	}

	private static boolean contains(JSONArray array, String value) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
			if (array.getString(i).equals(value))
				return true;
		return false;
	}

	/** "<day offset> HH:mm:ss" relative to today, or "yyyy-MM-dd HH:mm:ss". */
	private static LocalDateTime at(String t)
	{
		String[] parts = t.split(" ");
		if (parts[0].length() == 10)
			return LocalDateTime.parse(t, TIME);
		return LocalDate.now().plusDays(Integer.parseInt(parts[0])).atTime(LocalTime.parse(parts[1]));
	}

	/** A date and optional time as the app sends them, e.g. 2024/05/01 08:00:00; null when unreadable. */
	private static LocalDateTime parse(String text)
	{
		Matcher m = DATE_TIME.matcher(text == null ? "" : text.trim());
		if (!m.matches())
			return null;
		return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
	}

	private static String address(double lat, double lng)
	{
		return String.format(Locale.US, "%.5f%s, %.5f%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E");
	}

	/** Great-circle distance in metres. */
	private static double distance(JSONObject a, JSONObject b) throws JSONException
	{
		double lat1 = Math.toRadians(a.getDouble("lat"));
		double lat2 = Math.toRadians(b.getDouble("lat"));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b.getDouble("lng") - a.getDouble("lng")) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A silent 8 kHz 8-bit mono WAV file of the given seconds. */
	private static byte[] silence(int seconds)
	{
		int size = 8000 * Math.max(seconds, 1);
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		int[] header = {0x46464952, 36 + size, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, size};
		for (int value : header)
			for (int shift = 0; shift < 32; shift += 8)
				wav.write(value >>> shift);
		for (int i = 0; i < size; i++)
			wav.write(128);
		return wav.toByteArray();
	}

	private static int number(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	private static String decode(String text)
	{
		try
		{
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return text;
		}
	}
}
