/*
 * Stand-in for the maker's unified logging library: writes each event name and its parameters,
 * and the app's foreground/background changes, to Logcat.
 */
package com.telvaren.android.unifiedlogging;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MMUnifiedLogging {

	private static final String TAG = "MMUnifiedLogging";

	public MMUnifiedLogging(Context context) {
	}

	public void logEvent(Context context, String eventName) {
		logEvent(context, eventName, null);
	}

	public void logEvent(Context context, String eventName, Map<String, String> params) {
		Log.i(TAG, eventName + (params == null ? "" : " " + params) + " [" + context.getClass().getSimpleName() + "]");
	}

	public void awakeFromBackground() {
		Log.i(TAG, "awakeFromBackground");
	}

	public void prepareForBackground() {
		Log.i(TAG, "prepareForBackground");
	}
}
