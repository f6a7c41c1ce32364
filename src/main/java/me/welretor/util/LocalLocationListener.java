package me.welretor.util;

import android.location.Location;

/**
 * Receives the locations found while WelreTorApplication's locator is active.
 */
public interface LocalLocationListener {
	public void onLocationChanged(Location location);
}
