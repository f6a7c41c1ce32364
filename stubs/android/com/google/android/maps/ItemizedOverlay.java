// Stand-in for the Maps v1 add-on (com.google.android.maps): keeps the map state, renders no map.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of marked points. Subclasses hold the items and report them through size() and
 * createItem(int); populate() must follow every change so this overlay reads them again.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again: size() of them, each from createItem(i). */
    protected final void populate() {
        items.clear();
        int count = size();
        for (int i = 0; i < count; i++) {
            items.add(createItem(i));
        }
    }

    /** The item at position as read by the last populate(). */
    public final Item getItem(int position) {
        return items.get(position);
    }

    /** Sets the marker's bounds so its bottom centre sits on the item's point; returns it. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    /**
     * Whether (hitX, hitY), relative to the item's point, falls on its marker. A marker whose
     * bounds are not set yet is taken as bound centre-bottom.
     */
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        Rect bounds = marker.getBounds();
        if (bounds.isEmpty()) {
            int width = marker.getIntrinsicWidth();
            int height = marker.getIntrinsicHeight();
            bounds = new Rect(-width / 2, -height, width - width / 2, 0);
        }
        return bounds.contains(hitX, hitY);
    }

    /** Draws the default marker at each item's point (nothing in the shadow pass). */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || defaultMarker == null) {
            return;
        }
        Point point = new Point();
        for (Item item : new ArrayList<Item>(items)) {
            mapView.getProjection().toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}
