package me.welretor.util;

import android.graphics.drawable.Drawable;

/**
 * Callback of AsyncBusinessImageLoader: the loaded drawable (null when loading failed) and the
 * url it was requested for.
 */
public interface IImageCallback {
	public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
