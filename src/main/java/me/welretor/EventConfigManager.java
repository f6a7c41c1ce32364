package me.welretor;

import android.content.Context;

import me.welretor.api.model.Admin;

/**
 * Holds the configuration of the selected event. The event itself is persisted by
 * StateManager.setCurrentEvent; this class keeps the loaded copy in memory so the many callers
 * (per-event preference file names, titles, ids) do not parse the stored JSON on every call.
 * StateManager.setCurrentEvent calls invalidateCurrentEventConfig after every change, so the next
 * read loads the new event.
 */
public class EventConfigManager {

	private static EventConfigManager sInstance;

	private final Context mContext;
	private Admin mEventConfig;

	private EventConfigManager(Context context) {
		mContext = context;
	}

	/**
	 * The instance keeps the application context, so any Context may be passed. A new application
	 * object (a new process or test run) gets a fresh instance.
	 */
	public static synchronized EventConfigManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new EventConfigManager(appContext);
		}
		return sInstance;
	}

	/**
	 * Returns the selected event's config. Never null: with no selected event a blank Admin is
	 * returned, whose getId() is null.
	 */
	public synchronized Admin getEventConfig() {
		if (mEventConfig == null) {
			mEventConfig = StateManager.getSelectedEvent(mContext);
		}
		return mEventConfig;
	}

	/**
	 * Drops the cached config; the next getEventConfig reads the stored event again.
	 */
	public synchronized void invalidateCurrentEventConfig() {
		mEventConfig = null;
	}
}
