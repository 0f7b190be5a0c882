package org.velreren.android.corejar.debug;

import android.util.Log;

/**
 * Debug logging that writes to android.util.Log only while debug is on. It may be extended.
 */
public class DebugLog {
	private static final String DEFAULT_TAG = "DebugLog";
	private static volatile boolean isDebug = false;

	public DebugLog() {
	}

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	/**
	 * Logs String.valueOf(msg) at debug level; does nothing while debug is off.
	 */
	public static void log(String tag, Object msg) {
		if (!isDebug)
			return;
		Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
	}
}
