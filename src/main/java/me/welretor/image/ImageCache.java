package me.welretor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * The two caches of processed bitmaps used by ImageWorker: an in-memory LRU cache and a
 * DiskLruCache in the cache directory named by ImageCacheParams.uniqueName. One ImageCache per
 * name is kept per activity, in a retained fragment, so it survives configuration changes.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	/** Default disk cache size: 10 MiB. */
	private static final int DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskCache;

	/**
	 * Settings of an ImageCache: uniqueName names its disk cache directory (e.g. "thumbs");
	 * the memory cache takes an eighth of the app's heap, the disk cache 10 MiB.
	 */
	public static class ImageCacheParams {
		public String uniqueName;
		public int memCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		init(context, cacheParams);
	}

	/**
	 * The ImageCache for these params of this activity: the one kept in the activity's retained
	 * fragment, or a new one stored there.
	 */
	public static ImageCache findOrCreateCache(final FragmentActivity activity, ImageCacheParams cacheParams) {
		final RetainFragment retainFragment = findOrCreateRetainFragment(activity.getSupportFragmentManager(),
				cacheParams.uniqueName);

		ImageCache imageCache = retainFragment.getImageCache();
		if (imageCache == null) {
			imageCache = new ImageCache(activity, cacheParams);
			retainFragment.setImageCache(imageCache);
		}
		return imageCache;
	}

	public static ImageCache findOrCreateCache(final FragmentActivity activity, final String uniqueName) {
		return findOrCreateCache(activity, new ImageCacheParams(uniqueName));
	}

	private void init(Context context, ImageCacheParams cacheParams) {
		final File diskCacheDir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);
		mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);

		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, cacheParams.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * Adds the bitmap to both caches, unless the key is already there.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
		if (mDiskCache != null) {
			mDiskCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	/**
	 * Reads the bitmap from the disk cache (on a background thread: it decodes a file). A bitmap
	 * found there is put in the memory cache too.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (key == null || mDiskCache == null) {
			return null;
		}
		Bitmap bitmap = mDiskCache.get(key);
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Finds the retained fragment that keeps the ImageCache of uniqueName, adding one if the
	 * activity has none yet.
	 */
	private static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String uniqueName) {
		String tag = TAG + ":" + uniqueName;
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		return fragment;
	}

	/**
	 * A fragment without a view, kept across configuration changes, holding an ImageCache.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache mImageCache;

		public RetainFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		public void setImageCache(ImageCache imageCache) {
			mImageCache = imageCache;
		}

		public ImageCache getImageCache() {
			return mImageCache;
		}
	}
}
