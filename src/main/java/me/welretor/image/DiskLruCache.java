package me.welretor.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.welretor.util.CrashReportUtils;

/**
 * A size-bounded cache of files in one directory, one file per key, evicting the least recently
 * used files when the directory grows past its maximum size.
 * <p>
 * Files are either written by the cache itself (put) or by the caller at the path given by
 * createFilePath (ImageFetcher stores its raw downloads that way); such files are counted from
 * the next call on. openCache hands out one instance per directory, so every user of a directory
 * shares its bookkeeping.
 */
public class DiskLruCache {
	private static final String TAG = "DiskLruCache";
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final int JPEG_QUALITY = 70;

	private static final Map<String, DiskLruCache> sOpenCaches = new HashMap<String, DiskLruCache>();

	private final File mCacheDir;
	private final long mMaxCacheByteSize;
	private long mCacheByteSize = 0;

	/** Length of each counted file by path, in access order: the first is the least recently used. */
	private final Map<String, Long> mEntries = new LinkedHashMap<String, Long>(32, 0.75f, true);
	/** Files the caller may be writing (createFilePath was asked), not counted yet. */
	private final Set<String> mPendingPaths = new HashSet<String>();

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
		// Files left by an earlier run are counted, oldest first, so the size bound holds across
		// runs.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					long diff = a.lastModified() - b.lastModified();
					return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
				}
			});
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
					add(file);
				}
			}
		}
		flushCache();
	}

	/**
	 * The cache in cacheDir, created if needed; null when the directory cannot be used or the
	 * storage has less free space than maxByteSize.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		synchronized (sOpenCaches) {
			DiskLruCache cache = sOpenCaches.get(cacheDir.getAbsolutePath());
			if (cache != null && cacheDir.isDirectory()) {
				cache.addPendingFiles();
				return cache;
			}
			// A directory removed meanwhile (e.g. the user cleared the app's cache) starts afresh.
			sOpenCaches.remove(cacheDir.getAbsolutePath());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			if (cacheDir.isDirectory() && cacheDir.canWrite() && getUsableSpace(cacheDir) > maxByteSize) {
				cache = new DiskLruCache(cacheDir, maxByteSize);
				sOpenCaches.put(cacheDir.getAbsolutePath(), cache);
				return cache;
			}
			return null;
		}
	}

	/**
	 * The cache directory named uniqueName: on the external storage when it is mounted (the app's
	 * external cache dir), else in the app's internal cache dir.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/**
	 * The path of the file that holds key; the caller may write the file there itself.
	 */
	public synchronized String createFilePath(String key) {
		String path = createFilePath(mCacheDir, key);
		mPendingPaths.add(path);
		return path;
	}

	/**
	 * True when a file for key is in the cache. A file the caller wrote at createFilePath is
	 * counted from here on.
	 */
	public synchronized boolean containsKey(String key) {
		File file = new File(createFilePath(mCacheDir, key));
		String path = file.getAbsolutePath();
		if (!file.exists() || file.length() == 0) {
			if (mEntries.containsKey(path)) {
				mCacheByteSize -= mEntries.remove(path);
			}
			return false;
		}
		if (mEntries.containsKey(path)) {
			// Marks the file as recently used.
			mEntries.get(path);
		} else {
			mPendingPaths.remove(path);
			add(file);
			flushCache();
		}
		return true;
	}

	/**
	 * Stores the bitmap under key, as PNG when it has transparency, else as JPEG.
	 */
	public synchronized void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || containsKey(key)) {
			return;
		}
		File file = new File(createFilePath(mCacheDir, key));
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
			CompressFormat format = bitmap.hasAlpha() ? CompressFormat.PNG : CompressFormat.JPEG;
			if (bitmap.compress(format, JPEG_QUALITY, out)) {
				out.flush();
				add(file);
				flushCache();
			}
		} catch (IOException e) {
			CrashReportUtils.reportException(e);
			Log.e(TAG, "Error in put: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					CrashReportUtils.reportException(e);
				}
			}
		}
	}

	/**
	 * The bitmap stored under key, or null when there is none or it cannot be decoded.
	 */
	public synchronized Bitmap get(String key) {
		if (!containsKey(key)) {
			return null;
		}
		String path = createFilePath(mCacheDir, key);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			delete(path);
		}
		return bitmap;
	}

	private synchronized void addPendingFiles() {
		if (mPendingPaths.isEmpty()) {
			return;
		}
		for (Iterator<String> it = mPendingPaths.iterator(); it.hasNext();) {
			File file = new File(it.next());
			if (file.exists() && file.length() > 0) {
				if (!mEntries.containsKey(file.getAbsolutePath())) {
					add(file);
				}
				it.remove();
			}
		}
		flushCache();
	}

	private void add(File file) {
		long length = file.length();
		Long previous = mEntries.put(file.getAbsolutePath(), length);
		mCacheByteSize += length - (previous != null ? previous : 0);
	}

	private void delete(String path) {
		Long length = mEntries.remove(path);
		if (length != null) {
			mCacheByteSize -= length;
		}
		new File(path).delete();
	}

	/**
	 * Deletes the least recently used files until the cache fits its maximum size.
	 */
	private void flushCache() {
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		while (mCacheByteSize > mMaxCacheByteSize && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			mCacheByteSize -= eldest.getValue();
			new File(eldest.getKey()).delete();
			it.remove();
		}
	}

	/**
	 * One file per key, named after the MD5 of the key, so any url gives a short, valid file name.
	 */
	private static String createFilePath(File cacheDir, String key) {
		return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + hashKey(key);
	}

	private static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(key.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				String hex = Integer.toHexString(0xff & b);
				if (hex.length() == 1) {
					builder.append('0');
				}
				builder.append(hex);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			CrashReportUtils.reportException(e);
		} catch (UnsupportedEncodingException e) {
			CrashReportUtils.reportException(e);
		}
		return String.valueOf(key.hashCode());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static long getUsableSpace(File path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return path.getUsableSpace();
		}
		try {
			final StatFs stats = new StatFs(path.getPath());
			return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			CrashReportUtils.reportException(e);
			return 0;
		}
	}
}
