/*
 * Presents the standard in-app billing helper's interface, but every call ends in failure.
 * startSetup reports billing unavailable. The listener hears this either synchronously, when the
 * billing service cannot be found or bound, or later on the service connection, after which the
 * helper unbinds at once. queryInventoryAsync and launchPurchaseFlow always throw
 * IllegalStateException. handleActivityResult always declines the result. IabResult carries the
 * response code, and the listener interfaces use Inventory and Purchase.
 */
package com.telvaren.smileycentral.iabutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Google Play in-app billing helper. It speaks no billing protocol of its own: setup looks for
 * the Play billing service and reports billing unavailable, so setup never completes and every
 * operation that needs it throws IllegalStateException, as an unset-up helper does.
 */
public class IabHelper {
	/**
	 * These follow the Play billing response codes: 0 means success and 3 means billing
	 * unavailable.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private boolean mDebugLog = false;
	private final String mDebugTag = "IabHelper";
	private final Context mContext;

	/**
	 * Only the application context is kept, so the helper holds no reference to an activity. The
	 * key is not stored.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Tries to bind the Play billing service; the listener hears billing is unavailable. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// One result object serves both failure paths, so the listener receives the same code 3
		// either way.
		final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device.");
		ServiceConnection serviceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A bound service is of no use without the billing protocol.
				mContext.unbindService(this);
				listener.onIabSetupFinished(unavailable);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service answers the intent, bindService is never tried. When bindService returns
		// false, the listener is called before startSetup returns. A successful bind calls it
		// later, from onServiceConnected, and never calls it if the service does not connect.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			logDebug("Billing service unavailable on device.");
			listener.onIabSetupFinished(unavailable);
		}
	}

	/**
	 * This always throws, because setup never completes.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
	}

	/** No purchase flow is ever launched, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the caller to handle the activity result itself.
		return false;
	}

	private void checkSetupDone(String operation) {
		// This logs at error level whatever the debug flag is set to, then throws.
		Log.e(mDebugTag, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
		throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
