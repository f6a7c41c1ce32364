// Stand-in for the Maps v1 add-on (com.google.android.maps): keeps the map state, renders no map.
package com.google.android.maps;

import android.app.Activity;

/** Base of an activity that shows a MapView. */
public abstract class MapActivity extends Activity {

    /** Whether the activity shows route information (driving directions). */
    protected abstract boolean isRouteDisplayed();
}
