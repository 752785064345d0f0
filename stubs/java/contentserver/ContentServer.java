/*
 * Stand-in for the maker's content server (smiley and category JSON, images, device registration)
 * and for the Facebook graph calls the app's Facebook stand-in makes. A small HTTP server on
 * localhost that computes every answer from its data file, stubs/data/content.json (relative to
 * the working directory; the system property contentserver.data overrides the path). Every image
 * address it hands out points back at it and is served as a generated one-colour GIF or PNG.
 */
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer implements HttpHandler {

	public static final int PORT = 8089;

	private HttpServer server;
	private ExecutorService pool;
	private JSONObject data;
	private final TreeMap<Integer, String> smileys = new TreeMap<Integer, String>();
	private final HashMap<Integer, JSONObject> categories = new HashMap<Integer, JSONObject>();
	private final HashMap<String, String> deviceTokens = new HashMap<String, String>();
	private final HashMap<String, JSONArray> feeds = new HashMap<String, JSONArray>();
	private int postCount;

	/** Loads the data file and serves it on localhost:port (0 picks a free port, see getPort()). */
	public static ContentServer start(int port) throws IOException {
		ContentServer cs = new ContentServer();
		try {
			cs.data = new JSONObject(new String(Files.readAllBytes(Paths.get(
					System.getProperty("contentserver.data", "stubs/data/content.json"))), "UTF-8"));
			JSONObject s = cs.data.getJSONObject("smileys"), c = cs.data.getJSONObject("categories");
			for (Iterator<?> it = s.keys(); it.hasNext();) {
				String k = (String) it.next();
				cs.smileys.put(Integer.valueOf(k), s.getString(k));
			}
			for (Iterator<?> it = c.keys(); it.hasNext();) {
				String k = (String) it.next();
				cs.categories.put(Integer.valueOf(k), c.getJSONObject(k));
			}
		} catch (JSONException e) {
			throw new IOException("Bad content server data file", e);
		}
		cs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		cs.server.createContext("/", cs);
		cs.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ContentServer");
				t.setDaemon(true);
				return t;
			}
		});
		cs.server.setExecutor(cs.pool);
		cs.server.start();
		return cs;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Serves until killed, on port 8089 or the port given as the first argument. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("ContentServer: serving http://localhost:" + port);
	}

	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			Object reply = route(ex, path.split("/"), form(ex.getRequestURI().getRawQuery()),
					"http://" + (host != null ? host : "localhost:" + getPort()));
			if (reply == null) {
				code = 404;
				body = "{\"error\":\"not found\"}".getBytes("UTF-8");
				type = "application/json; charset=utf-8";
			} else
				body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes("UTF-8");
		} catch (Exception e) {
			code = e instanceof IllegalArgumentException ? 400 : 500;
			body = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
			type = "application/json; charset=utf-8";
		}
		System.out.println("ContentServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}

	/** The answer for a request: a JSONObject, image bytes, or null for an unknown resource. */
	private Object route(HttpExchange ex, String[] p, Map<String, String> q, String base) throws Exception {
		boolean get = ex.getRequestMethod().equals("GET");
		int n = p.length;
		String s1 = n > 1 ? p[1] : "";
		if (get && n == 3 && s1.equals("smiley"))
			return smileys.containsKey(num(p[2])) ? response(new JSONObject().put("smiley", smiley(num(p[2]), base))) : null;
		if (get && n >= 3 && n <= 4 && s1.equals("category")) {
			int id = num(p[2]);
			JSONObject c = categories.get(id);
			if (c == null)
				return null;
			if (n == 3)
				return response(new JSONObject().put("category", category(id, base).put("modalImage", base + "/image/modal/" + id + ".png")));
			if (p[3].equals("smileys"))
				return smileyList(smileyIds(c), base);
			return p[3].equals("subcategories") ? categoryList(c.optJSONArray("subcategories"), base) : null;
		}
		if (get && n == 3 && s1.equals("featured") && (p[2].equals("packs") || p[2].equals("bundles")))
			return categoryList(data.getJSONArray(p[2].equals("packs") ? "featuredPacks" : "featuredBundles"), base);
		if (get && n == 2 && (s1.equals("packs") || s1.equals("bundles")))
			return categoryList(data.getJSONArray(s1), base);
		if (get && n == 2 && s1.equals("search")) {
			String text = q.containsKey("query") ? q.get("query").toLowerCase(Locale.ROOT) : "";
			JSONArray ids = new JSONArray();
			for (Map.Entry<Integer, String> e : smileys.entrySet())
				if (e.getValue().toLowerCase(Locale.ROOT).contains(text))
					ids.put(e.getKey());
			return smileyList(ids, base);
		}
		if (n == 5 && s1.equals("apps") && p[3].equals("device") && has(data.getJSONArray("apps"), p[2])) {
			String key = p[2] + "/" + p[4];
			synchronized (deviceTokens) {
				if (ex.getRequestMethod().equals("PUT")) {
					if (!q.containsKey("device_token"))
						throw new IllegalArgumentException("device_token missing");
					deviceTokens.put(key, q.get("device_token"));
				} else if (!get || !deviceTokens.containsKey(key))
					return null;
				return new JSONObject().put("status", "Registered").put("device_token", deviceTokens.get(key));
			}
		}
		// No access token is checked, and "me" is a feed of its own, not an alias for a user id as
		// in the Graph API.
		if (n == 4 && s1.equals("graph") && (p[2].equals("me") || friend(p[2]) != null)) {
			if (get && p[2].equals("me") && p[3].equals("friends")) {
				JSONArray friends = data.getJSONArray("friends"), list = new JSONArray();
				for (int i = 0; i < friends.length(); i++) {
					String id = friends.getJSONObject(i).getString("id");
					list.put(new JSONObject().put("id", id).put("uid", Long.parseLong(id))
							.put("name", friends.getJSONObject(i).getString("name"))
							.put("pic_square", base + "/image/friend/" + id + ".png"));
				}
				return new JSONObject().put("data", list);
			}
			if (!p[3].equals("feed"))
				return null;
			synchronized (feeds) {
				if (!feeds.containsKey(p[2]))
					feeds.put(p[2], new JSONArray());
				if (get)
					return new JSONObject().put("data", feeds.get(p[2]));
				if (!ex.getRequestMethod().equals("POST"))
					return null;
				JSONObject post = new JSONObject();
				for (Map.Entry<String, String> e : form(new String(readAll(ex.getRequestBody()), "UTF-8")).entrySet())
					post.put(e.getKey(), e.getValue());
				post.put("id", p[2] + "_" + (++postCount));
				feeds.get(p[2]).put(post);
				return new JSONObject().put("id", post.getString("id"));
			}
		}
		if (get && n == 4 && s1.equals("image")) {
			String f = p[3], id = f.substring(0, Math.max(f.lastIndexOf('.'), 0));
			int rgb = (id.hashCode() * 0x9E3779B1 >>> 8) | 0x303030;
			boolean smiley = smileys.containsKey(num(id)), category = categories.containsKey(num(id));
			if (f.equals(id + ".gif") && smiley && (p[2].equals("smiley") || p[2].equals("preview")))
				return gif(p[2].equals("smiley") ? 64 : 40, rgb);
			if (f.equals(id + ".png") && category && (p[2].equals("thumb") || p[2].equals("modal")))
				return png(p[2].equals("thumb") ? 120 : 240, 120, rgb);
			if (f.equals(id + ".png") && p[2].equals("friend") && friend(id) != null)
				return png(50, 50, rgb);
		}
		return null;
	}

	private static JSONObject response(JSONObject inner) throws JSONException {
		return new JSONObject().put("response", inner);
	}

	private static JSONObject list(JSONArray entries) throws JSONException {
		return response(new JSONObject().put("status", 200).put("totalResults", entries.length()).put("entry", entries));
	}

	private JSONObject smiley(int id, String base) throws JSONException {
		return new JSONObject().put("id", id).put("name", smileys.get(id))
				.put("imageSrc", base + "/image/smiley/" + id + ".gif").put("previewSrc", base + "/image/preview/" + id + ".gif");
	}

	private JSONObject category(int id, String base) throws JSONException {
		return new JSONObject().put("id", id).put("name", categories.get(id).getString("name"))
				.put("categoryThumbnail", base + "/image/thumb/" + id + ".png");
	}

	/** A category's smiley ids; a bundle holds those of its packs. */
	private JSONArray smileyIds(JSONObject c) throws JSONException {
		JSONArray subs = c.optJSONArray("subcategories");
		if (subs == null)
			return c.optJSONArray("smileys");
		JSONArray ids = new JSONArray();
		for (int i = 0; i < subs.length(); i++) {
			JSONArray s = categories.containsKey(subs.getInt(i)) ? smileyIds(categories.get(subs.getInt(i))) : null;
			for (int j = 0; s != null && j < s.length(); j++)
				ids.put(s.getInt(j));
		}
		return ids;
	}

	private JSONObject smileyList(JSONArray ids, String base) throws JSONException {
		JSONArray entries = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (smileys.containsKey(ids.getInt(i)))
				entries.put(new JSONObject().put("smiley", smiley(ids.getInt(i), base)));
		return list(entries);
	}

	private JSONObject categoryList(JSONArray ids, String base) throws JSONException {
		JSONArray entries = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (categories.containsKey(ids.getInt(i)))
				entries.put(new JSONObject().put("category", category(ids.getInt(i), base)));
		return list(entries);
	}

	private JSONObject friend(String id) throws JSONException {
		JSONArray friends = data.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++)
			if (friends.getJSONObject(i).getString("id").equals(id))
				return friends.getJSONObject(i);
		return null;
	}

	private static boolean has(JSONArray a, String v) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(v))
				return true;
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Parses a query string or form body (a=b&c=d, URL-encoded). */
	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int e = kv.indexOf('=');
			if (kv.length() > 0)
				m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int r; (r = in.read(b)) > 0;)
			o.write(b, 0, r);
		return o.toByteArray();
	}

	/**
	 * A w x w one-colour GIF89a: two-colour palette, 3-bit LZW codes with a clear code before
	 * every two pixels, so the code table never grows past the 3-bit range.
	 */
	static byte[] gif(int w, int rgb) {
		ByteArrayOutputStream o = new ByteArrayOutputStream(), lzw = new ByteArrayOutputStream();
		byte[] head = { 'G', 'I', 'F', '8', '9', 'a', (byte) w, (byte) (w >> 8), (byte) w, (byte) (w >> 8), (byte) 0x80, 0, 0,
				(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
				0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) w, (byte) (w >> 8), 0, 2 };
		o.write(head, 0, head.length);
		int codes = w * w / 2 * 3 + 1, acc = 0, nb = 0;
		for (int k = 0; k < codes; k++) {
			acc |= (k == codes - 1 ? 5 : k % 3 == 0 ? 4 : 0) << nb;
			for (nb += 3; nb >= 8; nb -= 8, acc >>>= 8)
				lzw.write(acc);
		}
		if (nb > 0)
			lzw.write(acc);
		byte[] d = lzw.toByteArray();
		for (int i = 0; i < d.length; i += 255) {
			o.write(Math.min(255, d.length - i));
			o.write(d, i, Math.min(255, d.length - i));
		}
		o.write(0);
		o.write(0x3B);
		return o.toByteArray();
	}

	/** A w x h one-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (w * 3 + 1);
			if (x > 0)
				raw[i] = (byte) (rgb >> (16 - (x - 1) % 3 * 8));
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes("US-ASCII");
		crc.update(t);
		crc.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(t);
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
