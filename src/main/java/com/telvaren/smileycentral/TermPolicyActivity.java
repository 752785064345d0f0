/*
 * Shows the terms-of-service page from the app's assets in a WebView and wires a bottom row of
 * buttons that move to the other sections. Most buttons first call InterstitialAd.tab_navigated
 * with this screen's interstitial and then start the target activity. The apps button instead
 * opens an app wall when the device is online. Analytics sessions open in onStart and close in
 * onStop, which also dismisses the shared loading dialog.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.appia.sdk.Appia;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

public class TermPolicyActivity extends Activity {

	private Button smileys, Apps, Packs, Gifts, More;
	/**
	 * Created in onCreate and destroyed in onDestroy; every navigating tab button passes it to
	 * InterstitialAd.tab_navigated.
	 */
	private MoPubInterstitial mMoPubInterstitial;
	/**
	 * Obtained from the application object, so all screens log through the same instance.
	 */
	private MMUnifiedLogging globalUnifiedLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_service);

		WebView web = (WebView) findViewById(R.id.webView1);
		
		// The page is bundled with the app, so it loads without a network connection.
		web.loadUrl("file:///android_asset/smileycentral_terms.html");

		smileys = (Button) findViewById(R.id.bSmileys);
		Apps = (Button) findViewById(R.id.bApps);
		Packs = (Button) findViewById(R.id.bPacks);
		Gifts = (Button) findViewById(R.id.bGifts);
		More = (Button) findViewById(R.id.bMore);

		globalUnifiedLog = ((SmileyCentralApplication) getApplication())
				.getUnifiedLog();

		mMoPubInterstitial = new MoPubInterstitial(TermPolicyActivity.this,
				"YOUR_MOPUB_AD_UNIT_ID");

		smileys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InterstitialAd.tab_navigated(TermPolicyActivity.this,
						mMoPubInterstitial);

				Intent smileysIntent = new Intent(TermPolicyActivity.this,
						SmileysActivity.class);
				startActivity(smileysIntent);
			}
		});

		Apps.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The app wall needs a network connection; when offline, a popup is shown and
				// nothing is logged.
				if (Utility.isOnline(TermPolicyActivity.this)) {
					Appia appiaInstance = ((SmileyCentralApplication) getApplication())
							.getAppiaInstance();

					// The wall is cached and then displayed right away on the same instance.
					appiaInstance.cacheAppWall(TermPolicyActivity.this);
					appiaInstance.displayWall(TermPolicyActivity.this);

					Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label", "Apps");
					myParam.put("type", "button");

					globalUnifiedLog.logEvent(TermPolicyActivity.this,
							"UIControl", myParam);

				} else {

					OfflinePopup.showOfflinePopup(TermPolicyActivity.this);

				}
			}
		});

		Packs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				InterstitialAd.tab_navigated(TermPolicyActivity.this,
						mMoPubInterstitial);

				FlurryAgent.logEvent("Pack clicked");

				FlurryAgent.logEvent("Pack clicked from TermPolicy");

				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");

				globalUnifiedLog.logEvent(TermPolicyActivity.this, "UIControl",
						myParam);

				// PAYCHANNEL 0 logs the Google-named event and 1 the Amazon-named one; any other
				// value logs neither.
				if (Utility.PAYCHANNEL == 0) {
					FlurryAgent.logEvent("Pack clicked from TermPolicy Google");
				} else if (Utility.PAYCHANNEL == 1) {
					FlurryAgent.logEvent("Pack clicked from TermPolicy Amazon");
				}

				Intent packsIntent = new Intent(TermPolicyActivity.this,
						PacksActivity.class);
				startActivity(packsIntent);

				// The dialog is shown after the packs screen is started and is kept in the shared
				// Utility.pd field, so onStop here can dismiss it when this screen goes to the
				// background.
				Utility.pd = ProgressDialog.show(TermPolicyActivity.this, "",
						"Loading. Please wait...", true);

			}
		});

		Gifts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InterstitialAd.tab_navigated(TermPolicyActivity.this,
						mMoPubInterstitial);

				Intent favIntent = new Intent(TermPolicyActivity.this,
						FavoriteActivity.class);
				startActivity(favIntent);

			}
		});

		More.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InterstitialAd.tab_navigated(TermPolicyActivity.this,
						mMoPubInterstitial);

				Intent intent = new Intent(TermPolicyActivity.this,
						MoreActivity.class);
				startActivity(intent);

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(TermPolicyActivity.this,
				Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("ScreenView By Screen Name: TermPolicy");
		globalUnifiedLog.logEvent(TermPolicyActivity.this, "ApplicationView");
		// Same PAYCHANNEL branching as the packs button, applied to the screen-view event.
		if (Utility.PAYCHANNEL == 0) {
			FlurryAgent
					.logEvent("ScreenView Google By Screen Name: TermPolicy");
		} else if (Utility.PAYCHANNEL == 1) {
			FlurryAgent
					.logEvent("ScreenView Amazon By Screen Name: TermPolicy");
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(TermPolicyActivity.this);

		// The field is static and shared, so the null check covers the case where no packs click
		// has shown a dialog yet.
		if (Utility.pd != null) {
			Utility.pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {

		// Released before the superclass call so the interstitial does not outlive the activity.
		mMoPubInterstitial.destroy();

		super.onDestroy();
	}

}
