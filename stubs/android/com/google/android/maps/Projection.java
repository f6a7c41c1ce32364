// Stand-in for the Maps v1 add-on (com.google.android.maps): keeps the map state, renders no map.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between geo points and pixels of a MapView for its current center and zoom. */
public interface Projection {

    /** Writes the pixel position of in into out (a new Point when out is null) and returns it. */
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
