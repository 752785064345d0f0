/*
 * Shows the most popular smileys as a grid of images in a web view. On create, and on each Refresh
 * tap while online, MostPopularLoadAsyncTask downloads the category's JSON in the background,
 * writes it as an HTML table to the private file mostpopular.html and, back on the UI thread,
 * loads that file or a blank asset page. A tap on an image calls clickOnAndroid through the
 * JavaScript interface, which posts to the main-thread Handler to open the GIF screen with that
 * smiley's id. The tab buttons, banner, interstitial and analytics follow the same pattern as the
 * More screen.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.appia.sdk.Appia;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostPopularActivity extends Activity implements MoPubView.BannerAdListener {

	/**
	 * Created on the main thread, so Runnables posted from the JavaScript interface, which the
	 * WebView calls on another thread, run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	private Button smileys;
	private Button search;
	private Button More;
	private Button Apps;
	private Button Packs;
	private Button Gifts;
	private WebView wv;
	private Button refresh;
	/**
	 * The last load task started; the Refresh handler reads its status to skip taps while it runs.
	 */
	private MostPopularLoadAsyncTask mMostPopularLoadAsyncTask;
	private MMUnifiedLogging globalUnifiedLog;
	private MoPubView moPubView;
	private MoPubInterstitial mMoPubInterstitial;
	private String adUnitFunnelId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostpopular);

		wv = (WebView) findViewById(R.id.webView1);
		search = (Button) findViewById(R.id.bSearch);
		refresh = (Button) findViewById(R.id.bRefresh);
		smileys = (Button) findViewById(R.id.bSmileys);
		Apps = (Button) findViewById(R.id.bApps);
		Packs = (Button) findViewById(R.id.bPacks);
		Gifts = (Button) findViewById(R.id.bGifts);
		More = (Button) findViewById(R.id.bMore);
		SmileyCentralApplication application = (SmileyCentralApplication) getApplication();
		globalUnifiedLog = application.getUnifiedLog();
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID"); 
		moPubView.setBannerAdListener(this);
		moPubView.loadAd();
		mMoPubInterstitial = new MoPubInterstitial(
				MostPopularActivity.this,
				"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		// Opens search directly, without the interstitial and without resetting Utility.query.
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MostPopularActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});

		smileys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg2) {
				InterstitialAd.tab_navigated(MostPopularActivity.this,
						mMoPubInterstitial);
				startActivity(new Intent(MostPopularActivity.this,
						SmileysActivity.class));
			}
		});
		Apps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app wall needs the network; offline only a popup is shown and nothing is
				// logged.
				if (Utility.isOnline(MostPopularActivity.this)) {
					SmileyCentralApplication application = (SmileyCentralApplication) getApplication();
					Appia appia = application.getAppiaInstance();
					appia.cacheAppWall(MostPopularActivity.this);
					appia.displayWall(MostPopularActivity.this);
					Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label", "Apps");
					myParam.put("type", "button");
					globalUnifiedLog.logEvent(MostPopularActivity.this,
							"UIControl", myParam);

				} else {
					OfflinePopup.showOfflinePopup(MostPopularActivity.this);
				}

			}
		});

		Packs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterstitialAd.tab_navigated(MostPopularActivity.this,
						mMoPubInterstitial);
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from MostPopular");
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(MostPopularActivity.this,
						"UIControl", myParam);
				// Adds a channel-specific event when PAYCHANNEL is 0 or 1; any other value adds
				// none.
				if (Utility.PAYCHANNEL == 0)
					FlurryAgent.logEvent("Pack clicked from MostPopular Google");
				else if (Utility.PAYCHANNEL == 1)
					FlurryAgent.logEvent("Pack clicked from MostPopular Amazon");
				startActivity(new Intent(MostPopularActivity.this,
						PacksActivity.class));
				// Kept in Utility.pd so that onStop can dismiss it.
				Utility.pd = ProgressDialog.show(MostPopularActivity.this, "",
						"Loading. Please wait...", true);
			}
		});

		Gifts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg2) {
				InterstitialAd.tab_navigated(MostPopularActivity.this,
						mMoPubInterstitial);
				startActivity(new Intent(MostPopularActivity.this,
						FavoriteActivity.class));
			}
		});
		More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg2) {
				InterstitialAd.tab_navigated(MostPopularActivity.this,
						mMoPubInterstitial);
				startActivity(new Intent(MostPopularActivity.this,
						MoreActivity.class));
			}
		});
		// JavaScript is enabled so that clicks in the generated page reach
		// the "custom" JavaScript interface
		WebSettings webSettings = wv.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// The task object is created even when offline, because the Refresh check needs it
		// non-null before it will start a new load later.
		mMostPopularLoadAsyncTask = new MostPopularLoadAsyncTask();
		if (isOnline(MostPopularActivity.this)) {
			mMostPopularLoadAsyncTask.execute();
		} else {
			wv.loadUrl("file:///android_asset/blank.html");
			OfflinePopup.showOfflinePopup(MostPopularActivity.this);
		}

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOnline(MostPopularActivity.this)) {
					// A new task starts unless one is running, so taps during a load are ignored.
					// A fresh instance is needed because an AsyncTask runs only once.
					if ((mMostPopularLoadAsyncTask != null)
							&& !(mMostPopularLoadAsyncTask.getStatus()
									.equals(AsyncTask.Status.RUNNING))) {
						mMostPopularLoadAsyncTask = new MostPopularLoadAsyncTask();
						mMostPopularLoadAsyncTask.execute();
					}
				} else {
					wv.loadUrl("file:///android_asset/blank.html");
					OfflinePopup.showOfflinePopup(MostPopularActivity.this);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("ScreenView By Screen Name: MostPopular");

		globalUnifiedLog.logEvent(this, "ApplicationView");
		if (Utility.PAYCHANNEL == 0)
			FlurryAgent
					.logEvent("ScreenView Google By Screen Name: MostPopular");
		else if (Utility.PAYCHANNEL == 1)
			FlurryAgent
					.logEvent("ScreenView Amazon By Screen Name: MostPopular");

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (Utility.pd != null) {
			Utility.pd.dismiss();
		}
	}

	/**
	 * Returns true only after the whole HTML file is written and closed; every caught exception
	 * ends in false, which onPostExecute turns into the blank page.
	 */
	public class MostPopularLoadAsyncTask extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Added before loadUrl, so the onClick handlers in the generated page find
			// window.custom when they run.
			wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");
			// This is the same file that doInBackground writes with openFileOutput. After a
			// failed load the blank page is shown instead.
			if (result)
				wv.loadUrl("file:///data/data/" + getPackageName() + "/files/"
						+ "mostpopular.html");
			else
				wv.loadUrl("file:///android_asset/blank.html");
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Declared outside try so that finally can close whichever stream was opened before an
			// exception.
			InputStreamReader istream = null;
			FileOutputStream outStream = null;
			try {
				
				// Make the Http Connection.
				URL url = new URL(
						SmileyCentralApplication.smileyApiHost+ 
						"/category/20080452/smileys?version=3&platform=Android");
				// Requests JSON; the body is read line by line into one string without the line
				// breaks, which the JSON parser does not need.
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Accept", "application/json"); 
				istream = new InputStreamReader(
						conn.getInputStream());

				// Wrap the input stream with a BufferedReader
				BufferedReader reader = new BufferedReader(istream);

				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				istream.close();
				String str = sb.toString();
				// Expected shape: response.entry is an array of items each holding
				// smiley.previewSrc and smiley.id, and response.totalResults is the count to
				// render.
				JSONObject jsonobj = new JSONObject(str);

				JSONObject responsejsonobj = jsonobj.getJSONObject("response");
				JSONArray entries = responsejsonobj.getJSONArray("entry");
				// Entry 0 is written before the loop and opens the first row. The loop then reads
				// up to totalResults entries; if the array is shorter, the JSONException handler
				// below fails the load.
				JSONObject item = entries.getJSONObject(0);
				JSONObject smiley = item.getJSONObject("smiley");
				int total = responsejsonobj.getInt("totalResults");
				
				// MODE_PRIVATE writes to the app's files directory, the path onPostExecute loads,
				// and each load replaces the previous file.
				outStream = openFileOutput("mostpopular.html",
						MODE_PRIVATE);
				outStream
						.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
								.getBytes());
				outStream
						.write("<html>"
								.getBytes());
				outStream
				.write("<script language = \"javascript\"></script>"
						.getBytes());
				
				
				outStream
						.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">"
								.getBytes());
				outStream.write("<title>smileys</title>".getBytes());
				outStream.write("<body>".getBytes());
				outStream.write("<table border=0 align =\"center\">".getBytes());

				outStream.write("<tr>".getBytes());
				// previewSrc is HTML-escaped because it goes inside an attribute; the id is an
				// int, so it is inserted into the onClick call unescaped.
				outStream.write(("<td><img src=\""
						+ TextUtils.htmlEncode(smiley.getString("previewSrc")) + "\"").getBytes());
				
				
				outStream
				.write((" onClick=\"window.custom.clickOnAndroid("+smiley.getInt("id")+")\"></td>"
				).getBytes());
				
				
				

				// Starts at 1 because entry 0 is already written. With total 7, rows hold indexes
				// 0-2 and 3-5, and index 6 sits alone in the last row, which is closed after the
				// loop; with total 1 or less only entry 0 appears.
				for (int i = 1; i < total; i++) {

					item = entries.getJSONObject(i);

				                smiley = item.getJSONObject("smiley");
					
					// three smileys per table row
					if (i % 3 == 2) {
						        outStream.write(("<td><img src=\""
								+ TextUtils.htmlEncode(smiley.getString("previewSrc")) + "\"").getBytes());
						
				outStream
				.write((" onClick=\"window.custom.clickOnAndroid("+smiley.getInt("id")+")\"></td>"
						).getBytes());

						
						// Closing and reopening together means that when total is a multiple of 3
						// the table ends with an empty row.
						outStream.write("</tr>".getBytes());
						outStream.write("<tr>".getBytes());
					}

					else {
						
								outStream.write(("<td><img src=\""
								+ TextUtils.htmlEncode(smiley.getString("previewSrc")) + "\"").getBytes());
								
						outStream
						.write((" onClick=\"window.custom.clickOnAndroid("+smiley.getInt("id")+")\"></td>"
								).getBytes());
						

						
					}

				}
				// Closes the row opened by the first tr or by the last reopening in the loop.
				outStream.write("</tr>".getBytes());
				outStream.write("</table>".getBytes());

				outStream.write("</body>".getBytes());
				outStream.write("</html>".getBytes());
				// Closed here so the file is complete before true is returned; the second close in
				// finally has no further effect.
				outStream.close();
				return true;

			} catch (MalformedURLException e) {
				// Every failure is only printed and falls through to return false.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Closing the reader also closes the connection's input stream; a failed close is
				// printed and does not change the result.
				try {
					if (istream != null) istream.close();
					if (outStream != null) outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	/**
	 * Counts a network that is connected or still connecting as online; no active network means
	 * offline.
	 */
	private static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
				.isConnectedOrConnecting());
	}

	/**
	 * Bound as window.custom in onPostExecute; the generated image cells call its method with
	 * their smiley id.
	 */
	final class CustomJaveScriptInterface {
		

		/**
		 * The WebView calls this off the UI thread, so the work is posted to mHandler.
		 * Connectivity is checked again at tap time because the page may have loaded while online
		 * and been tapped later.
		 */
		public void clickOnAndroid(final int id) {
			mHandler.post(new Runnable() {
				public void run() {
					if (isOnline(MostPopularActivity.this)) {
						Intent intent = new Intent(MostPopularActivity.this,
								GifActivity.class);
						intent.putExtra("smileyID", id);
						startActivity(intent);
					}else
					{
						OfflinePopup.showOfflinePopup(MostPopularActivity.this);
					}
				}
			});
		}
	}
	@Override
    protected void onResume(){
    	super.onResume();  		
    	// Reports an app activation to the Facebook SDK on every resume.
    	AppEventsLogger.activateApp(this, getString(R.string.APP_ID));
    	
    }

	@Override
	protected void onDestroy() {
		// Releases both ad objects before super.onDestroy.
		moPubView.destroy();
    	mMoPubInterstitial.destroy();
		super.onDestroy();
	}

	@Override
	public void onBannerLoaded(MoPubView banner) { 
		Map<String, String> myParam = new HashMap<String, String>();
		// Each banner load starts a new funnel: a fresh UUID is logged with the PROMPT step.
		adUnitFunnelId = UUID.randomUUID().toString();                   
		myParam.put("funnelId",adUnitFunnelId);
		myParam.put("adType", "BANNER");
		myParam.put("adIdentifier", "MoPub");
		myParam.put("funnelStep", "PROMPT");
		globalUnifiedLog.logEvent(this,"AdUnitStep",myParam);
		
	}
	/**
	 * Failure, expand and collapse events are not logged.
	 */
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		
		
	}
	@Override
	public void onBannerClicked(MoPubView banner) {
		// Logs the ACCEPT step under the id from the last load, so the click links to that PROMPT
		// event.
		Map<String, String> myParam = new HashMap<String, String>();
		myParam.put("funnelId",adUnitFunnelId);
		myParam.put("adType", "BANNER");
		myParam.put("adIdentifier", "MoPub");
		myParam.put("funnelStep", "ACCEPT");
		globalUnifiedLog.logEvent(this,"AdUnitStep",myParam);
		
	}
	@Override
	public void onBannerExpanded(MoPubView banner) {}
	@Override
	public void onBannerCollapsed(MoPubView banner) {
		
		
	}
}
