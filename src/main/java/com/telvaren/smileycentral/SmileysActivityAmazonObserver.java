/*
 * Receives the Amazon in-app purchasing callbacks for a PacksActivity and turns them into per-user
 * SharedPreferences entries. Each callback only logs and passes its response to an AsyncTask,
 * whose doInBackground reads or writes preferences and whose onPostExecute asks the activity to
 * update on the UI thread. The expected chain is SDK available, then a user-id request, whose
 * success stores the current user and starts a purchase-updates request from the saved offset;
 * purchase-updates pages then repeat while more remain. Preferences live in a file named after the
 * activity's current user, so that user must be set before any task reads or writes.
 */
package com.telvaren.smileycentral;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class implements the Amazon IAP SDK Observer. The SDK uses the observer
 * to report the responses for the user's request to the application.
 * 
 */
public class SmileysActivityAmazonObserver extends BasePurchasingObserver {
	/**
	 * Log tag shared by every message in this observer and its tasks.
	 */
	private static final String TAG = "Amazon-IAP";
	/**
	 * Preference key under which the last purchase-updates Offset is stored in its string form, so
	 * a later request resumes from it instead of from the beginning.
	 */
	private static final String OFFSET = "offset";
	/**
	 * Preference key for the time, in milliseconds, at which a subscription purchase was handled.
	 */
	private static final String START_DATE = "startDate";
	
	/**
	 * Activity that owns the current user id, the requestIds map and the update method that the
	 * tasks call back into.
	 */
	private final PacksActivity baseActivity;
	
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);

		/**
		 * Once Amazon's PurchasingService is available, the
		 * initiateGetUserIdRequest is called in order to determine the current
		 * user's amazonUserId.
		 * 
		 * The following call to initiatePurchaseUpdatesRequest is made in the
		 * onGetUserIdResponse callback.
		 */

		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {

		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		
		// The user is set in the background, and the purchase-updates request follows in that
		// task's onPostExecute, so the offset is read from the new user's preference file.
		new GetUserIdAsyncTask().execute(getUserIdResponse);

	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {

		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());

		// Item data is only logged; nothing is stored and the activity is not updated.
		new ItemDataAsyncTask().execute(itemDataResponse);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		
		// Purchase results are applied off the UI thread; the activity refreshes only if the task
		// reports a stored change.
		new PurchaseAsyncTask().execute(purchaseResponse);
		
		
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {

		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
		
		// Every page comes back through here, including the follow-up pages that the task itself
		// requests when more remain.
		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
		
	}
	
	
	/**
	 * The activity serves both as the SDK's context and as the source of the current user and its
	 * preferences.
	 */
	public SmileysActivityAmazonObserver(final PacksActivity baseActivity) {
		super(baseActivity);
		this.baseActivity = baseActivity;
	}

	/**
	 * Print the Receipt details to the logcat.
	 * 
	 * @param receipt
	 *            receipt
	 */
	private void printReceipt(final Receipt receipt) {
		 Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
					 					receipt.getItemType(),
					 					receipt.getSku(),
					 					receipt.getSubscriptionPeriod()));
	}

	/**
	 * Preference key for an SKU's ownership flag; the SKU is used unchanged, so each SKU has its
	 * own key.
	 */
	private String getKey(final String sku) {
		return sku;
	}
	
	/**
	 * Each call opens the file named by the current user id, so switching users switches which
	 * flags and counters are seen.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		final SharedPreferences settings = baseActivity.getSharedPreferences(baseActivity.getCurrentUser(),
				Context.MODE_PRIVATE);
		return settings;
	}
	/**
	 * Every call returns a new editor, bound to whichever user was current at the moment of the
	 * call.
	 */
	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	/**
	 * Applies one page of purchase history to the current user's preferences: revoked SKUs are
	 * cleared, entitlements set, subscription state derived, the offset saved and the next page
	 * requested when more exist. Returns true only for a SUCCESSFUL page that belongs to the
	 * current user.
	 */
	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
		//needs to know whether to update
		@Override
		protected Boolean doInBackground(final PurchaseUpdatesResponse... purchaseUpdateResponseParams) {

			boolean doUpdate = false;
			
			final PurchaseUpdatesResponse purchaseUpdatesResponse = purchaseUpdateResponseParams[0];
			
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();
			
			String userId = SmileysActivityAmazonObserver.this.baseActivity.getCurrentUser();
			// A page for a user other than the current one is ignored entirely; nothing is written
			// and the activity is not updated.
			if (!purchaseUpdatesResponse.getUserId().equals(userId)) {
				return doUpdate;
			}

			// Revocations are applied before the status is checked, so they take effect even when
			// the status is FAILED.
			for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
				Log.v(TAG, "Revoked Sku:" + sku);
				final String key = getKey(sku);
				editor.putBoolean(key, false);
				editor.commit();
			
			}

			switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
			case SUCCESSFUL:
				// Tracks the newest subscription start date seen and every period that shares it.
				// Example: receipts starting on days 1, 5 and 5 leave latest at day 5 with two
				// periods in the list; a following receipt starting on day 3 is ignored.
				SubscriptionPeriod latestSubscriptionPeriod = null;
				final LinkedList<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
					final String sku = receipt.getSku();
					final String key = getKey(sku);
					switch (receipt.getItemType()) {
					case ENTITLED:
						editor.putBoolean(key, true);
						editor.commit();
						break;
					case SUBSCRIPTION:
						final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
						final Date startDate = subscriptionPeriod.getStartDate();
						// keep track of subscription period for intelligent
						// consumption of SUBS
						// sometimes there may be more than one
						// if the start date on the subscription period is later
						// than the current period, then replace the current
						// periods
						// if it is equal to the current period add it
						// to diregard a past subscription period simply do
						// nothing
						if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
							// copy to the current subscription periods
							currentSubscriptionPeriods.clear();
							latestSubscriptionPeriod = subscriptionPeriod;
							currentSubscriptionPeriods.add(latestSubscriptionPeriod);
						} else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
							currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
						}
						break;
					default:
						break;
					}
					printReceipt(receipt);
				}
				// hasSubscription is true only if every newest period has no end date; if one of
				// the two day-5 periods above has an end date, the flag becomes false. When the
				// page holds no subscription receipt, the stored flag is left unchanged.
				if (latestSubscriptionPeriod != null) {
					// there is a subscription
					boolean hasSubscription = true;
					for (final SubscriptionPeriod subPeriod : currentSubscriptionPeriods) {
						if (subPeriod.getEndDate() != null) {
							hasSubscription = false;
							break;
						}
					}
					editor.putBoolean("hasSubscription", hasSubscription);
					editor.commit();
				}
				// Saving the offset lets the next user-id response resume from this point.
				final Offset newOffset = purchaseUpdatesResponse.getOffset();
				editor.putString(OFFSET, newOffset.toString());
				editor.commit();
				if (purchaseUpdatesResponse.isMore()) {
					Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
					// Starts the next page; its response arrives through onPurchaseUpdatesResponse
					// and runs in a new task.
					PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
				}
				doUpdate = true;
				break;
			case FAILED:
				break;
			
			default:
				break;
			}

			return doUpdate;
		}
		
		@Override
		protected void onPostExecute(final Boolean doUpdate) {
			super.onPostExecute(doUpdate);
			// update runs on the UI thread, after all commits for this page have been made.
			if (doUpdate) {
				baseActivity.update();
			}
	
		}
		
		
		
		
	}
	
	/**
	 * Applies one purchase result to the current user's preferences and reports whether the
	 * activity should refresh.
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		//needs to know whether to update
				@Override
				protected Boolean doInBackground(final PurchaseResponse... purchaseResponseParams) {
					
					boolean doUpdate = false;
					
					final PurchaseResponse purchaseResponse = purchaseResponseParams[0];
					
					
					String userId = SmileysActivityAmazonObserver.this.baseActivity.getCurrentUser();
					// When the purchase belongs to another user, the current user is switched
					// first, so the preferences below are that user's file. A purchase-updates
					// request is also started from that user's saved offset, or from the beginning
					// if none is stored.
					if (!purchaseResponse.getUserId().equals(userId)) {
						// reset the current user
						SmileysActivityAmazonObserver.this.baseActivity.setCurrentUser(purchaseResponse.getUserId());
						// initiate a purchaseUpdates Request in case there is a pending
						// consumable that has not been fulfilled.
						final String offsetString = SmileysActivityAmazonObserver.this.baseActivity
								.getSharedPreferences(SmileysActivityAmazonObserver.this.baseActivity.getCurrentUser(),
										Context.MODE_PRIVATE)
								.getString(OFFSET, Offset.BEGINNING.toString());
						PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offsetString));
					}
					
					// Taken after any user switch above, so reads and writes target the purchasing
					// user.
					final SharedPreferences settings = getSharedPreferencesForCurrentUser();
					final SharedPreferences.Editor editor = getSharedPreferencesEditor();
					
					switch (purchaseResponse.getPurchaseRequestStatus()) {
					case SUCCESSFUL:
						final Receipt receipt = purchaseResponse.getReceipt();
						String key = null;
						switch (receipt.getItemType()) {
						case CONSUMABLE:
							// Each consumable purchase adds 10 to the stored count, starting from
							// 0 if none is stored; for example, 5 becomes 15.
							final int numClicks = settings.getInt("numClicks", 0);
							// User purchased clicks. Increment the number of clicks remaining.
							editor.putInt("numClicks", numClicks + 10);
							break;
						case ENTITLED:
							key = getKey(receipt.getSku());
							// User purchased entitlement. Enable entitled feature.
							editor.putBoolean(key, true);
							break;
						case SUBSCRIPTION:
							// User purchased a subscription. Set a flag to that effect
							// and record the start date in SharedPreferences.
							key = getKey(receipt.getSku());
							editor.putBoolean(key, true);
							// The stored start date is the device time when this task runs, not a
							// date taken from the receipt.
							editor.putLong(START_DATE, new Date().getTime());
							break;
						default:
							break;
						}
						editor.commit();
						doUpdate = true;
						printReceipt(purchaseResponse.getReceipt());
						break;
					case ALREADY_ENTITLED:
						// Should not get here for a consumable. You may already be
						// entitled to the item because you purchased on a different
						// device.
						final String requestId = purchaseResponse.getRequestId();
						// The flag to set is looked up by request id in the activity's requestIds
						// map, so the purchase's request id needs to have been put there when the
						// purchase was started.
						editor.putBoolean(SmileysActivityAmazonObserver.this.baseActivity.requestIds.get(requestId), true);
						editor.commit();
						doUpdate = true;
						break;
					case FAILED:
						// FAILED and INVALID_SKU only log the entry mapped to the request id and
						// leave the result false, so no refresh happens.
						Log.v(TAG, "Failed purchase for request" + SmileysActivityAmazonObserver.this.baseActivity.requestIds.get(purchaseResponse.getRequestId()));
	
						
						break;
					case INVALID_SKU:
						Log.v(TAG,"Invalid Sku for request "
										+ SmileysActivityAmazonObserver.this.baseActivity.requestIds.get(purchaseResponse.getRequestId()));
	
						break;
					default:
						break;
					}
					return doUpdate;
				}
				
					@Override
				protected void onPostExecute(final Boolean doUpdate) {
					super.onPostExecute(doUpdate);
					
					if (doUpdate) {
						baseActivity.update();
					}
				}
			
		
		
}

	/**
	 * Logs the catalog details of the requested items; the results are not stored.
	 */
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		@Override
		protected Void doInBackground(final ItemDataResponse... itemDataResponseParams) {
	
			final ItemDataResponse itemDataResponse = itemDataResponseParams[0];
			switch (itemDataResponse.getItemDataRequestStatus()) {
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				// Skus that you can not purchase will be here.
				for (final String sku : itemDataResponse.getUnavailableSkus()) {
					Log.v(TAG, "Unavailable SKU:" + sku);
				}
			// SUCCESSFUL_WITH_UNAVAILABLE_SKUS falls through to here, so item data is logged in
			// both cases, after any unavailable SKUs.
			case SUCCESSFUL:
				final Map<String, Item> items = itemDataResponse.getItemData();
				for (final String key : items.keySet()) {
					final Item i = items.get(key);
					Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
								i.getTitle(),
								i.getItemType(),
								i.getSku(),
								i.getPrice(),
								i.getDescription()));
	
				}
				break;
			case FAILED:
				break;
			default:
				break;
			}
			return null;
		}
	}

	/**
	 * Stores the SDK's user id as the activity's current user and, on success, starts the first
	 * purchase-updates request for that user.
	 */
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(final GetUserIdResponse... userIdResponseParams) {
			
			Boolean success = false;
			
			final GetUserIdResponse getUserIdResponse = userIdResponseParams[0]; 
			
			// On any other status the current user stays unchanged and no purchase-updates request
			// is made.
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				// Here is where we update the current user.
				final String newId = getUserIdResponse.getUserId();
	
				baseActivity.setCurrentUser(newId);
				success = true;
	
			} else {
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			
			if (success) {
				// The offset is read from the new user's file; with none saved, history is fetched
				// from Offset.BEGINNING.
				final String offsetString = baseActivity.getApplicationContext().getSharedPreferences(baseActivity.getCurrentUser(),
						Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString());
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offsetString));
			
			}
		}
		
}

}
