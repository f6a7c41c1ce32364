package me.welretor.views.showcase;

import android.graphics.Rect;

/**
 *
 * A calculator and source for showcase rect calculations along with the ability to expose the calculated rect.
 *
 * The {@link ShowcaseAreaCalculator#calculateShowcaseRect(float, float)} function should be run prior to retrieving the {@link Rect}
 * The {@link ShowcaseAreaCalculator#getShowcaseRect()} will return the full size Rect of the showcased area.
 *
 */
public interface ShowcaseAreaCalculator {

    /**
     * Run this before getShowcaseRect so the returned Rect reflects the point given here.
     */
    public boolean calculateShowcaseRect(float x, float y);

    /**
     * Return the {@link Rect} of the shape to highlight in its entirety.
     * @return The Rect of the showcased area
     */
    public Rect getShowcaseRect();
}
