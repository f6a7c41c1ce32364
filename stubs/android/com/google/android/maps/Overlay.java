// Stand-in for the Maps v1 add-on (com.google.android.maps): keeps the map state, renders no map.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over a MapView that may also take its touch events. */
public abstract class Overlay {

    /** Draws this overlay; MapView calls it once with shadow true, then with shadow false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when this overlay consumed the event, so the map and lower overlays skip it. */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
