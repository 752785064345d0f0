/*
 * Shows the More screen: a four-row list that opens the Most Recent, Most Popular, Search and
 * About screens, a bar of Smileys, Apps, Packs and Gifts buttons, and a banner ad. onCreate wires
 * the views, takes the unified logger from the application object and starts the banner load. The
 * Smileys, Packs and Gifts taps pass the one interstitial made here to
 * InterstitialAd.tab_navigated before starting the next screen. The banner callbacks share
 * adUnitFunnelId, so a click event carries the same id as the load event before it. onStart and
 * onStop open and close the Flurry session, and onDestroy releases both ad objects.
 */
package com.telvaren.smileycentral;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appia.sdk.Appia;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MoreActivity extends ListActivity implements MoPubView.BannerAdListener{
	
    private Button smileys;
    private Button Apps; 
    private Button Packs; 
    private Button Gifts;    
    private Intent moreit;
    private MMUnifiedLogging globalUnifiedLog;
    private MoPubInterstitial mMoPubInterstitial;
    /**
     * Set to a new random UUID on each banner load and read again by the click callback; it is
     * null until the first load.
     */
    private String adUnitFunnelId;
    private MoPubView moPubView;
    

    /**
     * Row labels in display order; onListItemClick and MyAdapter.getView both switch on these
     * positions, so position 2 is Search in all three places and the order must stay in step.
     */
    String[] classes = new String[]{"Most Recent","Most Popular","Search","About"};
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.morelist);
	// The layout and text id reach the superclass, but getView below inflates its own row layout
	// instead.
	MyAdapter adpt = new MyAdapter(this,android.R.layout.simple_list_item_1, R.id.textView1,classes);
	setListAdapter(adpt);  	
	smileys = (Button) findViewById(R.id.bSmileys);
	Apps = (Button) findViewById(R.id.bApps);
	Packs = (Button) findViewById(R.id.bPacks);
	Gifts = (Button) findViewById(R.id.bGifts);
	SmileyCentralApplication application = (SmileyCentralApplication) getApplication();    
	// Assigned before loadAd and before the listeners are set, since the banner callbacks and the
	// click handlers all log through it.
	globalUnifiedLog = application.getUnifiedLog();
	moPubView = (MoPubView) findViewById(R.id.adview);
	 moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
	moPubView.setBannerAdListener(this);
	 moPubView.loadAd(); 
	 // One interstitial per activity, shared by every tab handler and freed in onDestroy.
	 mMoPubInterstitial = new MoPubInterstitial(MoreActivity.this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID"); 
	    smileys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg2) {
				InterstitialAd.tab_navigated(MoreActivity.this, mMoPubInterstitial); 
						startActivity(new Intent(MoreActivity.this,SmileysActivity.class));
				
			}
		});
	 Apps.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app wall needs the network; when offline only a popup is shown and no event
				// is logged.
				if (Utility.isOnline(MoreActivity.this)){
    SmileyCentralApplication application = (SmileyCentralApplication) getApplication();    
    Appia appia = application.getAppiaInstance();     
    appia.cacheAppWall(MoreActivity.this); 
    appia.displayWall(MoreActivity.this);
    Map<String, String> myParam = new HashMap<String, String>();
	myParam.put("label", "Apps");
	myParam.put("type", "button");
	globalUnifiedLog.logEvent(MoreActivity.this,"UIControl",myParam);
    
				}
   else
   {
	   OfflinePopup.showOfflinePopup(MoreActivity.this);
   }
			}
		});
	 
	  Packs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				InterstitialAd.tab_navigated(MoreActivity.this, mMoPubInterstitial); 
				FlurryAgent.logEvent("Pack clicked");
				FlurryAgent.logEvent("Pack clicked from More");
				Map<String, String> myParam = new HashMap<String, String>();
				myParam.put("assetName", "Pack");
				myParam.put("anxai", "20073288");
				globalUnifiedLog.logEvent(MoreActivity.this,"UIControl",myParam);
				// Adds a channel-specific event when PAYCHANNEL is 0 or 1; any other value adds
				// none.
				if(Utility.PAYCHANNEL==0)
				FlurryAgent.logEvent("Pack clicked from More Google");
				else if(Utility.PAYCHANNEL==1)
				FlurryAgent.logEvent("Pack clicked from More Amazon");
				startActivity(new Intent(MoreActivity.this,PacksActivity.class));
				// Kept in Utility.pd so that onStop can dismiss it.
				Utility.pd = ProgressDialog.show(MoreActivity.this, "", "Loading. Please wait...", true);		
			}
		});

	  Gifts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg2) { 
				InterstitialAd.tab_navigated(MoreActivity.this, mMoPubInterstitial); 
				startActivity(new Intent(MoreActivity.this,FavoriteActivity.class));			
			}
		});
}
    /**
     * Maps the tapped row to a screen: 0 Most Recent, 1 Most Popular, 2 Search, 3 About; any other
     * position does nothing.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);         
                  switch(position) { 
		case 0:moreit = new Intent(MoreActivity.this, MostRecentActivity.class); 
		startActivity(moreit);
		break; 
		case 1:moreit = new Intent(MoreActivity.this, MostPopularActivity.class); 
		startActivity(moreit);
		break;
		case 2:
			// Reset before the search screen starts, so a value left in Utility.query by an
			// earlier search is gone.
			Utility.query="";
		Intent intent = new Intent(MoreActivity.this,SearchActivity.class); 
		startActivity(intent);
		break; 
		case 3:moreit = new Intent(MoreActivity.this, About.class);
		startActivity(moreit);
		break; 
		default: 
		break;
		}
	}
    private class MyAdapter extends ArrayAdapter<String>{
    	public MyAdapter(Context ctx, int resource,int textViewResourceId,String[] classes) {
			super(ctx, resource,textViewResourceId,classes);
		}

		/**
		 * Inflates a new row on every call without reusing convertView, sets the label from
		 * classes and picks the icon by position; a position above 3 gets no icon set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater=(LayoutInflater)
            MoreActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row=inflater.inflate(R.layout.more_list_item, parent, false);
            ImageView iv=(ImageView)row.findViewById(R.id.imageView1);                                              
            TextView tv=(TextView)row.findViewById(R.id.textView1);
            tv.setText(classes[position]);
            switch(position){
            case 0:iv.setImageResource(R.drawable.mostrecent);
            break;
            case 1:iv.setImageResource(R.drawable.pop);
            break;
            case 2:iv.setImageResource(R.drawable.search);
            break;
            case 3:iv.setImageResource(R.drawable.about);
            break;
            }
            return row;                         
    } 
    }
    

    @Override
    protected void onResume(){
    	super.onResume();  		
    	// Reports an app activation to the Facebook SDK on every resume, using the APP_ID string
    	// resource.
    	AppEventsLogger.activateApp(this, getString(R.string.APP_ID));
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Opens the Flurry session that onEndSession in onStop closes, then logs the screen view
        // to both Flurry and the unified log.
        FlurryAgent.onStartSession(this,
        		Utility.flurryKey);
             FlurryAgent.setLogEnabled(true);
             FlurryAgent.logEvent("ScreenView By Screen Name: More");
             globalUnifiedLog.logEvent(this,"ApplicationView");
             if(Utility.PAYCHANNEL==0)
            		FlurryAgent.logEvent("ScreenView Google By Screen Name: More");
            		else if(Utility.PAYCHANNEL==1)
            			FlurryAgent.logEvent("ScreenView Amazon By Screen Name: More");
    }
    
    @Override
    protected void onStop()
    {
    super.onStop();
   FlurryAgent.onEndSession(this);
   // Dismisses the loading dialog shown by the Packs handler; the check skips the case where
   // Utility.pd was never set.
   if(Utility.pd!=null){
	   Utility.pd.dismiss();
   }
   }
   
    @Override
	protected void onDestroy() {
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
	public void onBannerExpanded(MoPubView banner) {
		
		
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		
		
	}
}
