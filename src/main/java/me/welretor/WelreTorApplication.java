package me.welretor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.IndoorLocationManagerWrapper;
import me.welretor.util.LocalLocationListener;
import me.welretor.util.offline.LeadTaskQueueHelper;
import me.welretor.util.offline.NetworkConnectivityManager;

/**
 * The application: loads this build's settings (assets/app.properties), sets up the server API for
 * the selected event and holds the app-wide helpers (image fetchers, notifications, connectivity,
 * lead queue, location).
 */
public class WelreTorApplication extends Application {

	private static final String SETTINGS_FILE = "app.properties";
	private static final int THUMBNAIL_SIZE = 150;
	/** Radius in km asked for when the location is exact. */
	private static final double MIN_LOCATION_RADIUS = 0.5;
	private static final double METERS_PER_KM = 1000;

	/** Set before any provider URI class reads it. */
	public static Resources resources;

	private static WelreTorApplication instance;

	private Properties settings;
	private boolean eventChanged;
	private NotificationsManager notificationsManager;
	private NetworkConnectivityManager connectivityManager;
	private LeadTaskQueueHelper leadTaskQueue;
	private IndoorLocationManagerWrapper indoorLocationWrapper;

	private LocationManager locationManager;
	private LocationListener locationListener;
	private Location lastLocation;
	/** The fragment shown in the screen that activated the locator, and whether a fix is being handed to its listener. */
	private Fragment locatorFragment;
	private boolean locating;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		resources = getResources();
		initialize();
	}

	public static WelreTorApplication getInstance() {
		return instance;
	}

	/**
	 * Sets up the server API for the bundle and the selected event (if any), with the stored user's
	 * credentials, and the notifications manager of that user.
	 */
	public void initialize() {
		Properties properties = getSettings();
		String bundleId = properties.getProperty("api.bundle_id");
		if (bundleId != null) {
			StateManager.setBundledApp(this, bundleId);
		}
		Admin event = EventConfigManager.getInstance(this).getEventConfig();
		boolean isSSO = getResources().getBoolean(R.bool.sso_login_enabled);
		ServerApi.initialize(properties, event.getId(), isSSO);

		User user = StateManager.getUser(this);
		if (user != null) {
			ServerApi.setUserCredentials(String.valueOf(user.getUserId()), StateManager.getPasswordToken(this));
		}
		if (notificationsManager == null || eventChanged) {
			notificationsManager = new NotificationsManager(this);
			if (user != null) {
				try {
					notificationsManager.initializeSettings(user.getUserId(), this);
				} catch (ResponseException e) {
					CrashReportUtils.reportException(e);
				}
			}
		}
	}

	/** This build's settings from assets/app.properties; read once. */
	private synchronized Properties getSettings() {
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = getAssets().open(SETTINGS_FILE);
				try {
					settings.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				CrashReportUtils.reportException(e);
			}
		}
		return settings;
	}

	public void setEventChnaged(boolean eventChanged) {
		this.eventChanged = eventChanged;
	}

	public static User getUser(Context context) {
		return StateManager.getUser(context);
	}

	public void setLoggedIn(Context context, User user, String passwordToken) {
		StateManager.setLoggedIn(context, user, passwordToken);
		ServerApi.setUserCredentials(String.valueOf(user.getUserId()), passwordToken);
	}

	/**
	 * Signs out of the event and the account. When the session expired the email is kept, so
	 * onboarding asks for the password again; a chosen logout forgets it.
	 */
	public void setLoggedOut(boolean keepEmail) {
		StateManager.setLoggedOut(this);
		StateManager.clearSharedPref(this, keepEmail);
		StateManager.clearGlobalUser(this);
		StateManager.setCurrentEvent(this, null);
		ServerApi.resetUserCredentials();
		stopLocator();
	}

	public void updateUser(User user) {
		StateManager.updateUser(this, user, StateManager.getPasswordToken(this));
	}

	public static ImageFetcher getThumNailImageFetcher(Context context) {
		return new ImageFetcher(context, THUMBNAIL_SIZE);
	}

	public static ImageFetcher getFullImageFetcher(Context context) {
		return new ImageFetcher(context, Utils.getScreenWidthInPixels(context));
	}

	/** Location updates stop while no screen of the app is shown. */
	public static void onAppInBackground() {
		if (instance != null) {
			instance.stopLocator();
		}
	}

	/** Screens that need the location activate the locator again when they resume. */
	public static void onAppReturnedToForeground() {
	}

	/** Kilometres around the location to search (the services take km): its accuracy, but at least half a km. */
	public static double calcLocationRadius(Location location) {
		double accuracyKm = location.hasAccuracy() ? location.getAccuracy() / METERS_PER_KM : 0;
		return Math.max(MIN_LOCATION_RADIUS, accuracyKm);
	}

	public boolean checkNetworkService() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public synchronized NetworkConnectivityManager getConnectivityManager() {
		if (connectivityManager == null) {
			connectivityManager = new NetworkConnectivityManager();
		}
		return connectivityManager;
	}

	public synchronized LeadTaskQueueHelper provideLeadTaskQueue() {
		if (leadTaskQueue == null) {
			leadTaskQueue = LeadTaskQueueHelper.create(this, Utils.createGsonParser());
		}
		return leadTaskQueue;
	}

	public NotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	public boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Listens to the enabled location providers and hands every new location to the listener,
	 * until deactivateLocator.
	 */
	public void activateLocator(Context context, final LocalLocationListener listener) {
		stopLocator();
		locatorFragment = context instanceof FragmentActivity
				? ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.root_container) : null;
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lastLocation = location;
				locating = true;
				try {
					listener.onLocationChanged(location);
				} finally {
					locating = false;
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
				}
			}
		} catch (SecurityException e) {
			CrashReportUtils.reportException(e);
		}
	}

	/**
	 * Stops the locator when its listener asks, or when the fragment that activated it goes away, with
	 * its screen or for another fragment. An older screen or fragment going away after a newer one
	 * activated the locator leaves it running.
	 */
	public void deactivateLocator() {
		if (locating || locatorFragment == null || !locatorFragment.isAdded() || locatorFragment.isRemoving()
				|| locatorFragment.getActivity().isFinishing()) {
			stopLocator();
		}
	}

	private void stopLocator() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationListener = null;
		locatorFragment = null;
	}

	/**
	 * The developer-mode location when set, else the newest location heard or known to the
	 * providers.
	 */
	public Location getLastKnownLocation() {
		if (StateManager.isInDeveloperMode(this)) {
			Location location = new Location("developer");
			location.setLatitude(StateManager.getLatitude(this));
			location.setLongitude(StateManager.getLongitude(this));
			return location;
		}
		Location best = lastLocation;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			CrashReportUtils.reportException(e);
		}
		return best;
	}

	/** Indoor location runs only where this build enables it. */
	public void activateLocalizer() {
		if (Boolean.parseBoolean(getString(R.string.indoor_location_enabled)) && indoorLocationWrapper == null) {
			indoorLocationWrapper = new IndoorLocationManagerWrapper(this);
		}
	}

	public void deactivateLocalizer() {
		deactivateIndoorLocator();
	}

	public IndoorLocationManagerWrapper getIndoorLocationWrapper() {
		return indoorLocationWrapper;
	}

	public void deactivateIndoorLocator() {
		indoorLocationWrapper = null;
	}

	public boolean isToPushToFacebook() {
		return StateManager.isToPushToFacebook(this);
	}

	public boolean isToPushToTwitter() {
		return StateManager.isToPushToTwitter(this);
	}

	public boolean isPushToLinkedIn() {
		return StateManager.isToPushToLinkedIn(this);
	}

	public void setPushToFacebook(boolean push) {
		StateManager.setPushToFacebook(this, push);
	}

	public void setPushToTwitter(boolean push) {
		StateManager.setPushToTwitter(this, push);
	}

	public void setPushToLinkedIn(boolean push) {
		StateManager.setPushToLinkedIn(this, push);
	}

	/** "web" or "client" (IUsersService.Mode). */
	public String getFacebookAppType() {
		return getSettings().getProperty("facebook.app_type");
	}

	public String getTwitterAppType() {
		return getSettings().getProperty("twitter.app_type");
	}

	public String getTwitterConsumerKey() {
		return getSettings().getProperty("twitter.consumer_key");
	}

	public String getTwitterConsumerSecret() {
		return getSettings().getProperty("twitter.consumer_secret");
	}

	public String getTwitterRequestUrl() {
		return getSettings().getProperty("twitter.request_url");
	}

	public String getTwitterAccessUrl() {
		return getSettings().getProperty("twitter.access_url");
	}

	public String getTwitterAuthorizeUrl() {
		return getSettings().getProperty("twitter.authorize_url");
	}

	public String getTwitterCallbackUrl() {
		return getSettings().getProperty("twitter.callback_url");
	}

	/** A format with the app id and the callback URL. */
	public String getFacebookAuthorizeUrl() {
		return getSettings().getProperty("facebook.authorize_url");
	}

	public String getFacebookAppId() {
		return getSettings().getProperty("facebook.app_id");
	}

	public String getFacebookCallbackUrl() {
		return getSettings().getProperty("facebook.callback_url");
	}

	public String getFacebookConsumerKey() {
		return getSettings().getProperty("facebook.consumer_key");
	}

	public String getFacebookConsumerSecret() {
		return getSettings().getProperty("facebook.consumer_secret");
	}

	public String getLinkedInAppId() {
		return getSettings().getProperty("linkedin.app_id");
	}

	public String getLinkedInSecret() {
		return getSettings().getProperty("linkedin.secret");
	}

	public String getLinkedInRequestTokenUrl() {
		return getSettings().getProperty("linkedin.request_token_url");
	}

	public String getLinkedInAccessTokenUrl() {
		return getSettings().getProperty("linkedin.access_token_url");
	}

	public String getLinkedInAuthorizeUrl() {
		return getSettings().getProperty("linkedin.authorize_url");
	}

	public String getLinkedInCallbackUrl() {
		return getSettings().getProperty("linkedin.callback_url");
	}
}
