/*
 * Turns a URL into a bitmap scaled to the fetcher's width and height, using a disk cache under the
 * "http" directory when one can be opened. A cached file is decoded directly. Otherwise the image
 * is downloaded, saved to the cache file and decoded from it, or decoded straight from the network
 * stream when there is no cache file.
 */
package me.welretor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.util.CrashReportUtils;

public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the limit passed when the cache is opened.
     */
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024;
    public static final String HTTP_CACHE_DIR = "http";

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    private Bitmap processBitmap(String data) {
    	Bitmap bitmap = downloadBitmap(mContext, data);
    	return bitmap;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // String.valueOf turns any key into the URL string; a null key becomes the text null.
        return processBitmap(String.valueOf(data));
    }

    public Bitmap downloadBitmap(Context context, String urlString) {
        DiskLruCache cache = null;
        File cacheFile = null;
        final File cacheDir = DiskLruCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
        if (cacheDir != null) {
        	cache = DiskLruCache.openCache(context, cacheDir, HTTP_CACHE_SIZE);
        }

        if (cache != null) {
        	cacheFile = new File(cache.createFilePath(urlString));
        }
        
		// If decoding the cached file runs out of memory, the error is logged and the method falls
		// through to download the image again.
		if (cache != null && cacheFile != null && cache.containsKey(urlString)) {
			try {
				return decodeSampledBitmapFromFile(cacheFile.toString(), mImageWidth, mImageHeight);
			} catch (final OutOfMemoryError e) {
				Log.e(TAG, "Error in downloadBitmap - " + e);
			}
		}
			
		Utils.disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        Bitmap retVal = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            // Without a cache file the stream is decoded directly and nothing is stored.
            if (cacheFile == null) {
				try {
					retVal = decodeSampledBitmapFromStream(in, mImageWidth, mImageHeight);
				} catch (final OutOfMemoryError e) {
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
            } else {
	            // Copies the whole response byte by byte into the cache file and flushes it, then
	            // decodes from that file rather than from the stream.
	            out = new BufferedOutputStream(new FileOutputStream(cacheFile), 8192);
	            int b;
	            while ((b = in.read()) != -1) {
	                out.write(b);
	            }
	            out.flush();
				try {
					retVal = decodeSampledBitmapFromFile(cacheFile.toString(), mImageWidth, mImageHeight);
				} catch (final OutOfMemoryError e) {
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
            }
        } catch (final IOException e) {
        	CrashReportUtils.reportException(e);
            Log.e(TAG, "Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (out != null) {
                try {
					out.close();
				} catch (final IOException e) {
					CrashReportUtils.reportException(e);
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
            }
        }
        return retVal;
    }
}
