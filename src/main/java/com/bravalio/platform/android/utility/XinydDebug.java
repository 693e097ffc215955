package com.bravalio.platform.android.utility;

import android.util.Log;

/**
 * The SDK's log. Levels of 1 and below are errors and always written; higher levels are details,
 * written only in debug mode (mode 0; mode 1 is release).
 */
public class XinydDebug {
	/**
	 * The release mode holds until setDebugMode is called; init sets it from its debugMode flag.
	 */
	private static int debugMode = 1;

	public static void setDebugMode(int mode) {
		debugMode = mode;
	}

	public static void log(String tag, String msg, int level) {
		// Levels of 1 and below go to Log.e in every mode; anything higher is dropped unless the
		// mode is 0.
		if (level <= 1) {
			Log.e(tag, msg);
		} else if (debugMode == 0) {
			Log.d(tag, msg);
		}
	}
}
