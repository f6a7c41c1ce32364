package me.welretor;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * SearchManager.startSearch as far as the system's search dialog takes it: Robolectric knows no
 * searchable activities, so the dialog never opens and what the screen hands it is lost. This keeps
 * the screen that asked and its app data until AppDriver.search submits a query. Registered for
 * every test in robolectric.properties.
 */
@Implements(SearchManager.class)
public class ShadowSearchRequest extends ShadowSearchManager {

	private static ComponentName asking;
	private static Bundle appData;

	@Implementation
	protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
			Bundle appSearchData, boolean globalSearch) {
		asking = launchActivity;
		appData = appSearchData;
	}

	/** The app data of the search dialog that screen opened (and that is now used), or an error. */
	static Bundle take(Activity screen) {
		if (asking == null || !asking.equals(screen.getComponentName())) {
			throw new AssertionError("no search dialog open on " + AppDriver.describe(screen));
		}
		asking = null;
		return appData;
	}
}
