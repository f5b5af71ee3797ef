package com.lorrivia.xgen.core.drm.licensing;

import android.util.Log;

/**
 * Log output of the licensing code, under one tag.
 */
public class Logger {
	private static final String TAG = "LorriviaLicensing";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, e.toString(), e);
	}
}
