// Stand-in for the Maps v1 add-on (com.google.android.maps): keeps the map state, renders no map.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view in place of the map: no tiles are fetched or drawn. It keeps its overlays, center
 * and zoom level, draws the overlays, passes touch events to them, and projects geo points onto
 * its own pixels with the Web Mercator projection (256 pixel tiles, the world 256 * 2^zoom wide).
 */
public class MapView extends FrameLayout {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    private static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClickable(true);
    }

    /** The live overlay list; overlays added to it are drawn in order and touched in reverse. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Only recorded: this stand-in shows no zoom controls. */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    void setCenter(GeoPoint point) {
        if (point != null) {
            center = point;
            invalidate();
        }
    }

    int setZoom(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        invalidate();
        return zoomLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
        for (Overlay overlay : snapshot) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : snapshot) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            if (snapshot.get(i).onTouchEvent(event, this)) {
                break;
            }
        }
        // Overlays may have moved their items; the map takes the whole gesture.
        invalidate();
        return true;
    }

    private double worldSize() {
        return Math.scalb(TILE_SIZE, zoomLevel);
    }

    private double worldX(GeoPoint point, double worldSize) {
        return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
    }

    private double worldY(GeoPoint point, double worldSize) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private class MercatorProjection implements Projection {

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double size = worldSize();
            out.x = (int) Math.round(worldX(in, size) - worldX(center, size) + getWidth() / 2.0);
            out.y = (int) Math.round(worldY(in, size) - worldY(center, size) + getHeight() / 2.0);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double size = worldSize();
            double wx = x - getWidth() / 2.0 + worldX(center, size);
            double wy = y - getHeight() / 2.0 + worldY(center, size);
            double lon = wx / size * 360.0 - 180.0;
            lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
            double lat = 90.0 - 360.0 / Math.PI * Math.atan(Math.exp((wy / size - 0.5) * 2 * Math.PI));
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
        }
    }
}
