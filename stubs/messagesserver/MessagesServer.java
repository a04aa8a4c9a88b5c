// Stand-in for the app's messages server (APIHelper.WM_API_URL names a host that cannot be reached):
// a small HTTP server on 127.0.0.1 doing the server's work as the app's protocol needs it.
package messagesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoints (form posts, UTF-8):
 * <ul>
 * <li>{@code /api/messages/} – the app's exchange: keeps the device's profile fields and questions
 * (one per device_id and original_id), answers {"data":{"message_list":[...]}} with the items for
 * that device newer than its last_update_time;</li>
 * <li>{@code /api/post/} – an expert's answer ({@code device_id}, {@code parent_original_id},
 * {@code text}, {@code type=answer}) or a promo or tip for every device ({@code type=promo|wiki},
 * {@code text}); answers {"post_time":N};</li>
 * <li>{@code /api/questions/} – the questions and profile fields kept, as JSON, for the expert.</li>
 * </ul>
 */
public class MessagesServer {

	private final HttpServer server;
	private final Map<String, Map<String, String>> profiles = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, JSONObject> questions = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private long lastPostTime;

	/** Starts on 127.0.0.1 at the given port (0: any free port). */
	public MessagesServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/messages/", new Handler() {
			@Override
			String handle(Map<String, String> form) throws JSONException {
				return exchange(form);
			}
		});
		server.createContext("/api/post/", new Handler() {
			@Override
			String handle(Map<String, String> form) throws JSONException {
				return post(form);
			}
		});
		server.createContext("/api/questions/", new Handler() {
			@Override
			String handle(Map<String, String> form) throws JSONException {
				return questions();
			}
		});
		server.start();
	}

	/** The address the app posts to, e.g. http://127.0.0.1:8765/api/messages/ */
	public String getMessagesUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/messages/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets every device, question and item, as a new server would (tests start from it). */
	public synchronized void clear() {
		profiles.clear();
		questions.clear();
		items.clear();
	}

	public synchronized String exchange(Map<String, String> form) throws JSONException {
		String deviceId = value(form, "device_id");
		Map<String, String> profile = new HashMap<String, String>(form);
		profile.remove("message_list");
		profiles.put(deviceId, profile);

		JSONArray sent = new JSONArray(form.containsKey("message_list") ? form.get("message_list") : "[]");
		for (int i = 0; i < sent.length(); i++) {
			JSONObject message = sent.getJSONObject(i);
			message.put("device_id", deviceId);
			questions.put(deviceId + "/" + message.getLong("original_id"), message);
		}

		long lastUpdate = Long.parseLong(form.containsKey("last_update_time") ? form.get("last_update_time") : "0");
		JSONArray list = new JSONArray();
		for (JSONObject item : items) {
			boolean forDevice = item.isNull("device_id") || deviceId.equals(item.getString("device_id"));
			if (forDevice && item.getLong("post_time") > lastUpdate) {
				JSONObject out = new JSONObject(item.toString());
				out.remove("device_id");
				list.put(out);
			}
		}
		return new JSONObject().put("data", new JSONObject().put("message_list", list)).toString();
	}

	public synchronized String post(Map<String, String> form) throws JSONException {
		String type = value(form, "type");
		JSONObject item = new JSONObject();
		long after = lastPostTime;
		if ("answer".equals(type)) {
			String key = value(form, "device_id") + "/" + value(form, "parent_original_id");
			if (!questions.containsKey(key))
				throw new IllegalArgumentException("no question " + key);
			// an answer is later than the message it answers, so it shows as its thread's newest
			after = Math.max(after, questions.get(key).getLong("post_time"));
			item.put("device_id", value(form, "device_id"));
			item.put("parent_original_id", Long.parseLong(value(form, "parent_original_id")));
		} else if ("promo".equals(type) || "wiki".equals(type)) {
			item.put("parent_original_id", 0);
		} else {
			throw new IllegalArgumentException("type must be answer, promo or wiki");
		}
		// post times are unix seconds, each later than the one before, so a device that has seen
		// one item is not sent it again and does not miss the next one
		lastPostTime = Math.max(System.currentTimeMillis() / 1000, after + 1);
		item.put("post_time", lastPostTime);
		item.put("text", value(form, "text"));
		item.put("type", type);
		items.add(item);
		return new JSONObject().put("post_time", lastPostTime).toString();
	}

	public synchronized String questions() throws JSONException {
		JSONObject out = new JSONObject();
		out.put("questions", new JSONArray(questions.values()));
		out.put("profiles", new JSONObject(profiles));
		return out.toString();
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private abstract static class Handler implements HttpHandler {

		abstract String handle(Map<String, String> form) throws JSONException;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			int status = 200;
			String body;
			try {
				body = handle(parseForm(exchange));
			} catch (Exception e) {
				status = 400;
				body = String.valueOf(e.getMessage());
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}

		private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
			String query = exchange.getRequestURI().getRawQuery();
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			String body = bytes.toString("UTF-8");
			Map<String, String> form = new HashMap<String, String>();
			for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
							URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
			return form;
		}
	}

	/** Runs the server alone: the port is the first argument (default 8765). */
	public static void main(String[] args) throws IOException {
		MessagesServer server = new MessagesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Messages server stand-in: " + server.getMessagesUrl());
	}
}
