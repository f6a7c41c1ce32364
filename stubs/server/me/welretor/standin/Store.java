/*
 * Stand-in of the event server for tests (not shipped in the app). Start it from the project root:
 *   G=$(find ~/.m2 -name gson-2.10.1.jar); javac -cp $G -d /tmp/standin stubs/server/me/welretor/standin/*.java
 *   java -cp $G:/tmp/standin me.welretor.standin.EventServer [port, default 18080]
 */
package me.welretor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's data, loaded from seed.json. Entities are Gson trees keyed like the app's models
 * (UpperCamelCase field names); keys starting with "$" are the server's own and never sent.
 * Dates are kept in the v1 form "/Date(ms)/" and converted for v2 replies. All access happens
 * under the EventServer's lock.
 */
final class Store {

	static final int CHECKIN_POINTS = 10;
	private static final Pattern RELATIVE_DATE = Pattern.compile("^@(-?\\d+)(?:T(\\d\\d):(\\d\\d))?$");
	private static final Pattern V1_DATE = Pattern.compile("^/Date\\((-?\\d+)[^)]*\\)/$");

	static final Comparator<JsonObject> NEWEST_FIRST = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject a, JsonObject b) {
			return Long.compare(millis(str(b, "Created")), millis(str(a, "Created")));
		}
	};
	static final Comparator<JsonObject> BY_ORDER = new Comparator<JsonObject>() {
		@Override
		public int compare(JsonObject a, JsonObject b) {
			return Long.compare(num(a, "DisplayOrder"), num(b, "DisplayOrder"));
		}
	};

	final String baseUrl;
	final JsonObject bundle;
	final List<JsonObject> accounts = new ArrayList<JsonObject>();
	final List<JsonObject> events = new ArrayList<JsonObject>();
	final List<JsonObject> users = new ArrayList<JsonObject>();
	final List<JsonObject> topics = new ArrayList<JsonObject>();
	final List<JsonObject> items = new ArrayList<JsonObject>();
	final List<JsonObject> checkins = new ArrayList<JsonObject>();
	final List<JsonObject> favorites = new ArrayList<JsonObject>();
	final List<JsonObject> surveys = new ArrayList<JsonObject>();
	final List<JsonObject> answers = new ArrayList<JsonObject>();
	final List<JsonObject> leads = new ArrayList<JsonObject>();
	final List<JsonObject> groups = new ArrayList<JsonObject>();
	final List<JsonObject> stickers = new ArrayList<JsonObject>();
	final List<JsonObject> notices = new ArrayList<JsonObject>();
	final List<JsonObject> ratings = new ArrayList<JsonObject>();
	final List<String> engagements = new ArrayList<String>();
	final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** Password token -> {principal id (user id or global user id), "live" or "expired"}. */
	final Map<String, String[]> tokens = new LinkedHashMap<String, String[]>();
	/** Access tokens issued by the social networks' OAuth stand-in -> network ("twitter"...). */
	final Map<String, String> partnerTokens = new LinkedHashMap<String, String>();
	/** Uploaded images by path, and their content types. */
	final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	final Map<String, String> imageTypes = new LinkedHashMap<String, String>();

	private final SecureRandom random = new SecureRandom();
	private long nextId = 9000;

	Store(Path seedFile, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
		JsonObject seed = (JsonObject) prepare(JsonParser.parseString(text), todayUtc());
		bundle = seed.getAsJsonObject("Bundle");
		accounts.addAll(objects(seed.getAsJsonArray("Accounts")));
		for (JsonObject event : objects(seed.getAsJsonArray("Events"))) {
			String[] kinds = {"Topics", "Items", "Users", "CheckIns", "Favorites", "Surveys", "UserGroups", "Stickers", "Notices"};
			List<List<JsonObject>> into = Arrays.asList(topics, items, users, checkins, favorites, surveys, groups, stickers, notices);
			for (int i = 0; i < kinds.length; i++) {
				for (JsonObject o : objects((JsonArray) event.remove(kinds[i]))) {
					o.addProperty("$EventId", str(event, "Id"));
					into.get(i).add(o);
				}
			}
			for (JsonObject o : objects((JsonArray) event.remove("Ratings"))) {
				o.addProperty("$EventId", str(event, "Id"));
				ratings.add(o);
			}
			// Each event shares the seed's colours and settings, overridden by its own settings.
			JsonObject config = event.getAsJsonObject("Configuration");
			config.add("Colors", seed.get("Colors").deepCopy());
			JsonArray settings = seed.getAsJsonArray("Settings").deepCopy();
			for (JsonObject own : objects(arr(config, "Settings"))) {
				settings.remove(find(objects(settings), "Name", str(own, "Name")));
				settings.add(own);
			}
			config.add("Settings", settings);
			event.addProperty("AssetPackageUrl", baseUrl + "/assets.zip");
			events.add(event);
		}
		for (JsonObject item : items) {
			for (JsonObject timing : objects(arr(item, "ItemTimings"))) {
				timing.addProperty("StartUTCString", timingText(str(timing, "StartUTCDate")));
				timing.addProperty("EndUTCString", timingText(str(timing, "EndUTCDate")));
			}
		}
		for (JsonObject user : users) {
			user.addProperty("Id", num(user, "UserId"));
			user.addProperty("IsProfileSetup", isProfileComplete(user));
		}
	}

	private static long todayUtc() {
		long now = System.currentTimeMillis();
		return now - now % 86400000L;
	}

	/** Resolves "{base}" to this server's URL and "@days[THH:mm]" (UTC, from today) to a date. */
	private JsonElement prepare(JsonElement e, long today) {
		if (e.isJsonObject()) {
			for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				en.setValue(prepare(en.getValue(), today));
			}
		} else if (e.isJsonArray()) {
			for (int i = 0; i < e.getAsJsonArray().size(); i++) {
				e.getAsJsonArray().set(i, prepare(e.getAsJsonArray().get(i), today));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString().replace("{base}", baseUrl);
			Matcher m = RELATIVE_DATE.matcher(s);
			if (m.matches()) {
				long ms = today + Long.parseLong(m.group(1)) * 86400000L;
				if (m.group(2) != null) {
					ms += (Integer.parseInt(m.group(2)) * 60L + Integer.parseInt(m.group(3))) * 60000L;
				}
				s = date(ms);
			}
			return new JsonPrimitive(s);
		}
		return e;
	}

	// ---- JSON helpers ----

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static long num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
	}

	static boolean flag(JsonObject o, String key) {
		return "true".equals(str(o, key));
	}

	/** The array under the key, created empty when missing. */
	static JsonArray arr(JsonObject o, String key) {
		if (o.get(key) == null || !o.get(key).isJsonArray()) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : a == null ? new JsonArray() : a) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static JsonArray list(List<JsonObject> values) {
		JsonArray a = new JsonArray();
		for (JsonObject o : values) {
			a.add(o);
		}
		return a;
	}

	/** An object from key, value pairs (strings, numbers, booleans, JSON or null). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? null : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	static JsonArray one(JsonElement value) {
		JsonArray a = new JsonArray();
		a.add(value);
		return a;
	}

	static JsonObject find(List<JsonObject> in, String key, Object value) {
		List<JsonObject> found = all(in, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	static List<JsonObject> all(List<JsonObject> in, String key, Object value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : in) {
			if (value != null && value.toString().equals(str(o, key))) {
				out.add(o);
			}
		}
		return out;
	}

	/** A deep copy without the server's own keys. */
	static JsonElement publicCopy(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				if (!en.getKey().startsWith("$")) {
					copy.add(en.getKey(), publicCopy(en.getValue()));
				}
			}
			return copy;
		}
		if (e.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				copy.add(publicCopy(x));
			}
			return copy;
		}
		return e;
	}

	static JsonObject pub(JsonObject o) {
		return (JsonObject) publicCopy(o);
	}

	/** Rewrites every "/Date(ms)/" into the v2 form yyyy-MM-dd'T'HH:mm:ss (this JVM's zone). */
	static JsonElement toV2Dates(JsonElement e) {
		if (e.isJsonObject()) {
			for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				en.setValue(toV2Dates(en.getValue()));
			}
		} else if (e.isJsonArray()) {
			for (int i = 0; i < e.getAsJsonArray().size(); i++) {
				e.getAsJsonArray().set(i, toV2Dates(e.getAsJsonArray().get(i)));
			}
		} else if (e.isJsonPrimitive() && millis(e.getAsString()) != Long.MIN_VALUE) {
			return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(millis(e.getAsString())));
		}
		return e;
	}

	static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	static String now() {
		return date(System.currentTimeMillis());
	}

	static long millis(String v1Date) {
		Matcher m = V1_DATE.matcher(v1Date == null ? "" : v1Date);
		return m.matches() ? Long.parseLong(m.group(1)) : Long.MIN_VALUE;
	}

	/** ISO 8601 in UTC, the form of Lead.Created and Updated. */
	static String iso(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(ms);
	}

	/** The UTC "MMM d yyyy h:mma" text that ItemTiming reads first. */
	private static String timingText(String v1Date) {
		SimpleDateFormat f = new SimpleDateFormat("MMM d yyyy h:mma", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(millis(v1Date));
	}

	long newId() {
		return ++nextId;
	}

	/** A random token of the characters the SSO page scraper accepts. */
	String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
		}
		return sb.toString();
	}

	// ---- lookups and tokens ----

	JsonObject accountByEmail(String email) {
		for (JsonObject a : accounts) {
			if (email != null && email.trim().equalsIgnoreCase(str(a, "EmailAddress"))) {
				return a;
			}
		}
		return null;
	}

	JsonObject user(long userId) {
		return find(users, "UserId", userId);
	}

	JsonObject item(long itemId) {
		return find(items, "ItemId", itemId);
	}

	JsonObject checkin(String id) {
		JsonObject c = find(checkins, "CheckInId", id);
		return c == null || flag(c, "$Deleted") ? null : c;
	}

	/** Events the account may open: those it is invited to, or the guest events for a guest. */
	List<JsonObject> eventsOf(JsonObject account) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject e : events) {
			if (arr(account, "$Events").contains(new JsonPrimitive(str(e, "Id")))
					|| (flag(account, "$Guest") && flag(e, "$GuestAccess"))) {
				out.add(e);
			}
		}
		return out;
	}

	/** The principal's live token, issued when it has none. */
	String liveToken(String principalId) {
		for (Entry<String, String[]> t : tokens.entrySet()) {
			if (t.getValue()[0].equals(principalId) && "live".equals(t.getValue()[1])) {
				return t.getKey();
			}
		}
		String token = newToken();
		tokens.put(token, new String[] {principalId, "live"});
		return token;
	}

	/** Expires the tokens of a user id or global user id (and its registrants); all with null. */
	void expire(String principalId) {
		List<String> ids = new ArrayList<String>();
		ids.add(principalId);
		for (JsonObject u : all(users, "$AccountId", principalId)) {
			ids.add(str(u, "UserId"));
		}
		for (String[] t : tokens.values()) {
			if (principalId == null || ids.contains(t[0])) {
				t[1] = "expired";
			}
		}
	}

	// ---- rules ----

	/** Both names, and every field the event's RequiredFieldsForRegistration names. */
	boolean isProfileComplete(JsonObject user) {
		String required = setting(str(user, "$EventId"), "RequiredFieldsForRegistration").toLowerCase(Locale.US);
		return !blank(str(user, "FirstName")) && !blank(str(user, "LastName"))
				&& !(required.contains("title") && blank(str(user, "Title")))
				&& !(required.contains("company") && blank(str(user, "Company")));
	}

	String setting(String eventId, String name) {
		JsonObject event = find(events, "Id", eventId);
		JsonObject s = event == null ? null : find(objects(arr(event.getAsJsonObject("Configuration"), "Settings")), "Name", name);
		return s == null ? "" : str(s, "Value");
	}

	/** The user's check-ins still standing, oldest first. */
	List<JsonObject> checkinsOf(JsonObject user) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : all(checkins, "$UserId", str(user, "UserId"))) {
			if (!flag(c, "$Deleted")) {
				out.add(c);
			}
		}
		Collections.sort(out, Collections.reverseOrder(NEWEST_FIRST));
		return out;
	}

	int points(JsonObject user) {
		int sum = 0;
		for (JsonObject c : checkinsOf(user)) {
			sum += (int) num(c, "Points");
		}
		return sum;
	}

	/** The event's registrants by points, highest first (ties by user id). */
	List<JsonObject> ranking(String eventId) {
		List<JsonObject> out = all(users, "$EventId", eventId);
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int diff = points(b) - points(a);
				return diff != 0 ? diff : Long.compare(num(a, "UserId"), num(b, "UserId"));
			}
		});
		return out;
	}

	/** Stickers are earned by check-in count ("$CheckInsNeeded") and dated by that check-in. */
	List<JsonObject> stickersOf(JsonObject user) {
		List<JsonObject> mine = checkinsOf(user);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject s : all(stickers, "$EventId", str(user, "$EventId"))) {
			int needed = (int) Math.max(1, num(s, "$CheckInsNeeded"));
			if (mine.size() >= needed) {
				JsonObject v = pub(s);
				v.addProperty("Created", str(mine.get(needed - 1), "Created"));
				out.add(v);
			}
		}
		return out;
	}

	/** Notes in the object under key (a map) that what the name stands for happened now. */
	static void stamp(JsonObject o, String key, String name) {
		if (!o.has(key)) {
			o.add(key, new JsonObject());
		}
		o.getAsJsonObject(key).addProperty(name, now());
	}

	static boolean follows(JsonObject who, JsonObject whom) {
		return who != null && whom != null && arr(who, "$Following").contains(new JsonPrimitive(num(whom, "UserId")));
	}

	// ---- views: what the app's models read ----

	/** The user as the viewer sees it; only the user itself gets its password token. */
	JsonObject userView(JsonObject user, JsonObject viewer) {
		JsonObject v = pub(user);
		if (viewer != user) {
			v.remove("PasswordToken");
			v.remove("RegistrationId");
		}
		v.addProperty("Points", String.valueOf(points(user)));
		v.addProperty("Rank", String.valueOf(ranking(str(user, "$EventId")).indexOf(user) + 1));
		v.addProperty("IsFollowedByCurrentUser", follows(viewer, user));
		v.addProperty("IsFollowingCurrentUser", follows(user, viewer));
		return v;
	}

	JsonObject userPoint(JsonObject user) {
		JsonObject p = new JsonObject();
		for (String k : new String[] {"UserId", "UserName", "FirstName", "LastName", "Title", "ImageUrl"}) {
			p.add(k, user.get(k));
		}
		p.addProperty("Points", points(user));
		p.addProperty("Rank", ranking(str(user, "$EventId")).indexOf(user) + 1);
		return p;
	}

	JsonObject itemView(JsonObject item, JsonObject viewer) {
		JsonObject v = pub(item);
		v.addProperty("TopicName", str(find(topics, "TopicId", num(item, "TopicId")), "Name"));
		String me = viewer == null ? "-" : str(viewer, "UserId");
		v.addProperty("CurrentUserFavorite", !all(all(favorites, "ItemId", str(item, "ItemId")), "$UserId", me).isEmpty());
		v.addProperty("HasRequestedInformation", !all(all(leads, "$ItemId", str(item, "ItemId")), "$RequesterId", me).isEmpty());
		// an item's filters always come as a list (the client walks it), empty when it has none
		if (!v.has("Filters")) {
			v.add("Filters", new JsonArray());
		}
		// the average of its ratings with the number of them that have comments ("4.5,2"), and the viewer's own
		List<JsonObject> rated = all(ratings, "ItemId", str(item, "ItemId"));
		float sum = 0;
		int commented = 0;
		for (JsonObject r : rated) {
			sum += num(r, "Rating");
			commented += blank(str(r, "Comments")) ? 0 : 1;
		}
		if (!rated.isEmpty()) {
			v.addProperty("AverageRating", sum / rated.size() + "," + commented);
		}
		v.addProperty("CurrentUserRating", num(find(rated, "$UserId", viewer == null ? null : str(viewer, "UserId")), "Rating"));
		return v;
	}

	JsonObject ratingView(JsonObject rating, JsonObject viewer) {
		JsonObject v = pub(rating);
		v.addProperty("IsDisabled", false);
		v.add("User", userView(user(num(rating, "$UserId")), viewer));
		v.add("Item", itemView(item(num(rating, "ItemId")), viewer));
		return v;
	}

	JsonObject commentView(JsonObject comment, String checkinId, JsonObject viewer) {
		JsonObject v = pub(comment);
		v.addProperty("CheckInId", checkinId);
		v.add("User", userView(user(num(comment, "UserId")), viewer));
		return v;
	}

	JsonObject likeView(JsonObject like, String checkinId, JsonObject viewer) {
		JsonObject v = pub(like);
		v.addProperty("CheckInId", Long.parseLong(checkinId));
		v.add("User", userView(user(num(like, "UserId")), viewer));
		return v;
	}

	JsonObject checkinView(JsonObject c, JsonObject viewer) {
		JsonObject v = pub(c);
		String id = str(c, "CheckInId");
		JsonObject author = user(num(c, "$UserId"));
		v.add("User", userView(author, viewer));
		v.add("Business", itemView(item(num(c, "$ItemId")), viewer));
		JsonArray comments = new JsonArray();
		for (JsonObject m : objects(arr(c, "$Comments"))) {
			comments.add(commentView(m, id, viewer));
		}
		JsonArray likes = new JsonArray();
		for (JsonObject l : objects(arr(c, "$Likes"))) {
			likes.add(likeView(l, id, viewer));
		}
		v.add("Comments", comments);
		v.add("Likes", likes);
		v.addProperty("NoOfComments", comments.size());
		v.addProperty("NoOfLikes", likes.size());
		v.addProperty("CurrentUserLikeThis", viewer != null && find(objects(arr(c, "$Likes")), "UserId", str(viewer, "UserId")) != null);
		v.add("Rank", obj("RankGlobal", ranking(str(c, "$EventId")).indexOf(author) + 1));
		return v;
	}

	JsonObject surveyView(JsonObject survey, JsonObject viewer) {
		JsonObject v = pub(survey);
		v.addProperty("ApplicationId", str(survey, "$EventId"));
		boolean all = true;
		for (JsonObject q : objects(arr(v, "Questions"))) {
			q.addProperty("SurveyId", num(survey, "SurveyId"));
			// questions carry their survey's dates (the client stores both)
			q.addProperty("Created", str(survey, "Created"));
			q.addProperty("Updated", str(survey, "Updated"));
			boolean done = !all(all(answers, "$UserId", str(viewer, "UserId")), "SurveyQuestionId", str(q, "SurveyQuestionId")).isEmpty();
			q.addProperty("CompletedByCurrentUser", done);
			all &= done;
		}
		v.addProperty("CompletedByCurrentUser", all);
		return v;
	}

	/**
	 * The event's feed, newest first: check-ins, their comments and likes, bookmarks and sessions
	 * added to an agenda (favorites of agenda items), ratings, follows and interests. Each activity carries
	 * the call to action its row offers the viewer, and whether the viewer has taken it already.
	 */
	List<JsonObject> activities(String eventId, JsonObject viewer) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : all(checkins, "$EventId", eventId)) {
			if (flag(c, "$Deleted")) {
				continue;
			}
			String id = str(c, "CheckInId");
			JsonObject target = itemTarget(item(num(c, "$ItemId")));
			JsonObject view = checkinView(c, viewer);
			JsonArray like = one(obj("Title", "Like", "HasCurrentUserPerformedAction", view.get("CurrentUserLikeThis")));
			JsonObject a = activity("c" + id, id, "ItemCheckedIn", "checked into", num(c, "$UserId"), target, str(c, "Created"), like, viewer);
			for (String k : new String[] {"Notes", "Comments", "Likes", "CurrentUserLikeThis", "Images"}) {
				a.add(k, view.get(k));
			}
			out.add(a);
			for (JsonObject m : objects(arr(c, "$Comments"))) {
				out.add(activity("m" + str(m, "Id"), id, "CheckInComment", "commented on", num(m, "UserId"), target, str(m, "Created"), like, viewer));
			}
			for (JsonObject l : objects(arr(c, "$Likes"))) {
				out.add(activity("l" + id + "-" + str(l, "UserId"), id, "CheckInLike", "liked", num(l, "UserId"), target, str(l, "Created"), like, viewer));
			}
		}
		String me = viewer == null ? "-" : str(viewer, "UserId");
		for (JsonObject f : all(favorites, "$EventId", eventId)) {
			JsonObject item = item(num(f, "ItemId"));
			// ListTypeId 2: the agenda
			boolean session = num(find(topics, "TopicId", num(item, "TopicId")), "ListTypeId") == 2;
			boolean mine = !all(all(favorites, "ItemId", str(f, "ItemId")), "$UserId", me).isEmpty();
			JsonArray add = one(obj("Title", session ? "Add to Agenda" : "Add to Bookmarks", "HasCurrentUserPerformedAction", mine));
			out.add(activity("f" + str(f, "$UserId") + "-" + str(f, "ItemId"), str(f, "ItemId"), session ? "SessionAddedToAgenda" : "ItemFavorited",
					session ? "added to their agenda" : "bookmarked", num(f, "$UserId"), itemTarget(item), str(f, "Created"), add, viewer));
		}
		for (JsonObject r : all(ratings, "$EventId", eventId)) {
			// the target's fact: the item's average stars; the call to action: the viewer's own rating
			List<JsonObject> rated = all(ratings, "ItemId", str(r, "ItemId"));
			float sum = 0;
			for (JsonObject other : rated) {
				sum += num(other, "Rating");
			}
			JsonObject target = itemTarget(item(num(r, "ItemId")));
			target.addProperty("Fact", String.valueOf(sum / rated.size()));
			target.addProperty("FactType", "AverageRating");
			JsonObject own = find(rated, "$UserId", me);
			JsonObject rate = obj("Title", "Rate this", "HasCurrentUserPerformedAction", own != null);
			if (own != null) {
				rate.add("CurrentUserAction", obj("Rating", ratingOf(own)));
			}
			JsonObject a = activity("r" + str(r, "RatingId"), str(r, "ItemId"), "ItemRated", "rated", num(r, "$UserId"), target,
					str(r, "Created"), one(rate), viewer);
			a.add("ActivityContext", obj("Rating", ratingOf(r)));
			a.addProperty("Notes", str(r, "Comments"));
			out.add(a);
		}
		for (JsonObject u : all(users, "$EventId", eventId)) {
			// when each follow and the choice of interests happened; lacking that, now
			JsonObject followedAt = u.has("$FollowedAt") ? u.getAsJsonObject("$FollowedAt") : new JsonObject();
			for (JsonElement id : arr(u, "$Following")) {
				JsonObject other = user(id.getAsLong());
				int followers = 0;
				for (JsonObject x : all(users, "$EventId", eventId)) {
					followers += follows(x, other) ? 1 : 0;
				}
				JsonObject target = obj("Id", num(other, "UserId"), "Name", str(other, "FirstName") + " " + str(other, "LastName"),
						"ImageUrl", str(other, "ImageUrl"), "DataType", "user", "Fact", String.valueOf(followers), "FactType", "Followers");
				String at = followedAt.has(id.getAsString()) ? str(followedAt, id.getAsString()) : now();
				out.add(activity("u" + str(u, "UserId") + "-" + id, id.getAsString(), "UserFollowed", "is now following", num(u, "UserId"),
						target, at, one(obj("Title", "Follow", "HasCurrentUserPerformedAction", follows(viewer, other))), viewer));
			}
			for (JsonElement id : arr(u, "$Groups")) {
				JsonObject group = find(groups, "UserGroupId", id.getAsLong());
				JsonObject target = obj("Id", id.getAsLong(), "Name", str(group, "Name"), "DataType", "group");
				boolean joined = viewer != null && viewer.has("$Groups") && arr(viewer, "$Groups").contains(id);
				out.add(activity("g" + str(u, "UserId") + "-" + id, id.getAsString(), "UsedGroupJoined", "is interested in", num(u, "UserId"),
						target, u.has("$GroupsChosen") ? str(u, "$GroupsChosen") : now(), one(obj("Title", "Find people", "HasCurrentUserPerformedAction", joined)), viewer));
			}
		}
		Collections.sort(out, NEWEST_FIRST);
		return out;
	}

	/** Kinds whose rows show several activities: one user's (a Source group) or one target's (a Target group). */
	private static final List<String> GROUPED = Arrays.asList("ItemFavorited", "SessionAddedToAgenda", "ItemRated", "UserFollowed");

	/**
	 * The feed in groups, newest first: a user's activities of a grouped kind form a Source group
	 * when there are several, the rest of that kind on one target a Target group when several
	 * users acted, and any other activity is a group of its own.
	 */
	List<JsonObject> activityGroups(String eventId, JsonObject viewer) {
		List<JsonObject> left = activities(eventId, viewer);
		Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
		for (String by : new String[] {"Source", "Target"}) {
			Map<String, List<JsonObject>> keyed = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonObject a : left) {
				String key = by + "/" + str(a, "Type") + "/" + str(a.getAsJsonObject(by), by.equals("Source") ? "UserId" : "Id");
				if (GROUPED.contains(str(a, "Type"))) {
					if (!keyed.containsKey(key)) {
						keyed.put(key, new ArrayList<JsonObject>());
					}
					keyed.get(key).add(a);
				}
			}
			for (Entry<String, List<JsonObject>> e : keyed.entrySet()) {
				if (e.getValue().size() > 1) {
					groups.put(e.getKey(), e.getValue());
					left.removeAll(e.getValue());
				}
			}
		}
		for (JsonObject a : left) {
			groups.put("None/" + str(a, "ActivityId"), Arrays.asList(a));
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (Entry<String, List<JsonObject>> e : groups.entrySet()) {
			String id = String.valueOf(e.getKey().hashCode() & 0x7fffffff);
			JsonArray members = new JsonArray();
			for (JsonObject a : e.getValue()) {
				a.addProperty("ActivityGroupId", id);
				members.add(a);
			}
			JsonObject newest = e.getValue().get(0);
			out.add(obj("ActivityGroupId", id, "Activities", members, "Type", e.getKey().split("/")[0], "Verb", str(newest, "Verb"),
					"Created", str(newest, "Created")));
		}
		Collections.sort(out, NEWEST_FIRST);
		for (JsonObject g : out) {
			g.add("Timestamp", g.remove("Created"));
		}
		return out;
	}

	private static JsonObject ratingOf(JsonObject rating) {
		return obj("Id", num(rating, "RatingId"), "Rating", num(rating, "Rating"), "Comment", str(rating, "Comments"));
	}

	private static JsonObject itemTarget(JsonObject item) {
		return obj("Id", num(item, "ItemId"), "Name", str(item, "Name"), "ImageUrl", str(item, "ImageUrl"),
				"Description", str(item, "Description"), "DataType", "item");
	}

	/** mappingId: what the activity is about (the check-in, the item, the user or the group). */
	private JsonObject activity(String id, String mappingId, String type, String verb, long sourceId, JsonObject target,
			String created, JsonArray callToAction, JsonObject viewer) {
		return obj("ActivityId", id, "MappingId", mappingId, "Source", userView(user(sourceId), viewer), "Type", type, "Verb", verb,
				"Target", target, "Created", created, "CallToAction", callToAction);
	}
}
