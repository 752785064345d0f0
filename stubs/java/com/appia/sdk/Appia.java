/*
 * Stand-in for the Appia SDK's app wall: records app-open events and wall caching in Logcat and
 * opens the wall address it keeps in a browser (ACTION_VIEW).
 */
package com.appia.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Appia {

	private static final String TAG = "Appia";
	public static String wallUrl = "http://localhost:8089/appwall";
	private static Appia appia;
	private boolean wallCached;

	public static synchronized Appia getAppia() {
		if (appia == null) appia = new Appia();
		return appia;
	}

	public void postAppOpenEvent(Context context) {
		Log.i(TAG, "app open: " + context.getPackageName());
	}

	/**
	 * Sets only a flag for displayWall's log; nothing is fetched ahead of time, unlike the SDK's
	 * cache.
	 */
	public void cacheAppWall(Context context) {
		wallCached = true;
		Log.i(TAG, "app wall cached: " + wallUrl);
	}

	public void displayWall(Context context) {
		Log.i(TAG, "app wall shown: " + wallUrl + " cached=" + wallCached);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wallUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
