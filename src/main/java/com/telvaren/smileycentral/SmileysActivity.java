/*
 * onCreate sets an ArrayAdapter over subcatNames, wires the tab bar, search button and MoPub ads,
 * and starts a CategoriesLoadAsyncTask when online. The task fills its own lists off the UI
 * thread. Its onPostExecute copies them into the activity's parallel lists and refreshes the
 * adapter, so row positions line up with subcatIds for onListItemClick. Refresh starts a new task
 * unless one is running. Flurry sessions and a Facebook activation follow the screen's visibility,
 * and banner loads and clicks are logged as ad funnel steps.
 */
package com.telvaren.smileycentral;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.appia.sdk.Appia;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Smileys tab: lists the free smiley categories, which are the content server's
 * subcategories of the free smileys category. A row opens that category's grid.
 */
public class SmileysActivity extends ListActivity implements MoPubView.BannerAdListener {

	/** The content server's category whose subcategories are the free categories. */
	public static final int FREE_SMILEYS_CATEGORY_ID = 20080450;

	private Button search, refresh, Apps, Packs, Gifts, More;
	private MMUnifiedLogging globalUnifiedLog;
	private MoPubView moPubView;
	private MoPubInterstitial mMoPubInterstitial;
	private String adUnitFunnelId;
	/**
	 * Created in onCreate even when offline, so the refresh check always has a task to ask about.
	 */
	private CategoriesLoadAsyncTask mCategoriesLoadAsyncTask;
	// Parallel lists, one entry per row.
	private ArrayList<Integer> subcatIds = new ArrayList<Integer>();
	/**
	 * Backs the adapter directly, so editing it and calling notifyDataSetChanged updates the rows.
	 */
	private ArrayList<String> subcatNames = new ArrayList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smileys);
		// The adapter holds this list itself, not a copy, which is why onPostExecute edits
		// subcatNames in place.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, R.id.textView1, subcatNames));

		search = (Button) findViewById(R.id.bSearch);
		refresh = (Button) findViewById(R.id.bRefresh);
		Apps = (Button) findViewById(R.id.bApps);
		Packs = (Button) findViewById(R.id.bPacks);
		Gifts = (Button) findViewById(R.id.bGifts);
		More = (Button) findViewById(R.id.bMore);
		globalUnifiedLog = ((SmileyCentralApplication) getApplication()).getUnifiedLog();
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.setBannerAdListener(this);
		moPubView.loadAd();
		// One interstitial for this screen, shared by every tab navigation and released in
		// onDestroy.
		mMoPubInterstitial = new MoPubInterstitial(this, InterstitialAd.NAVIGATION_INTERSTITIAL_AD_ID);

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Search opens without the interstitial step the other tabs take.
				startActivity(new Intent(SmileysActivity.this, SearchActivity.class));
			}
		});
		Apps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Appia wall and its UIControl event happen only online; an offline tap shows
				// the popup and logs nothing.
				if (Utility.isOnline(SmileysActivity.this)) {
					Appia appia = ((SmileyCentralApplication) getApplication()).getAppiaInstance();
					appia.cacheAppWall(SmileysActivity.this);
					appia.displayWall(SmileysActivity.this);
					Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label", "Apps");
					myParam.put("type", "button");
					globalUnifiedLog.logEvent(SmileysActivity.this, "UIControl", myParam);
				} else {
					OfflinePopup.showOfflinePopup(SmileysActivity.this);
				}
			}
		});
		Packs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SmileysActivity.this, mMoPubInterstitial);
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from Smileys");
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(SmileysActivity.this, "UIControl", myParam);
				// PAYCHANNEL 0 adds the Google variant and 1 adds the Amazon one; other values log
				// just the generic events.
				if (Utility.PAYCHANNEL == 0)
					FlurryAgent.logEvent("Pack clicked from Smileys Google");
				else if (Utility.PAYCHANNEL == 1)
					FlurryAgent.logEvent("Pack clicked from Smileys Amazon");
				startActivity(new Intent(SmileysActivity.this, PacksActivity.class));
				// Kept in the static Utility.pd so this screen's onStop can dismiss it once the
				// packs screen covers it.
				Utility.pd = ProgressDialog.show(SmileysActivity.this, "", "Loading. Please wait...", true);
			}
		});
		Gifts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SmileysActivity.this, mMoPubInterstitial);
				startActivity(new Intent(SmileysActivity.this, FavoriteActivity.class));
			}
		});
		More.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SmileysActivity.this, mMoPubInterstitial);
				startActivity(new Intent(SmileysActivity.this, MoreActivity.class));
			}
		});

		mCategoriesLoadAsyncTask = new CategoriesLoadAsyncTask();
		// The first load runs only online; offline the list stays empty until a refresh succeeds.
		if (Utility.isOnline(this)) {
			mCategoriesLoadAsyncTask.execute();
		} else {
			OfflinePopup.showOfflinePopup(this);
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utility.isOnline(SmileysActivity.this)) {
					// An AsyncTask runs once, so a new one is started; taps during a load are
					// ignored.
					if (!mCategoriesLoadAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
						// If onCreate ran offline, its task was never executed and is still
						// PENDING, so the first online refresh replaces it and loads.
						mCategoriesLoadAsyncTask = new CategoriesLoadAsyncTask();
						mCategoriesLoadAsyncTask.execute();
					}
				} else {
					OfflinePopup.showOfflinePopup(SmileysActivity.this);
				}
			}
		});
	}

	/**
	 * Opens the tapped category's grid.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(SmileysActivity.this, GifsFreeActivity.class);
		// position indexes both parallel lists, e.g. row 2 sends subcatIds.get(2) together with
		// subcatNames.get(2).
		intent.putExtra("subcatId", subcatIds.get(position).intValue());
		intent.putExtra("subcatName", subcatNames.get(position));
		startActivity(intent);
	}

	/**
	 * Fetches the free categories off the UI thread; the rows are replaced on the UI thread, and
	 * only after a successful fetch.
	 */
	private class CategoriesLoadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled off the UI thread and handed over only on success, so the lists behind the
		 * adapter are never touched from the background.
		 */
		private ArrayList<Integer> ids = new ArrayList<Integer>();
		private ArrayList<String> names = new ArrayList<String>();

		@Override
		protected Boolean doInBackground(Void... params) {
			// The URL is gifsApiHostUrl, then FREE_SMILEYS_CATEGORY_ID, then /subcategories with
			// version and platform parameters.
			JSONObject responseObj = AsyncAllBundlesLoading.jsonParse(Utility.gifsApiHostUrl + FREE_SMILEYS_CATEGORY_ID + "/subcategories?version=3&platform=Android");
			// A null response counts as a failure, and the rows on screen stay as they were.
			if (responseObj == null)
				return false;
			try {
				// getJSONArray throws when entry is missing, so such a response counts as a
				// failure as well.
				JSONArray entries = responseObj.getJSONArray("entry");
				for (int i = 0; i < entries.length(); i++) {
					// A bad entry partway through returns false, and the partly filled ids and
					// names are dropped with the task.
					JSONObject category = entries.getJSONObject(i).getJSONObject("category");
					ids.add(category.getInt("id"));
					names.add(category.getString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure onPostExecute changes nothing, so the previous rows remain.
			if (result) {
				// Both lists are cleared and refilled in the same step, so they always have the
				// same length.
				subcatIds.clear();
				subcatIds.addAll(ids);
				subcatNames.clear();
				subcatNames.addAll(names);
				((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart opens a Flurry session that onStop closes, and the screen-view events are
		// logged inside it.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("ScreenView By Screen Name: Smileys");
		globalUnifiedLog.logEvent(this, "ApplicationView");
		if (Utility.PAYCHANNEL == 0)
			FlurryAgent.logEvent("ScreenView Google By Screen Name: Smileys");
		else if (Utility.PAYCHANNEL == 1)
			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: Smileys");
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
