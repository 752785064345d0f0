/*
 * Stand-in for the MoPub SDK's banner view: a placeholder banner reading "Ad". A load reports
 * loaded and a tap reports clicked, each posted to the main thread as the real SDK does.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MoPubView extends TextView {

	public interface BannerAdListener {
		public void onBannerLoaded(MoPubView banner);
		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		public void onBannerClicked(MoPubView banner);
		public void onBannerExpanded(MoPubView banner);
		public void onBannerCollapsed(MoPubView banner);
	}

	private static final String TAG = "MoPubView";
	private String adUnitId;
	private BannerAdListener listener;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		// A tap only reports the click; no landing page opens, as it would in the SDK.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postToMain(new Runnable() {
					public void run() {
						if (listener != null) listener.onBannerClicked(MoPubView.this);
					}
				});
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports loaded without fetching anything; onBannerFailed, onBannerExpanded and
	 * onBannerCollapsed are never called.
	 */
	public void loadAd() {
		Log.v(TAG, "loadAd " + adUnitId);
		postToMain(new Runnable() {
			public void run() {
				if (listener != null) listener.onBannerLoaded(MoPubView.this);
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	private void postToMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
