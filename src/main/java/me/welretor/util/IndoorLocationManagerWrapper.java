package me.welretor.util;

import android.content.Context;

/**
 * Holds the indoor location session of the venue map. WelreTorApplication creates it in
 * activateLocalizer (only where R.string.indoor_location_enabled is "true") and drops it in
 * deactivateIndoorLocator. No indoor positioning library is linked into this build, so the
 * session only keeps the application context for as long as the map is shown.
 */
public class IndoorLocationManagerWrapper {

	private final Context mContext;

	public IndoorLocationManagerWrapper(Context context) {
		mContext = context.getApplicationContext();
	}
}
