/*
 * Stand-in for the MoPub SDK's interstitial: a load reports loaded (then isReady is true) and a
 * show reports shown, each posted to the main thread as the real SDK does. Nothing is drawn.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		public void onInterstitialLoaded(MoPubInterstitial interstitial);
		public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		public void onInterstitialShown(MoPubInterstitial interstitial);
		public void onInterstitialClicked(MoPubInterstitial interstitial);
		public void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private static final String TAG = "MoPubInterstitial";
	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		Log.v(TAG, "load " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = true;
				if (listener != null) listener.onInterstitialLoaded(MoPubInterstitial.this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Reports shown even when nothing was loaded. No dismiss or click ever follows, so a listener
	 * waiting for onInterstitialDismissed never hears it.
	 */
	public void show() {
		Log.v(TAG, "show " + adUnitId);
		ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
