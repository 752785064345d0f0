/*
 * Immutable record of one purchase: its order id, package, SKU, purchase time and developer
 * payload, all set in the constructor and read only through the getters.
 */
package com.telvaren.smileycentral.iabutil;

/**
 * One in-app purchase, as a finished purchase flow reports it.
 */
public class Purchase {
	private final String mOrderId;
	private final String mPackageName;
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;

	public Purchase(String orderId, String packageName, String sku, long purchaseTime, String developerPayload) {
		mOrderId = orderId;
		mPackageName = packageName;
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mDeveloperPayload = developerPayload;
	}

	public String getOrderId() { return mOrderId; }
	public String getPackageName() { return mPackageName; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
}
