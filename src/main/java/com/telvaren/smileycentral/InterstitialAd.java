/*
 * Decides when to show a MoPub interstitial by counting app launches and tab navigations in the
 * "interstitial_ad" SharedPreferences. app_launched and tab_navigated each increment their own
 * counter and, once it reaches its threshold and more than eight minutes have passed since
 * last_launch_time, call showInterstitialAd with their editor. showInterstitialAd loads the ad,
 * shows it when loaded and ready, and on show resets the matching counter and stamps
 * last_launch_time through that same editor. One funnel id per call ties together the PROMPT,
 * ACCEPT and DENY steps it logs.
 */
package com.telvaren.smileycentral;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InterstitialAd {
	
	public final static String NAVIGATION_INTERSTITIAL_AD_ID = "YOUR_MOPUB_NAVIGATION_INTERSTITIAL_AD_UNIT_ID";
	public final static String LAUNCH_INTERSTITIAL_AD_ID = "YOUR_MOPUB_LAUNCH_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * On the fourth launch launch_count goes from 3 to 4 and meets this, so an ad is tried if the
	 * time test also passes.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 4;
	/**
	 * On the eighth navigation navigate_count reaches 8 and meets this.
	 */
	private final static int NAVIGATE_UNTIL_PROMPT = 8;
	private static final String TAG = "InterstitialAd";
	
	public static void app_launched(final Context mContext, final MoPubInterstitial mMoPubInterstitial) {
		boolean timeThresholdPass = false;
		SharedPreferences prefs = mContext.getSharedPreferences("interstitial_ad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		int launch_count = prefs.getInt("launch_count", 0) + 1;
		// The counter is reset only when an ad is actually shown, so each later launch keeps
		// qualifying.
		editor.putInt("launch_count", launch_count);
		Log.v(TAG, "launch_count:"+launch_count);

		// At least eight minutes since the last interstitial was shown
		long lastLaunchTime = prefs.getLong("last_launch_time", 0);
		// 8*60*1000 is 480000 ms; with no stored time the default 0 lets the test pass at once.
		if(System.currentTimeMillis() > (8*60*1000+lastLaunchTime)){
			timeThresholdPass = true;
		}
		Log.v(TAG, "timeThresholdPass:"+timeThresholdPass);

		if (launch_count >= LAUNCHES_UNTIL_PROMPT && timeThresholdPass) {
			showInterstitialAd(mContext,editor,mMoPubInterstitial, "launch");
		}
		// Commits the incremented counter; the listener later commits its reset through the same
		// editor.
		editor.commit();
	}

	public static void tab_navigated(final Context mContext, final MoPubInterstitial mMoPubInterstitial){
		boolean timeThresholdPass = false;
		SharedPreferences prefs = mContext.getSharedPreferences("interstitial_ad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Increment navigation counter
		int navigate_count = prefs.getInt("navigate_count", 0) + 1;
		editor.putInt("navigate_count", navigate_count);
		Log.v(TAG, "navigate_count:"+navigate_count);

		// At least eight minutes since the last interstitial was shown
		long lastLaunchTime = prefs.getLong("last_launch_time", 0);
		if(System.currentTimeMillis() > (8*60*1000+lastLaunchTime)){
			timeThresholdPass = true;
		}
		Log.v(TAG, "timeThresholdPass:"+timeThresholdPass);

		
		if (navigate_count >= NAVIGATE_UNTIL_PROMPT && timeThresholdPass) {
			showInterstitialAd(mContext,editor,mMoPubInterstitial, "navigation");
		}
		editor.commit();
	
	}
	
	
	public static void showInterstitialAd(final Context mContext, final SharedPreferences.Editor editor, final MoPubInterstitial mMoPubInterstitial, final String type){
		// A null interstitial does nothing here, though the caller still commits the counter.
		if(mMoPubInterstitial != null){
			final MMUnifiedLogging unifiedLog = ((SmileyCentralApplication) mContext.getApplicationContext()).getUnifiedLog();
			final Map<String, String> myParam = new HashMap<String, String>();
			final String funnelId = UUID.randomUUID().toString();
			myParam.put("funnelId", funnelId);
			myParam.put("adType", "INTERSTITIAL");
			myParam.put("adIdentifier", "MoPub");
			mMoPubInterstitial.load();
			mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
					if (editor != null) {
						// type "launch" or "navigation" picks which counter is zeroed; any other
						// value only updates last_launch_time.
						if(type != null && type.equals("launch")){
							editor.putInt("launch_count", 0);
						}
						else if(type != null && type.equals("navigation")){
							editor.putInt("navigate_count", 0);
						}
						editor.putLong("last_launch_time", System.currentTimeMillis());
						editor.commit();
					}
					myParam.put("funnelStep", "PROMPT");
					unifiedLog.logEvent(mContext, "AdUnitStep", myParam);
				}

				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					Log.v(TAG, "onInterstitialLoaded");
					if (interstitial.isReady()) {
						Log.v(TAG, "isReady");
						interstitial.show();
					}
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial,MoPubErrorCode errorCode) {
					Log.v(TAG, "onInterstitialFailed");
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
					Log.v(TAG, "onInterstitialDismissed");
					// DENY is logged on dismiss unless a click has already set ACCEPT in the
					// shared myParam.
					if (!myParam.containsKey("funnelStep") || myParam.get("funnelStep") == null || !myParam.get("funnelStep").equals("ACCEPT")) {
						myParam.put("funnelStep", "DENY");
						unifiedLog.logEvent(mContext, "AdUnitStep", myParam);
					}
				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
					Log.v(TAG, "onInterstitialClicked");
					myParam.put("funnelStep", "ACCEPT");
					unifiedLog.logEvent(mContext, "AdUnitStep", myParam);
				}
			});

		}
		
	}
}
