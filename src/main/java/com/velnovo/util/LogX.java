/*
 * A single shared logger that writes debug and error lines under one tag.
 */
package com.velnovo.util;

import android.util.Log;

public class LogX {

	private static final String TAG = "kxpadparent";
	private static final LogX logger = new LogX();

	public static LogX getLogger() {
		return logger;
	}

	public void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Formats with String.format first, so the arguments must match the pattern.
	 */
	public void d(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
