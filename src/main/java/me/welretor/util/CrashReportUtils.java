package me.welretor.util;

import android.util.Log;

/**
 * Reports handled exceptions. No crash reporting service is linked into this build, so each
 * report is written to the log with its stack trace.
 */
public class CrashReportUtils {

	private static final String TAG = "CrashReport";

	private CrashReportUtils() {
	}

	public static void reportException(Throwable throwable) {
		if (throwable == null) {
			return;
		}
		Log.e(TAG, "Handled exception: " + throwable, throwable);
	}
}
