/*
 * Subclasses pass an instance to a Facebook dialog and override onComplete; the three methods here
 * are the defaults they inherit.
 */
package com.telvaren.smileycentral;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * A Facebook dialog listener whose subclasses only handle onComplete; errors are logged and a
 * cancel is ignored.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	private static final String TAG = "BaseDialogListener";

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, "Facebook error: " + e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e(TAG, "Dialog error: " + e.getMessage());
	}

	/**
	 * Empty, so a cancelled dialog leaves no log entry.
	 */
	public void onCancel() {
	}
}
