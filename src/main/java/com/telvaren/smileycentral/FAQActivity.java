/*
 * Shows a bundled HTML FAQ page in a WebView and wires five tab buttons to the app's other
 * screens. The smileys, Packs, Gifts and More buttons first pass this activity's MoPub
 * interstitial to InterstitialAd.tab_navigated and then start another activity. Apps instead opens
 * the Appia app wall when online and shows an offline popup otherwise. onStart opens a Flurry
 * session and logs screen views, and onStop ends it and dismisses the shared Utility.pd dialog.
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

public class FAQActivity extends Activity {
	private Button smileys,Apps,Gifts,More,Packs;
	private MMUnifiedLogging globalUnifiedLog;
	/**
	 * A single interstitial is created in onCreate, shared by the four navigating listeners and
	 * destroyed in onDestroy.
	 */
	private MoPubInterstitial mMoPubInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        
        WebView v = (WebView) findViewById(R.id.webView1);

        v.loadUrl("file:///android_asset/smileycentral_faq.html");
        
        /** Button Initialization */ 
        smileys = (Button) findViewById(R.id.bSmileys);        
        Apps = (Button) findViewById(R.id.bApps);
        Packs = (Button) findViewById(R.id.bPacks);
        Gifts = (Button) findViewById(R.id.bGifts);
        More = (Button) findViewById(R.id.bMore);
        
        // unified logging instance
        globalUnifiedLog = ((SmileyCentralApplication)this.getApplication()).getUnifiedLog();
        
        //interstitial 
        this.mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_ID");
        
        
        smileys.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// interstitial ad
				InterstitialAd.tab_navigated(FAQActivity.this, mMoPubInterstitial);
		    	Intent i = new Intent(FAQActivity.this, SmileysActivity.class);		    	
		        startActivity(i);
			}
		});
        
        Apps.setOnClickListener(new Button.OnClickListener()      
        {
            @Override
            public void onClick(View v) 
            {
            	// Only the Apps tab checks connectivity. The other tabs navigate whether online or
            	// not.
            	if (Utility.isOnline(FAQActivity.this))
            	{            	
            		//Appia
                	Appia appia = ((SmileyCentralApplication)FAQActivity.this.getApplication()).getAppiaInstance();
                	// The wall is cached and then displayed within the same click.
                	appia.cacheAppWall(FAQActivity.this);
                	appia.displayWall(FAQActivity.this);
                	
                    // unified logging data, tab button clicked
                    Map<String, String> myParam = new HashMap<String, String>();
                    
        			// This event is logged only on the online path, so offline clicks leave no
        			// unified log entry.
        			myParam.put("label", "Apps");
        			myParam.put("type", "button");
        			globalUnifiedLog.logEvent(FAQActivity.this, "UIControl", myParam);
            	}
            	else
            	{
            		OfflinePopup.showOfflinePopup(FAQActivity.this);
            	}

            }
        });
        
        
        // Pack button set on clicklistener
       	Packs.setOnClickListener(new Button.OnClickListener()
       	{
       		// Sets the event to be generated on click
       		public void onClick(View arg0)
       		{
       			// interstitial ad
       			InterstitialAd.tab_navigated(FAQActivity.this, mMoPubInterstitial);

       			//Creating flurry event for Pack Clicked
       			FlurryAgent.logEvent("Pack clicked");
       			// Besides these two events, one pay-channel event follows: PAYCHANNEL 0 adds the
       			// Google event, 1 adds the Amazon event and any other value adds none.
       			FlurryAgent.logEvent("Pack clicked from FAQ");
       			
       			// unified logging data
       			Map<String, String> myParam = new HashMap<String, String>(); 			
       			// This event uses assetName and a fixed anxai value, unlike the Apps event, which
       			// sends label and type.
       			myParam.put("assetName", "Pack");
       			myParam.put("anxai","20073288");
       			globalUnifiedLog.logEvent(FAQActivity.this, "UIControl", myParam);
       			
       			//Creating flurry event for Pack clicked based on paychannel
            			if(Utility.PAYCHANNEL == 0)
	            			FlurryAgent.logEvent("Pack clicked from FAQ Google");
            			else if(Utility.PAYCHANNEL == 1)
		            		FlurryAgent.logEvent("Pack clicked from FAQ Amazon");
       			
       			Intent i = new Intent(FAQActivity.this, PacksActivity.class);        
       			startActivity(i);

       			// The dialog is shown after startActivity and kept in the static Utility.pd so
       			// other code can dismiss it. This activity's own onStop also dismisses it.
       			Utility.pd = ProgressDialog.show(FAQActivity.this, "", "Loading. Please wait...", true);		
       		}
       	});
       	
       	
       Gifts.setOnClickListener(new Button.OnClickListener()
       	{
			public void onClick(View arg0) 
			{
				// interstitial ad
				InterstitialAd.tab_navigated(FAQActivity.this, mMoPubInterstitial);
		    	Intent i = new Intent(FAQActivity.this, FavoriteActivity.class);
		    	startActivity(i);
			}
		});
        
        
        More.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				// interstitial ad
				InterstitialAd.tab_navigated(FAQActivity.this, mMoPubInterstitial);
		    	Intent i = new Intent(FAQActivity.this, MoreActivity.class);

		        startActivity(i);		        
			}
		});
        
    }
    
    //Start Session of Flurry Analytics
    @Override
	protected void onStart() 
    {
		super.onStart();	
		
		// This session is paired with onEndSession in onStop, so each visible period of the screen
		// is one session.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(true);
		
		FlurryAgent.logEvent("ScreenView By Screen Name: FAQ");
		
		// unified logging, track activity
		globalUnifiedLog.logEvent(FAQActivity.this, "ApplicationView");
		
		// The same pay-channel rule as the Packs click applies: 0 is Google, 1 is Amazon and any
		// other value logs nothing extra.
		if(Utility.PAYCHANNEL == 0)
			FlurryAgent.logEvent("ScreenView Google By Screen Name: FAQ");
		else if(Utility.PAYCHANNEL == 1)
			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: FAQ");
	} 
	    
    @Override
    protected void onDestroy() {
    	// The interstitial is destroyed before super.onDestroy, so the ad is released while the
    	// activity still exists.
    	mMoPubInterstitial.destroy();
    	super.onDestroy();
    }
    
  	//End Session of Flurry Analytics
  	@Override
  	protected void onStop() 
  	{
  		super.onStop();
  		FlurryAgent.onEndSession(this);
  		// Utility.pd stays null until a Packs click shows a dialog, hence the null check.
  		if(Utility.pd != null)
  			Utility.pd.dismiss();
  	}	
    
}
