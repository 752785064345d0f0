/*
 * onCreate wires the tab bar, a MoPub banner and an interstitial, gives the WebView a JavaScript
 * bridge named custom, copies Utility.query into the box and runs the first search. runSearch
 * starts a SearchLoadAsyncTask, which fetches JSON from the smiley API, writes an HTML grid to
 * search.html and has the WebView load it. Tapping an image calls back through the bridge to open
 * GifActivity. The search text is read and written through the static Utility.query, which is also
 * what refills the box when the screen opens. Banner loads and clicks are logged as ad funnel
 * steps tied together by adUnitFunnelId.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.appia.sdk.Appia;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the smileys whose names match the search text as a grid in a WebView, with a box and
 * button to search again. The text comes in through Utility.query; an empty text fetches nothing.
 */
public class SearchActivity extends Activity implements MoPubView.BannerAdListener {

	/** Set when a Google Play purchase completes. */
	public static boolean PurchaseComplete = false;

	/** Created on the main thread; JavaScript interface calls arrive on a WebView thread. */
	private Handler mHandler = new Handler();

	private EditText editText;
	private WebView wv;
	private Button search, refresh, smileys, Apps, Packs, Gifts, More;
	/**
	 * Kept so runSearch can tell whether a search is still in flight; null until the first search
	 * starts.
	 */
	private SearchLoadAsyncTask mSearchLoadAsyncTask;
	private MMUnifiedLogging globalUnifiedLog;
	private MoPubView moPubView;
	private MoPubInterstitial mMoPubInterstitial;
	/**
	 * Funnel id of the latest banner load; null until a banner has loaded.
	 */
	private String adUnitFunnelId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		editText = (EditText) findViewById(R.id.editText1);
		search = (Button) findViewById(R.id.bSearch2);
		wv = (WebView) findViewById(R.id.webView1);
		refresh = (Button) findViewById(R.id.bRefresh);
		smileys = (Button) findViewById(R.id.bSmileys);
		Apps = (Button) findViewById(R.id.bApps);
		Packs = (Button) findViewById(R.id.bPacks);
		Gifts = (Button) findViewById(R.id.bGifts);
		More = (Button) findViewById(R.id.bMore);
		globalUnifiedLog = ((SmileyCentralApplication) getApplication()).getUnifiedLog();
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.setBannerAdListener(this);
		// Loading starts at once; the results arrive through the banner listener methods at the
		// bottom of the class.
		moPubView.loadAd();
		mMoPubInterstitial = new MoPubInterstitial(this, InterstitialAd.NAVIGATION_INTERSTITIAL_AD_ID);

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The box is copied into the shared Utility.query before searching, so runSearch
				// and a later refresh both use this text.
				Utility.query = editText.getText().toString();
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("label", "Search");
				myParam.put("type", "button");
				globalUnifiedLog.logEvent(SearchActivity.this, "UIControl", myParam);
				runSearch();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh repeats Utility.query without reading the box, so edited but unsubmitted
				// text is not searched.
				runSearch();
			}
		});
		smileys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SearchActivity.this, mMoPubInterstitial);
				startActivity(new Intent(SearchActivity.this, SmileysActivity.class));
			}
		});
		Apps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Appia wall and its UIControl event happen only online; an offline tap shows
				// the popup and logs nothing.
				if (Utility.isOnline(SearchActivity.this)) {
					Appia appia = ((SmileyCentralApplication) getApplication()).getAppiaInstance();
					appia.cacheAppWall(SearchActivity.this);
					appia.displayWall(SearchActivity.this);
					Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label", "Apps");
					myParam.put("type", "button");
					globalUnifiedLog.logEvent(SearchActivity.this, "UIControl", myParam);
				} else {
					OfflinePopup.showOfflinePopup(SearchActivity.this);
				}
			}
		});
		Packs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SearchActivity.this, mMoPubInterstitial);
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from Search");
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(SearchActivity.this, "UIControl", myParam);
				// PAYCHANNEL 0 adds the Google variant and 1 adds the Amazon one; other values log
				// just the generic events.
				if (Utility.PAYCHANNEL == 0)
					FlurryAgent.logEvent("Pack clicked from Search Google");
				else if (Utility.PAYCHANNEL == 1)
					FlurryAgent.logEvent("Pack clicked from Search Amazon");
				startActivity(new Intent(SearchActivity.this, PacksActivity.class));
				// Kept in the static Utility.pd so this screen's onStop can dismiss it once the
				// packs screen covers it.
				Utility.pd = ProgressDialog.show(SearchActivity.this, "", "Loading. Please wait...", true);
			}
		});
		Gifts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SearchActivity.this, mMoPubInterstitial);
				startActivity(new Intent(SearchActivity.this, FavoriteActivity.class));
			}
		});
		More.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SearchActivity.this, mMoPubInterstitial);
				startActivity(new Intent(SearchActivity.this, MoreActivity.class));
			}
		});

		WebSettings webSettings = wv.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// JavaScript must be on for the onClick handlers written into search.html to reach the
		// bridge registered as custom.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");

		// Refills the box from the last query and searches it at once; an empty query leaves the
		// WebView as it is.
		editText.setText(Utility.query);
		runSearch();
	}

	/**
	 * Searches for Utility.query. An empty text leaves just the box; offline shows the popup. A
	 * tap while a search is running is ignored.
	 */
	private void runSearch() {
		// Whitespace-only text counts as empty, e.g. a query of two spaces returns here without
		// touching the WebView.
		if (Utility.query == null || Utility.query.trim().length() == 0)
			return;
		if (!Utility.isOnline(this)) {
			// Offline, the blank page replaces any earlier results before the popup is shown.
			wv.loadUrl("file:///android_asset/blank.html");
			OfflinePopup.showOfflinePopup(this);
		} else if (mSearchLoadAsyncTask == null || mSearchLoadAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mSearchLoadAsyncTask = new SearchLoadAsyncTask();
			// The trimmed text is searched, so " cat " looks for cat.
			mSearchLoadAsyncTask.execute(Utility.query.trim());
		}
	}

	/**
	 * Fetches the matching smileys and writes them as search.html, three to a row, in the app's
	 * private files; the WebView then shows that file (or the blank page when the fetch failed).
	 */
	private class SearchLoadAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The query is URL-encoded as UTF-8, e.g. big smile is sent as big+smile.
				JSONObject responseObj = AsyncAllBundlesLoading.jsonParse(SmileyCentralApplication.smileyApiHost
						+ "/search?query=" + URLEncoder.encode(params[0], "utf-8") + "&version=3&platform=Android");
				// A null response is treated as a failed fetch and ends with the blank page.
				if (responseObj == null)
					return false;
				// optJSONArray gives null when entry is missing or not an array, which falls
				// through to the no-results message.
				JSONArray entries = responseObj.optJSONArray("entry");
				StringBuilder page = new StringBuilder();
				page.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
				page.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">");
				page.append("<title>smileys</title><body>");
				if (entries == null || entries.length() == 0) {
					// The query is HTML-encoded before being echoed, so characters such as < or
					// quotes show as text.
					page.append("<p align=\"center\">No smileys found for \"" + TextUtils.htmlEncode(params[0]) + "\"</p>");
				} else {
					page.append("<table border=0 align =\"center\"><tr>");
					for (int i = 0; i < entries.length(); i++) {
						// A missing smiley, previewSrc or id throws JSONException, which drops the
						// whole page in favour of the blank one.
						JSONObject smiley = entries.getJSONObject(i).getJSONObject("smiley");
						page.append("<td><img src=\"" + TextUtils.htmlEncode(smiley.getString("previewSrc")) + "\"");
						// The integer id is written into the handler, so a tap calls
						// clickOnAndroid with that smiley's id.
						page.append(" onClick=\"window.custom.clickOnAndroid(" + smiley.getInt("id") + ")\"></td>");
						// Indexes 2, 5, 8 and so on close a row, so seven results give rows of 3,
						// 3 and 1.
						if (i % 3 == 2)
							page.append("</tr><tr>");
					}
					page.append("</tr></table>");
				}
				page.append("</body></html>");
				// MODE_PRIVATE truncates any earlier search.html, so each search replaces the last
				// page.
				FileOutputStream outStream = openFileOutput("search.html", MODE_PRIVATE);
				outStream.write(page.toString().getBytes());
				outStream.close();
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				wv.loadUrl("file:///data/data/" + getPackageName() + "/files/search.html");
			else
				wv.loadUrl("file:///android_asset/blank.html");
		}
	}

	/**
	 * Registered under the name custom, so page scripts reach it as window.custom.
	 */
	final class CustomJaveScriptInterface {

		/**
		 * Called from the page on a WebView thread; opens the tapped smiley.
		 */
		public void clickOnAndroid(final int id) {
			// Posting hands the intent and popup work to the thread mHandler was made on.
			mHandler.post(new Runnable() {
				public void run() {
					// Connectivity is checked again at tap time, since the page may have been
					// loaded much earlier.
					if (Utility.isOnline(SearchActivity.this)) {
						Intent intent = new Intent(SearchActivity.this, GifActivity.class);
						// GifActivity receives the tapped smiley as the int extra smileyID.
						intent.putExtra("smileyID", id);
						startActivity(intent);
					} else {
						OfflinePopup.showOfflinePopup(SearchActivity.this);
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart opens a Flurry session that onStop closes, and the screen-view events are
		// logged inside it.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("ScreenView By Screen Name: Search");
		globalUnifiedLog.logEvent(this, "ApplicationView");
		if (Utility.PAYCHANNEL == 0)
			FlurryAgent.logEvent("ScreenView Google By Screen Name: Search");
		else if (Utility.PAYCHANNEL == 1)
			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: Search");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Facebook app activation is reported on every resume, using the app id from
		// resources.
		AppEventsLogger.activateApp(this, getString(R.string.APP_ID));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Utility.pd is null until some Packs tap sets it, hence the check.
		if (Utility.pd != null) {
			Utility.pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Both ad objects made in onCreate are released before the activity goes.
		moPubView.destroy();
		mMoPubInterstitial.destroy();
		super.onDestroy();
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();
		// A new funnel id per banner load; a click logs ACCEPT under the latest one.
		adUnitFunnelId = UUID.randomUUID().toString();
		myParam.put("funnelId", adUnitFunnelId);
		myParam.put("adType", "BANNER");
		myParam.put("adIdentifier", "MoPub");
		myParam.put("funnelStep", "PROMPT");
		// Logged as the PROMPT step of an AdUnitStep funnel each time a banner loads.
		globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	}

	/**
	 * Failures are not logged and leave the previous funnel id in place.
	 */
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();
		// The ACCEPT step reuses the id from the latest load, pairing the click with that PROMPT.
		myParam.put("funnelId", adUnitFunnelId);
		myParam.put("adType", "BANNER");
		myParam.put("adIdentifier", "MoPub");
		myParam.put("funnelStep", "ACCEPT");
		globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}
}
