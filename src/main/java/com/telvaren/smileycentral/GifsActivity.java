/*
 * Shows a grid of smileys for one subcategory, whose id and name arrive as intent extras. A
 * background task fetches the subcategory's JSON listing and writes it into a private gifs.html
 * file as a three-column image table. When the task finishes, the WebView is pointed at that file
 * or at a blank asset page. Each image calls the "custom" JavaScript bridge with its smiley id;
 * the bridge posts to the UI thread and opens GifActivity when online. The bottom buttons open
 * other screens, most after InterstitialAd.tab_navigated, and the banner load and click callbacks
 * log PROMPT and ACCEPT ad steps that share one funnel id.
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

public class GifsActivity extends Activity implements MoPubView.BannerAdListener{
	
	/**
	 * Replaced by a new instance on each refresh, since an AsyncTask can be executed only once. It
	 * is assigned in onCreate whether or not the device is online.
	 */
	private GifsLoadAsyncTask mGifsLoadAsyncTask;
	private WebView wv;	
	/**
	 * Read with getInt, which yields 0 if the extra is absent. It becomes the path segment of the
	 * listing URL.
	 */
	private int subcatId;
	/**
	 * Created on the UI thread during construction, so runnables posted from the JavaScript bridge
	 * run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Button More;
	private Button Gifts;
	private Button Packs;
	private Button Apps;
	private Button smileys;
	private Button refresh;
	private Button search;
	private TextView tv1;
	private String subcatName;
	private MoPubView moPubView;
	private MoPubInterstitial mMoPubInterstitial;
	private MMUnifiedLogging globalUnifiedLog;
	/**
	 * Set in onBannerLoaded and read in onBannerClicked, so the PROMPT and ACCEPT events of one
	 * banner carry the same id.
	 */
	private String adUnitFunnelId;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifs);
        // getExtras returns null when the intent carries no extras, so this screen has to be
        // started with subcatId and subcatName.
        Bundle data = getIntent().getExtras();
        subcatId = data.getInt("subcatId");
        subcatName = data.getString("subcatName");  
        tv1 = (TextView)findViewById(R.id.textView1);
        tv1.setText(subcatName); 
        wv = (WebView) findViewById(R.id.webView1);
        search = (Button)findViewById(R.id.bSearch);  
        refresh = (Button)findViewById(R.id.bRefresh);
        smileys = (Button)findViewById(R.id.bSmileys); 
        Apps = (Button)findViewById(R.id.bApps);
        Packs = (Button)findViewById(R.id.bPacks);
        Gifts = (Button)findViewById(R.id.bGifts);
        More = (Button)findViewById(R.id.bMore);
        
        
        // The shared logger is fetched once here and then used by the button handlers and the
        // banner callbacks.
        globalUnifiedLog = ((SmileyCentralApplication)(getApplication())).getUnifiedLog();
        
        moPubView = (MoPubView)findViewById(R.id.adview);
		
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.setBannerAdListener(this);
				
		// Starts the banner request. Because this activity is the listener, the result comes back
		// through onBannerLoaded or onBannerFailed.
		moPubView.loadAd();
		
		// Created once here. Each tab handler except search and Apps passes it to
		// InterstitialAd.tab_navigated before starting the next screen.
		mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
        
        
        search.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		startActivity(new Intent(GifsActivity.this,SearchActivity.class));
        	}
        });
        
        smileys.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		InterstitialAd.tab_navigated(GifsActivity.this,mMoPubInterstitial);
        		startActivity(new Intent(GifsActivity.this,SmileysActivity.class));
        	}
        });
        
        Apps.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (Utility.isOnline(GifsActivity.this)) {
        			Appia appia = ((SmileyCentralApplication)(getApplication())).getAppiaInstance();
        			// The app wall is cached and displayed in the same tap. An offline tap only
        			// shows the popup and logs no UIControl event.
        			appia.cacheAppWall(GifsActivity.this);
        			appia.displayWall(GifsActivity.this);
        			Map<String, String> myParam = new HashMap<String, String>();    
                    myParam.put("label", "Apps");    
                    myParam.put("type", "button");
                    globalUnifiedLog.logEvent(GifsActivity.this, "UIControl", myParam);
        			
         		} else {
         			OfflinePopup.showOfflinePopup(GifsActivity.this);
         		}
        	}
        });
        
        Packs.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		InterstitialAd.tab_navigated(GifsActivity.this,mMoPubInterstitial);
        		FlurryAgent.logEvent("Pack clicked");
        		FlurryAgent.logEvent("Pack clicked from " + subcatName);
        		Map<String, String> myParam = new HashMap<String, String>();    
                myParam.put("assetName", "Pack");    
                myParam.put("anxai", "20073288"); 
                globalUnifiedLog.logEvent(GifsActivity.this, "UIControl", myParam);
        		
        		// 0 = Google, 1 = Amazon
        		if(Utility.PAYCHANNEL == 0){
		          // The Google branch logs "Pack clicked from <name> Google"; the Amazon branch
		          // adds "Smileys " before the name. Any other PAYCHANNEL value logs only the two
		          // events above.
		          FlurryAgent.logEvent("Pack clicked from " + subcatName + " Google");
			     }
			     else if(Utility.PAYCHANNEL == 1)
			     {
				  FlurryAgent.logEvent("Pack clicked from Smileys " + subcatName + " Amazon");
			     } 
        		
        		startActivity(new Intent(GifsActivity.this,PacksActivity.class));
        		// The dialog is kept in the static Utility.pd, which onStop here dismisses if it
        		// is set.
        		Utility.pd = ProgressDialog.show(GifsActivity.this, "", "Loading. Please wait...", true); 
        	}
        });
        
        Gifts.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		InterstitialAd.tab_navigated(GifsActivity.this,mMoPubInterstitial);
        		startActivity(new Intent(GifsActivity.this,FavoriteActivity.class));
        	}
        });
        
        More.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		InterstitialAd.tab_navigated(GifsActivity.this,mMoPubInterstitial);
        		startActivity(new Intent(GifsActivity.this,MoreActivity.class));
        	}
        });
        
        
        
        // Configure the web view.
        
        WebSettings webSettings = wv.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript must be on for the generated page's onClick handlers to reach the bridge.
        // Password and form-data saving are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);      
    	// The task object exists even when offline. The refresh handler's null check therefore
    	// passes, and a later refresh can start the first load.
    	mGifsLoadAsyncTask = new GifsLoadAsyncTask();  
        if(isOnline(this)){
		  mGifsLoadAsyncTask.execute();
        }
		else{
			// With no network the WebView shows the blank asset page instead of any earlier
			// gifs.html.
			wv.loadUrl("file:///android_asset/blank.html");
			OfflinePopup.showOfflinePopup(GifsActivity.this);
		}
		
		refresh.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(isOnline(GifsActivity.this)){
        			if (mGifsLoadAsyncTask != null) {
    					// A refresh while a load is RUNNING is ignored. A finished task, or one
    					// still PENDING because the screen opened offline, is replaced and
    					// executed.
    					if (!mGifsLoadAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
    						mGifsLoadAsyncTask = new GifsLoadAsyncTask();
    						mGifsLoadAsyncTask.execute();}}}
        		else{
            			wv.loadUrl("file:///android_asset/blank.html");
            			OfflinePopup.showOfflinePopup(GifsActivity.this);
            		}
        }});
		
		// The Flurry events carry the subcategory name, while the unified log records a plain
		// ApplicationView.
		FlurryAgent.logEvent("ScreenView By Screen Name: "+subcatName);
		globalUnifiedLog.logEvent(this, "ApplicationView");
		
		if(Utility.PAYCHANNEL == 0){
	         FlurryAgent.logEvent("ScreenView Google By Screen Name: "+subcatName);
	     }
	     else if(Utility.PAYCHANNEL == 1)
	     {
		     FlurryAgent.logEvent("ScreenView Amazon By Screen Name: "+subcatName);
	     }
    }
	
	
    @Override 
    protected void onResume() {
      super.onResume();      
      // App activation is reported to the Facebook SDK on every resume, using the app id from the
      // string resources.
      AppEventsLogger.activateApp(this, getString(R.string.APP_ID));
    }
    

    @Override
	protected void onStart(){
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, so it spans the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
	}
	
	
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
		if ((Utility.pd != null)){
			  Utility.pd.dismiss();
		}

	}
	
	@Override
	protected void onDestroy() {
		// Both ad objects are created in onCreate and released here, before super.onDestroy.
		moPubView.destroy();
		mMoPubInterstitial.destroy();
		super.onDestroy();
	}
	
	private static boolean isOnline(Context ctx) 
    {
  	  ConnectivityManager cm =   (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
  	  // No active network gives null and so false; a network that is still connecting counts as
  	  // online.
  	  return cm.getActiveNetworkInfo() != null &&  cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private class GifsLoadAsyncTask extends AsyncTask<Void, String, Boolean> {
		
		@Override
		protected void onPreExecute() {
	    	
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// The bridge is named "custom" to match window.custom.clickOnAndroid in the generated
			// HTML. It is added before loadUrl because a WebView exposes a bridge only to pages
			// loaded after it is added.
			wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");
      		// openFileOutput writes to this path. After a failed download the blank page is shown
      		// instead of any gifs.html written earlier.
      		if (result)
      			wv.loadUrl("file:///data/data/"+getPackageName()+"/files/gifs.html");
      		else
      			wv.loadUrl("file:///android_asset/blank.html");
      	
			
		}
		
		@Override
		public Boolean doInBackground(Void... params) {
			
			String s;
			int totalResults;
			FileOutputStream outStream = null;
			InputStreamReader istream = null;
			JSONObject json;
			URL url;

			
			 
          try {      
        	  // With subcatId 12 the request goes to gifsApiHostUrl +
        	  // "12/smileys?version=3&platform=Android"; nothing is inserted between host and id.
        	  url = new URL(Utility.gifsApiHostUrl + subcatId + "/smileys?version=3&platform=Android");
   
        	  URLConnection con = url.openConnection();
        	  con.setRequestProperty("Accept", "application/json");
        	 
        	  istream = new InputStreamReader(con.getInputStream());
        	  
              BufferedReader reader = new BufferedReader(istream);
              StringBuilder sb = new StringBuilder();
              // readLine drops line endings, so the lines are joined without them before parsing.
              while ((s = reader.readLine()) != null) {
              sb.append(s);
              }
              
              // Closed here on success. The finally block closes it again, which has no effect on
              // an already closed reader.
              istream.close();
             
              json = new JSONObject(sb.toString());
              
              // The expected shape is {"response": {"totalResults": n, "entry": [{"smiley":
              // {"previewSrc": ..., "id": ...}}, ...]}}.
              json = json.getJSONObject("response");
  
              JSONArray entryArray = json.getJSONArray("entry");
              // Entry 0 is read before totalResults, so an empty entry array throws JSONException
              // and the load fails.
              JSONObject entry = entryArray.getJSONObject(0);
              totalResults = json.getInt("totalResults");
              json = entry.getJSONObject("smiley");
  
              // MODE_PRIVATE truncates any earlier gifs.html, so each load rewrites the page from
              // the start.
              outStream = openFileOutput("gifs.html", Context.MODE_PRIVATE);

              outStream.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">".getBytes());
              outStream.write("<html><script language = \"javascript\"></script>".getBytes());
              outStream.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">".getBytes());
              // htmlEncode turns quotes and angle brackets in the name and in each previewSrc into
              // entities. The id is written as an int.
              outStream.write(("<title>"  + TextUtils.htmlEncode(subcatName) + "</title>").getBytes());            
              outStream.write("<body>".getBytes());
              
            
              
              outStream.write("<table border=0 align =\"center\">".getBytes());
              outStream.write("<tr>".getBytes());
              // Each cell is an img whose onClick passes that smiley's numeric id to the bridge.
              outStream.write(("<td><img src=\"" + TextUtils.htmlEncode(json.getString("previewSrc")) + "\"").getBytes());
              outStream.write((" onClick=\"window.custom.clickOnAndroid("+ json.getInt("id") + ")\"></td>").getBytes());
              
              // The loop starts at 1 because entry 0 is written above. totalResults is trusted as
              // the count. If the array is shorter, the JSONException is caught and the load fails.
              for (int i = 1;i < totalResults; i++)
              {
            	  entry = entryArray.getJSONObject(i);
                  json = entry.getJSONObject("smiley");
                  // Cells go three to a row. Entries 0 and 1 open the first row, entry 2 closes it
                  // with "</tr><tr>", and 3, 4, 5 form the next row. With totalResults 7, the rows
                  // are 0–2, 3–5 and 6 alone. With 6, the last "</tr><tr>" leaves an empty row
                  // that the closing tags end.
                  if (i%3 == 2)
                  {
                	  outStream.write(("<td><img src=\"" + TextUtils.htmlEncode(json.getString("previewSrc")) + "\"").getBytes());
                      outStream.write((" onClick=\"window.custom.clickOnAndroid("+ json.getInt("id") + ")\"></td>").getBytes());
                      outStream.write("</tr><tr>".getBytes()); 
                  } 
                  else
                  {
                	  outStream.write(("<td><img src=\"" + TextUtils.htmlEncode(json.getString("previewSrc")) + "\"").getBytes());
                      outStream.write((" onClick=\"window.custom.clickOnAndroid("+ json.getInt("id") + ")\"></td>").getBytes());
                  }
                  
              }
              
              outStream.write("</tr></table>".getBytes());
              outStream.write("</body></html>".getBytes());
              
              outStream.close();
              return true;
          }
          catch (MalformedURLException e)
          {
              e.printStackTrace();
          }
          catch (IOException e)
          {
              e.printStackTrace();
          }
          catch (JSONException e)
          {
              e.printStackTrace();
          }
          finally
          {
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
    
    
    
    final class CustomJaveScriptInterface
    {

    	
    	 /**
    	  * Called from page JavaScript rather than on the UI thread, so the activity start is
    	  * posted to mHandler to run on the main thread.
    	  */
    	 public void clickOnAndroid(final int id) {
             mHandler.post(new Runnable() 
             {
               public void run() 
               { 
                 if (isOnline(GifsActivity.this)) {
					Intent intent = new Intent(GifsActivity.this,GifActivity.class);  
	                // The clicked cell's id travels to GifActivity as the int extra "smileyID".
	                intent.putExtra("smileyID", id);
	                startActivity(intent);
				} else {
					OfflinePopup.showOfflinePopup(GifsActivity.this);
				}
               }
             });
           }
      
    	
      
        
    }

	@Override
	public void onBannerClicked(MoPubView banner) {
		// Uses the funnel id from the latest onBannerLoaded, so the click is logged against the
		// banner load before it.
		Map<String, String> myParam = new HashMap<String, String>();    
        myParam.put("funnelId", adUnitFunnelId);
        myParam.put("adType", "BANNER");
        myParam.put("adIdentifier", "MoPub");
        myParam.put("funnelStep", "ACCEPT");
        globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	}


	@Override
	public void onBannerCollapsed(MoPubView banner) {
		
	}


	@Override
	public void onBannerExpanded(MoPubView banner) {
		
	}


	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		
	}


	@Override
	public void onBannerLoaded(MoPubView banner) {
		Map<String, String> myParam = new HashMap<String, String>();   
		// Each banner load starts a new funnel id, so a reloaded banner begins a new PROMPT/ACCEPT
		// pair.
		adUnitFunnelId = UUID.randomUUID().toString();
        myParam.put("funnelId", adUnitFunnelId);
        myParam.put("adType", "BANNER");
        myParam.put("adIdentifier", "MoPub");
        myParam.put("funnelStep", "PROMPT");
        globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
	}
    
    
       

}
