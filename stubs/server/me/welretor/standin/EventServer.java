/*
 * Stand-in of the event server for tests (not shipped in the app). Start it from the project root:
 *   G=$(find ~/.m2 -name gson-2.10.1.jar); javac -cp $G -d /tmp/standin stubs/server/me/welretor/standin/*.java
 *   java -cp $G:/tmp/standin me.welretor.standin.EventServer [port, default 18080]
 */
package me.welretor.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * In-memory stand-in of the event platform's server, bound to 127.0.0.1 only: the v1 API under
 * /v1, the v2 API under /v2, the SSO pages under /sso, /privacy, /assets.zip and /images, and the
 * social networks' OAuth stand-in (SocialOAuth) under /oauth. It is
 * seeded from stubs/server/seed.json (relative to the working directory) on every start.
 */
public final class EventServer {

	public static final int DEFAULT_PORT = 18080;
	static final String SEED_FILE = "stubs/server/seed.json";

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private HttpServer http;
	private final ExecutorService workers;
	private final Store store;
	private final Api api;
	private final SocialOAuth social;
	/** One-time SSO tickets -> global user id. */
	private final Map<String, String> ssoTickets = new HashMap<String, String>();
	private byte[] assetsZip;

	private EventServer(HttpServer http, ExecutorService workers, Store store) {
		this.http = http;
		this.workers = workers;
		this.store = store;
		this.api = new Api(store);
		this.social = new SocialOAuth(store);
	}

	/** Starts a fresh server on the port (0 picks a free one), seeded from the seed file. */
	public static EventServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		Store store = new Store(Paths.get(SEED_FILE), "http://127.0.0.1:" + http.getAddress().getPort());
		ExecutorService workers = Executors.newFixedThreadPool(4);
		EventServer server = new EventServer(http, workers, store);
		server.listen();
		return server;
	}

	private void listen() {
		http.createContext("/", this::serve);
		http.setExecutor(workers);
		http.start();
	}

	/** "http://127.0.0.1:PORT"; the APIs are at baseUrl() + "/v1" and baseUrl() + "/v2". */
	public String baseUrl() {
		return store.baseUrl;
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	/** Expires every session: each later call made with an old token answers ErrorCode 115. */
	public void expireSessions() {
		synchronized (store) {
			store.expire(null);
		}
	}

	/** An organiser edits the event's configuration: its Updated date becomes now. */
	public void touchEvent(String eventId) {
		synchronized (store) {
			Store.find(store.events, "Id", eventId).addProperty("Updated", Store.date(System.currentTimeMillis()));
		}
	}

	/** Expires the sessions of one user id or global user id (and that account's registrants). */
	public void expireSession(String userId) {
		synchronized (store) {
			store.expire(userId);
		}
	}

	/** The product a user of an event asked to hear about (About's "Request Information"), or null. */
	public String interestOf(String userId) {
		synchronized (store) {
			JsonObject user = Store.find(store.users, "UserId", userId);
			return user == null || !user.has("$Interest") ? null : Store.str(user.getAsJsonObject("$Interest"), "Type");
		}
	}

	/** Takes the server off the network (connections are refused) or puts it back, keeping its data. */
	public synchronized void setReachable(boolean reachable) throws IOException {
		if (!reachable) {
			http.stop(0);
			return;
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), URI.create(store.baseUrl).getPort()), 0);
		listen();
	}

	/** The leads on the server (copies), as tests see what reached it. */
	public List<JsonObject> leads() {
		synchronized (store) {
			List<JsonObject> copies = new ArrayList<JsonObject>();
			for (JsonObject lead : store.leads) {
				copies.add(lead.deepCopy());
			}
			return copies;
		}
	}

	/** An organiser sends a notice to everyone in the event: it reaches their notifications now. */
	public void sendNotice(String eventId, String message) {
		synchronized (store) {
			store.notices.add(Store.obj("Id", store.newId(), "Message", message, "Created", Store.now(), "$EventId", eventId));
		}
	}

	/** The bodies of the private messages sent to that user id, oldest first. */
	public List<String> messagesTo(String userId) {
		return messageBodies("ToUserId", userId);
	}

	/** The bodies of the messages sent to the owner of that item, oldest first. */
	public List<String> messagesAbout(long itemId) {
		return messageBodies("ItemId", itemId);
	}

	private List<String> messageBodies(String key, Object value) {
		synchronized (store) {
			List<String> bodies = new ArrayList<String>();
			for (JsonObject m : Store.all(store.messages, key, value)) {
				bodies.add(Store.str(m, "Body"));
			}
			return bodies;
		}
	}

	public static void main(String[] args) throws Exception {
		final EventServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("Event server stand-in at " + server.baseUrl() + " (v1: /v1, v2: /v2)");
		new CountDownLatch(1).await();
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			String verb = ex.getRequestMethod().toUpperCase(Locale.US);
			byte[] body = readAll(ex.getRequestBody());
			synchronized (store) {
				if (path.startsWith("/v1/") || path.startsWith("/v2/")) {
					api(ex, path, uri.getRawQuery(), new String(body, StandardCharsets.UTF_8));
				} else if (path.equals("/privacy")) {
					page(ex, 200, "Privacy policy", "<p>" + Store.str(store.bundle, "Name")
							+ " keeps your profile, check-ins and answers only to run the event app."
							+ " Nothing is shared with third parties.</p>");
				} else if (path.equals("/sso/resetpassword")) {
					resetPage(ex, verb, body);
				} else if (path.equals("/sso/callback.aspx")) {
					callbackPage(ex, OAuth.parseForm(uri.getRawQuery()));
				} else if (path.startsWith("/sso/")) {
					ssoPage(ex, verb, path.substring(5), body);
				} else if (path.startsWith("/oauth/")) {
					social.serve(ex, verb, path.substring(7), uri.getRawQuery(), body);
				} else if (path.equals("/assets.zip") && verb.equals("GET")) {
					send(ex, 200, "application/zip", assets(), false);
				} else if (path.startsWith("/images/") && verb.equals("GET")) {
					image(ex, path);
				} else if (path.equals("/standin/expire") && verb.equals("POST")) {
					List<String> id = OAuth.parseForm(uri.getRawQuery()).get("userId");
					store.expire(id == null ? null : id.get(0));
					envelope(ex, 1, new com.google.gson.JsonPrimitive("OK"), 0, "", false);
				} else {
					envelope(ex, 1, null, Api.NOT_FOUND, "Not found: " + path, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			envelope(ex, 1, null, 500, "Server error: " + e, false);
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path, String query, String body) throws IOException {
		Api.Call c = new Api.Call();
		c.verb = ex.getRequestMethod().toUpperCase(Locale.US);
		c.version = path.charAt(2) - '0';
		c.seg = path.substring(4).split("/");
		c.params = OAuth.parseForm(query);
		c.body = body;
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? baseUrl().substring(7) : host.toLowerCase(Locale.US).replaceAll(":80$", "");
		JsonElement value = null;
		int code = 0;
		String message = "";
		try {
			api.identify(c, "http://" + host + path);
			value = api.handle(c);
		} catch (Api.Fail f) {
			code = f.code;
			message = f.getMessage();
		}
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		envelope(ex, c.version, value, code, message, accept != null && accept.toLowerCase(Locale.US).contains("gzip"));
	}

	/** {"Success","ErrorCode","Message","Value"}; v2 dates in yyyy-MM-dd'T'HH:mm:ss. */
	private void envelope(HttpExchange ex, int version, JsonElement value, int code, String message, boolean gzip)
			throws IOException {
		JsonObject env = new JsonObject();
		env.addProperty("Success", code == 0);
		env.addProperty("ErrorCode", code);
		env.addProperty("Message", message);
		JsonElement v = value == null ? JsonNull.INSTANCE : Store.publicCopy(value);
		env.add("Value", version == 2 ? Store.toV2Dates(v) : v);
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8), gzip);
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(bytes);
			out.close();
			bytes = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---- pages ----

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void page(HttpExchange ex, int status, String title, String content) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>";
		send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), false);
	}

	private String form(String action, String error, boolean password) {
		return (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>") + "<form method=\"post\" action=\""
				+ action + "\"><label>E-mail <input type=\"email\" name=\"email\"></label>"
				+ (password ? "<label>Password <input type=\"password\" name=\"password\"></label>" : "")
				+ "<button type=\"submit\">" + (password ? "Sign in" : "Reset password") + "</button></form>";
	}

	/** GET: the sign-in form of the bundle; POST: checks it like authenticatebundle. */
	private void ssoPage(HttpExchange ex, String verb, String bundleId, byte[] body) throws IOException {
		if (!bundleId.equals(Store.str(store.bundle, "Id"))) {
			page(ex, 404, "Unknown app", "<p>No app is registered as " + esc(bundleId) + ".</p>");
			return;
		}
		String title = "Sign in to " + Store.str(store.bundle, "Name");
		if (!verb.equals("POST")) {
			page(ex, 200, title, form("/sso/" + bundleId, null, true));
			return;
		}
		Map<String, List<String>> f = OAuth.parseForm(new String(body, StandardCharsets.UTF_8));
		try {
			JsonObject account = api.login(first(f, "email"), first(f, "password"));
			String ticket = store.newToken();
			ssoTickets.put(ticket, Store.str(account, "Id"));
			ex.getResponseHeaders().set("Location", "/sso/callback.aspx?ticket=" + ticket);
			send(ex, 302, "text/plain", new byte[0], false);
		} catch (Api.Fail fail) {
			page(ex, 200, title, form("/sso/" + bundleId, fail.getMessage(), true));
		}
	}

	/** The page the app scrapes: PasswordToken=, EmailAddress= and GlobalUserId= in its text. */
	private void callbackPage(HttpExchange ex, Map<String, List<String>> query) throws IOException {
		String id = ssoTickets.remove(first(query, "ticket"));
		JsonObject account = Store.find(store.accounts, "Id", id);
		if (account == null) {
			page(ex, 400, "Sign-in expired", "<p>Please sign in again.</p>");
			return;
		}
		JsonObject view = api.accountView(account);
		page(ex, 200, "Signed in", "<p>PasswordToken=" + esc(Store.str(view, "PasswordToken")) + "</p><p>EmailAddress="
				+ esc(Store.str(view, "EmailAddress")) + "</p><p>GlobalUserId=" + esc(Store.str(view, "Id")) + "</p>");
	}

	private void resetPage(HttpExchange ex, String verb, byte[] body) throws IOException {
		if (!verb.equals("POST")) {
			page(ex, 200, "Reset password", form("/sso/resetpassword", null, false));
			return;
		}
		String email = first(OAuth.parseForm(new String(body, StandardCharsets.UTF_8)), "email");
		if (store.accountByEmail(email) == null) {
			page(ex, 200, "Reset password", form("/sso/resetpassword", "No account exists for this e-mail address.", false));
		} else {
			page(ex, 200, "Reset password", "<p>A new password has been sent to " + esc(email) + ".</p>");
		}
	}

	static String first(Map<String, List<String>> m, String key) {
		List<String> v = m.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	// ---- binary content ----

	/**
	 * Uploaded images, and generated placeholder PNGs for /images/gen/NAME.png and noface.png. An
	 * image in a folder of its own is served at any size asked for by the last path segment.
	 */
	private void image(HttpExchange ex, String path) throws IOException {
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		for (String stored : store.images.keySet()) {
			if (stored.startsWith(folder) && stored.indexOf('/', folder.length()) < 0 && !folder.equals("/images/")) {
				path = stored;
			}
		}
		byte[] bytes = store.images.get(path);
		if (bytes != null) {
			send(ex, 200, store.imageTypes.get(path), bytes, false);
		} else if (path.startsWith("/images/gen/") || path.equals("/images/noface.png")) {
			send(ex, 200, "image/png", png(folder.length() > "/images/gen/".length() ? folder : path, 96), false);
		} else {
			page(ex, 404, "Image not found", "");
		}
	}

	/** Every icon the event configurations name, in each density variant the app asks for. */
	private byte[] assets() throws IOException {
		if (assetsZip == null) {
			Set<String> names = new LinkedHashSet<String>();
			for (JsonObject e : store.events) {
				JsonObject config = e.getAsJsonObject("Configuration");
				for (String list : new String[] {"Grid", "UpdateObjects"}) {
					for (JsonElement g : Store.arr(config, list)) {
						String icon = Store.str(g.getAsJsonObject(), "Icon");
						if (!Store.blank(icon)) {
							names.add(icon);
						}
					}
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (String name : names) {
				String[] variants = name.contains(".") ? new String[] {name}
						: new String[] {name, name + ".png", name + "@2x.png", name + "@40px.png"};
				for (String v : variants) {
					zip.putNextEntry(new ZipEntry(v));
					zip.write(png(name, v.contains("@2x") ? 96 : v.contains("@40px") ? 40 : 48));
					zip.closeEntry();
				}
			}
			zip.close();
			assetsZip = bytes.toByteArray();
		}
		return assetsZip;
	}

	/** A small square icon whose colour comes from the name. */
	private static byte[] png(String name, int size) throws IOException {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
		g.setColor(color);
		g.fillRoundRect(0, 0, size, size, size / 4, size / 4);
		g.setColor(color.brighter().brighter());
		g.fillOval(size / 4, size / 4, size / 2, size / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
