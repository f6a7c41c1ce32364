package me.welretor.util;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Grid;
import me.welretor.api.model.Settings;
import me.welretor.api.model.Url;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageResizer;

import org.apache.commons.lang.StringUtils;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and handles queued intents one at a
 * time, so only one download writes assets.zip at a time.
 */
public class CloudConfigFileManager extends IntentService {
    private static final String TAG = "CloudSyncService";
    public static final String CLOUD_CONFIG_RECEIVER = "CloudConfigReceiver";
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;
    public static final String ZIPURL = "ZIPURL";
    private static final String CONFIG_PREFERENCES_FILE_NAME = "config_prefs_%s";
    private static final String CONFIG_FILE = "config_file.dat";
    private static final String ZIP_FILE = "assets.zip";
    private static final String ZIP_TEMP_FILE = "assets.zip.tmp";

    public CloudConfigFileManager() {
        super(TAG);
    }

    /**
     * Settings are kept in one preferences file per event, e.g. event id "123" gives
     * config_prefs_123, so switching events never reads another event's settings.
     */
    private static synchronized String getCurrentConfigPrefFileName(
            Context context) {
        EventConfigManager eventConfigManager = EventConfigManager
                .getInstance(context);
        String eventId = eventConfigManager.getEventConfig().getId();
        return String.format(CONFIG_PREFERENCES_FILE_NAME, eventId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String zipurl = intent.getStringExtra(ZIPURL);
        ResultReceiver receiver = intent
                .getParcelableExtra(CLOUD_CONFIG_RECEIVER);
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(zipurl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // Progress is total * 100 / length as a percentage, so 512 of 2048 bytes gives 25.
            // total is a long, so the multiplication does not overflow int for large files.
            int contentLength = connection.getContentLength();
            input = new BufferedInputStream(url.openStream());
            Context ctx = this;
            // The download goes to a temporary file that replaces assets.zip only once complete.
            // readImageFromAssetsZip opens assets.zip.
            output = ctx.openFileOutput(ZIP_TEMP_FILE,
                    Context.MODE_PRIVATE);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                if (contentLength > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", (int) ((total * 100) / contentLength));
                    // When the length is known, one RUNNING update is sent per chunk of up to
                    // 1024 bytes.
                    receiver.send(STATUS_RUNNING, bundle);
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            if (!ctx.getFileStreamPath(ZIP_TEMP_FILE).renameTo(
                    ctx.getFileStreamPath(ZIP_FILE))) {
                throw new IOException("Could not replace " + ZIP_FILE);
            }
        } catch (Exception e) {
        	CrashReportUtils.reportException(e);
            // An error is not final: STATUS_FINISHED still follows, and DownloadReceiver relies on
            // that pair to skip its success path.
            receiver.send(STATUS_ERROR, Bundle.EMPTY);
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
        // Sent on every path, after either the last progress update or STATUS_ERROR.
        receiver.send(STATUS_FINISHED, Bundle.EMPTY);
    }

    /**
     * Stores the admin cloud config settings into a shared preferences file
     * for use later. Also sets flags for new apps that need an update.
     * 
     * @param admin
     *            An admin object containing the config settings and other data.
     * @param context
     *            The Android application context.
     * @return Always true.
     */
    public static boolean saveConfigSettingsAndSetFlags(Admin admin,
            Context context) {
        createConfigPrefs(admin, context);
        setFlags(admin, context); // Flags for App Updates
        return true;
    }

    /**
     * Stores the admin cloud config settings into a shared preferences file
     * for use later.
     * 
     * @param admin
     *            An admin object containing the config settings and other data.
     * @param context
     *            The Android application context.
     */
    public static void createConfigPrefs(Admin admin, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                getCurrentConfigPrefFileName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Settings settings : admin.getConfiguration().getSettings()) {
            // Names are lowercased with Locale.US so the keys match the lookups in getSetting
            // whatever the device locale. If two names match after lowercasing, the last one wins.
            editor.putString(settings.getName().toLowerCase(Locale.US),
                    settings.getValue());
        }
        // commit writes synchronously, so the settings are in place as soon as this returns.
        editor.commit();
    }

    /**
     * Sets flags that might change some behaviors between versions.
     * 
     * @param admin
     *            An admin object containing the config settings and other data.
     * @param context
     *            The Android application context.
     */
    public static void setFlags(Admin admin, Context context) {
        // Add here new conditions for flags
        for (Grid gridItem : admin.getConfiguration().getGrid()) {
            Url url = gridItem.getUrl();
            String activityFeed = "activityfeed";
            // Any grid url containing activityfeed in any case sets the flag, and nothing here
            // ever clears it.
            if ((url.getAndroid().toLowerCase(Locale.US).contains(activityFeed))) {
                StateManager.setIsNewActivityFeed(context, true);
            }

        }

    }

    /**
     * Retrieve the config file for the app from local storage and return it as
     * an Admin object
     */
    public static Admin getEventConfig(Context context) {
        Admin eventConfig;

        EventConfigManager eventConfigManager = EventConfigManager
                .getInstance(context);

        eventConfig = eventConfigManager.getEventConfig();

        return eventConfig;
    }

    /**
     * Gets a setting value stored on the shared preferences file created during
     * the config download/update process.
     * 
     * @param context
     *            The context calling this.
     * @param setting
     *            The configuration setting to fetch the value of.
     * @return The setting value from the shared prefs.
     */
    public static String getSetting(Context context, CloudConfigSetting setting) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                getCurrentConfigPrefFileName(context), Context.MODE_PRIVATE);
        // A missing key yields an empty string.
        return sharedPreferences.getString(setting.getConfigKey()
                .toLowerCase(Locale.US), "");
    }

    /**
     * Gets a setting value stored on the shared preferences file created during
     * the config download/update process. If the value is blank, then the
     * default value is used.
     * 
     * @param context
     *            The context calling this.
     * @param setting
     *            The configuration setting to fetch the value of.
     * @param defaultValue
     *            The value to use if the setting is blank.
     * @return The setting value from the shared prefs, or the given default
     *         value if the setting value is blank.
     */
    public static String getSetting(Context context,
            CloudConfigSetting setting, String defaultValue) {
        String result = getSetting(context, setting);
        // Whitespace-only values count as blank and fall back too.
        if (StringUtils.isBlank(result)) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Checks if the setting returns true on the condition ignoring case.
     * 
     * @param context
     *            The context calling this.
     * @param setting
     *            The configuration setting to fetch the value of.
     * @return True if the setting is set to true, false otherwise.
     */
    public static boolean isSettingEnabled(Context context,
            CloudConfigSetting setting) {
        String value = getSetting(context, setting);
        // Only "true" in any case counts. "1", "yes" or an unset value are all false.
        return value.equalsIgnoreCase("true");
    }

    /**
     * Checks if the setting returns true on the condition ignoring case. If the
     * setting is not found then the given default value is used.
     * 
     * @param context
     *            The context calling this.
     * @param setting
     *            The configuration setting to fetch the value of.
     * @param defaultValue
     *            The value to use if the setting is not set.
     * @return True if the setting is set to true, false otherwise.
     */
    public static boolean isSettingEnabled(Context context,
            CloudConfigSetting setting, boolean defaultValue) {
        String value = getSetting(context, setting);
        // Unlike the one-argument form, a blank value falls back to the default instead of reading
        // as false.
        if (!StringUtils.isBlank(value)) {
            return value.equalsIgnoreCase("true");
        } else {
            return defaultValue;
        }
    }

    public static Drawable readImageFromAssetsZip(String imageName,
            Context context, ImageType mImageType)
            throws ZipException, IOException, NullPointerException {

        // Reads the archive written by onHandleIntent. If that download never happened, opening it
        // fails with an IOException.
        ZipFile assetsZip = new ZipFile(context.getFileStreamPath(ZIP_FILE));

        // The context must be an Activity, since any other Context fails this cast.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        // A suffix is added only when the name has no dot; names with an extension are used as
        // given. Medium-density icons and high or extra-high density icons keep the bare name,
        // while unlisted densities always use @2x.png.
        switch (dm.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            if (!imageName.contains(".")) {
                imageName += ".png";
            }
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            if (!imageName.contains(".")) {
                if (!mImageType.equals(ImageType.ICON)) {
                    imageName += ".png";
                }
            }
            break;
        case DisplayMetrics.DENSITY_HIGH:
            if (!imageName.contains(".")) {
                if (mImageType.equals(ImageType.GRID)) {
                    imageName += ".png";
                } else if (mImageType.equals(ImageType.UPDATE)) {
                    imageName += "@40px.png";
                }
            }
            break;
        case DisplayMetrics.DENSITY_XHIGH:
        case DisplayMetrics.DENSITY_XXHIGH:
            if (!imageName.contains(".")) {
                if (mImageType.equals(ImageType.GRID)) {
                    imageName += "@2x.png";
                } else if (mImageType.equals(ImageType.UPDATE)) {
                    imageName += "@40px.png";
                }
            }
            break;
        default:
            if (!imageName.contains(".")) {
                imageName += "@2x.png";
            }

        }

        // getEntry returns null when the name is not in the archive.
        Bitmap bitmap;
        try {
            InputStream inputStream = assetsZip.getInputStream(assetsZip
                    .getEntry(imageName));
            bitmap = ImageResizer
                    .decodeSampledBitmapFromFileWithSelectiveBackoff(inputStream);
        } finally {
            // Closed only after the bitmap has been decoded, because the entry stream is unusable
            // once the archive is closed.
            assetsZip.close();
        }
        return new BitmapDrawable(bitmap);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }

    public static enum ImageType {
        GRID, UPDATE, ICON;
    }
}
