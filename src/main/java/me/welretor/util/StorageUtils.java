package me.welretor.util;

import me.welretor.image.Utils;

/**
 * External storage checks.
 */
public class StorageUtils {

	private StorageUtils() {
	}

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageWriteAvailable() {
		return Utils.isExternalStorageMounted();
	}
}
