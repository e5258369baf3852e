// Stand-in for the app's own server (not the real service): keeps accounts, profiles, scores, tasks
// and records in memory, seeded from stubs/data/server.json, and computes every reply from the request
// and that state. Calls: POST /api/<name>, pages: GET /page/<name>, the control file /dl/empty_control.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

	/** One call: computes the reply body from the request and the state. */
	public interface Call {
		Object handle(Req req) throws Exception;
	}

	/** A request: its parameters (query, form or multipart), raw body and the caller's account. */
	public static class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String path, ip;
		public JSONObject user;

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	public final JSONObject data;
	public final Map<String, Call> api = new HashMap<String, Call>();
	public final Map<String, Call> pages = new HashMap<String, Call>();
	/** Other paths, answered as they are (files, control json). */
	public final Map<String, Call> raw = new HashMap<String, Call>();
	private final HttpServer[] servers = new HttpServer[2];
	public int port;

	public StubServer(JSONObject data) {
		this.data = data;
		AccountCalls.register(this);
		TaskCalls.register(this);
		ShareCalls.register(this);
		RewardCalls.register(this);
		WallCalls.register(this);
		UserCalls.register(this);
		PluginCalls.register(this);
		GameCalls.register(this);
	}

	/** The seed data: stubs/data/server.json, from the class path or the working folder. */
	public static JSONObject seed() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("/stubdata/server.json");
		byte[] bytes = in != null ? readAll(in) : Files.readAllBytes(Paths.get("stubs/data/server.json"));
		return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
	}

	/** Starts on 127.0.0.1:port (0 = any free port); hostPort, if not 0, also serves the named hosts' port (80). */
	public StubServer start(int port, int hostPort) throws Exception {
		servers[0] = listen(port);
		this.port = servers[0].getAddress().getPort();
		if (hostPort != 0) {
			servers[1] = listen(hostPort);
		}
		return this;
	}

	private HttpServer listen(int port) throws Exception {
		HttpServer server;
		for (int tries = 0;; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				break;
			} catch (java.net.BindException e) {
				if (port == 0 || tries > 100) throw e;
				Thread.sleep(200); // the port is still held by a server that is closing
			}
		}
		server.createContext("/", this::serve);
		server.start();
		return server;
	}

	public void stop() {
		for (HttpServer s : servers) {
			if (s != null) s.stop(0);
		}
	}

	public String base() {
		return "http://127.0.0.1:" + port;
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Req req = new Req();
			String path = ex.getRequestURI().getPath();
			req.path = path;
			req.ip = ex.getRemoteAddress().getAddress().getHostAddress();
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			parseBody(ex, req);
			synchronized (this) {
				req.user = user(req.get("uid"));
				Call call = null;
				if (path.startsWith("/api/")) {
					call = api.get(path.substring(5));
				} else if (path.startsWith("/page/")) {
					call = pages.get(path.substring(6));
					type = "text/html; charset=utf-8";
				} else {
					call = raw.get(path);
					type = "application/octet-stream";
				}
				Object result = call == null ? null : call.handle(req);
				if (result == null) {
					status = 404;
					out = "not found".getBytes(StandardCharsets.UTF_8);
				} else if (result instanceof byte[]) {
					out = (byte[]) result;
				} else {
					out = result.toString().getBytes(StandardCharsets.UTF_8);
					if (result.toString().startsWith("<")) type = "text/html; charset=utf-8";
				}
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception ignored) {
		}
	}

	// ---------- state helpers ----------

	public JSONArray list(String name) throws Exception {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			data.put(name, a);
		}
		return a;
	}

	public JSONObject find(String listName, String key, Object value) throws Exception {
		JSONArray a = list(listName);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(o.opt(key)).equals(String.valueOf(value))) return o;
		}
		return null;
	}

	public JSONObject user(String uid) throws Exception {
		return uid == null || uid.isEmpty() ? null : find("users", "uid", uid);
	}

	public static JSONObject err(String msg) throws Exception {
		return new JSONObject().put("errMsg", msg);
	}

	/** Adds points to a user's balance (total earned and exchangeable alike). */
	public static void credit(JSONObject user, long points) throws Exception {
		user.put("total", user.optLong("total") + points);
		user.put("exchange", user.optLong("exchange") + points);
		user.put("todayTotal", user.optLong("todayTotal") + points);
	}

	public static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	// ---------- request parsing ----------

	private static void parseQuery(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseBody(HttpExchange ex, Req req) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/")) {
			parseMultipart(body, "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headEnd).contains("filename=")) {
				req.files.put(name, bytes);
			} else {
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
