/*
 * Home screen of the app, where buttons open other screens or an app wall and the tab buttons also
 * trigger a navigation interstitial and log analytics events. The lifecycle callbacks pause and
 * wake the unified log and open and close a Flurry session. On create, if the static
 * NOTIFICATION_REGISTERED flag is false and the device is online, a background task sends the GCM
 * token to a server with a PUT and stores the outcome in that flag. Utility.pd is shared state:
 * the Packs button shows a progress dialog there, and onResume and onStop dismiss it.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.appia.sdk.Appia;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmileyCentralActivity extends Activity {
	private Button Favorites, Packs, smileys, MoreApp,search,about;
	private EditText editText;
	private MMUnifiedLogging globalUnifiedLog;
	private Appia appia;
    /**
     * Two separate interstitials: the first goes to the launch helper in onCreate, the second to
     * every tab navigation, and onDestroy destroys both.
     */
    private MoPubInterstitial mMoPubInterstitial;
    private MoPubInterstitial mMoPubNavInterstitial;
    private final String TAG = SmileyCentralActivity.class.getSimpleName();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_1_2);
		// The Appia instance comes from the Application object, and an open event is posted on
		// every onCreate, including recreation after a configuration change.
		appia = ((SmileyCentralApplication) this.getApplication())
				.getAppiaInstance();
		appia.postAppOpenEvent(SmileyCentralActivity.this);

		// Keeps the soft keyboard hidden on entry even though the screen has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		smileys=(Button)findViewById(R.id.bSmileys);
		Packs=(Button)findViewById(R.id.bPacks);
		Favorites=(Button)findViewById(R.id.bFavorites);
		search=(Button)findViewById(R.id.bSearch);
		about=(Button)findViewById(R.id.bAbout);
		MoreApp=(Button)findViewById(R.id.bMoreApps);
		editText=(EditText)findViewById(R.id.editText1);
		// Must be set here, because the listeners and onStart, onPause and onResume all call it.
		globalUnifiedLog = ((SmileyCentralApplication) this.getApplication()).getUnifiedLog();
		
		mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mMoPubNavInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_NAV_INTERSTITIAL_AD_UNIT_ID");

		InterstitialAd.app_launched(this, mMoPubInterstitial);
		Intent myIntent=getIntent();
	    // Only a fresh launcher start counts as a cold launch: a null savedInstanceState excludes
	    // recreation, and ACTION_MAIN plus CATEGORY_LAUNCHER excludes starts from notifications.
	    // Categories can be null, so that is checked before contains is called.
	    if (myIntent != null && myIntent.getAction() != null
	            && myIntent.getCategories() != null
	            && savedInstanceState == null && Intent.ACTION_MAIN.equals(myIntent.getAction())
	            && myIntent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
	      Map<String,String> myParam = new HashMap<String,String>();
	      myParam.put("launchFrom", "CLOSED");
	      	globalUnifiedLog.logEvent(SmileyCentralActivity.this, "ApplicationLaunch", myParam);
	    }
		// The flag is static, so a new process starts with it false and tries again. When offline
		// nothing is tried until a later onCreate.
		if(!SmileyCentralApplication.NOTIFICATION_REGISTERED){
			//Only register when the network is available
			if(Utility.isOnline(SmileyCentralActivity.this)){
				new NotificationRegisterTask().execute();
			}
		}
		smileys.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SmileyCentralActivity.this, mMoPubNavInterstitial);
				Intent myIntent = new Intent(SmileyCentralActivity.this, SmileysActivity.class);
				startActivity(myIntent);
			}			
		});
		Packs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SmileyCentralActivity.this, mMoPubNavInterstitial);
				FlurryAgent.logEvent("Pack clicked");
		        FlurryAgent.logEvent("Pack clicked from homescreen");
		        Map<String,String> myParam = new HashMap<String,String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(SmileyCentralActivity.this, "UIControl", myParam);
		        // A PAYCHANNEL of 0 or 1 adds a channel-specific event, and any other value adds
		        // none.
		        if(Utility.PAYCHANNEL == 0){
		        	FlurryAgent.logEvent("Pack clicked from homescreen Google");
		        }else if(Utility.PAYCHANNEL == 1){
		        	FlurryAgent.logEvent("Pack clicked from homescreen Amazon");
		        }
				Intent myIntent = new Intent(SmileyCentralActivity.this, PacksActivity.class);
				startActivity(myIntent);
				// The dialog is shown after startActivity and kept in Utility.pd, so this
				// activity's onStop, which runs once the packs screen covers it, or the next
				// onResume dismisses it.
				Utility.pd=ProgressDialog.show(SmileyCentralActivity.this,"","Loading. Please wait...",true);
				
			}			
		});
		Favorites.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InterstitialAd.tab_navigated(SmileyCentralActivity.this, mMoPubNavInterstitial);
				Intent myIntent = new Intent(SmileyCentralActivity.this, FavoriteActivity.class);
				startActivity(myIntent);
			}			
		});
		MoreApp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The wall is cached and then shown, and the UIControl event is logged only when
				// online. Offline, only the popup appears.
				if(Utility.isOnline(SmileyCentralActivity.this)){
					appia.cacheAppWall(SmileyCentralActivity.this);
					appia.displayWall(SmileyCentralActivity.this);
					Map<String,String> myParam = new HashMap<String,String>();
		    		  myParam.put("label", "Apps");
		    		  myParam.put("type","button");
		    		globalUnifiedLog.logEvent(SmileyCentralActivity.this, "UIControl", myParam);	
				}else{
					OfflinePopup.showOfflinePopup(SmileyCentralActivity.this);
				}
			}			
		});
		search.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The query reaches the search screen through the static Utility.query, not an
				// intent extra. An empty field passes an empty string.
				Utility.query=editText.getText().toString();
				Intent myIntent = new Intent(SmileyCentralActivity.this, SearchActivity.class);
				startActivity(myIntent);
				}			
			});
		about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(SmileyCentralActivity.this, com.telvaren.smileycentral.About.class);
				startActivity(myIntent);
			}			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		globalUnifiedLog.prepareForBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the Packs loading dialog if it is still open when the user comes back here.
		if (Utility.pd != null) Utility.pd.dismiss();
		globalUnifiedLog.awakeFromBackground();
			AppEventsLogger.activateApp(this,getString(R.string.APP_ID));
			Bundle extras = getIntent().getExtras(); 
			// A notification launch logs two events: the OPEN funnel step with the funnel_id
			// extra, which is stored as is even when absent, and an ApplicationLaunch with
			// launchFrom NOTIFICATION.
			if(extras!=null && extras.containsKey("launch_source")){
				String launch_source = extras.getString("launch_source");
				if(launch_source!=null && launch_source.equals("notification")){
					String notificationFunnelId = extras.getString("funnel_id");
					Map<String,String> myParam = new HashMap<String,String>();
					myParam.put("funnelId", notificationFunnelId );
					myParam.put("funnelStep", "OPEN");
					globalUnifiedLog.logEvent(SmileyCentralActivity.this, "NotificationStep", myParam);
					// The map is reused, so clearing it leaves only launchFrom in the second
					// event.
					myParam.clear();
					myParam.put("launchFrom", "NOTIFICATION");
				   	globalUnifiedLog.logEvent(SmileyCentralActivity.this, "ApplicationLaunch", myParam);
				}
			}
	}

	@Override
	protected void onStart() {//call after on create
		super.onStart();
		AppRater.app_launched(this, globalUnifiedLog);
		// This session pairs with onEndSession in onStop, so each start/stop cycle, including a
		// return from another screen, opens a new session and logs the home screen views again.
		FlurryAgent.onStartSession(SmileyCentralActivity.this,
				Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.logEvent("Home Screen");
		globalUnifiedLog.logEvent(SmileyCentralActivity.this, "ApplicationView");
		if(Utility.PAYCHANNEL == 0){
			FlurryAgent.logEvent("Home Screen Google");
		}else if(Utility.PAYCHANNEL == 1){
			FlurryAgent.logEvent("Home Screen Amazon");
		}
	}
	@Override
	protected void onRestart() {
		// Clears the last search text when returning from another screen.
		editText.setText("");
		super.onRestart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(SmileyCentralActivity.this);
		if (Utility.pd != null) Utility.pd.dismiss();
		System.gc();
	}
	@Override
	protected void onDestroy() {
		// Both interstitials are released before super.onDestroy.
		mMoPubInterstitial.destroy();
		mMoPubNavInterstitial.destroy();

		super.onDestroy();
	}
	/**
	 * Returns true only when the server's JSON reply has status "Registered". The URL is host +
	 * application id + "/device/" + encoded device id + "?device_token=" + encoded token +
	 * "&version=2".
	 */
	private class NotificationRegisterTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean registered=false;
			JSONObject httpResponse = null;
			try {
				// Both ids are URL-encoded as UTF-8 because they are placed in the path and the
				// query string.
				String device_id = URLEncoder.encode(((SmileyCentralApplication)SmileyCentralActivity.this.getApplication()).getDeviceID(),"utf-8");
				String device_token = GCMRegistrar.getRegistrationId(SmileyCentralActivity.this);
				// No GCM token yet means false with no network call, so the flag stays false and a
				// later onCreate tries again.
				if(device_token == null || device_token.length() == 0){
					return false;
				}
				device_token = URLEncoder.encode(device_token,"utf-8");
				String httpPutUrl = SmileyCentralApplication.gcm_registration_host
						+ SmileyCentralApplication.mobile_application_id + "/"
						+ "device/" + device_id
						+ "?device_token=" + device_token + "&version=2";
				Log.v(TAG, httpPutUrl );
				httpResponse = Utility.httpPutResponse(httpPutUrl);
				// A reply without a "status" key throws JSONException, which is caught below, so
				// the result stays false.
				if(httpResponse != null && httpResponse.getString("status").equals("Registered")){
					registered = true;
					Log.v(TAG, httpResponse.toString());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return registered;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread and writes the shared flag on both outcomes, so a failed
			// attempt leaves it false.
			if(result){
				SmileyCentralApplication.NOTIFICATION_REGISTERED=true;
				Log.v(TAG, "NOTIFICATION_REGISTERED:"+SmileyCentralApplication.NOTIFICATION_REGISTERED);
			}
			else {
				SmileyCentralApplication.NOTIFICATION_REGISTERED=false;
				Log.v(TAG, "NOTIFICATION_REGISTERED:"+SmileyCentralApplication.NOTIFICATION_REGISTERED);
			}
		}

	}
    /**
     * Returns false when there is no active network, otherwise whether that network is connected
     * or connecting. getActiveNetworkInfo is queried twice.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
