/*
 * Wires the About screen's buttons. FAQ and terms open their pages directly. The Smileys, Packs,
 * Gifts and More tabs first hand this screen's MoPub interstitial to InterstitialAd.tab_navigated,
 * then start their screen. Apps opens the Appia wall only when Utility.isOnline agrees. onStart
 * and onStop bracket a Flurry session, and onDestroy releases the interstitial that every tab tap
 * shares.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.appia.sdk.Appia;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * The About screen: opens the FAQ and the terms pages, with the tab bar.
 */
public class About extends Activity {
	/**
	 * Bound in onCreate from R.layout.about; each gets its single click listener there and is not
	 * touched again.
	 */
	private Button faq, term, smileys, Apps, Packs, Gifts, More;
	/**
	 * Fetched from the application, whose synchronized getter hands every screen the same logger
	 * instance.
	 */
	private MMUnifiedLogging globalUnifiedLog;
	private MoPubInterstitial mMoPubInterstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		faq = (Button) findViewById(R.id.bFAQ);
		term = (Button) findViewById(R.id.bTerm);
		smileys = (Button) findViewById(R.id.bSmileys);
		Apps = (Button) findViewById(R.id.bApps);
		Packs = (Button) findViewById(R.id.bPacks);
		Gifts = (Button) findViewById(R.id.bGifts);
		More = (Button) findViewById(R.id.bMore);
		globalUnifiedLog = ((SmileyCentralApplication) getApplication()).getUnifiedLog();
		// One interstitial for this screen, passed to every tab navigation and released in
		// onDestroy.
		mMoPubInterstitial = new MoPubInterstitial(this, InterstitialAd.NAVIGATION_INTERSTITIAL_AD_ID);

		faq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(About.this, FAQActivity.class));
			}
		});
		term.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(About.this, TermPolicyActivity.class));
			}
		});
		smileys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(About.this, mMoPubInterstitial);
				startActivity(new Intent(About.this, SmileysActivity.class));
			}
		});
		Apps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The wall and its UIControl event only happen online; an offline tap shows the
				// popup and logs nothing.
				if (Utility.isOnline(About.this)) {
					Appia appia = ((SmileyCentralApplication) getApplication()).getAppiaInstance();
					appia.cacheAppWall(About.this);
					appia.displayWall(About.this);
					Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label", "Apps");
					myParam.put("type", "button");
					globalUnifiedLog.logEvent(About.this, "UIControl", myParam);
				} else {
					OfflinePopup.showOfflinePopup(About.this);
				}
			}
		});
		Packs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(About.this, mMoPubInterstitial);
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from About");
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(About.this, "UIControl", myParam);
				// PAYCHANNEL 0 adds the Google variant and 1 adds the Amazon one; any other value
				// logs only the two generic Pack events.
				if (Utility.PAYCHANNEL == 0)
					FlurryAgent.logEvent("Pack clicked from About Google");
				else if (Utility.PAYCHANNEL == 1)
					FlurryAgent.logEvent("Pack clicked from About Amazon");
				startActivity(new Intent(About.this, PacksActivity.class));
				// The dialog is shown after startActivity and kept in the static Utility.pd, so
				// onStop, which runs once the packs screen covers this one, can dismiss it.
				Utility.pd = ProgressDialog.show(About.this, "", "Loading. Please wait...", true);
			}
		});
		Gifts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(About.this, mMoPubInterstitial);
				startActivity(new Intent(About.this, FavoriteActivity.class));
			}
		});
		More.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(About.this, mMoPubInterstitial);
				startActivity(new Intent(About.this, MoreActivity.class));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart opens a Flurry session that onStop closes, and the screen-view events are
		// logged inside it.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("ScreenView By Screen Name: About");
		globalUnifiedLog.logEvent(this, "ApplicationView");
		if (Utility.PAYCHANNEL == 0)
			FlurryAgent.logEvent("ScreenView Google By Screen Name: About");
		else if (Utility.PAYCHANNEL == 1)
			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: About");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Utility.pd stays null until some Packs tap sets it, hence the check.
		if (Utility.pd != null)
			Utility.pd.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Releases the interstitial made in onCreate before the activity goes.
		mMoPubInterstitial.destroy();
		super.onDestroy();
	}
}
