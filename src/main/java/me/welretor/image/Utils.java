package me.welretor.image;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.MicroApps;
import me.welretor.api.model.Admin;
import me.welretor.api.model.AverageRating;
import me.welretor.api.model.Grid;
import me.welretor.api.model.Url;
import me.welretor.api.model.activityfeed.ActivityGroupType;
import me.welretor.api.model.activityfeed.ActivityGroupTypeDeserializer;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.activityfeed.ActivityTypeDeserializer;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.dialog.GuestModeLogoutAlertDialog;
import me.welretor.ui.phone.MainFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.MicroappsNavigationListView;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * App-wide static helpers: the app's Gson, screen metrics, image urls, guest mode, the main screen
 * and its start-up fragment, activity and task state, and support mail.
 */
public class Utils {

	/** Longest log tag Android accepts. */
	private static final int MAX_LOG_TAG_LENGTH = 23;
	private static final Pattern HTML_IMAGE_TAG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);

	private Utils() {
	}

	// ---------------------------------------------------------------------------------------
	// Gson

	/**
	 * The app's standard Gson, set up as BaseJsonParser's: UpperCamelCase names, nulls written,
	 * and the ActivityType, ActivityGroupType and AverageRating adapters. Dates are read in the
	 * server's "/Date(ms)/" form as BaseJsonParser reads them, and also in Gson's own form, which
	 * the app uses for the JSON it keeps in the database; dates are written in Gson's own form, so
	 * the plain Gson instances of the app read them back.
	 */
	public static Gson createGsonParser() {
		return new GsonBuilder().serializeNulls()
				.registerTypeAdapterFactory(new JsonDateAdapterFactory())
				.registerTypeAdapter(ActivityType.class, new ActivityTypeDeserializer())
				.registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
				.registerTypeAdapter(AverageRating.class, new AverageRatingAdapter())
				.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				.create();
	}

	/**
	 * Date adapter: "/Date(ms+hhmm)/" strings go through api.impl.util.DateUtils.parseDateJSON,
	 * numbers are epoch milliseconds, anything else and all writing go to Gson's own Date adapter.
	 */
	private static class JsonDateAdapterFactory implements TypeAdapterFactory {
		@SuppressWarnings("unchecked")
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			if (type.getRawType() != Date.class) {
				return null;
			}
			final TypeAdapter<Date> defaultAdapter = gson.getDelegateAdapter(this, TypeToken.get(Date.class));
			return (TypeAdapter<T>) new TypeAdapter<Date>() {
				@Override
				public void write(JsonWriter out, Date value) throws IOException {
					defaultAdapter.write(out, value);
				}

				@Override
				public Date read(JsonReader in) throws IOException {
					JsonToken token = in.peek();
					if (token == JsonToken.NULL) {
						in.nextNull();
						return null;
					}
					if (token == JsonToken.NUMBER) {
						return new Date(in.nextLong());
					}
					String value = in.nextString();
					if (value.startsWith("/Date(")) {
						try {
							return me.welretor.api.impl.util.DateUtils.parseDateJSON(value);
						} catch (SAXException e) {
							CrashReportUtils.reportException(e);
							throw new JsonParseException(e);
						}
					}
					return defaultAdapter.fromJsonTree(new JsonPrimitive(value));
				}
			};
		}
	}

	/**
	 * Average ratings travel as strings (as in BaseJsonParser).
	 */
	private static class AverageRatingAdapter implements JsonSerializer<AverageRating>, JsonDeserializer<AverageRating> {
		@Override
		public AverageRating deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			return AverageRating.parse(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(AverageRating src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}

	// ---------------------------------------------------------------------------------------
	// Screen

	public static int getScreenWidthInPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightInPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The screen width in density-independent pixels.
	 */
	public static int getScreenWidthinDp(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (metrics.widthPixels / metrics.density);
	}

	/**
	 * The screen's density bucket: one of DisplayMetrics.DENSITY_LOW, MEDIUM, HIGH, XHIGH, XXHIGH
	 * or XXXHIGH, whichever is the nearest at or above the screen's density.
	 */
	public static int getDensityBucket(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return DisplayMetrics.DENSITY_LOW;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return DisplayMetrics.DENSITY_MEDIUM;
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return DisplayMetrics.DENSITY_HIGH;
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return DisplayMetrics.DENSITY_XHIGH;
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			return DisplayMetrics.DENSITY_XXHIGH;
		}
		return DisplayMetrics.DENSITY_XXXHIGH;
	}

	/**
	 * True on platforms with a native action bar (Honeycomb on).
	 */
	public static boolean hasActionBar() {
		return UIUtils.isHoneycombOrGreater();
	}

	// ---------------------------------------------------------------------------------------
	// Image urls

	/**
	 * The url of the same image in another size: the image server names each size by the last
	 * path segment, e.g. ".../S65x65.jpg", so that segment is replaced by sizeFileName. An url
	 * without a path (or an empty one) is returned unchanged.
	 */
	public static String formatImageSizeUrl(String url, String sizeFileName) {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(sizeFileName)) {
			return url;
		}
		String query = "";
		String path = url;
		int queryStart = url.indexOf('?');
		if (queryStart >= 0) {
			query = url.substring(queryStart);
			path = url.substring(0, queryStart);
		}
		int hostStart = path.indexOf("://");
		int pathStart = path.indexOf('/', hostStart >= 0 ? hostStart + 3 : 0);
		int lastSlash = path.lastIndexOf('/');
		if (pathStart < 0 || lastSlash < pathStart) {
			return url;
		}
		return path.substring(0, lastSlash + 1) + sizeFileName + query;
	}

	/**
	 * The url of the image at the size of the screen, e.g. ".../S720x1280.jpg".
	 */
	public static String formatFullScaleImageSizeUrl(String url, Context context) {
		return formatImageSizeUrl(url, "S" + getScreenWidthInPixels(context) + "x" + getScreenHeightInPixels(context)
				+ ".jpg");
	}

	/**
	 * Removes the &lt;img&gt; tags from html, so that text shows without images.
	 */
	public static String stripHtmlImageTags(String html) {
		if (html == null) {
			return "";
		}
		return HTML_IMAGE_TAG.matcher(html).replaceAll("");
	}

	/**
	 * The drawable resource for the "icon" argument of a screen (the icon name of its grid entry),
	 * or the app icon when the build has no drawable of that name.
	 */
	public static int getErrorIcon(Context context, Bundle arguments) {
		String icon = arguments != null ? arguments.getString(MicroappsNavigationListView.ERROR_ICON) : null;
		if (!StringUtils.isBlank(icon)) {
			String name = icon.trim();
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
			name = toResourceName(name.replace("@2x", "").replace("@40px", ""));
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				return resId;
			}
		}
		return R.drawable.icon;
	}

	// ---------------------------------------------------------------------------------------
	// Strings

	/**
	 * The string resource named key, for texts the event config gives in English (grid titles
	 * etc.). The key is tried as it is, then as a resource name ("Your Matches" as your_matches).
	 * Without such a string, the key itself is returned.
	 */
	public static String getLocalizeString(Context context, String key) {
		if (StringUtils.isBlank(key)) {
			return key;
		}
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(key, "string", packageName);
		if (resId == 0) {
			resId = context.getResources().getIdentifier(toResourceName(key), "string", packageName);
		}
		// a string that differs from the key only in case ("attendees", put after a count) leaves the key as it is
		return resId != 0 && !context.getString(resId).equalsIgnoreCase(key) ? context.getString(resId) : key;
	}

	private static String toResourceName(String text) {
		String name = text.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]+", "_");
		return StringUtils.strip(name, "_");
	}

	/**
	 * A short log tag for the class: its simple name, cut to the length Android accepts.
	 */
	public static String getLoggerTag(Class<?> cls) {
		String name = cls.getSimpleName();
		if (StringUtils.isEmpty(name)) {
			// Anonymous classes have no simple name.
			name = cls.getName().substring(cls.getName().lastIndexOf('.') + 1);
		}
		return name.length() > MAX_LOG_TAG_LENGTH ? name.substring(0, MAX_LOG_TAG_LENGTH) : name;
	}

	/**
	 * The app's version name (e.g. "1.0"), or an empty string when it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName != null ? packageInfo.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			CrashReportUtils.reportException(e);
			return "";
		}
	}

	// ---------------------------------------------------------------------------------------
	// Guest mode, event config

	/**
	 * For a guest user, tells the user the feature needs an account (GuestModeLogoutAlertDialog)
	 * and returns true; otherwise returns false and the caller goes on.
	 */
	public static boolean checkAndHandleGuestMode(Context context) {
		if (StateManager.isGuestMode(context)) {
			new GuestModeLogoutAlertDialog(context).show();
			return true;
		}
		return false;
	}

	/**
	 * True when the selected event's grid has the favorites (bookmarks) micro app.
	 */
	public static boolean isBookmarksMicroappsPresent(Context context) {
		for (Grid grid : getEventGrid(context)) {
			if (grid.getUrl() != null && grid.getMicroAppsProperty().getMicroApps() == MicroApps.favorites) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The fragment the main screen starts on: the grid entry whose url is the event's StartAppUrl
	 * setting (or, without such an entry, the micro app that url names), else the first grid entry,
	 * with the arguments the drawer gives it ("ARGS", "icon", "TITLE"). An entry that opens an
	 * activity rather than a fragment, or no entry at all, gives the MicroAppErrorFragment.
	 */
	public static Fragment getStartUpFragment(Context context) {
		List<Grid> gridList = getEventGrid(context);
		Grid startGrid = null;
		String startAppUrl = CloudConfigFileManager.getSetting(context, CloudConfigSetting.START_APP_URL);
		if (!StringUtils.isBlank(startAppUrl)) {
			for (Grid grid : gridList) {
				if (grid.getUrl() != null && startAppUrl.trim().equalsIgnoreCase(StringUtils.trim(grid.getUrl().getAndroid()))) {
					startGrid = grid;
					break;
				}
			}
			if (startGrid == null) {
				// no entry has this very url (e.g. other trailing segments): the app opens from the setting's url
				Url url = new Url();
				url.setAndroid(startAppUrl.trim());
				startGrid = new Grid();
				startGrid.setUrl(url);
			}
		}
		if (startGrid == null) {
			for (Grid grid : gridList) {
				if (grid.getUrl() != null) {
					startGrid = grid;
					break;
				}
			}
		}
		if (startGrid == null) {
			return new MicroAppErrorFragment();
		}

		HashMap<String, Object> config = MicroappsNavigationListView.getMicroAppConfig(startGrid, context);
		Object fragmentObject = config.get(MicroappsNavigationListView.FRAGMENT);
		if (config.get(MicroappsNavigationListView.ACTIVITY_CLASS) != null || !(fragmentObject instanceof Fragment)) {
			return new MicroAppErrorFragment();
		}
		Fragment fragment = (Fragment) fragmentObject;
		Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
		putIfPresent(arguments, MicroappsNavigationListView.ARGS, config.get(MicroappsNavigationListView.ARGS));
		putIfPresent(arguments, MicroappsNavigationListView.ERROR_ICON, config.get(MicroappsNavigationListView.ERROR_ICON));
		putIfPresent(arguments, MicroappsNavigationListView.TITLE, config.get(MicroappsNavigationListView.TITLE));
		fragment.setArguments(arguments);
		return fragment;
	}

	private static void putIfPresent(Bundle bundle, String key, Object value) {
		if (value != null) {
			bundle.putString(key, value.toString());
		}
	}

	/**
	 * The grid of the selected event; empty when no event (or no config) is selected.
	 */
	private static List<Grid> getEventGrid(Context context) {
		Admin event = CloudConfigFileManager.getEventConfig(context);
		if (event != null && event.getConfiguration() != null && event.getConfiguration().getGrid() != null) {
			return event.getConfiguration().getGrid();
		}
		return Collections.<Grid> emptyList();
	}

	// ---------------------------------------------------------------------------------------
	// Activities and tasks

	/**
	 * Opens the main screen as the only screen of the task.
	 */
	public static void startMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Asks the app's paused screens (BaseFragmentActivity) to finish, e.g. before the user goes to
	 * another part of the app or back to onboarding.
	 */
	public static void sendSuicideBroadcast(Context context) {
		Intent intent = new Intent(BaseFragmentActivity.SUICIDE_ACTION);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * True when some installed activity can handle the intent.
	 */
	public static boolean canIntentBeHandled(Context context, Intent intent) {
		List<?> activities = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return activities != null && !activities.isEmpty();
	}

	/**
	 * The number of activities in the task in front when it is this app's task, else 0.
	 */
	@SuppressWarnings("deprecation")
	public static int getRunningActivities(Context context) {
		ActivityManager.RunningTaskInfo task = getTopTask(context);
		if (task != null && task.topActivity != null
				&& context.getPackageName().equals(task.topActivity.getPackageName())) {
			return task.numActivities;
		}
		return 0;
	}

	/**
	 * True when the task in front is no longer this app's, i.e. the app went to the background.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager.RunningTaskInfo task = getTopTask(context);
		if (task != null) {
			ComponentName topActivity = task.topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private static ActivityManager.RunningTaskInfo getTopTask(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return null;
		}
		try {
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			return tasks != null && !tasks.isEmpty() ? tasks.get(0) : null;
		} catch (SecurityException e) {
			CrashReportUtils.reportException(e);
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Files, network, support

	/**
	 * The file Uri of a media content Uri (its MediaStore data path), or null when it has none.
	 */
	public static Uri getRealPathFromURI(Activity activity, Uri contentUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				if (!StringUtils.isEmpty(path)) {
					return Uri.fromFile(new File(path));
				}
			}
		} catch (RuntimeException e) {
			CrashReportUtils.reportException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Before Froyo, HttpURLConnection's connection reuse was buggy, so it is turned off there.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Opens a mail to the support address (R.string.support_email_address), with the app version
	 * and the device in the body.
	 */
	public static void sendSupportEmail(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.support_email_address) });
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + ": " + activity.getString(R.string.support));
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + activity.getString(R.string.app_name) + " " + getAppVersion(activity)
				+ "\n" + Build.MODEL + " (" + Build.PRODUCT + "), Android " + Build.VERSION.RELEASE);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.action_cannot_be_handled, Toast.LENGTH_SHORT).show();
		}
	}
}
