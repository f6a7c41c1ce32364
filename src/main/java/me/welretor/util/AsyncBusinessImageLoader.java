package me.welretor.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.welretor.api.model.Business;

/**
 * Asynchronous loader for business logos. First tries the business logo and if
 * that fails it tries the default logo for the business type. Drawables are
 * cached in memory for use later.
 */
public class AsyncBusinessImageLoader {
    /** Soft reference cache of loaded drawables. */
    private Map<String, SoftReference<Drawable>> imageCache;

    /**
     * Empty constructor.
     */
    public AsyncBusinessImageLoader() {
        // Synchronized, as the loading threads fill it while the caller reads it.
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    }

    /**
     * Loads a business image, falling back to the business type image.
     * 
     * @param business
     *            The business whose image is loaded.
     * @param imageCallback
     *            The callback for when the image is loaded, or if is null an
     *            error occurs.
     * @return null if the image is not in the cache or if is not already
     *         loaded.
     */
    public Drawable loadDrawable(Business business,
            final IImageCallback imageCallback) {
        final String imageUrl = business.getImageUrl();
        final String typeImageUrl = business.getTypeImageUrl();
        Drawable cachedDrawable = null;

        // The type image cache is consulted only when the business image url has no entry at all.
        // If that entry exists but its drawable was reclaimed, both urls are fetched again.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            cachedDrawable = softReference.get();
            if (cachedDrawable != null) {
                return cachedDrawable;
            }
        } else if (imageCache.containsKey(typeImageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(typeImageUrl);
            cachedDrawable = softReference.get();
            if (cachedDrawable != null) {
                return cachedDrawable;
            }
        }
        // Created on the calling thread, so the callback runs on that thread's Looper, and the
        // caller needs one.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The callback always gets the business image url as its key, even when the
                // drawable came from the type url. It gets null when both loads failed.
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                // Only the url that actually produced a drawable is cached.
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable == null) {
                    drawable = loadImageFromUrl(typeImageUrl);
                    if (drawable != null) {
                        imageCache.put(typeImageUrl, new SoftReference<Drawable>(
                                drawable));
                    }
                } else {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(
                            drawable));
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        // null here means the drawable will arrive later through the callback.
        return null;
    }

    /**
     * Loads an image from the given url.
     * 
     * @param strUrl
     *            The url to load the image from.
     * @return The loaded drawable, or null if there was an error.
     */
    public Drawable loadImageFromUrl(String strUrl) {
        Drawable image;
        try {
            URL url = new URL(strUrl);
            URLConnection ucon = url.openConnection();
            InputStream inputStream = ucon.getInputStream();
            try {
                image = Drawable.createFromStream(inputStream, "urlStream");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    // Nothing to do if the stream cannot be closed.
                }
            }
        } catch (Exception e) {
        	// Any failure, including a null or malformed url, yields null rather than an
        	// exception.
        	CrashReportUtils.reportException(e);
            System.out.println("AsyncImageLoader.loadImageFromUrl() for url "
                    + strUrl);
            e.printStackTrace();
            image = null;
        }
        return image;
    }
}
