/*
 * Stand-in for Amazon in-app purchasing (v1) request entry point. It answers as a store where
 * nothing is paid: the user id request succeeds with a local user id, purchase updates succeed with
 * no receipts, and every purchase request fails. Answers reach the registered observer on the main
 * thread; registering it reports the SDK available.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

public final class PurchasingManager {

	private static final String USER_ID = "local-user";
	private static BasePurchasingObserver observer;

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		deliver(new Runnable() {
			public void run() {
				// Always reports sandbox mode; the real SDK passes true only when purchases go to
				// a test environment.
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		deliver(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(final Offset offset) {
		final String requestId = UUID.randomUUID().toString();
		deliver(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
						new HashSet<Receipt>(), new HashSet<String>(), offset, false));
			}
		});
		return requestId;
	}

	/**
	 * The sku is ignored, so an unknown one gets FAILED, not the real store's INVALID_SKU.
	 */
	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		deliver(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
						PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	private static void deliver(final Runnable answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (observer != null) answer.run();
			}
		});
	}
}
