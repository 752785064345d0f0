/*
 * Shows the user's most recently used smileys as a grid of images in a WebView, and sends the tab
 * buttons to the other screens. On create, when online, it reads tbl_recent from the shared
 * Utility.smileyDB, newest first, and writes the rows into a private HTML file. It loads that file
 * with a JavaScript bridge whose image clicks open GifActivity for the tapped id. Offline, it
 * loads a blank asset page and shows OfflinePopup, whose refresh restarts this activity. Banner
 * load and click callbacks log a shared funnel id, and each Flurry session runs from onStart to
 * onStop.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MostRecentActivity extends Activity implements MoPubView.BannerAdListener {
	/**
	 * Created with the activity on the UI thread; the JavaScript bridge posts onto it because
	 * WebView calls bridge methods on a background thread, not the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Button search, smileys, clear, Apps, Packs, Gifts, More;
	private WebView wv;
	private MMUnifiedLogging globalUnifiedLog;
	private MoPubView moPubView;
	private MoPubInterstitial mMoPubInterstitial;
	/**
	 * Set on each banner load and reused by the click event, so the PROMPT and ACCEPT steps share
	 * one id.
	 */
	private String adUnitFunnelId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostrecent);
		wv = (WebView) findViewById(R.id.webView1);
		search = (Button) findViewById(R.id.bSearch);
		smileys = (Button) findViewById(R.id.bSmileys);
		clear = (Button) findViewById(R.id.bClear);
		Apps = (Button) findViewById(R.id.bApps);
		Packs = (Button) findViewById(R.id.bPacks);
		Gifts = (Button) findViewById(R.id.bGifts);
		More = (Button) findViewById(R.id.bMore);
		globalUnifiedLog = ((SmileyCentralApplication) getApplication()).getUnifiedLog();

        moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.setBannerAdListener(this);
        moPubView.loadAd();
		
        mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		
		if (!isOnline(this)) {
			wv.loadUrl("file:///android_asset/blank.html");
			OfflinePopup.showOfflinePopup(this);
		} else {
			// The database handle is a shared static that may have been closed elsewhere, so it is
			// reopened before querying; this happens only on the online path.
			if (!Utility.smileyDB.isOpen()) {
				Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			}
			// ROWID desc puts the newest entries first; DISTINCT drops only rows that are equal in
			// every column.
			Cursor c = Utility.smileyDB.rawQuery("SELECT DISTINCT * FROM tbl_recent order by ROWID desc", null);
			if (c.getCount() != 0) {
				// The first row is written before the loop, which is why the loop counter starts
				// at 1.
				c.moveToFirst();
				
				try {
					FileOutputStream outStream = openFileOutput("mostrecent.html", Context.MODE_PRIVATE);
					outStream
							.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
									.getBytes());
					outStream.write("<html><script language = \"javascript\"></script>".getBytes());

					outStream.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">".getBytes());
					outStream.write("<title>smileys</title>".getBytes());
					outStream.write("<body>".getBytes());
					
					outStream.write("<table border=0 align =\"center\">".getBytes());
					outStream.write("<tr>".getBytes());
					// Each cell is an image whose click calls window.custom.clickOnAndroid with
					// the row's imageId; "custom" matches the name the bridge is registered under
					// below.
					outStream.write(("<td><img src=" + c.getString(c.getColumnIndex("previewSrc"))).getBytes());
					outStream.write((" onClick=\"window.custom.clickOnAndroid("
							+ c.getInt(c.getColumnIndex("imageId")) + ")\"></td>").getBytes());
					c.moveToNext();
					// Three smileys per table row
					int i=1;
					while (!(c.isAfterLast())) {
						// The cell written before the loop is column one, so i%3==2 marks a third
						// column and closes the row. Trace for five rows: i=1 fills column two,
						// i=2 fills column three and then writes </tr><tr>, and i=3 and i=4 fill
						// the next row's first two columns.
						if(i%3 == 2)
						{
							outStream.write(("<td><img src=" + c.getString(c.getColumnIndex("previewSrc"))).getBytes());
							outStream.write((" onClick=\"window.custom.clickOnAndroid("
									+ c.getInt(c.getColumnIndex("imageId")) + ")\"></td>").getBytes());
							outStream.write("</tr><tr>".getBytes());
						}
						else
						{
							outStream.write(("<td><img src=" + c.getString(c.getColumnIndex("previewSrc"))).getBytes());
							outStream.write((" onClick=\"window.custom.clickOnAndroid("
									+ c.getInt(c.getColumnIndex("imageId")) + ")\"></td>").getBytes());
						}
						i++;
						c.moveToNext(); 
				    }
					// When the row count is a multiple of three, the row opened by the last
					// </tr><tr> is closed here with no cells in it.
					outStream.write("</tr></table>".getBytes());
					
					outStream.write("</body></html>".getBytes());

					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed whether or not the file was written.
					c.close();
				}
	        	WebSettings webSettings = wv.getSettings();
	            webSettings.setSavePassword(false);
	            webSettings.setSaveFormData(false);
	            // JavaScript must be on, or the onClick handlers in the generated page cannot
	            // reach the bridge.
	            webSettings.setJavaScriptEnabled(true);
	            webSettings.setSupportZoom(false);
	            wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");
				// This is the file written above with openFileOutput, reached through the
				// package's files directory.
				wv.loadUrl("file:///data/data/" + this.getPackageName() + "/files/mostrecent.html");
			} else {
				// With no recent rows, the empty-state asset page is shown and no file is written.
				wv.loadUrl("file:///android_asset/MostRecentBlank.html");
			}
		}
		
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Intent intent = new Intent(MostRecentActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(MostRecentActivity.this);
			    builder.setMessage("Are you sure to delete these most recent smileys?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   String sql = "DELETE FROM tbl_recent";
		        	   // Every recent row is removed. The old HTML file stays on disk, but it is
		        	   // only loaded again after a later onCreate finds rows and rewrites it.
		        	   Utility.smileyDB.execSQL(sql);
		        	   wv.loadUrl("file:///android_asset/MostRecentBlank.html");
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		       AlertDialog alert = builder.create();
		       alert.show();	
			}
		});
		
		smileys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// The Smileys, Packs, Gifts and More tabs each pass the interstitial to
				// InterstitialAd.tab_navigated before starting their screen; Search and Apps do
				// not.
				InterstitialAd.tab_navigated(MostRecentActivity.this, mMoPubInterstitial);
				Intent intent = new Intent(MostRecentActivity.this, SmileysActivity.class);
				startActivity(intent);
			}
		});	
		
		Apps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// The app wall opens only when online; otherwise the offline popup is shown
				// instead.
				if (Utility.isOnline(MostRecentActivity.this)) {
					Appia appia = ((SmileyCentralApplication) getApplication()).getAppiaInstance();
					appia.cacheAppWall(MostRecentActivity.this);
					appia.displayWall(MostRecentActivity.this);
					Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label", "Apps");
					myParam.put("type", "button");
					globalUnifiedLog.logEvent(MostRecentActivity.this, "UIControl", myParam);
				} else {
					OfflinePopup.showOfflinePopup(MostRecentActivity.this);
				}
			}
		});
		
		Packs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(MostRecentActivity.this, mMoPubInterstitial);
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from MostRecent");
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(MostRecentActivity.this, "UIControl", myParam);
				// PAYCHANNEL 0 and 1 add a store-specific event; any other value logs only the two
				// generic events.
				if(Utility.PAYCHANNEL == 0)	{
					FlurryAgent.logEvent("Pack clicked from MostRecent Google");
				}
				else if(Utility.PAYCHANNEL == 1) {
					FlurryAgent.logEvent("Pack clicked from MostRecent Amazon");
				}
				Intent intent = new Intent(MostRecentActivity.this, PacksActivity.class);
				startActivity(intent);
				// The progress dialog is kept in Utility.pd so that onStop can dismiss it once
				// this activity is hidden behind PacksActivity.
				Utility.pd = ProgressDialog.show(MostRecentActivity.this,"" ,"Loading. Please wait...", true);
			}
		});
		
		Gifts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				InterstitialAd.tab_navigated(MostRecentActivity.this, mMoPubInterstitial);
				Intent intent = new Intent(MostRecentActivity.this, FavoriteActivity.class);
				startActivity(intent);
			}
		});	
		
		More.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				InterstitialAd.tab_navigated(MostRecentActivity.this, mMoPubInterstitial);
				Intent intent = new Intent(MostRecentActivity.this, MoreActivity.class);
				startActivity(intent);
			}
		});		
	}

	@Override
	protected void onStart () {
		super.onStart();
		
		// Each session started here is ended in onStop, so a session covers one visible period of
		// this screen.
		FlurryAgent.onStartSession(this,Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("ScreenView By Screen Name: MostRecent");
		globalUnifiedLog.logEvent(this, "ApplicationView");
		if(Utility.PAYCHANNEL == 0)	{
			FlurryAgent.logEvent("ScreenView Google By Screen Name: MostRecent");
		}else if(Utility.PAYCHANNEL == 1) {
			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: MostRecent");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.APP_ID));
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Utility.pd is set only by a Packs click, so it may still be null here.
		if (Utility.pd != null) Utility.pd.dismiss();
	}
		
	@Override 
	protected void onDestroy() { 
	        // The ad objects are destroyed before the superclass teardown.
	        moPubView.destroy();
	        mMoPubInterstitial.destroy();
	        super.onDestroy(); 
	}	
	
	private static boolean isOnline(Context ctx) { 
        ConnectivityManager cm = (ConnectivityManager) ctx 
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        // A null active network means there is no network; otherwise a connecting state also
        // counts as online.
        return cm.getActiveNetworkInfo() != null && 
                 cm.getActiveNetworkInfo().isConnectedOrConnecting(); 
    } 
	  
    /**
     * Exposed to the page as window.custom; its method receives the imageId from each image's
     * onClick.
     */
    final class CustomJaveScriptInterface { 

        public void clickOnAndroid(final int id){ 

            mHandler.post(new Runnable(){ 
                @Override 
                public void run() {
                	// Connectivity is checked again at click time, because the page may have been
                	// loaded while the network was still up.
                	if (isOnline(MostRecentActivity.this)) {
                		Intent intent = new Intent(MostRecentActivity.this, GifActivity.class);
						intent.putExtra("smileyID", id);
						startActivity(intent);
                	} else {
                		OfflinePopup.showOfflinePopup(MostRecentActivity.this);
                	}
                } 
            }); 
        } 
    }

	@Override
	public void onBannerLoaded(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();
		// A new id is made on every load, so a click is logged under the id of the latest load.
		adUnitFunnelId = UUID.randomUUID().toString();
		myParam.put("funnelId", adUnitFunnelId);
		myParam.put("adType", "BANNER");
		myParam.put("adIdentifier", "MoPub");
		myParam.put("funnelStep", "PROMPT");
		globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	}

	/**
	 * Failed loads are not logged, so no funnel step is recorded for them.
	 */
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();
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
