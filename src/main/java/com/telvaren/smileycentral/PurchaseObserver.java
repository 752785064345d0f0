/*
 * Wires Google Play in-app billing to the app's own records. The constructor opens the purchase
 * database, fetches the application's unified logger, builds an IabHelper and starts its
 * asynchronous setup, which on success queries inventory through mGotInventoryListener.
 * mPurchaseFinishedListener handles a finished purchase: it logs a PurchaseStep event, sets
 * SearchActivity's completion flag, records the order in PurchaseDatabase and adds the granted
 * packs to tbl_ownedpacks. Both callbacks share mHelper and check it for null before doing
 * anything.
 */
package com.telvaren.smileycentral;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.telvaren.smileycentral.iabutil.IabHelper;
import com.telvaren.smileycentral.iabutil.IabResult;
import com.telvaren.smileycentral.iabutil.Inventory;
import com.telvaren.smileycentral.iabutil.Purchase;

import java.util.HashMap;
import java.util.Map;

public class PurchaseObserver {
	
	private final String TAG = "PurchaseObserver";
	SharedPreferences mPrefs;
    private Context mContext;
    IabHelper mHelper;
    private PurchaseDatabase db;
    MMUnifiedLogging globalUnifiedLog;

    public IabHelper getHelper(){
    	return mHelper;
    }
    
    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 20130829;

	
    /**
     * The context's application must be a SmileyCentralApplication, or the cast that fetches the
     * logger throws ClassCastException. Setup only finishes later on its listener, so the helper
     * is not yet usable for purchases when the constructor returns.
     */
    public PurchaseObserver(Context context) {

        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        
        /* Ensure Purchase Database is running */
        db = new PurchaseDatabase(context);

        globalUnifiedLog = ((SmileyCentralApplication) mContext.getApplicationContext()).getUnifiedLog();

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq+fXxqXVLk1pB3eWbpbXm7CJHm1Y4CZySxNkZFMfWK6bpvxASL+fa9jrsxmH9obQuusSHzNsHHT7MoR0SsUKdRl9v3L4GpA7JZEfKYrF1XLi2nZXvlfT9V8HPCHRYA40Nnf4GszlAa3g2y5C696DHrbkJgo/s2Gda1b9RfdKAcXiRjxsnYW6d8XmzHxB7/SiR7LclEnq4HQuVOqYE6DxhmTObD1Mya/wOLcJQJbkE2rO5u0yS7zthJDFrRNv72QyfmPaq8YetJYJ5gyyvEZqQIM/R+tI/jc/5MzZ29acdu7WjWQAWHpYHFDH/YAvIm4ywfLyJQkunEbKe5d+lYaSuwIDAQAB";

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous; the listener is called when setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Runs once, when setup ends. On failure it only writes a debug log and inventory is
            // never queried; on success the inventory result goes to mGotInventoryListener.
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // There was a problem.
                	Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // The funnel id is read before any check, so it is null when no preference was saved
            // or mPrefs is null. The map is filled early but is only logged on the success path.
            String funnelId = null;
            if(mPrefs != null)
                funnelId = mPrefs.getString("purchase_funnel_id", null);
            Map<String, String> myParam = new HashMap<>();
            myParam.put("funnelId", funnelId);
            myParam.put("clearingHouse", "Google");

			// A disposed helper, a failed result or a rejected payload each end the callback with
			// no log event and no database change.
			if (mHelper == null) return;

			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			myParam.put("currency", "dollar");
            // The logged amount depends only on whether Utility.bundleIdNamePair is set, not on
            // the purchased SKU: 1.59 when it is non-null, otherwise 0.99.
            if (Utility.bundleIdNamePair != null)
                myParam.put("amount", "1.59");
            else
                myParam.put("amount", "0.99");
            myParam.put("stepName", "CompletePurchase");
            myParam.put("status", "PLACED");
            myParam.put("campaignCode", "0");
            myParam.put("anxai", "" + purchase.getSku());
            myParam.put("assetName", purchase.getPackageName());

            globalUnifiedLog.logEvent(mContext, "PurchaseStep", myParam);


			// The static flag is set before the database writes, so it is already true if a later
			// write throws.
			SearchActivity.PurchaseComplete = true;
			// Records the order in PurchaseDatabase as PURCHASED under its order id, with the SKU,
			// purchase time and payload.
			db.updatePurchase(purchase.getOrderId(), purchase.getSku(), Consts.PurchaseState.PURCHASED, purchase.getPurchaseTime(), purchase.getDeveloperPayload());
			// One ContentValues is reused for every insert. Each pass overwrites both productId
			// and productName, so every row carries only the current pack.
			ContentValues packCV = new ContentValues();

            // A bundle grants each of its packs; a single pack is stored as is
            if(Utility.bundleIdNamePair.containsKey(purchase.getSku()))
                for(int packId : Utility.bundlePackPair.get(purchase.getSku())){
                    packCV.put("productId", packId);
                    packCV.put("productName", Utility.packIdNamePair.get(""+packId));
                    Utility.smileyDB.insert("tbl_ownedpacks", null, packCV);
                }
            else{
                // A single pack uses its SKU both as the productId and as the key for its name.
                packCV.put("productId", purchase.getSku());
                packCV.put("productName", Utility.packIdNamePair.get(purchase.getSku()));
                Utility.smileyDB.insert("tbl_ownedpacks", null, packCV);
            }

		}
	};
	
	/** Verifies the developer payload of a purchase; currently every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }
    
    /**
     * Inventory results are only logged. Nothing is read from the inventory or stored, and a
     * failure ends without a log.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
    		= new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			Log.d(TAG, "Purchase Flow Query inventory was successful.");

			Log.d(TAG, "Purchase Flow Initial inventory query finished; enabling main UI.");
			
		}
	};
}
