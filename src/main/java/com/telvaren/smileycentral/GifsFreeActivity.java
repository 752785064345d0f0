/*
 * Shows one subcategory's smileys as a grid in a WebView, with a tab bar, a MoPub banner and
 * analytics logging. onCreate wires the views and buttons, then either starts GifsLoadAsyncTask,
 * which fetches the subcategory's smiley list from the API and writes it as a local HTML page, or
 * shows the bundled page when offline. Taps on a grid image call back through the "custom"
 * JavaScript bridge into CustomJaveScriptInterface, which opens GifActivity for that smiley id.
 * The Smileys, Packs, Gifts and More buttons first count a navigation through
 * InterstitialAd.tab_navigated with the shared interstitial, and the banner callbacks log PROMPT
 * and ACCEPT funnel steps that share adUnitFunnelId.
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
import android.widget.TextView;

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

public class GifsFreeActivity extends Activity implements MoPubView.BannerAdListener
{
	private WebView wv;
	/**
	 * Category id from the launching intent; it forms the API path category/<id>/smileys.
	 */
	private int subcatId;
	private String subcatName;
	private Button search,refresh,smileys,Gifts,More,Packs,Apps;
	private TextView tv1;
	private MoPubView moPubView;
	private MoPubInterstitial mMoPubInterstitial;
	private MMUnifiedLogging globalUnifiedLog;

	/**
	 * Created with the activity, so it is bound to the main thread; JavaScript bridge calls are
	 * posted to it to get back onto that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Generated on each banner load and reused by onBannerClicked so the ACCEPT step pairs with
	 * its PROMPT; it is null until a banner has loaded.
	 */
	private String adUnitFunnelId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifs);

		// The launching intent must carry extras holding subcatId and subcatName.
		Bundle data = getIntent().getExtras();
		subcatId = data.getInt("subcatId");
		subcatName = data.getString("subcatName");
		tv1 = (TextView)findViewById(R.id.textView1);
		tv1.setText(subcatName);
		wv = (WebView)findViewById(R.id.webView1);
		search = (Button)findViewById(R.id.bSearch);
		refresh = (Button)findViewById(R.id.bRefresh);
		smileys = (Button)findViewById(R.id.bSmileys);
		Apps = (Button)findViewById(R.id.bApps);
		Packs = (Button)findViewById(R.id.bPacks);
		Gifts = (Button)findViewById(R.id.bGifts);
		More = (Button)findViewById(R.id.bMore);
		globalUnifiedLog = ((SmileyCentralApplication)getApplication()).getUnifiedLog();
		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.setBannerAdListener(this);
		moPubView.loadAd();
		// Created once here, passed to every tab_navigated call and destroyed in onDestroy.
		mMoPubInterstitial = new MoPubInterstitial(this, InterstitialAd.NAVIGATION_INTERSTITIAL_AD_ID);
		search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(GifsFreeActivity.this, SearchActivity.class);
				startActivity(i);
			}
		});

		smileys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Counts this tab switch and may load and show an interstitial before the new
				// screen starts.
				InterstitialAd.tab_navigated(GifsFreeActivity.this,mMoPubInterstitial);
				Intent i = new Intent(GifsFreeActivity.this, SmileysActivity.class);
				startActivity(i);
			}
		});
		
		Apps.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Utility.isOnline(GifsFreeActivity.this)) {
							
							Appia appia = ((SmileyCentralApplication) getApplication()).getAppiaInstance();
							// The app wall is cached and then displayed only while online;
							// offline, a popup is shown instead.
							appia.cacheAppWall(GifsFreeActivity.this);
			 				appia.displayWall(GifsFreeActivity.this);
			 				
							Map<String, String> myParam = new HashMap<String, String>();
							myParam.put("label", "Apps");
		  					myParam.put("type", "button");
		  					globalUnifiedLog.logEvent(GifsFreeActivity.this, "UIControl", myParam);
						
						}else{
							OfflinePopup.showOfflinePopup(GifsFreeActivity.this);
						}
					}
				});
		
		Packs.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						 InterstitialAd.tab_navigated(GifsFreeActivity.this,mMoPubInterstitial);
						 FlurryAgent.logEvent("Pack clicked");
						 FlurryAgent.logEvent("Pack clicked from "+subcatName);
						 Map<String, String> myParam = new HashMap<String, String>();
		  				 myParam.put("assetName", "Pack");
		  				 myParam.put("anxai", "20073288");
						 globalUnifiedLog.logEvent(GifsFreeActivity.this, "UIControl", myParam);
		  				// PAYCHANNEL 0 and 1 add a store-specific Flurry event; any other value
		  				// logs only the two generic ones.
		  				if(Utility.PAYCHANNEL == 0){
    						FlurryAgent.logEvent("Pack clicked from "+subcatName+" Google");
    					}
    					else if(Utility.PAYCHANNEL == 1){
    						
    						FlurryAgent.logEvent("Pack clicked from Smileys "+subcatName+" Amazon");
    					}
		 				Intent i = new Intent(GifsFreeActivity.this, PacksActivity.class);
		 				startActivity(i);
		 				// The dialog is kept in the shared Utility.pd so that onStop, which runs
		 				// once PacksActivity covers this screen, can dismiss it.
		 				Utility.pd = ProgressDialog.show(GifsFreeActivity.this, "", "Loading. Please wait...", true);    
					}
				});
		
		Gifts.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						InterstitialAd.tab_navigated(GifsFreeActivity.this,mMoPubInterstitial);
		 				Intent i = new Intent(GifsFreeActivity.this, FavoriteActivity.class);
		 				startActivity(i);
					}
				});
		
		More.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						InterstitialAd.tab_navigated(GifsFreeActivity.this,mMoPubInterstitial);
		 				Intent i = new Intent(GifsFreeActivity.this, MoreActivity.class);
		 				startActivity(i);
					}
				});


		// JavaScript must stay enabled because each grid cell's onClick calls
		// window.custom.clickOnAndroid; password and form saving and the app cache are turned off.
		WebSettings webSettings = wv.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAppCacheMaxSize(1);
		webSettings.setAppCacheEnabled(false);
		// Exposes this object to page scripts as window.custom.
		wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");
		// When online, the task first shows the bundled page, then switches to the freshly written
		// file once a fetch succeeds. When offline, only the bundled asset is shown.
		if(isOnline(this)){
			new GifsLoadAsyncTask().execute();
		}else{
			Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
			noCacheHeaders.put("Pragma", "no-cache");
			noCacheHeaders.put("Cache-Control", "no-cache");
			wv.loadUrl("file:///android_asset/freeSmileys.html", noCacheHeaders);
		}
		refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
				noCacheHeaders.put("Pragma", "no-cache");
				noCacheHeaders.put("Cache-Control", "no-cache");
				if(isOnline(GifsFreeActivity.this)){
					// Online, this reloads the file GifsLoadAsyncTask wrote with openFileOutput;
					// no new fetch is started.
					wv.loadUrl("file:///data/data/"+getPackageName()+"/files/freeSmileys.html", noCacheHeaders);
				}else{
					wv.loadUrl("file:///android_asset/freeSmileys.html", noCacheHeaders);
				}
			}
		});
		
		FlurryAgent.logEvent("ScreenView By Screen Name: "+subcatName);
        globalUnifiedLog.logEvent(GifsFreeActivity.this,"ApplicationView");
        if(Utility.PAYCHANNEL == 0){
			FlurryAgent.logEvent("ScreenView Google By Screen Name: "+subcatName);
		}
		else if(Utility.PAYCHANNEL == 1){
			
			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: "+subcatName);
		}

	}

	@Override
	protected void onResume(){
	  super.onResume();
	  AppEventsLogger.activateApp(this, getString(R.string.APP_ID));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session spans onStart to onStop.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Dismisses the dialog the Packs button left in Utility.pd, if there is one.
		if(Utility.pd!=null){
			Utility.pd.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		// Both ad objects are released before super.onDestroy.
		moPubView.destroy();
		mMoPubInterstitial.destroy();
		super.onDestroy();
	}

	/**
	 * Background fetch that returns true only once the page file is fully written; onPreExecute
	 * and onPostExecute run on the main thread and load pages into wv.
	 */
	private class GifsLoadAsyncTask extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
			noCacheHeaders.put("Pragma", "no-cache");
			noCacheHeaders.put("Cache-Control", "no-cache");
			// The bundled page is shown at once, so the screen is not blank during the fetch.
			wv.loadUrl("file:///android_asset/freeSmileys.html", noCacheHeaders);
		}

		@Override
		protected void onProgressUpdate(String... args)
		{
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
			noCacheHeaders.put("Pragma", "no-cache");
			noCacheHeaders.put("Cache-Control", "no-cache");
			// If the fetch failed, the bundled page loaded in onPreExecute stays.
			if (result)
				wv.loadUrl("file:///data/data/"+getPackageName()+"/files/freeSmileys.html", noCacheHeaders);
		}

		@Override
		public Boolean doInBackground(Void... params)
		{
			InputStreamReader istream = null;
			FileOutputStream outStream = null;
			try{
				 // With subcatId 12 the request is
				 // <smileyApiHost>/category/12/smileys?version=3&platform=Android.
				 URL url = new URL(SmileyCentralApplication.smileyApiHost+"/category/"+subcatId+"/smileys?version=3&platform=Android");
				 URLConnection conn = url.openConnection();
				 // Now let's tell the server what kind of response we will
				 // accept
				 conn.setRequestProperty("Accept", "application/json"); //ask for a JSON response
				 // Now get the actual response
				 istream = new InputStreamReader(conn.getInputStream());
				 // readLine drops line breaks, so lines are joined with no separator, which leaves
				 // the JSON tokens intact.
				 BufferedReader reader=new BufferedReader(istream);
				 StringBuilder sb=new StringBuilder();
				 String line;
				 JSONObject responseObj, smiley; JSONArray smileysArray;
				 while ((line=reader.readLine()) != null) {
					 sb.append(line);
				 }
				 istream.close();

				 // Expected shape is
				 // {"response":{"totalResults":n,"entry":[{"smiley":{"id":…,"previewSrc":…}},…]}};
				 // a missing key throws JSONException, which ends the task with false.
				 JSONObject rootObj = new JSONObject(sb.toString());//converting the complete JSON response to a JSON Object
				 responseObj = rootObj.getJSONObject("response");//getting the response JSON Object
				 smileysArray = responseObj.getJSONArray("entry");//getting the smiley JSON array
				 // The first smiley is read before the loop so its cell is written without a row
				 // check; an empty entry array throws JSONException here.
				 smiley = smileysArray.getJSONObject(0).getJSONObject("smiley");//getting first smiley object
				 int totalResults = responseObj.getInt("totalResults");
		
				// Build a local HTML page with a three-column grid of the smileys
				outStream = openFileOutput("freeSmileys.html", Context.MODE_PRIVATE);
				outStream.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">".getBytes());
				outStream.write("<html><script language = \"javascript\"></script>".getBytes());
				outStream.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">".getBytes());
				// The subcategory name is HTML-escaped before going into the title; a null name
				// gives an empty title.
				String htmlTitle = "<title>" + (subcatName == null ? "" : TextUtils.htmlEncode(subcatName)) + "</title>";
				outStream.write(htmlTitle.getBytes());
				outStream.write("<body>".getBytes());
				outStream.write("<table border=0 align =\"center\">".getBytes());
				outStream.write("<tr>".getBytes());
				// A cell uses the bundled GIF from assets when the id is a key of
				// Utility.freeSmileysMap, otherwise the escaped previewSrc from the response.
				if(isGifExist(smiley.getInt("id"))){
					outStream.write(("<td><img src=file:///android_asset/"+smiley.getInt("id")+".gif").getBytes());
				}
				else
				{
					outStream.write(("<td><img src=\""+TextUtils.htmlEncode(smiley.getString("previewSrc"))+"\"").getBytes());//previewSrc
				}
				// The click handler passes the numeric id to the bridge, which opens GifActivity
				// for it.
				outStream.write((" onClick=\"window.custom.clickOnAndroid("+smiley.getInt("id")+")\"></td>").getBytes());
				// Indices 1 to totalResults-1 are written, so totalResults rather than the array
				// length sets the number of cells.
				for (int i=1; i<totalResults; i++){
					smiley = smileysArray.getJSONObject(i).getJSONObject("smiley");//getting the next smiley object
					if(isGifExist(smiley.getInt("id"))){
						outStream.write(("<td><img src=file:///android_asset/"+smiley.getInt("id")+".gif").getBytes());
					}
					else
					{
						outStream.write(("<td><img src=\""+TextUtils.htmlEncode(smiley.getString("previewSrc"))+"\"").getBytes());//previewSrc
					}
					outStream.write((" onClick=\"window.custom.clickOnAndroid("+smiley.getInt("id")+")\"></td>").getBytes());
					// Closes a row after indices 2, 5, 8 and so on; with cell 0 written first, 7
					// results give rows 0–2, 3–5 and 6.
					if(i%3 == 2){
						outStream.write("</tr><tr>".getBytes());
					}
				 }
				outStream.write("</tr></table>".getBytes());
				outStream.write("</body></html>".getBytes());
				outStream.close();
				// Reached only after the file is closed; each caught exception falls through to
				// return false.
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Closes whichever stream is still open when an exception skipped the close calls
				// above.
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
	 * An active network that is connected or connecting counts as online; no active network counts
	 * as offline.
	 */
	private static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	final class CustomJaveScriptInterface{
		/**
		 * Called from page script; the post moves the connectivity check and startActivity onto
		 * the main thread, and offline it shows the popup instead.
		 */
		public void clickOnAndroid(final int id){
			mHandler.post(new Runnable() {
				public void run(){
					if (isOnline(GifsFreeActivity.this)) {
						Intent gifActIntent = new Intent(GifsFreeActivity.this, GifActivity.class);
						gifActIntent.putExtra("smileyID", id);
						startActivity(gifActIntent);	
					}
					else{
						OfflinePopup.showOfflinePopup(GifsFreeActivity.this);
					}
				}
			});
		}
	}
	
	private boolean isGifExist(int smileyId) {
		if (Utility.freeSmileysMap.containsKey(smileyId)) {
			return true;
		}
		else{
			return false;
		}
	}
	
	@Override
	public void onBannerLoaded(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();
		// Each banner load starts a new funnel id.
		adUnitFunnelId = UUID.randomUUID().toString();
		myParam.put("funnelId", adUnitFunnelId);
		myParam.put("adType", "BANNER");
		myParam.put("adIdentifier", "MoPub");
		myParam.put("funnelStep", "PROMPT");
		globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);

	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();
		// Uses the id from the latest onBannerLoaded.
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
