/*
 * Stand-in for the Facebook SDK's app events logger: records app activations in Logcat.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId + " " + context.getClass().getSimpleName());
	}
}
