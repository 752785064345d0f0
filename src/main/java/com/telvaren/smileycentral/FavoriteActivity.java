/*
 * Shows the user's saved favorite smileys as a grid inside a WebView. When the device is online it
 * reads every row of tbl_favorite from the shared Utility.smileyDB and writes an HTML page with
 * three images per row to private storage. That page is then loaded with a JavaScript bridge, so
 * tapping an image opens GifActivity for that image's id. If there are no favorites, a blank page
 * and a dialog lead to MostPopularActivity; if offline, an offline popup is shown instead. The
 * bottom buttons switch tabs, clear favorites or open an app wall, and banner ad load and click
 * events are logged as steps of one funnel.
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

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the banner listener so the load and click callbacks at the end of the class can log
 * ad funnel steps.
 */
public class FavoriteActivity extends Activity implements MoPubView.BannerAdListener{
	private Button bSearch, bMore, bPacks, bSmileys,bClear, bApps, bGifts;
	private WebView wv;
	private Handler mHandler = new Handler();
	private MoPubInterstitial mMoPubInterstitial;
	private MoPubView moPubView;
	/**
	 * Gets a fresh UUID on each banner load, and the next click reuses it so both steps share one
	 * funnel id; it is null until the first load.
	 */
	private String adUnitFunnelId;
	private MMUnifiedLogging globalUnifiedLog;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		wv = (WebView) findViewById(R.id.webView1);
		bSearch = (Button) findViewById(R.id.bSearch);
		bSmileys = (Button) findViewById(R.id.bSmileys);
		bClear = (Button) findViewById(R.id.bClear);
		bApps = (Button) findViewById(R.id.bApps);
		bPacks = (Button) findViewById(R.id.bPacks);
		bGifts = (Button) findViewById(R.id.bGifts);
		bMore = (Button) findViewById(R.id.bMore);
		// The application-wide logger, used by the button handlers, onStart and the banner
		// callbacks.
		globalUnifiedLog = ((SmileyCentralApplication)getApplication()).getUnifiedLog();
		
		/**
		 * Initialize the ad server
		 */
		moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
        // The listener is set before loadAd so the callbacks of the first load already reach this
        // activity.
        moPubView.setBannerAdListener(this);
        moPubView.loadAd();
        
		/**
		 * Initialize the ad server
		 */
		mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		
		// The page is built only when a network is reachable, because taps on it open GifActivity,
		// which itself checks for a connection.
		if(isOnline(this))
		{
			// Utility.smileyDB is a static handle shared with other screens, so it is reopened
			// here if another screen closed it.
			if (!Utility.smileyDB.isOpen()) {
				Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			}
			
			// SELECT * returns every saved favorite; a count of zero takes the blank-page branch
			// further down.
			Cursor c = Utility.smileyDB.rawQuery("SELECT * FROM tbl_favorite", null);
			
			if(c.getCount() != 0) {
				c.moveToFirst();
				try {
					
					// MODE_PRIVATE writes into this app's files directory, which is the same file
					// the WebView loads by its /data/data/<package>/files/ path.
					FileOutputStream outStream = openFileOutput("favorite.html", MODE_PRIVATE);
					outStream.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">".getBytes());
					outStream.write("<html><script language = \"javascript\"></script>".getBytes());
					outStream.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">".getBytes());
					outStream.write("<title>smileys</title>".getBytes());
					outStream.write("<body>".getBytes());
					outStream.write("<table border=0 align =\"center\">".getBytes());
					outStream.write("<tr>".getBytes());
					// previewSrc is HTML-escaped before going into the src attribute, and a null
					// column becomes the text "null" through String.valueOf.
					outStream.write(("<td><img src=\"" + TextUtils.htmlEncode(String.valueOf(c.getString(c.getColumnIndex("previewSrc")))) + "\"").getBytes()); 
	                // imageId goes in as a bare integer argument to the bridge object that is
	                // registered under the name "custom".
	                outStream.write((" onClick=\"window.custom.clickOnAndroid(" + c.getInt(c.getColumnIndex("imageId")) +
	                		")\"></td>").getBytes());
		
		// The first row was written before the loop, so the cursor advances here and i counts
		// cells already written. When i is 2, 5, 8 and so on, the row is closed after the cell.
		// For example, five favorites give cells one to three in the first row and four and five
		// in the second.
		c.moveToNext();
		int i =1;
		while(!c.isAfterLast()) {
		if(i%3==2) {		
			outStream.write(("<td><img src=\"" + TextUtils.htmlEncode(String.valueOf(c.getString(c.getColumnIndex("previewSrc")))) + "\"").getBytes());
			outStream.write((" onClick=\"window.custom.clickOnAndroid(" + c.getInt(c.getColumnIndex("imageId")) +
	        		")\"></td>").getBytes());		
			outStream.write(("</tr><tr>").getBytes());			
		} else {
			outStream.write(("<td><img src=\"" + TextUtils.htmlEncode(String.valueOf(c.getString(c.getColumnIndex("previewSrc")))) + "\"").getBytes());
			outStream.write((" onClick=\"window.custom.clickOnAndroid(" + c.getInt(c.getColumnIndex("imageId")) +
	        		")\"></td>").getBytes());			
		 }
		i++;		
		c.moveToNext();
		}
		
		// Closes whatever row is open, which is an empty row when the number of favorites is a
		// multiple of three.
		outStream.write(("</tr></table>").getBytes());
		outStream.write("</body></html>".getBytes());
		outStream.close();
				
				} catch(Exception e)
				{
					// A write failure is only logged, and the WebView setup below still loads
					// whatever favorite.html holds.
					e.printStackTrace();
				}
				finally {
					// The cursor is closed whether or not writing succeeded.
					c.close();
				}
				
				final WebSettings webSettings = wv.getSettings();
		        webSettings.setSavePassword(false);
		        webSettings.setSaveFormData(false);		
		        // JavaScript must be on for the onClick handlers in the generated page to reach
		        // the bridge.
		        webSettings.setJavaScriptEnabled(true);
		        webSettings.setSupportZoom(false);
		        // The name "custom" must match window.custom in the generated HTML.
		        wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");
		        wv.loadUrl("file:///data/data/" + getPackageName() + "/files/favorite.html");
			} else {
				c.close();
				wv.loadUrl("file:///android_asset/FavoriteBlank.html");
				// The dialog cannot be cancelled, so the user can only leave it through OK, which
				// opens MostPopularActivity.
				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
	           	 builder.setMessage("You don't appear to have any favorite smileys. But smile! Check out our most popular smileys!")
	                   .setCancelable(false)
	                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                           FavoriteActivity.this.startActivity(new Intent(FavoriteActivity.this, MostPopularActivity.class));
	                           dialog.dismiss();
	                       }
	                   });   
	                   AlertDialog alert = builder.create();
	                   alert.show();
			}
			
		} else {
			wv.loadUrl("file:///android_asset/blank.html");
			// In the offline case the database is not touched and no bridge is registered.
			OfflinePopup.showOfflinePopup(FavoriteActivity.this);
		}
		
		bSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FavoriteActivity.this.startActivity(new Intent(FavoriteActivity.this, SearchActivity.class));
			}
		});
		
		bClear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
	           	 builder.setMessage("Are you sure you want to remove these Smileys from your favorites?")
	                   .setCancelable(false)
	                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                           // Deletes every favorite row and shows the blank asset. The old
	                           // favorite.html stays on disk, but a rebuild of this screen (see
	                           // onRestart) finds the table empty.
	                           Utility.smileyDB.execSQL("DELETE FROM tbl_favorite");
	                           wv.loadUrl("file:///android_asset/FavoriteBlank.html");
	                           AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
	                           builder.setMessage("You don't appear to have any favorite smileys. But smile! Check out our most popular smileys!")
	                               .setCancelable(false)
	                               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                                   public void onClick(DialogInterface dialog, int id) {
	                                       FavoriteActivity.this.startActivity(new Intent(FavoriteActivity.this, MostPopularActivity.class));
	                                       dialog.dismiss();
	                                   }
	                               });   
	                               AlertDialog alert = builder.create();
	                               alert.show();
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
		
		bSmileys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the interstitial to InterstitialAd.tab_navigated before switching tabs.
				InterstitialAd.tab_navigated(FavoriteActivity.this, mMoPubInterstitial);
				FavoriteActivity.this.startActivity(new Intent(FavoriteActivity.this, SmileysActivity.class));
			}
		});
		
		bApps.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
				// The Apps button checks the connection through Utility.isOnline, not the private
				// helper in this class.
				if(Utility.isOnline(FavoriteActivity.this)){
					Appia appia = ((SmileyCentralApplication) FavoriteActivity.this.getApplication()).getAppiaInstance();
		            // The app wall is cached and then displayed right away on the same instance
		            // from the application.
		            appia.cacheAppWall(FavoriteActivity.this);
				    appia.displayWall(FavoriteActivity.this); 
				    
				    // A UIControl event labelled as an Apps button is logged only when the wall
				    // was opened online.
				    final Map<String, String> myParam = new HashMap<String, String>();
					myParam.put("label","Apps");
					myParam.put("type","button");
				    globalUnifiedLog.logEvent(FavoriteActivity.this, "UIControl", myParam);
				} else {
				   OfflinePopup.showOfflinePopup(FavoriteActivity.this);
				}
		}
	});
			
		bPacks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(FavoriteActivity.this, mMoPubInterstitial);
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from Favorite");
				final Map<String, String>myParam = new HashMap<String, String>();
				myParam.put("assetName","Pack");
				myParam.put("anxai","20073288");		
				globalUnifiedLog.logEvent(FavoriteActivity.this, "UIControl", myParam);
				// Extra Flurry events are sent only for pay channels 0 and 1; any other value logs
				// just the two general events.
				if(Utility.PAYCHANNEL==0){
					FlurryAgent.logEvent("Pack clicked from Favorite Google");
				}
				else if(Utility.PAYCHANNEL==1){
					FlurryAgent.logEvent("Pack clicked from Favorite Amazon");
				}
				FavoriteActivity.this.startActivity(new Intent(FavoriteActivity.this, PacksActivity.class));
				// The progress dialog is stored in the static Utility.pd so that onStop, here or
				// in another screen, can dismiss it.
				Utility.pd = ProgressDialog.show(FavoriteActivity.this, "", "Loading. Please wait...", true);
			}
		});
		
		bGifts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		bMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(FavoriteActivity.this, mMoPubInterstitial);
				FavoriteActivity.this.startActivity(new Intent(FavoriteActivity.this, MoreActivity.class));
			}
		});

	}
	
	  @Override
	    protected void onStart() {
	        super.onStart();
	        // A Flurry session opens on every start and is closed in onStop.
	        FlurryAgent.onStartSession(this, Utility.flurryKey);
	        FlurryAgent.setLogEnabled(true);
	        FlurryAgent.logEvent("ScreenView By Screen Name: Favorite");
	        globalUnifiedLog.logEvent(this, "ApplicationView");
	        if(Utility.PAYCHANNEL==0){
				FlurryAgent.logEvent("ScreenView Google By Screen Name: Favorite"); 
			}
			else if(Utility.PAYCHANNEL==1){
				FlurryAgent.logEvent("ScreenView Amazon By Screen Name: Favorite"); 
			}
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
			AppEventsLogger.activateApp(this, getString(R.string.APP_ID)); //on Resume Fb
	    }
	    
	    @Override
	    protected void onRestart() {
	        super.onRestart();
	        // Relaunches the same intent and finishes this instance, so onCreate runs again and
	        // rebuilds the page from the current table after the user comes back.
	        startActivity(getIntent());
	        finish();
	    }
				
		 @Override
		    protected void onStop() {
			 super.onStop();
			 FlurryAgent.onEndSession(this);
			 // Dismisses the loading dialog left by the Packs button, if there is one.
			 if(Utility.pd != null){
				 Utility.pd.dismiss();
				 }
			 
		 }
		 
		 @Override
		 protected void onDestroy() {
			 // Both ad objects are released before the activity is torn down.
			 moPubView.destroy();
			 mMoPubInterstitial.destroy();
			 super.onDestroy();
		 }
	    
		/**
		 * The object exposed to page JavaScript as window.custom; its method is invoked off the UI
		 * thread, so the work is posted to mHandler, which was created on the UI thread.
		 */
		final class CustomJaveScriptInterface {
		    public void clickOnAndroid(final int id) {
		        mHandler.post(new Runnable() {
		            public void run() {
		            	// The connection is checked again at tap time, since it may have dropped
		            	// after the page was built.
		            	if(isOnline(FavoriteActivity.this)){
		            	Intent intent = new Intent(FavoriteActivity.this, GifActivity.class);
		    			intent.putExtra("smileyID", id);
		    			startActivity(intent);
		            	} else {
			        		OfflinePopup.showOfflinePopup(FavoriteActivity.this);
			        	}
		            }
		        });
		    }
		}
		
		/**
		 * Returns false when there is no active network; otherwise returns true for a network that
		 * is connected or still connecting.
		 */
		private static boolean isOnline(Context ctx) {
		    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    return cm.getActiveNetworkInfo() != null && 
		       cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		
	    public void onBannerLoaded(MoPubView banner) {
	    	final Map<String, String> myParam = new HashMap<String, String>();
	    	// Each successful banner load starts a new funnel with the PROMPT step.
	    	adUnitFunnelId = UUID.randomUUID().toString();
	    	myParam.put("funnelId", adUnitFunnelId);
	    	myParam.put("adType", "BANNER");
	    	myParam.put("adIdentifier", "MoPub");
	    	myParam.put("funnelStep", "PROMPT");
	    	globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	    }

	    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	    }

	    public void onBannerClicked(MoPubView banner) {
	    	final Map<String, String> myParam = new HashMap<String, String>();
	    	// Reuses the id from the latest load so the ACCEPT step joins the same funnel.
	    	myParam.put("funnelId", adUnitFunnelId);
	    	myParam.put("adType", "BANNER");
	    	myParam.put("adIdentifier", "MoPub");
	    	myParam.put("funnelStep", "ACCEPT");
	    	globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	    }

	    public void onBannerExpanded(MoPubView banner) { }

	    public void onBannerCollapsed(MoPubView banner) { }
		
}
