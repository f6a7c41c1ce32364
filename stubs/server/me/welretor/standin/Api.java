/*
 * Stand-in of the event server for tests (not shipped in the app). Start it from the project root:
 *   G=$(find ~/.m2 -name gson-2.10.1.jar); javac -cp $G -d /tmp/standin stubs/server/me/welretor/standin/*.java
 *   java -cp $G:/tmp/standin me.welretor.standin.EventServer [port, default 18080]
 */
package me.welretor.standin;

import static me.welretor.standin.Store.all;
import static me.welretor.standin.Store.arr;
import static me.welretor.standin.Store.blank;
import static me.welretor.standin.Store.find;
import static me.welretor.standin.Store.flag;
import static me.welretor.standin.Store.list;
import static me.welretor.standin.Store.num;
import static me.welretor.standin.Store.obj;
import static me.welretor.standin.Store.one;
import static me.welretor.standin.Store.pub;
import static me.welretor.standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The REST endpoints. Paths match without regard to case (the client mixes cases). v1 bodies are
 * the XML the BaseService helpers build, a few are JSON; v2 bodies are JSON. Error codes are the
 * ones the client acts on.
 */
final class Api {

	static final int GENERIC = 100;
	static final int BAD_SIGNATURE = 110;
	static final int SESSION_EXPIRED = 115;
	static final int INVALID_TOKEN = 117;
	static final int EMAIL_TAKEN = 316;
	static final int NOT_FOUND = 404;
	static final int NO_RATINGS = 702;
	static final int NO_ITEMS = 521;
	static final int UNKNOWN_EMAIL = 1106;
	static final int LOGIN_REQUIRED = 1400;
	static final int WRONG_PASSWORD = 1401;
	static final int PASSWORD_NEEDED = 1404;
	static final int NO_ACCESS = 1405;
	static final int PROFILE_INCOMPLETE = 2000;
	static final int GUEST_LOCKED = 2001;

	/** A refused call, answered with the error envelope. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * A failed check throws rather than returns, so it ends the whole call at once; checks run in
	 * the order written, so the first one that fails decides the code the client sees.
	 */
	static void check(boolean ok, int code, String message) {
		if (!ok) {
			throw new Fail(code, message);
		}
	}

	/** One request: verb, path segments after /v1/ or /v2/, query parameters, body and caller. */
	static final class Call {
		String verb;
		int version;
		String[] seg;
		Map<String, List<String>> params;
		String body;
		/** "none", "live", "expired" or "unknown" (a token whose signature matched no session). */
		String token = "none";
		JsonObject user;
		JsonObject account;
		final List<String> args = new ArrayList<String>();

		/**
		 * Names match without regard to case and the first value is taken; a missing name, or a
		 * name with no values, gives null, which toLong reads as 0.
		 */
		String param(String name) {
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		/** Matches verb and path ("*" takes any segment, kept in args). */
		boolean is(String verb, String pattern) {
			// The verb must match exactly but segments only up to case. A failed match leaves args
			// as they were, and a successful one replaces them. Handlers that test two patterns
			// joined by || therefore read args from whichever pattern matched:
			// "leaderboardbypoints" leaves none, "leaderboardbypoints/userid/5/type/2" leaves
			// ["5", "2"].
			String[] p = pattern.split("/");
			if (!this.verb.equals(verb) || p.length != seg.length) {
				return false;
			}
			List<String> found = new ArrayList<String>();
			for (int i = 0; i < p.length; i++) {
				if (p[i].equals("*")) {
					found.add(seg[i]);
				} else if (!p[i].equalsIgnoreCase(seg[i])) {
					return false;
				}
			}
			args.clear();
			args.addAll(found);
			return true;
		}

		String arg(int i) {
			return args.get(i);
		}

		long argNum(int i) {
			return toLong(args.get(i));
		}
	}

	private final Store s;

	Api(Store store) {
		this.s = store;
	}

	// ---- who is calling ----

	/**
	 * Finds the caller from the OAuth parameters: oauth_token names the user id or global user id,
	 * and its secret, the password token, must have signed the request. Unsigned calls must carry
	 * the SecretKey. Token problems are only noted; each endpoint decides if they matter.
	 */
	void identify(Call c, String normalizedUrl) {
		JsonObject b = s.bundle;
		// A call without oauth_signature is unsigned and is checked against SecretKey alone; it
		// never gets a user or an account.
		if (c.param("oauth_signature") == null) {
			check(str(b, "ApiSecret").equals(c.param("SecretKey")), BAD_SIGNATURE, "Missing or wrong application key");
			return;
		}
		String consumer = c.param("oauth_consumer_key");
		// With isbundlecredentials=1 the consumer must be the bundle's own Id and the bundle
		// Secret signs. Otherwise the consumer must be an event Id and the shared ApiSecret signs.
		boolean bundle = "1".equals(c.param("isbundlecredentials"));
		check(bundle ? str(b, "Id").equals(consumer) : find(s.events, "Id", consumer) != null, BAD_SIGNATURE,
				"Unknown consumer " + consumer);
		String secret = str(b, bundle ? "Secret" : "ApiSecret");
		String principal = c.param("oauth_token");
		// Two-legged OAuth: no token, so the signature is checked with an empty token secret.
		if (principal == null) {
			check(OAuth.verify(c.verb, normalizedUrl, c.params, secret, ""), BAD_SIGNATURE, "Invalid OAuth signature");
			return;
		}
		// Each map entry is keyed by a token secret and holds the principal and the token's state.
		// The first entry whose principal matches and whose secret verifies the signature sets the
		// state. If none does, the state stays "unknown".
		c.token = "unknown";
		for (Map.Entry<String, String[]> t : s.tokens.entrySet()) {
			if (t.getValue()[0].equals(principal) && OAuth.verify(c.verb, normalizedUrl, c.params, secret, t.getKey())) {
				c.token = t.getValue()[1];
				c.user = find(s.users, "UserId", principal);
				// A principal that is not a user id is looked up as an account id. With a user,
				// the account is the user's own, so a user token fills both user and account.
				c.account = find(s.accounts, "Id", c.user == null ? principal : str(c.user, "$AccountId"));
				return;
			}
		}
	}

	private static void checkToken(Call c) {
		// The "none" and "live" states pass, so this alone lets anonymous callers through.
		// needUser and needAccount add the login checks.
		check(!"expired".equals(c.token), SESSION_EXPIRED, "Your session has expired. Please log in again.");
		check(!"unknown".equals(c.token), INVALID_TOKEN, "Invalid session token.");
	}

	private static JsonObject needUser(Call c) {
		checkToken(c);
		check(c.user != null, LOGIN_REQUIRED, "Please log in to the event.");
		return c.user;
	}

	private static JsonObject needAccount(Call c) {
		checkToken(c);
		// Requiring user == null means the token must have named an account directly; a token
		// issued for an event user is refused here with LOGIN_REQUIRED.
		check(c.account != null && c.user == null, LOGIN_REQUIRED, "Please log in.");
		return c.account;
	}

	/** Social actions need a finished profile and are locked for guests. */
	private JsonObject needActiveUser(Call c) {
		JsonObject u = needUser(c);
		// The guest check comes before the profile check, so a guest with an unfinished profile
		// gets GUEST_LOCKED rather than PROFILE_INCOMPLETE.
		check(!flag(u, "IsGuest"), GUEST_LOCKED, "This is not available in guest mode.");
		check(s.isProfileComplete(u), PROFILE_INCOMPLETE, "Please complete your profile first.");
		return u;
	}

	private static void mustBeSelf(JsonObject user, String claimedId) {
		// A null claim is accepted, so a body that omits the user id acts for the caller; only a
		// different id is refused.
		check(claimedId == null || claimedId.equals(str(user, "UserId")), GENERIC, "You can only do this for yourself.");
	}

	private JsonObject eventById(String id) {
		JsonObject e = find(s.events, "Id", id);
		check(e != null, NOT_FOUND, "Unknown event " + id);
		return e;
	}

	private JsonObject userIn(String eventId, Object id) {
		JsonObject u = find(s.users, "UserId", id);
		check(u != null && eventId.equals(str(u, "$EventId")), NOT_FOUND, "User not found");
		return u;
	}

	private JsonObject itemIn(String eventId, long itemId) {
		JsonObject item = s.item(itemId);
		// Items of another event and disabled items both answer NOT_FOUND, so a caller cannot tell
		// them from ids that do not exist.
		check(item != null && eventId.equals(str(item, "$EventId")) && !flag(item, "IsDisabled"), NOT_FOUND, "Item not found");
		return item;
	}

	// ---- bodies and parameters ----

	private static Document xml(Call c) {
		try {
			// With disallow-doctype-decl a body that declares a DOCTYPE fails to parse. That
			// failure, a parser that does not support these features, or a null or malformed body
			// all become the same GENERIC "Unreadable request body".
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(c.body.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new Fail(GENERIC, "Unreadable request body");
		}
	}

	/** Text of the first element so named under the node; null when absent or i:nil. */
	private static String x(Object node, String name) {
		// getElementsByTagName searches the whole subtree, not only direct children. For a
		// repeated element, such as each UserGroup from xs, x(g, ...) reads inside that one
		// element, while x(d, ...) on the document reads the first occurrence anywhere.
		NodeList l = node instanceof Document ? ((Document) node).getElementsByTagName(name)
				: ((Element) node).getElementsByTagName(name);
		Element e = (Element) l.item(0);
		// An element carrying i:nil="true" counts as absent even when it has text, and an empty
		// element gives "" rather than null.
		return e == null || "true".equals(e.getAttribute("i:nil")) ? null : e.getTextContent();
	}

	private static List<Element> xs(Document d, String name) {
		List<Element> out = new ArrayList<Element>();
		NodeList l = d.getElementsByTagName(name);
		for (int i = 0; i < l.getLength(); i++) {
			out.add((Element) l.item(i));
		}
		return out;
	}

	private static JsonObject json(Call c) {
		try {
			return JsonParser.parseString(c.body).getAsJsonObject();
		} catch (Exception e) {
			throw new Fail(GENERIC, "Unreadable request body");
		}
	}

	/** A JSON body value whatever the case of its key (some bodies have no naming policy). */
	private static String j(JsonObject o, String key) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
				// Strings and numbers come back as their text; an object or array comes back as
				// its JSON text. A JSON null is skipped as if the key were missing.
				return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
			}
		}
		return null;
	}

	static long toLong(String v) {
		try {
			// Numbers pass through Double, so "12.9" gives 12 (the cast truncates toward zero) and
			// "1e3" gives 1000. null gives 0 rather than failing; other text fails with GENERIC.
			return v == null ? 0 : (long) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail(GENERIC, "Not a number: " + v);
		}
	}

	static double toDouble(String v) {
		try {
			// null fails here too: trim throws NullPointerException, which is caught as a
			// RuntimeException and reported as "Not a number: null".
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			throw new Fail(GENERIC, "Not a number: " + v);
		}
	}

	/** The page the client asks with page (from 1) and count; all when there is no count. */
	private static JsonArray page(Call c, JsonArray all) {
		// count and page default to 0 through toLong. With page=2 and count=10, from is 10 and
		// entries 10 to 19 are kept. With no page, or page 0, it is the first page. With count 0
		// or negative, every entry is returned whatever the page.
		int count = (int) toLong(c.param("count"));
		int from = (Math.max(1, (int) toLong(c.param("page"))) - 1) * count;
		JsonArray out = new JsonArray();
		for (int i = 0; i < all.size(); i++) {
			if (count <= 0 || (i >= from && i < from + count)) {
				out.add(all.get(i));
			}
		}
		return out;
	}

	/** Keeps a base64 image and answers the URL this server serves it at. */
	private String storeImage(String base64, String prefix) {
		byte[] bytes;
		try {
			// The MIME decoder ignores line breaks and other characters outside the base64
			// alphabet, so wrapped base64 from the client decodes; a null body decodes to nothing
			// and is refused as empty below.
			bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64.trim());
		} catch (IllegalArgumentException e) {
			throw new Fail(GENERIC, "The image is not valid base64");
		}
		check(bytes.length > 0, GENERIC, "The image is empty");
		// Bytes 1 to 3 of a PNG signature read "PNG"; anything else is stored and served as JPEG
		// without further checks. For prefix "user5" and new id 42 the path is
		// /images/user5-42/photo.jpg.
		boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		// a folder per image: the app asks for a size by the last path segment (".../S65x65.jpg")
		String path = "/images/" + prefix + "-" + s.newId() + "/photo" + (png ? ".png" : ".jpg");
		s.images.put(path, bytes);
		s.imageTypes.put(path, png ? "image/png" : "image/jpeg");
		return s.baseUrl + path;
	}

	private void logEngagement(String activityId) {
		// Engagement is only recorded when the client passes an activity id; the same id may be
		// recorded many times.
		if (activityId != null) {
			s.engagements.add(activityId);
		}
	}

	// ---- dispatch ----

	JsonElement handle(Call c) {
		// Version 2 paths are matched as they arrive; only v1 paths are rewritten below.
		if (c.version == 2) {
			return v2(c);
		}
		// "users.svc/rest/json/Users/UserId/5" is matched as "users/Users/UserId/5".
		check(c.seg.length >= 4 && "rest".equalsIgnoreCase(c.seg[1]), NOT_FOUND, "Unknown API call");
		String[] rest = new String[c.seg.length - 2];
		rest[0] = c.seg[0].toLowerCase(Locale.US).replace(".svc", "");
		System.arraycopy(c.seg, 3, rest, 1, c.seg.length - 3);
		c.seg = rest;
		if (rest[0].equals("admin")) {
			return admin(c);
		} else if (rest[0].equals("users") || rest[0].equals("connections")) {
			return users(c);
		} else if (rest[0].equals("topics") || rest[0].equals("items") || rest[0].equals("business")) {
			return content(c);
		} else if (rest[0].equals("checkins")) {
			return checkins(c);
		} else if (rest[0].equals("surveys") || rest[0].equals("activities")) {
			return feedback(c);
		} else if (rest[0].equals("itemratings")) {
			return ratings(c);
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	// ---- v2: accounts, events, leads ----

	private JsonElement v2(Call c) {
		if (c.is("POST", "admin/auth/authenticatebundle")) {
			JsonObject body = json(c);
			JsonObject account = s.accountByEmail(j(body, "EmailAddress"));
			check(account != null && !flag(account, "$Guest") && !s.eventsOf(account).isEmpty(), NO_ACCESS,
					"This e-mail address has no access to this app.");
			// The NO_ACCESS check runs before the password check, so an address with access but no
			// password gets PASSWORD_NEEDED, while an address without access never learns whether
			// a password would matter. login then repeats the access check and compares the
			// password.
			check(j(body, "Password") != null, PASSWORD_NEEDED, "Please enter your password.");
			return one(accountView(login(j(body, "EmailAddress"), j(body, "Password"))));
		}
		if (c.is("POST", "admin/auth/authenticateguest")) {
			String device = j(json(c), "DeviceId");
			check(!blank(device), GENERIC, "A device id is needed.");
			check(flag(s.bundle, "GuestAccess"), NO_ACCESS, "Guest access is not enabled.");
			// A device that asks again gets its existing guest account, so a reinstall on the same
			// device id keeps the guest's data.
			JsonObject guest = find(s.accounts, "$DeviceId", device);
			if (guest == null) {
				guest = obj("Id", "G" + s.newId(), "Title", "Guest", "Updated", Store.now(), "$Guest", true, "$DeviceId", device);
				s.accounts.add(guest);
			}
			return one(accountView(guest));
		}
		if (c.is("POST", "admin/auth/resetpassword")) {
			JsonObject account = s.accountByEmail(j(json(c), "EmailAddress"));
			check(account != null, UNKNOWN_EMAIL, "No account exists for this e-mail address.");
			// a new password replaces the old one; the mail that carries it is printed
			String password = Long.toString(new java.security.SecureRandom().nextLong() & Long.MAX_VALUE, 36);
			account.addProperty("$Password", password);
			System.out.println("stand-in mail to " + str(account, "EmailAddress") + ": your new password is " + password);
			return new JsonPrimitive(true);
		}
		if (c.is("GET", "admin/applications")) {
			return list(s.eventsOf(needAccount(c)));
		}
		if (c.is("GET", "admin/applications/*")) {
			// Only the token state is checked, so an anonymous or account caller can read any
			// event by id.
			checkToken(c);
			return one(eventById(c.arg(0)));
		}
		if (c.is("POST", "admin/applications/*/link")) {
			JsonObject account = needAccount(c);
			JsonObject event = eventById(c.arg(0));
			// An account may only link to events that eventsOf lists for it; linking twice returns
			// the same registrant with a fresh PasswordToken.
			check(s.eventsOf(account).contains(event), NO_ACCESS, "You do not have access to this event.");
			JsonObject u = registrant(account, event);
			return one(s.userView(u, u));
		}
		if (c.is("GET", "leadcapture/leads")) {
			JsonObject me = needUser(c);
			// A missing or unparsable modifiedSince gives Long.MIN_VALUE, so every lead whose
			// Updated parses is returned; a lead whose Updated does not parse also gives
			// Long.MIN_VALUE and is never returned.
			long since = parseIso(c.param("modifiedSince"));
			JsonArray out = new JsonArray();
			for (JsonObject l : all(s.leads, "$OwnerId", str(me, "UserId"))) {
				if (parseIso(str(l, "Updated")) > since) {
					out.add(l);
				}
			}
			return out;
		}
		if (c.is("POST", "leadcapture/leads")) {
			return createLead(c, needActiveUser(c));
		}
		if (c.is("POST", "items/*/leads") || c.is("DELETE", "items/*/leads")) {
			JsonObject me = needActiveUser(c);
			JsonObject item = itemIn(str(me, "$EventId"), c.argNum(0));
			JsonObject existing = null;
			// The loop keeps the last lead on this item whose requester is the caller, so at most
			// one request per user is acted on.
			for (JsonObject l : all(s.leads, "$ItemId", str(item, "ItemId"))) {
				existing = num(l, "$RequesterId") == num(me, "UserId") ? l : existing;
			}
			if (c.verb.equals("DELETE")) {
				s.leads.remove(existing);
				return new JsonArray();
			}
			// A repeated POST returns the request already made instead of adding another, and the
			// item owner becomes the lead's owner.
			check(flag(item, "CanRequestInformation") && item.has("$OwnerId"), GENERIC, "This item takes no information requests.");
			if (existing == null) {
				existing = obj("Notes", j(json(c), "Notes"), "Source", 2, "LeadUser", personOf(me), "User", s.userView(me, null),
						"$ItemId", num(item, "ItemId"), "$RequesterId", num(me, "UserId"));
				saveLead(existing, num(item, "$OwnerId"));
			}
			return one(existing);
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	JsonObject accountView(JsonObject account) {
		JsonObject v = pub(account);
		// Each login answers the public view plus a live token for the account id, which identify
		// later resolves to the account because no user has that id.
		v.addProperty("PasswordToken", s.liveToken(str(account, "Id")));
		return v;
	}

	/** Checks an e-mail and password as authenticatebundle does (the SSO page uses it too). */
	JsonObject login(String email, String password) {
		JsonObject account = s.accountByEmail(email);
		check(account != null && !s.eventsOf(account).isEmpty(), NO_ACCESS, "This e-mail address has no access to this app.");
		check(password != null && password.equals(str(account, "$Password")), WRONG_PASSWORD, "Incorrect password.");
		return account;
	}

	/** The account's registrant user in the event; a new one has an unfinished profile. */
	private JsonObject registrant(JsonObject account, JsonObject event) {
		// An existing registrant gets a new live token on every link, so the caller always
		// receives a usable PasswordToken.
		for (JsonObject u : all(s.users, "$AccountId", str(account, "Id"))) {
			if (str(event, "Id").equals(str(u, "$EventId"))) {
				u.addProperty("PasswordToken", s.liveToken(str(u, "UserId")));
				return u;
			}
		}
		long id = s.newId();
		String email = str(account, "EmailAddress");
		// The user name is the part of the e-mail before '@'; an account with no e-mail, such as a
		// guest, gets "guest" followed by the new id. UserId and Id both hold the new id.
		JsonObject u = obj("UserId", id, "Id", id, "UserName", email == null ? "guest" + id : email.substring(0, email.indexOf('@')),
				"EmailAddress", email, "FirstName", "", "LastName", "", "Title", str(account, "Title"),
				"ImageUrl", s.baseUrl + "/images/noface.png", "WantsMessage", true, "IsGuest", flag(account, "$Guest"),
				"IsProfileSetup", false, "PasswordToken", s.liveToken(String.valueOf(id)), "$AccountId", str(account, "Id"),
				"$EventId", str(event, "Id"));
		s.users.add(u);
		return u;
	}

	private static long parseIso(String text) {
		// The formats are tried from most to least precise; the last has no zone and is read as
		// UTC. A space is turned back into '+' so an offset whose '+' became a space in URL
		// decoding still parses. Null text fails every format and gives Long.MIN_VALUE.
		for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"}) {
			SimpleDateFormat p = new SimpleDateFormat(f, Locale.US);
			p.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return p.parse(text.trim().replace(' ', '+')).getTime();
			} catch (ParseException | RuntimeException e) {
				// not this form
			}
		}
		return Long.MIN_VALUE;
	}

	/** A scanned lead; a badge id or e-mail of a registrant fills in that person. */
	private JsonElement createLead(Call c, JsonObject me) {
		JsonObject body = json(c);
		// A client retry with the same TempId returns the lead stored the first time instead of
		// making a second one. The TempId is looked up without regard to case but copied below by
		// its exact key.
		for (JsonObject l : all(s.leads, "$OwnerId", str(me, "UserId"))) {
			if (j(body, "TempId") != null && j(body, "TempId").equals(str(l, "TempId"))) {
				return one(l);
			}
		}
		JsonObject lead = new JsonObject();
		for (String k : new String[] {"Notes", "ScannedData", "ScanType", "Source", "Created", "TempId"}) {
			// Keys are copied by exact case; a key that is absent from the body is added as a JSON
			// null.
			lead.add(k, body.get(k));
		}
		JsonElement given = body.get("LeadUser");
		JsonObject person = given != null && given.isJsonObject() ? given.getAsJsonObject() : new JsonObject();
		for (JsonObject u : all(s.users, "$EventId", str(me, "$EventId"))) {
			String id = j(person, "Identifier");
			String email = j(person, "EmailAddress");
			// The person is matched by Identifier against the user id, or by e-mail without regard
			// to case, among users of the caller's event only. The first match replaces what the
			// client sent with the registrant's own details.
			if ((id != null && id.equals(str(u, "UserId"))) || (email != null && email.equalsIgnoreCase(str(u, "EmailAddress")))) {
				person = personOf(u);
				break;
			}
		}
		// An unmatched person keeps the client's fields and gets a new Id only if it has none.
		if (!person.has("Id")) {
			person.addProperty("Id", s.newId());
		}
		lead.add("LeadUser", person);
		lead.add("User", s.userView(me, null));
		return one(saveLead(lead, num(me, "UserId")));
	}

	private static JsonObject personOf(JsonObject u) {
		JsonObject p = obj("Id", num(u, "UserId"), "Identifier", str(u, "UserId"));
		for (String k : new String[] {"FirstName", "LastName", "Title", "Company", "EmailAddress", "ImageUrl"}) {
			p.addProperty(k, str(u, k));
		}
		return p;
	}

	private JsonObject saveLead(JsonObject lead, long ownerId) {
		long now = System.currentTimeMillis();
		// Every save gets a new string Id and Updated now; Created keeps the client's time when
		// one was sent.
		lead.addProperty("Id", String.valueOf(s.newId()));
		lead.addProperty("Updated", Store.iso(now));
		if (str(lead, "Created") == null) {
			lead.addProperty("Created", Store.iso(now));
		}
		lead.addProperty("$OwnerId", ownerId);
		s.leads.add(lead);
		return lead;
	}

	// ---- v1 admin ----

	private JsonElement admin(Call c) {
		if (c.is("POST", "admin/admin/startsession") || c.is("POST", "admin/admin/endsession")) {
			JsonObject me = needUser(c);
			Document d = xml(c);
			// After the v1 rewrite seg[2] is the action name, so the same branch serves both start
			// and end.
			boolean start = c.seg[2].equalsIgnoreCase("startsession");
			// The device's session: open from StartSession to EndSession.
			me.add("$Session", obj("DeviceId", x(d, "DeviceId"), "BinaryVersion", x(d, "BinaryVersion"), "Open", start,
					start ? "Started" : "Ended", Store.now()));
			// Starting a session answers the caller's notifications so the device is current at
			// once; each start or end replaces the $Session record.
			return start ? notifications(me) : new JsonPrimitive("OK");
		}
		if (c.is("POST", "admin/admin/registerandroiddevice")) {
			JsonObject me = needUser(c);
			Document d = xml(c);
			mustBeSelf(me, x(d, "UserId"));
			// The DeviceId element of the body is stored as the user's RegistrationId.
			me.addProperty("RegistrationId", x(d, "DeviceId"));
			return new JsonPrimitive("OK");
		}
		if (c.is("POST", "admin/admin/declareinterest")) {
			// "Request Information" on the about screen: the user asks to hear about that product
			JsonObject me = needUser(c);
			String product = x(xml(c), "Type");
			check(!blank(product), GENERIC, "Which product?");
			// Only the latest declared product is kept; a new declaration replaces the old one.
			me.add("$Interest", obj("Type", product, "Declared", Store.now()));
			return new JsonPrimitive(true);
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	/** Others' comments and likes on the user's check-ins, earned stickers and event notices. */
	private JsonArray notifications(JsonObject me) {
		// Blocked entries are whole objects {"UserId": n}; contains compares them by value, so
		// they must be built exactly as the settings update builds them.
		JsonArray blocked = arr(settingsOf(me), "BlockedUsers");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject ch : all(s.checkins, "$UserId", str(me, "UserId"))) {
			for (String kind : new String[] {"$Comments", "$Likes"}) {
				// A deleted check-in adds nothing, and the caller's own comments and likes are
				// skipped.
				for (JsonElement e : flag(ch, "$Deleted") ? new JsonArray() : arr(ch, kind)) {
					JsonObject m = e.getAsJsonObject();
					if (num(m, "UserId") != num(me, "UserId") && !blocked.contains(obj("UserId", num(m, "UserId")))) {
						boolean comment = kind.equals("$Comments");
						JsonObject wrap = comment ? obj("Comment", s.commentView(m, str(ch, "CheckInId"), me))
								: obj("Like", s.likeView(m, str(ch, "CheckInId"), me));
						// Ids are prefixed by kind ("m" comment, "l" like, "s" sticker, "n"
						// notice); a like's id is built from check-in and user, so it matches the
						// rule of one like per user per check-in.
						out.add(notice((comment ? "m" + str(m, "Id") : "l" + str(ch, "CheckInId") + "-" + str(m, "UserId")),
								str(m, "Created"), comment ? "CommentOnCheckIn" : "LikeOnCheckIn", wrap));
					}
				}
			}
		}
		for (JsonObject sticker : s.stickersOf(me)) {
			out.add(notice("s" + str(sticker, "StickerId"), str(sticker, "Created"), "NewSticker", obj("Sticker", sticker)));
		}
		for (JsonObject n : all(s.notices, "$EventId", str(me, "$EventId"))) {
			out.add(notice("n" + str(n, "Id"), str(n, "Created"), "GlobalMessage", obj("Message", str(n, "Message"))));
		}
		Collections.sort(out, Store.NEWEST_FIRST);
		// After sorting newest first, DisplayOrder 0 is the newest notification.
		for (int i = 0; i < out.size(); i++) {
			out.get(i).addProperty("DisplayOrder", i);
		}
		return list(out);
	}

	private static JsonObject notice(String id, String created, String kind, JsonObject payload) {
		return obj("EventId", id, "Created", created, kind, payload);
	}

	// ---- v1 users and connections ----

	private JsonElement users(Call c) {
		if (c.is("POST", "users/users/resetpassword")) {
			// The v1 reset only confirms that an account exists for the address; nothing is
			// changed or sent, unlike the v2 reset.
			check(s.accountByEmail(x(xml(c), "EmailAddress")) != null, UNKNOWN_EMAIL, "No account exists for this e-mail address.");
			return new JsonPrimitive("A new password has been sent to your e-mail address.");
		}
		// Every route below needs a logged-in user and works only within that user's event.
		JsonObject me = needUser(c);
		String eventId = str(me, "$EventId");
		if (c.is("POST", "users/users/update")) {
			return updateUser(c, me);
		}
		if (c.is("POST", "users/users/uploadimage")) {
			Document d = xml(c);
			mustBeSelf(me, x(d, "UserId"));
			me.addProperty("ImageUrl", storeImage(x(d, "ImageContents"), "user" + str(me, "UserId")));
			return one(s.userView(me, me));
		}
		if (c.is("GET", "users/users/userid/*")) {
			logEngagement(c.param("activityid"));
			return one(s.userView(userIn(eventId, c.arg(0)), me));
		}
		if (c.is("GET", "users/users/events/userid/*")) {
			mustBeSelf(me, c.arg(0));
			return notifications(me);
		}
		if (c.is("GET", "users/users/leaderboardbypoints") || c.is("GET", "users/users/leaderboardbypoints/userid/*/type/*")) {
			// Leaderboard type 2 keeps the caller and the users the caller follows; any other
			// type, or the bare path, ranks everyone in the event.
			boolean friends = c.args.size() == 2 && c.arg(1).equals("2");
			JsonArray leaders = new JsonArray();
			for (JsonObject u : s.ranking(eventId)) {
				if (!friends || u == me || Store.follows(me, u)) {
					leaders.add(s.userPoint(u));
				}
			}
			return obj("CurrentUserPoint", s.userPoint(me), "Leaders", leaders);
		}
		if (c.is("GET", "users/users/applicationid/*") || c.is("GET", "users/users/applicationid/*/groupid/*")
				|| c.is("GET", "users/users/applicationid/*/usergroups")) {
			check(eventId.equals(c.arg(0)), NOT_FOUND, "Unknown event " + c.arg(0));
			// Everyone, a group, or "matches": the others sharing a group with the caller.
			JsonArray wanted = c.args.size() == 2 ? one(new JsonPrimitive(c.argNum(1))) : arr(me, "$Groups");
			boolean matches = c.seg.length == 5;
			JsonArray out = new JsonArray();
			for (JsonObject u : all(s.users, "$EventId", eventId)) {
				boolean hit = c.seg.length == 4;
				for (JsonElement g : arr(u, "$Groups")) {
					hit |= wanted.contains(new JsonPrimitive(g.getAsLong()));
				}
				if (hit && !(matches && u == me)) {
					out.add(s.userView(u, me));
				}
			}
			return page(c, out);
		}
		if (c.is("GET", "users/users/search/*") || c.is("GET", "users/users/searchnonfriends/userid/*/keywords/*")) {
			boolean nonFriends = c.args.size() == 2;
			// The keywords arrive URL-encoded in the path; they match a case-insensitive substring
			// of name, company and title together, so "ann smi" matches "Ann Smith".
			String words = OAuth.decode(c.arg(c.args.size() - 1)).toLowerCase(Locale.US);
			JsonArray out = new JsonArray();
			for (JsonObject u : all(s.users, "$EventId", eventId)) {
				String text = str(u, "FirstName") + " " + str(u, "LastName") + " " + str(u, "Company") + " " + str(u, "Title");
				// For searchnonfriends the caller and anyone the caller already follows are left
				// out; the userid segment is not compared with the caller.
				if (text.toLowerCase(Locale.US).contains(words) && !(nonFriends && (u == me || Store.follows(me, u)))) {
					out.add(s.userView(u, me));
				}
			}
			return out;
		}
		if (c.is("GET", "users/usergroups/*") || c.is("POST", "users/usergroups/create")) {
			// All listed groups are checked before any is kept, so one unknown group id leaves the
			// caller's groups as they were; an empty list clears them. The id in the GET path is
			// not used.
			if (c.verb.equals("POST")) {
				JsonArray chosen = new JsonArray();
				for (Element g : xs(xml(c), "UserGroup")) {
					JsonObject group = find(s.groups, "UserGroupId", toLong(x(g, "UserGroupId")));
					check(group != null && eventId.equals(str(group, "$EventId")), NOT_FOUND, "Unknown group");
					chosen.add(num(group, "UserGroupId"));
				}
				me.add("$Groups", chosen);
			}
			JsonArray out = new JsonArray();
			for (JsonObject g : all(s.groups, "$EventId", eventId)) {
				JsonObject v = pub(g);
				v.addProperty("Checked", arr(me, "$Groups").contains(new JsonPrimitive(num(g, "UserGroupId"))));
				out.add(v);
			}
			return out;
		}
		if (c.is("GET", "users/users/favorites/userid/*")) {
			return favorites(userIn(eventId, c.arg(0)), me);
		}
		if (c.is("POST", "users/users/createfavorite") || c.is("POST", "users/users/deletefavorite")) {
			Document d = xml(c);
			mustBeSelf(me, x(d, "UserId"));
			JsonObject item = itemIn(eventId, toLong(x(d, "ItemId")));
			// Any earlier favorite of the same item is removed first, so create never duplicates
			// it and delete removes every copy.
			for (JsonObject f : all(s.favorites, "$UserId", str(me, "UserId"))) {
				if (num(f, "ItemId") == num(item, "ItemId")) {
					s.favorites.remove(f);
				}
			}
			if (c.seg[2].equalsIgnoreCase("createfavorite")) {
				// the new favorite comes first in the answer
				s.favorites.add(0, obj("ItemId", num(item, "ItemId"), "Created", Store.now(), "$UserId", num(me, "UserId"), "$EventId", eventId));
			}
			logEngagement(c.param("activityid"));
			return favorites(me, me);
		}
		if (c.is("GET", "users/users/notificationsettings/userid/*")) {
			mustBeSelf(me, c.arg(0));
			return settingsOf(me);
		}
		if (c.is("POST", "users/users/notificationsettings/update")) {
			Document d = xml(c);
			mustBeSelf(me, x(d, "UserId"));
			JsonObject ns = settingsOf(me);
			// A missing Send or Receive element parses as false and turns that setting off.
			ns.addProperty("Send", Boolean.parseBoolean(x(d, "Send")));
			ns.addProperty("Receive", Boolean.parseBoolean(x(d, "Receive")));
			// Blocks are handled before unblocks and each entry is removed before it is re-added.
			// A user listed in both ends unblocked, and a repeated block leaves one entry.
			for (String kind : new String[] {"BlockedUser", "UnBlockUser"}) {
				for (Element b : xs(d, kind)) {
					JsonObject entry = obj("UserId", toLong(x(b, "UserId")));
					arr(ns, "BlockedUsers").remove(entry);
					if (kind.equals("BlockedUser")) {
						arr(ns, "BlockedUsers").add(entry);
					}
				}
			}
			return ns;
		}
		if (c.is("GET", "connections/connections/followers/userid/*") || c.is("GET", "connections/connections/following/userid/*")) {
			JsonObject u = userIn(eventId, c.arg(0));
			boolean followers = c.seg[2].equalsIgnoreCase("followers");
			JsonArray out = new JsonArray();
			for (JsonObject other : all(s.users, "$EventId", eventId)) {
				// followers lists the users who follow u; following lists those u follows.
				if (followers ? Store.follows(other, u) : Store.follows(u, other)) {
					out.add(s.userView(other, me));
				}
			}
			return out;
		}
		if (c.is("POST", "connections/connections/following/create") || c.is("POST", "connections/connections/following/remove")) {
			needActiveUser(c);
			JsonObject other = userIn(eventId, toLong(x(xml(c), "UserId")));
			check(other != me, GENERIC, "You cannot follow yourself.");
			// The entry is removed before it is re-added, so following twice keeps one entry; only
			// create records the follow time.
			arr(me, "$Following").remove(new JsonPrimitive(num(other, "UserId")));
			if (c.seg[3].equalsIgnoreCase("create")) {
				arr(me, "$Following").add(num(other, "UserId"));
				Store.stamp(me, "$FollowedAt", str(other, "UserId"));
			}
			return one(s.userView(other, me));
		}
		if (c.is("POST", "users/users/updateoauthtoken") || c.is("POST", "users/users/deleteoauthtoken")) {
			return oauthToken(c, me);
		}
		if (c.is("POST", "users/users/messages/create")) {
			// A private message to someone who takes messages; kept for the recipient.
			needActiveUser(c);
			Document d = xml(c);
			mustBeSelf(me, x(d, "FromUserId"));
			JsonObject to = userIn(eventId, toLong(x(d, "ToUserId")));
			check(flag(to, "WantsMessage"), GENERIC, "This user does not take messages.");
			check(!blank(x(d, "Body")), GENERIC, "The message is empty.");
			s.messages.add(obj("FromUserId", num(me, "UserId"), "ToUserId", num(to, "UserId"), "Body", x(d, "Body"), "Created", Store.now()));
			return new JsonPrimitive("Your message has been sent.");
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	/**
	 * Keeps or removes the user's token of a social network (named by the partner id element the
	 * client sends); an update takes only a token the networks' OAuth stand-in issued.
	 */
	private JsonElement oauthToken(Call c, JsonObject me) {
		Document d = xml(c);
		mustBeSelf(me, x(d, "UserId"));
		// The network is chosen by which element is present, tried as Facebook, then Twitter, then
		// LinkedIn.
		String network = d.getElementsByTagName("FacebookUserId").getLength() > 0 ? "Facebook"
				: d.getElementsByTagName("TwitterUserName").getLength() > 0 ? "Twitter"
				: d.getElementsByTagName("LinkedInId").getLength() > 0 ? "LinkedIn" : null;
		check(network != null, GENERIC, "Unknown social network");
		boolean update = c.seg[2].equalsIgnoreCase("updateoauthtoken");
		if (update) {
			check(network.toLowerCase(Locale.US).equals(s.partnerTokens.get(x(d, "Token"))), GENERIC, "The " + network + " token is not valid.");
			me.add("$" + network + "Token", obj("Token", x(d, "Token"), "TokenSecret", x(d, "TokenSecret"), "ClientTypeId", x(d, "ClientTypeId")));
		} else {
			me.remove("$" + network + "Token");
		}
		me.addProperty("IsOAuthConnectedTo" + network, update);
		return new JsonPrimitive("OK");
	}

	/** A JSON profile update, or the XML password change. Answers the updated user. */
	private JsonElement updateUser(Call c, JsonObject me) {
		JsonObject account = find(s.accounts, "Id", str(me, "$AccountId"));
		// A body starting with '<' is the XML password change; any other body is read as the JSON
		// profile.
		if (c.body.trim().startsWith("<")) {
			Document d = xml(c);
			mustBeSelf(me, x(d, "UserId"));
			// This needs the account's current password; a user with no account gets
			// WRONG_PASSWORD.
			check(account != null && str(account, "$Password").equals(x(d, "CurrentPassword")), WRONG_PASSWORD, "Incorrect password.");
			check(!blank(x(d, "NewPassword")), GENERIC, "The new password is empty.");
			account.addProperty("$Password", x(d, "NewPassword"));
			// the user's sessions end with the old password; the caller goes on with a new token
			s.expire(str(me, "UserId"));
			me.addProperty("PasswordToken", s.liveToken(str(me, "UserId")));
			return one(s.userView(me, me));
		}
		JsonObject body = json(c);
		mustBeSelf(me, j(body, "UserId"));
		String email = j(body, "EmailAddress");
		if (!blank(email)) {
			JsonObject owner = s.accountByEmail(email);
			// The address may stay with its own account but not move to another's; only a guest
			// account takes the new address too, so a guest can later be found by e-mail.
			check(owner == null || owner == account, EMAIL_TAKEN, "This e-mail address is registered to another account.");
			me.addProperty("EmailAddress", email.trim());
			if (account != null && flag(account, "$Guest")) {
				account.addProperty("EmailAddress", email.trim());
			}
		}
		for (String k : new String[] {"UserName", "FirstName", "LastName", "Title", "Company", "Phone", "TwitterUserName", "City"}) {
			// A field present in the body is kept even when empty, which can make the profile
			// incomplete again.
			if (j(body, k) != null) {
				me.addProperty(k, j(body, k));
			}
		}
		if (j(body, "WantsMessage") != null) {
			me.addProperty("WantsMessage", Boolean.parseBoolean(j(body, "WantsMessage")));
		}
		// The flag is recomputed on every update, so it follows the fields just changed.
		me.addProperty("IsProfileSetup", s.isProfileComplete(me));
		return one(s.userView(me, me));
	}

	private JsonArray favorites(JsonObject owner, JsonObject viewer) {
		JsonArray out = new JsonArray();
		for (JsonObject f : all(s.favorites, "$UserId", str(owner, "UserId"))) {
			JsonObject item = s.item(num(f, "ItemId"));
			out.add(obj("UserId", num(owner, "UserId"), "ItemId", num(f, "ItemId"), "Business", s.itemView(item, viewer),
					"DisplayOrderByTiming", num(item, "DisplayOrder")));
		}
		return out;
	}

	private static JsonObject settingsOf(JsonObject u) {
		// Settings are created on first use with both sending and receiving on and nobody blocked,
		// and are kept on the user.
		if (!u.has("$Notify")) {
			u.add("$Notify", obj("UserId", num(u, "UserId"), "Send", true, "Receive", true, "BlockedUsers", new JsonArray()));
		}
		return u.getAsJsonObject("$Notify");
	}

	// ---- v1 topics and items (readable without a user; the event then comes from the item) ----

	private JsonElement content(Call c) {
		checkToken(c);
		// An anonymous caller may read topics and items of any event; a logged-in caller is held
		// to their own event.
		String mine = c.user == null ? null : str(c.user, "$EventId");
		if (c.is("GET", "topics/topics/topicid/*")) {
			JsonObject t = find(s.topics, "TopicId", c.argNum(0));
			check(t != null && (mine == null || mine.equals(str(t, "$EventId"))), NOT_FOUND, "Topic not found");
			return one(pub(t));
		}
		if (c.is("GET", "topics/topics/subjectid/*")) {
			JsonArray out = new JsonArray();
			// Without a user the event comes from the applicationid query parameter.
			for (JsonObject t : all(s.topics, "$EventId", mine != null ? mine : c.param("applicationid"))) {
				if (String.valueOf(num(t, "SubjectId")).equals(c.arg(0))) {
					out.add(pub(t));
				}
			}
			return page(c, out);
		}
		if (c.is("GET", "items/items/itemid/*") || c.is("GET", "business/business/itemid/*")) {
			JsonObject item = s.item(c.argNum(0));
			check(item != null && (mine == null || mine.equals(str(item, "$EventId"))), NOT_FOUND, "Item not found");
			logEngagement(c.param("activityid"));
			return one(s.itemView(item, c.user));
		}
		if (c.is("GET", "items/items/topicid/*")) {
			JsonObject t = find(s.topics, "TopicId", c.argNum(0));
			check(t != null && (mine == null || mine.equals(str(t, "$EventId"))), NOT_FOUND, "Topic not found");
			// modifiedSince is in seconds; only items changed after it are sent.
			double since = c.param("modifiedSince") == null ? 0 : Double.parseDouble(c.param("modifiedSince"));
			List<JsonObject> items = all(s.items, "TopicId", c.arg(0));
			Collections.sort(items, Store.BY_ORDER);
			JsonArray out = new JsonArray();
			for (JsonObject item : items) {
				if (Store.millis(str(item, "UpdatedUTC")) / 1000d > since) {
					out.add(s.itemView(item, c.user));
				}
			}
			return page(c, out);
		}
		if (c.is("POST", "business/business/nearby") || c.is("POST", "business/businesslist")) {
			return nearby(c, needUser(c));
		}
		if (c.is("POST", "business/business/create")) {
			return createPlace(needActiveUser(c), xml(c));
		}
		if (c.is("GET", "items/items/search/*/applicationid/*")) {
			check(mine == null || mine.equals(c.arg(1)), NOT_FOUND, "Unknown event " + c.arg(1));
			// Items of the event whose name holds the keywords, whatever the case.
			String words = OAuth.decode(c.arg(0)).toLowerCase(Locale.US);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject item : all(s.items, "$EventId", c.arg(1))) {
				// Disabled items are left out. An empty result fails with NO_ITEMS rather than
				// returning an empty list.
				if (!flag(item, "IsDisabled") && str(item, "Name").toLowerCase(Locale.US).contains(words)) {
					found.add(item);
				}
			}
			check(!found.isEmpty(), NO_ITEMS, "No items found.");
			Collections.sort(found, Store.BY_ORDER);
			JsonArray out = new JsonArray();
			for (JsonObject item : found) {
				out.add(s.itemView(item, c.user));
			}
			return page(c, out);
		}
		if (c.is("POST", "items/items/messages/create")) {
			JsonObject me = needActiveUser(c);
			JsonObject body = json(c);
			JsonObject item = itemIn(str(me, "$EventId"), toLong(j(body, "ItemId")));
			// A message needs an item that allows messages and has an owner; it is kept addressed
			// to that owner.
			check(flag(item, "CanMessage") && item.has("$OwnerId"), GENERIC, "This item takes no messages.");
			check(!blank(j(body, "Body")), GENERIC, "The message is empty.");
			s.messages.add(obj("ItemId", num(item, "ItemId"), "Body", j(body, "Body"), "Created", Store.now(),
					"$FromUserId", num(me, "UserId"), "$ToUserId", num(item, "$OwnerId")));
			return new JsonPrimitive("OK");
		}
		if (c.is("POST", "items/items/create")) {
			// A user's new item, listed last in its topic.
			JsonObject me = needActiveUser(c);
			Document d = xml(c);
			JsonObject topic = find(s.topics, "TopicId", toLong(x(d, "TopicId")));
			check(topic != null && str(me, "$EventId").equals(str(topic, "$EventId")), NOT_FOUND, "Topic not found");
			check(!blank(x(d, "Name")), GENERIC, "The item needs a name.");
			// The new item's DisplayOrder is one more than the largest in its topic, so an empty
			// topic starts at 1.
			long order = 0;
			for (JsonObject other : all(s.items, "TopicId", str(topic, "TopicId"))) {
				order = Math.max(order, num(other, "DisplayOrder"));
			}
			JsonObject item = obj("ItemId", s.newId(), "TopicId", num(topic, "TopicId"), "Name", x(d, "Name"), "Description",
					x(d, "Description"), "DisplayOrder", order + 1, "UpdatedUTC", Store.now(), "ItemTimings", new JsonArray(),
					"$OwnerId", num(me, "UserId"), "$EventId", str(me, "$EventId"));
			s.items.add(item);
			return one(s.itemView(item, me));
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	// ---- v1 places: items with a Latitude and Longitude ----

	private static final int NO_BUSINESSES = 531;

	/** The event's places within Radius km of the point (of TopicId when given), nearest first, named like Keywords. */
	private JsonElement nearby(Call c, JsonObject me) {
		Document d = xml(c);
		double lat = Double.parseDouble(x(d, "Latitude"));
		double lon = Double.parseDouble(x(d, "Longitude"));
		String words = blank(x(d, "Keywords")) ? "" : x(d, "Keywords").trim().toLowerCase(Locale.US);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject item : all(s.items, "$EventId", str(me, "$EventId"))) {
			// Only items with a Latitude are places; with a TopicId element, only places of that
			// topic count.
			if (!item.has("Latitude") || flag(item, "IsDisabled") || (x(d, "TopicId") != null && !x(d, "TopicId").equals(str(item, "TopicId")))) {
				continue;
			}
			double km = km(lat, lon, item);
			// An empty keyword matches every name. Radius is read again for each place, in km.
			if (km <= Double.parseDouble(x(d, "Radius")) && str(item, "Name").toLowerCase(Locale.US).contains(words)) {
				JsonObject v = s.itemView(item, me);
				v.addProperty("Distance", km);
				found.add(v);
			}
		}
		Collections.sort(found, (a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
		// The check comes after sorting, so an empty result fails with NO_BUSINESSES instead of
		// returning an empty page.
		check(!found.isEmpty(), NO_BUSINESSES, "No places found near this location.");
		return page(c, list(found));
	}

	/** Great-circle distance in km from the point to the item's Latitude and Longitude. */
	private static double km(double lat1, double lon1, JsonObject item) {
		double lat2 = item.get("Latitude").getAsDouble(), lon2 = item.get("Longitude").getAsDouble();
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// Haversine formula on a sphere of radius 6371 km: one degree of latitude gives 2 * 6371 *
		// asin(sin(0.5°)), about 111.2 km.
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** A place the user adds: an item of the event's places topic at the given point. */
	private JsonElement createPlace(JsonObject me, Document d) {
		check(!blank(x(d, "Name")), GENERIC, "The place needs a name.");
		String eventId = str(me, "$EventId");
		long id = s.newId();
		// The place goes into the topic the event names in $PlacesTopicId, and its DisplayOrder
		// takes the new id.
		JsonObject place = obj("ItemId", id, "TopicId", num(eventById(eventId), "$PlacesTopicId"), "Name", x(d, "Name").trim(),
				"Description", x(d, "Description"), "Type", x(d, "Type"), "Latitude", Double.parseDouble(x(d, "Latitude")),
				"Longitude", Double.parseDouble(x(d, "Longitude")), "DisplayOrder", id, "UpdatedUTC", Store.now(),
				"ItemTimings", new JsonArray(), "$EventId", eventId, "$OwnerId", num(me, "UserId"));
		s.items.add(place);
		return one(s.itemView(place, me));
	}

	// ---- v1 check-ins ----

	private JsonArray checkinList(List<JsonObject> in, JsonObject viewer) {
		// This sorts the caller's list in place; deleted check-ins stay stored but are never
		// shown.
		Collections.sort(in, Store.NEWEST_FIRST);
		JsonArray out = new JsonArray();
		for (JsonObject ch : in) {
			if (!flag(ch, "$Deleted")) {
				out.add(s.checkinView(ch, viewer));
			}
		}
		return out;
	}

	private JsonObject checkinOf(String eventId, String id) {
		JsonObject ch = s.checkin(id);
		check(ch != null && eventId.equals(str(ch, "$EventId")), NOT_FOUND, "Check-in not found");
		return ch;
	}

	private JsonElement checkins(Call c) {
		if (c.user == null && c.is("GET", "checkins/checkins/applicationid/*")) {
			// signed with the event's own application key: the event's public feed
			checkToken(c);
			// Without a user, the feed is given only when the consumer key is the event id in the
			// path, which identify has already matched to an event.
			check(c.arg(0).equals(c.param("oauth_consumer_key")), LOGIN_REQUIRED, "Please log in to the event.");
			return page(c, checkinList(all(s.checkins, "$EventId", c.arg(0)), null));
		}
		JsonObject me = needUser(c);
		String eventId = str(me, "$EventId");
		if (c.is("GET", "checkins/checkins/applicationid/*")) {
			check(eventId.equals(c.arg(0)), NOT_FOUND, "Unknown event " + c.arg(0));
			return page(c, checkinList(all(s.checkins, "$EventId", eventId), me));
		}
		if (c.is("GET", "checkins/checkins/userid/*") || c.is("GET", "checkins/checkins/itemid/*")) {
			String key = c.seg[2].equalsIgnoreCase("userid") ? "$UserId" : "$ItemId";
			return page(c, checkinList(all(all(s.checkins, "$EventId", eventId), key, c.arg(0)), me));
		}
		if (c.is("GET", "checkins/checkins/friendsofuserid/*")) {
			JsonObject u = userIn(eventId, c.arg(0));
			List<JsonObject> in = new ArrayList<JsonObject>();
			for (JsonObject ch : all(s.checkins, "$EventId", eventId)) {
				// friendsofuserid lists check-ins by the users that u follows, not by those who
				// follow u.
				if (Store.follows(u, s.user(num(ch, "$UserId")))) {
					in.add(ch);
				}
			}
			return page(c, checkinList(in, me));
		}
		if (c.is("GET", "checkins/checkins/checkinid/*")) {
			return one(s.checkinView(checkinOf(eventId, c.arg(0)), me));
		}
		if (c.is("GET", "checkins/checkins/comments/checkinid/*")) {
			JsonObject ch = checkinOf(eventId, c.arg(0));
			JsonArray out = new JsonArray();
			for (JsonElement m : arr(ch, "$Comments")) {
				out.add(s.commentView(m.getAsJsonObject(), c.arg(0), me));
			}
			return out;
		}
		if (c.is("GET", "checkins/checkins/stickers/userid/*")) {
			return obj("Stickers", list(s.stickersOf(userIn(eventId, c.arg(0)))));
		}
		if (c.is("POST", "checkins/checkins/nearby")) {
			// the check-ins at places within Radius km of Latitude, Longitude
			Document d = xml(c);
			double lat = toDouble(x(d, "Latitude")), lon = toDouble(x(d, "Longitude")), radius = toDouble(x(d, "Radius"));
			List<JsonObject> in = new ArrayList<JsonObject>();
			for (JsonObject ch : all(s.checkins, "$EventId", eventId)) {
				JsonObject item = s.item(num(ch, "$ItemId"));
				if (item.has("Latitude") && km(lat, lon, item) <= radius) {
					in.add(ch);
				}
			}
			return page(c, checkinList(in, me));
		}
		if (c.is("POST", "checkins/checkins/create")) {
			return createCheckin(needActiveUser(c), xml(c));
		}
		Document d = xml(c);
		JsonObject ch = c.verb.equals("POST") ? checkinOf(eventId, x(d, "CheckInId")) : null;
		if (c.is("POST", "checkins/checkins/update") || c.is("POST", "checkins/checkins/uploadimage")) {
			// Only the author may change a check-in; ch comes from CheckInId in the body and must
			// belong to the caller's event.
			check(num(ch, "$UserId") == num(me, "UserId"), GENERIC, "Only the author can change a check-in.");
			if (c.seg[2].equalsIgnoreCase("uploadimage")) {
				String url = storeImage(x(d, "ImageContents"), "checkin" + str(ch, "CheckInId"));
				// Image DisplayOrder is the count before adding, so the first image is 0.
				arr(ch, "Images").add(obj("Url", url, "ThumbnailUrl", url, "DisplayOrder", arr(ch, "Images").size()));
			} else if ("true".equalsIgnoreCase(x(d, "IsDisabled"))) {
				// IsDisabled marks the check-in deleted instead of removing it, so lists and
				// notifications skip it from then on.
				ch.addProperty("$Deleted", true);
				return new JsonPrimitive("OK");
			} else {
				ch.addProperty("Notes", x(d, "Notes"));
			}
			return one(s.checkinView(ch, me));
		}
		if (c.is("POST", "checkins/checkins/createlike") || c.is("POST", "checkins/checkins/deletelike")
				|| c.is("POST", "checkins/checkins/createcomment")) {
			needActiveUser(c);
			mustBeSelf(me, x(d, "UserId"));
			JsonObject entry = obj("UserId", num(me, "UserId"), "Created", Store.now());
			if (c.seg[2].equalsIgnoreCase("createcomment")) {
				check(!blank(x(d, "Comments")), GENERIC, "The comment is empty.");
				entry.addProperty("Id", s.newId());
				entry.addProperty("Comments", x(d, "Comments"));
				entry.addProperty("DisplayOrder", arr(ch, "$Comments").size());
				arr(ch, "$Comments").add(entry);
			} else {
				JsonArray likes = arr(ch, "$Likes");
				// Likes are walked backwards so removing one does not skip the next. All of the
				// caller's likes go before a new one is added, so each user likes a check-in at
				// most once.
				for (int i = likes.size() - 1; i >= 0; i--) {
					if (num(likes.get(i).getAsJsonObject(), "UserId") == num(me, "UserId")) {
						likes.remove(i);
					}
				}
				if (c.seg[2].equalsIgnoreCase("createlike")) {
					likes.add(entry);
				}
			}
			logEngagement(c.param("activityid"));
			return one(s.checkinView(ch, me));
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	/** Ten points per check-in; the reply also lists the stickers it earned and the leaderboard. */
	private JsonElement createCheckin(JsonObject me, Document d) {
		mustBeSelf(me, x(d, "UserId"));
		String eventId = str(me, "$EventId");
		JsonObject item = itemIn(eventId, toLong(x(d, "ItemId")));
		// The stickers held before the check-in are noted so that the reply lists only those this
		// check-in earned.
		List<JsonObject> before = s.stickersOf(me);
		JsonArray ids = new JsonArray();
		for (Element a : xs(d, "CheckInAssociation")) {
			// Each associated item must also be an enabled item of the caller's event, or the
			// whole check-in fails with NOT_FOUND.
			JsonObject other = itemIn(eventId, toLong(x(a, "ItemId")));
			ids.add(obj("ItemId", num(other, "ItemId"), "Reason", x(a, "Reason"), "Name", str(other, "Name"),
					"TypeImageUrl", str(other, "ImageUrl")));
		}
		JsonObject ch = obj("CheckInId", String.valueOf(s.newId()), "Created", Store.now(), "Notes", x(d, "Notes"),
				"Points", Store.CHECKIN_POINTS, "PointsSplit", one(obj("Points", Store.CHECKIN_POINTS, "Reason",
				"Check-in at " + str(item, "Name"))), "Images", new JsonArray(), "CheckInAssociations", obj("Identifiers", ids),
				"$UserId", num(me, "UserId"), "$ItemId", num(item, "ItemId"), "$EventId", eventId);
		s.checkins.add(ch);
		JsonObject view = s.checkinView(ch, me);
		List<JsonObject> earned = s.stickersOf(me);
		earned.removeAll(before);
		view.add("Stickers", list(earned));
		JsonArray board = new JsonArray();
		for (JsonObject u : s.ranking(eventId)) {
			board.add(s.userPoint(u));
		}
		view.add("RelativeLeaderBoard", board);
		return one(view);
	}

	// ---- v1 surveys and activity feed ----

	private JsonElement feedback(Call c) {
		JsonObject me = needUser(c);
		String eventId = str(me, "$EventId");
		if (c.is("GET", "surveys/surveys/global") || c.is("GET", "surveys/surveys/itemid/*")
				|| c.is("GET", "surveys/surveys/surveyid/*") || c.is("GET", "surveys/surveys/surveyid/*/itemid/*")) {
			boolean byId = c.seg[2].equalsIgnoreCase("surveyid");
			// global: item 0; itemid/N and surveyid/S/itemid/N: item N; surveyid/S: any item.
			long itemId = c.args.isEmpty() ? 0 : byId && c.args.size() == 1 ? -1 : c.argNum(c.args.size() - 1);
			JsonArray out = new JsonArray();
			for (JsonObject sv : all(s.surveys, "$EventId", eventId)) {
				// An itemId of -1 means any item; with surveyid the survey id must match too.
				if ((!byId || c.argNum(0) == num(sv, "SurveyId")) && (itemId == -1 || num(sv, "ItemId") == itemId)) {
					out.add(s.surveyView(sv, me));
				}
			}
			return out;
		}
		if (c.is("POST", "surveys/surveys/surveyid/*/questionid/*/create")) {
			return answer(c, me);
		}
		if (c.is("GET", "activities/activity")) {
			return page(c, list(s.activities(eventId, me)));
		}
		if (c.is("GET", "activities/activitygroup")) {
			return page(c, list(s.activityGroups(eventId, me)));
		}
		if (c.is("POST", "activities/activity/logengagement")) {
			logEngagement(j(json(c), "ActivityId"));
			return new JsonPrimitive("OK");
		}
		throw new Fail(NOT_FOUND, "Unknown API call");
	}

	/** Checks and keeps an answer (the latest per question); answers the survey's questions. */
	private JsonElement answer(Call c, JsonObject me) {
		JsonObject survey = find(s.surveys, "SurveyId", c.argNum(0));
		check(survey != null && str(me, "$EventId").equals(str(survey, "$EventId")), NOT_FOUND, "Survey not found");
		JsonObject question = find(Store.objects(arr(survey, "Questions")), "SurveyQuestionId", c.argNum(1));
		check(question != null, NOT_FOUND, "Question not found");
		JsonObject body = json(c);
		JsonArray chosen = new JsonArray();
		// Options must belong to the question and their number must lie within MinSelections and
		// MaxSelections; other question types need a non-blank Value.
		if ("MultipleChoice".equals(str(question, "Type"))) {
			JsonElement ids = body.has("SurveyOptionIds") ? body.get("SurveyOptionIds") : new JsonArray();
			for (JsonElement id : ids.getAsJsonArray()) {
				check(find(Store.objects(arr(question, "Options")), "SurveyOptionId", id.getAsLong()) != null, GENERIC,
						"Unknown option " + id);
				chosen.add(id.getAsLong());
			}
			check(chosen.size() >= num(question, "MinSelections") && chosen.size() <= num(question, "MaxSelections"), GENERIC,
					"Choose " + num(question, "MinSelections") + " to " + num(question, "MaxSelections") + " options.");
		} else {
			check(!blank(j(body, "Value")), GENERIC, "The answer is empty.");
		}
		// Earlier answers by this user to this question are removed, so answering again replaces
		// the answer.
		for (JsonObject old : all(all(s.answers, "$UserId", str(me, "UserId")), "SurveyQuestionId", str(question, "SurveyQuestionId"))) {
			s.answers.remove(old);
		}
		s.answers.add(obj("$UserId", num(me, "UserId"), "SurveyId", num(survey, "SurveyId"), "SurveyQuestionId",
				num(question, "SurveyQuestionId"), "SurveyOptionIds", chosen, "Value", j(body, "Value"), "ItemId", toLong(j(body, "ItemId"))));
		logEngagement(c.param("activityid"));
		return s.surveyView(survey, me).get("Questions");
	}

	// ---- v1 item ratings ----

	/** An item's reviews, newest first, or the caller's own; a second review of an item replaces the first. */
	private JsonElement ratings(Call c) {
		JsonObject me = needUser(c);
		String eventId = str(me, "$EventId");
		if (c.is("GET", "itemratings/itemratings/itemid/*") || c.is("GET", "itemratings/itemratings/applicationid/*/itemid/*/userid/*")) {
			// Three args means the applicationid/itemid/userid form: the caller's own event, then
			// the reviews of that item by that user.
			boolean own = c.args.size() == 3;
			check(!own || eventId.equals(c.arg(0)), NOT_FOUND, "Unknown event " + c.arg(0));
			List<JsonObject> found = all(s.ratings, "ItemId", str(itemIn(eventId, c.argNum(own ? 1 : 0)), "ItemId"));
			found = own ? all(found, "$UserId", c.arg(2)) : found;
			// An item with no reviews fails with NO_RATINGS rather than returning an empty list.
			check(!found.isEmpty(), NO_RATINGS, "No ratings found.");
			Collections.sort(found, Store.NEWEST_FIRST);
			JsonArray out = new JsonArray();
			for (JsonObject r : found) {
				out.add(s.ratingView(r, me));
			}
			return out;
		}
		boolean update = c.is("POST", "itemratings/itemratings/update");
		check(update || c.is("POST", "itemratings/itemratings/create"), NOT_FOUND, "Unknown API call");
		needActiveUser(c);
		Document d = xml(c);
		JsonObject item = itemIn(eventId, toLong(x(d, "ItemId")));
		// The rating is truncated as toLong does, so "4.7" counts as 4; anything outside 1 to 5 is
		// refused.
		int stars = (int) toLong(x(d, "Rating"));
		check(stars >= 1 && stars <= 5, GENERIC, "Choose one to five stars.");
		// Reviews are looked up per user and item, so a second create on the same item updates the
		// caller's first review rather than adding one.
		JsonObject r = find(all(s.ratings, "ItemId", str(item, "ItemId")), "$UserId", str(me, "UserId"));
		if (update) {
			JsonObject old = find(s.ratings, "RatingId", toLong(x(d, "RatingId")));
			// An update needs a RatingId of a review of this item, and that review must be the
			// caller's own.
			check(old != null && num(old, "ItemId") == num(item, "ItemId"), NOT_FOUND, "Review not found");
			check(old == r, GENERIC, "Only the author can change a review.");
		}
		if (r == null) {
			r = obj("RatingId", s.newId(), "ItemId", num(item, "ItemId"), "Created", Store.now(), "$UserId", num(me, "UserId"),
					"$EventId", eventId);
			s.ratings.add(r);
		}
		r.addProperty("Rating", stars);
		r.addProperty("Comments", x(d, "Comments"));
		logEngagement(c.param("activityid"));
		return one(s.ratingView(r, me));
	}
}
