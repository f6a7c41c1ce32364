package me.welretor.util;

import me.welretor.image.Utils;

/**
 * Log helpers.
 */
public class LogUtils {

	private LogUtils() {
	}

	/**
	 * The log tag for a class; the same tag as image.Utils.getLoggerTag.
	 */
	public static String getTag(Class<?> cls) {
		return Utils.getLoggerTag(cls);
	}
}
