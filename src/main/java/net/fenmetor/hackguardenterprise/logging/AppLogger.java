package net.fenmetor.hackguardenterprise.logging;

import android.util.Log;

/**
 * The probe's log, written to the Android log under the probe's tag or the tag given.
 */
public class AppLogger {

	private static final String TAG = "HGEntProbe";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void log(String tag, Throwable throwable) {
		Log.w(tag, throwable);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}
}
