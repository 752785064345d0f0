/*
 * Stand-in for the Appia SDK's install-referrer handler: records the referrer in Logcat.
 */
package com.appia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppiaReferrerHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Appia", "referrer: " + intent.getStringExtra("referrer"));
	}
}
