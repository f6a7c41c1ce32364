// Stand-in for the Maps v1 add-on (com.google.android.maps): keeps the map state, renders no map.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** Sets the zoom level, kept within 1..21, and returns the level now in force. */
    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }
}
