/*
 * Stand-in for the GCM client's base service: a registration intent (from GCMRegistrar) reaches
 * onRegistered; any other intent is a pushed message and reaches onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	public void onHandleIntent(Intent intent) {
		// Never calls onUnregistered or onError, which the GCM client calls on unregistering and
		// on errors.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else {
			onMessage(this, intent);
		}
	}
}
