/*
 * Shows packs and bundles as pages of image buttons in a ViewPager, marks owned items with an
 * overlay, and either opens an owned item in GifsActivity or starts a purchase for it. Ownership
 * comes from the shared SQLite table tbl_ownedpacks, which is filled from purchase results and
 * from per-user preference flags keyed by package name, a dot and the id. Utility.PAYCHANNEL picks
 * the store: 0 uses the PurchaseObserver helper and 1 uses PurchasingManager, with update()
 * reconciling the table afterwards. subcatId, subcatName and purchase_clicked carry the chosen
 * item from click handlers and notification dialogs through to update().
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.appia.sdk.Appia;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the banner listener so banner loads and clicks can be logged as the PROMPT and ACCEPT
 * steps of one ad funnel.
 */
public class PacksActivity extends Activity implements MoPubView.BannerAdListener {
    static final String HAS_SUBSCRIPTION = "hasSubscription";
    static final String NUM_CLICKS = "numClicks";
    private PackPagerAdapter packAdapter;
    private ViewPager packPager;
    private PageIndicator mIndicator;
    private View view;
    /**
     * Number of pager pages, returned by the adapter's getCount. It is static, so all instances
     * share it, and it is recomputed in onCreate, onStart and the refresh handler whenever the
     * button arrays are rebuilt.
     */
    private static int NUM_AWESOME_VIEWS;
    /**
     * Index i of this array lines up with Utility.packId[i], Utility.packName[i],
     * Utility.packBitmapSDcard[i] and Utility.pack_owned[i]; slots stay null until the page
     * holding them is instantiated.
     */
    private ImageButton[] packBtn;
    /**
     * Index i lines up with Utility.bundleId[i], Utility.bundleName[i],
     * Utility.bundleBitmapSDcard[i] and Utility.bundle_owned[i], and bundle i sits on pager page
     * i.
     */
    private ImageButton[] bundleBtn;
    private Button search, refresh, smileys, Apps, Gifts, More; 
    /**
     * Id of the pack or bundle most recently picked, by a button click or by a notification extra;
     * update() and both notification tasks read it later, so it must stay set until the purchase
     * result arrives.
     */
    private int subcatId = 0;
    private String subcatName=null;
    private Context cxt;   
    private PurchaseObserver mPurchaseObserver;
    private PurchaseDatabase mPurchaseDatabase;
    private String currentUser;
    /**
     * Set to true when a purchase is started and reset by update(), which uses it to choose
     * between recording a finished purchase and the one-time copy of entitlements.
     */
    private boolean purchase_clicked;
    /**
     * A fresh random UUID for each purchase attempt, sent with every PurchaseStep event of that
     * attempt so the steps can be joined.
     */
    private String instanceId = null;
    private Map<String, String> myMap;
    /**
     * Maps an Amazon purchase request id to the product key (package name, a dot, the id) it was
     * issued for.
     */
    public Map<String, String> requestIds;
    private MoPubView moPubView;
    private MoPubInterstitial mMoPubInterstitial;
    private MMUnifiedLogging globalUnifiedLog;
    private Button buy;
    /**
     * Created in onBannerLoaded and reused in onBannerClicked, so a click is logged under the
     * funnel id of the latest banner load; it stays null if a click comes before any load.
     */
    private String adUnitFunnelId;
    
    /**
     * Runs the copy from the purchase database on a background thread, so the cursor reads and the
     * inserts do not block the UI thread.
     */
    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }
    
    /**
     * Copies every purchased product id from the purchase database into tbl_ownedpacks. A bundle
     * id is expanded into one row per pack it holds; for example a bundle mapped to packs 3 and 7
     * inserts rows with productId 3 and 7. A null cursor means nothing is copied.
     */
    private void doInitializeOwnedItems() {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return;
        }
        final Set<String> ownedItems = new HashSet<String>();
        // A single ContentValues is reused; each put overwrites both keys before the next insert,
        // so no values carry over from one row to the next.
        ContentValues values = new ContentValues();
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing; the
            // finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
            	String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
                if(Utility.bundleIdNamePair.containsKey(productId)) {
                	for(int packIdInBundle : Utility.bundlePackPair.get(productId)) {
                		values.put("productId",packIdInBundle);
            			// packIdNamePair is keyed by String, so the int pack id is turned into a
            			// string with "" + id before the lookup.
            			values.put("productName",Utility.packIdNamePair.get(""+(packIdInBundle)));
            			Utility.smileyDB.insert("tbl_ownedpacks", null, values);
                	}
                }
                else {
	                values.put("productId", productId);
	    			values.put("productName",Utility.packIdNamePair.get(productId));
	    			Utility.smileyDB.insert("tbl_ownedpacks", null, values);
                
                }
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Sets up billing for the Google channel, sizes the button arrays from the Utility totals,
     * opens the shared database, builds the pager, wires the tab buttons and ads, and finally
     * reacts to a packId extra from the launching intent.
     */
    @Override                      
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 

        setContentView(R.layout.packs_pager);
        if(Utility.PAYCHANNEL==0) {
	        mPurchaseObserver = new PurchaseObserver( PacksActivity.this);
	
	        // Get the purchase database.
	        mPurchaseDatabase = ((SmileyCentralApplication)getApplication()).getPurchaseDatabase();
	
	        if(isOnline(PacksActivity.this)) {
	        }
        }		
    
    	// The arrays must exist before the adapter is attached, because getCount and
    	// instantiateItem read their lengths.
    	packBtn=new ImageButton[Utility.totalPackResult];
    	bundleBtn=new ImageButton[Utility.totalBundleResult];
    	
        cxt = this;
        purchase_clicked = false;
        requestIds = new HashMap<String, String>();
        myMap = new HashMap<String, String>();
        // Utility.smileyDB is a static handle shared across screens; it is reopened here because
        // isPackOwned and the inserts all go through it.
        if(!Utility.smileyDB.isOpen())
		{
			Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE, null);
		}		
        // With no cached pack or bundle bitmaps and no network there is nothing to show, so the
        // offline popup appears; the pager is still built.
        if((Utility.packBitmapSDcard==null||Utility.bundleBitmapSDcard==null)&&!isOnline(PacksActivity.this))
        	OfflinePopup.showOfflinePopup(PacksActivity.this);
        
        //initiate new packa adapter and pager with new page number
    	NUM_AWESOME_VIEWS = bundleBtn.length+(int)Math.ceil((((packBtn.length - bundleBtn.length*2)*1.0)/4));
        packAdapter = new PackPagerAdapter();
        packPager = (ViewPager)findViewById(R.id.packviewpager);
        // The indicator is bound only after the adapter is set, so it can read the page count from
        // the pager.
        packPager.setAdapter(packAdapter);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(packPager);
        search = (Button) findViewById(R.id.bSearch);
        refresh = (Button) findViewById(R.id.bRefresh);
        smileys = (Button) findViewById(R.id.bSmileys);
        Apps = (Button) findViewById(R.id.bApps);
        Gifts = (Button) findViewById(R.id.bGifts);
        More = (Button) findViewById(R.id.bMore);        
        
        globalUnifiedLog = ((SmileyCentralApplication)getApplication()).getUnifiedLog();
        
        /** Setup the MoPub smart banner adView */       
        moPubView = (MoPubView)findViewById(R.id.adview);
        // The listener is set before loadAd so the first load already reaches onBannerLoaded.
        moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID"); 
        moPubView.setBannerAdListener(this); 
        moPubView.loadAd();

        /** Setup the MoPub interstitial ad */
        mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
    	    	        
        // Search opens SearchActivity directly, without the interstitial hand-off that the other
        // tabs make.
        search.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	startActivity(new Intent(PacksActivity.this, SearchActivity.class));    	    	
            }
    	});        
        
        smileys.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	// Each tab switch to Smileys, Gifts or More first hands the shared interstitial to
    	    	// InterstitialAd.tab_navigated and then starts the target activity.
    	    	InterstitialAd.tab_navigated(PacksActivity.this, mMoPubInterstitial);
    	    	
    	    	startActivity(new Intent(PacksActivity.this, SmileysActivity.class));
            }
    	});
        
        Apps.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	// The app wall is cached and then shown, and the tap is logged as a UIControl
    	    	// event labelled Apps; offline, only the popup appears.
    	    	if(Utility.isOnline(PacksActivity.this)) {
        	    	Appia appia = ((SmileyCentralApplication)getApplication()).getAppiaInstance();
        	    	appia.cacheAppWall(PacksActivity.this);
        	    	appia.displayWall(PacksActivity.this);
        	    	Map<String, String> myParam = new HashMap<String, String>();
        	    	myParam.put("label", "Apps");
        	    	myParam.put("type", "button");
            	    globalUnifiedLog.logEvent(PacksActivity.this, "UIControl", myParam);
    	    	} else
    	    		OfflinePopup.showOfflinePopup(PacksActivity.this);
            }
    	});
        
        Gifts.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	InterstitialAd.tab_navigated(PacksActivity.this, mMoPubInterstitial);    	    	
    	    	startActivity(new Intent(PacksActivity.this, FavoriteActivity.class));
            }
    	}); 
        
        More.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	InterstitialAd.tab_navigated(PacksActivity.this, mMoPubInterstitial);
    	    	startActivity(new Intent(PacksActivity.this, MoreActivity.class));
            }
    	});  
        
        refresh.setOnClickListener(new OnClickListener() {
    	    public void onClick(View v) {
    	    	if(isOnline(PacksActivity.this)) {
	    	    	// Order matters: the Utility lists are reloaded first, then the arrays and the
	    	    	// page count are rebuilt from the new totals, and only then is the adapter
	    	    	// notified, so the recreated pages index arrays of the new size.
	    	    	Utility.reloadFeaturedPackBundle(PacksActivity.this);
	    	    	Utility.reLoadFullPackBundleIdName(PacksActivity.this);
	    	    	packBtn=new ImageButton[Utility.totalPackResult];
	    	    	bundleBtn=new ImageButton[Utility.totalBundleResult];
	    	    	NUM_AWESOME_VIEWS = bundleBtn.length+(int)Math.ceil((((packBtn.length - bundleBtn.length*2)*1.0)/4));
	    	    	packAdapter.notifyDataSetChanged();
    	    	} else
    	    		OfflinePopup.showOfflinePopup(PacksActivity.this);
            }
    	}); 
               
        String packId;
        // A launch from a notification carries packId. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException, and an empty string is ignored.
        Bundle data = getIntent().getExtras();
        if (data != null) {
        	packId = data.getString("packId");
        	if(packId!=null&&!packId.equals(""))
        	{
        		subcatId=Integer.parseInt(packId);
        		// An id found among the bundles fetches bundle details and anything else is
        		// treated as a pack; either way the buy dialog is prepared only when the item is
        		// not owned yet.
        		if(Utility.bundleIdNamePair!=null && Utility.bundleIdNamePair.containsKey(packId)) {
        			if(!isBundleOwned(subcatId))
        				new NotificationBundleLoadAsyncTask().execute();
        		} else {
        			if(!isPackOwned(subcatId))
        				new NotificationPackLoadAsyncTask().execute();        		
        		}
        	}
        }
    }   
    
    /**
     * Fetches api_url with a JSON Accept header, joins the body lines with their line breaks
     * removed, and returns the top-level "response" object. Returns null after a malformed URL, an
     * I/O failure or JSON without a "response" object.
     */
    public static JSONObject jsonParse(String api_url) {
    	JSONObject responseObj = null;
    	InputStreamReader istream = null;
		try {
			URL url = new URL(api_url);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Accept","application/json");
			istream = new InputStreamReader(conn.getInputStream());
			BufferedReader reader = new BufferedReader(istream);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null)
		    {
		        sb.append(line);
		    }
		    istream.close();
		    responseObj = new JSONObject(sb.toString()).getJSONObject("response");
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				// The finally block closes the reader when an exception skipped the close in the
				// try block.
				if (istream != null) istream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseObj;
    }
        
    /**
     * Runs on each return to the screen: it drops any shared progress dialog, reloads the featured
     * lists, rebuilds the arrays and the page count so pages are redrawn, and resumes unified
     * logging.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	if (Utility.pd != null) Utility.pd.dismiss();
    	Utility.reloadFeaturedPackBundle(PacksActivity.this);
    	packBtn=new ImageButton[Utility.totalPackResult];
    	bundleBtn=new ImageButton[Utility.totalBundleResult];
    	NUM_AWESOME_VIEWS = bundleBtn.length+(int)Math.ceil((((packBtn.length - bundleBtn.length*2)*1.0)/4));
    	packAdapter.notifyDataSetChanged();
        
    	// Paired with prepareForBackground in onStop, so unified logging sees each foreground and
    	// background switch.
    	globalUnifiedLog.awakeFromBackground();
    	globalUnifiedLog.logEvent(this, "ApplicationView");
    
        // Only the Amazon channel (value 1) registers an observer, and a new one is registered on
        // every start.
        if (Utility.PAYCHANNEL!=0 && Utility.PAYCHANNEL == 1) {
            // Set up the observer.
            SmileysActivityAmazonObserver packPagerBuyObserver = new SmileysActivityAmazonObserver(this);
            PurchasingManager.registerObserver(packPagerBuyObserver);
        }
    }

    
    /**
     * Reopens the shared database when coming back from the stopped state, in case it was closed
     * elsewhere meanwhile.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if(!Utility.smileyDB.isOpen())
		{
			Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE, null);
		}
    }

    @Override
    protected void onStop() {
        super.onStop();
        globalUnifiedLog.prepareForBackground();
    }
    
	@Override
    protected void onDestroy() {
        // Both ads are destroyed before super.onDestroy so their resources are released while the
        // activity is still valid.
        moPubView.destroy();
        mMoPubInterstitial.destroy();
        
        super.onDestroy();
        if(Utility.PAYCHANNEL==0) {
        }
    }
    
	/**
	 * Log tag used when the billing helper handles an activity result.
	 */
	private static final String TAG = "BillingService";
	
	/**
	 * Key in this activity's private preferences; true once the entitlements have been copied into
	 * tbl_ownedpacks. Each Google purchase click sets it back to false so the copy runs again.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

    /**
     * Redraws the pages and then takes one of two paths. After a purchase was started, it checks
     * the Amazon entitlement for subcatId: if entitled, it writes the owned rows, logs
     * CompletePurchase and opens GifsActivity; if not, it logs CancelledPurchase. With no pending
     * purchase, it runs the one-time copy of all entitlements guarded by DB_INITIALIZED.
     */
    public void update() {
    	packAdapter.notifyDataSetChanged();
    	if(purchase_clicked) {
    		purchase_clicked=false;
			// The entitlement flag lives in the current user's preferences under package name, a
			// dot and the id; for id 42 the key ends in ".42".
			if(  isPackOwnedAmazon(subcatId)) {
				if(!Utility.smileyDB.isOpen())
				{
					Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE, null);
				}
				ContentValues values=new ContentValues();
		    	// A bundle is stored as one row per contained pack, so that isPackOwned and
		    	// isBundleOwned both see it.
		    	if(Utility.bundleIdNamePair.containsKey(""+subcatId)) {
		    		for(int packIdInBundle : Utility.bundlePackPair.get(""+subcatId)) {
		    			
		    			values.put("productId",packIdInBundle);
		    			values.put("productName",Utility.packIdNamePair.get(""+packIdInBundle));
		    			Utility.smileyDB.insert("tbl_ownedpacks", null, values);
		    		}
		    	}
		    	else {
					values.put("productId",""+subcatId);
					values.put("productName",subcatName);
					Utility.smileyDB.insert("tbl_ownedpacks", null, values);
				}
				Map<String, String> myParam = new HashMap<String, String>();
			    myParam.put("clearingHouse", "Amazon");
			    myParam.put("currency", "dollar");
			    // The logged price is 1.59 for any id found among the bundles and 0.99 otherwise.
			    if(Utility.bundleIdNamePair!=null&&Utility.bundleIdNamePair.containsKey(""+subcatId))
			    	myParam.put("amount", "1.59");
			    else
			    	myParam.put("amount", "0.99");
			    myParam.put("instanceId", instanceId);
			    myParam.put("stepName", "CompletePurchase");
			    myParam.put("status", "PLACED");
			    myParam.put("campaignCode", "0");
			    myParam.put("anxai", "" + subcatId);
			    myParam.put("assetName", subcatName);
			    globalUnifiedLog.logEvent(this, "PurchaseStep", myParam);
				Intent ourIntent = new Intent(PacksActivity.this, GifsActivity.class);
	    		ourIntent.putExtra("subcatId", subcatId);
	    		ourIntent.putExtra("subcatName", subcatName);
	    		startActivity(ourIntent);
				
			}
			else {
				Map<String, String> myParam = new HashMap<String, String>();
			    myParam.put("clearingHouse", "Amazon");
			    myParam.put("currency", "dollar");
			    if(Utility.bundleIdNamePair!=null&&Utility.bundleIdNamePair.containsKey(""+subcatId))
			    	myParam.put("amount", "1.59");
			    else
			    	myParam.put("amount", "0.99");
			    myParam.put("instanceId", instanceId);
			    myParam.put("stepName", "CancelledPurchase");
			    myParam.put("status", "CANCELLED");
			    myParam.put("campaignCode", "0");
			    myParam.put("anxai", "" + subcatId);
			    myParam.put("assetName", subcatName);
			    globalUnifiedLog.logEvent(this, "PurchaseStep", myParam);
			}
    	}
    	else {
    		// getPreferences is scoped to this activity, unlike the per-user file that holds the
    		// entitlements.
    		SharedPreferences prefs=this.getPreferences(MODE_PRIVATE);
    		SharedPreferences.Editor edit=prefs.edit();
			boolean initialized=prefs.getBoolean(DB_INITIALIZED, false);
			// The copy runs only while the flag is false and Utility.checkBundlePackLoad(this)
			// returns true, so it waits until that check passes before reading the id maps.
			if(!initialized && Utility.checkBundlePackLoad(this)) {
				SharedPreferences settings = getSharedPreferencesForCurrentUser();
				Log.v("get amazon purchase info",settings.getAll().toString());
				boolean entitled;
				ContentValues values=new ContentValues();
				// The iteration holds the map's monitor, which keeps out only other code that also
				// synchronizes on this map.
				synchronized(Utility.packIdNamePair) {
					Iterator<String> mapIterator=Utility.packIdNamePair.keySet().iterator();
					while(mapIterator.hasNext()){
						String packId=mapIterator.next();
						entitled=settings.getBoolean(""+getPackageName()+"."+packId, false);
						if(entitled){
							values.put("productId",packId);
			    			values.put("productName",Utility.packIdNamePair.get(packId));
			    			Utility.smileyDB.insert("tbl_ownedpacks", null, values);
						}
					}
				}
				synchronized(Utility.bundleIdNamePair) {
					Iterator<String> mapIteratorBundle=Utility.bundleIdNamePair.keySet().iterator();
					while(mapIteratorBundle.hasNext()){
						String bundleId=mapIteratorBundle.next();
						entitled=settings.getBoolean(""+getPackageName()+"."+bundleId, false);
						if(entitled){
							// An entitled bundle adds rows for each of its packs, just as a
							// purchased bundle does in doInitializeOwnedItems.
							for(int packIdInBundle : Utility.bundlePackPair.get(bundleId)) {
                        		values.put("productId",packIdInBundle);
		            			values.put("productName",Utility.packIdNamePair.get(""+packIdInBundle));
		            			Utility.smileyDB.insert("tbl_ownedpacks", null, values);
                        	}
						}
					}
				}
				// The flag is written only after both loops, so if the copy is interrupted it runs
				// again on the next call.
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the Amazon channel the user id is requested on every resume; currentUser and the
        // per-user preferences depend on it being set.
        if (Utility.PAYCHANNEL==1)
            PurchasingManager.initiateGetUserIdRequest();

        /** Check if the activity was launched via a Push Notification.*/
        Bundle data = getIntent().getExtras();
        if (data != null) 
        {
        	if(data.containsKey("launch_source"))
        	{
        		String launch_source = data.getString("launch_source");
        		if (launch_source != null && launch_source.equals("notification"))
        		{
	               	// The open is logged as a NotificationStep with the funnel id from the
	               	// notification, plus the pack id when one was sent.
	               	String notificationFunnelId =  data.getString("funnel_id");
	               	Map<String, String> myParam = new HashMap<String, String>();
	               	myParam.put("funnelId", notificationFunnelId);
	               	myParam.put("funnelStep", "OPEN");
	        	    if(data.containsKey("packId")) {
	        		    String packId = data.getString("packId");
	        		    myParam.put("ansxai",packId);
	        	    }
	        	    globalUnifiedLog.logEvent(this, "NotificationStep", myParam);
	               	// The map is cleared and reused for the ApplicationLaunch event, so no
	               	// notification fields leak into it.
	               	myParam.clear();
	               	myParam.put("launchFrom", "NOTIFICATION");
	            	globalUnifiedLog.logEvent(this, "ApplicationLaunch", myParam);
	            	// Logged once per notification, not again on each return to this screen.
	            	getIntent().removeExtra("launch_source");
        		}
        	}
        }     
    }

    /**
     * Remembers which product key a purchase request id belongs to.
     */
    private void storeRequestId(String requestId, String key) {
        requestIds.put(requestId, key);
    }
    
    
    /**
     * Entitlement flags live in a preferences file named after currentUser, so they change when
     * setCurrentUser switches the user.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        return getSharedPreferences(currentUser, Context.MODE_PRIVATE);
    }
    String getCurrentUser() {
        return currentUser;
    }
    void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }
        
    /**
     * Owned means at least one row in tbl_ownedpacks has this productId. The id is appended
     * straight into the SQL text.
     */
    Boolean isPackOwned(int subcatId) {
    	
    	Cursor c=Utility.smileyDB.rawQuery("SELECT * FROM tbl_ownedpacks WHERE "+ "productId"+"="+subcatId, null);
        SharedPreferences settings = getSharedPreferencesForCurrentUser();
        settings.getBoolean(""+getPackageName()+"."+subcatId, false);
    	Boolean isPackOwned = (c.getCount()!=0)?true:false;
	    c.close();
    	return isPackOwned;
    }

    /**
     * An id missing from bundlePackPair makes get return null, and the resulting
     * NullPointerException is turned into false. An empty pack list returns true because the loop
     * never runs. Example: bundle packs [3, 7] with only 3 owned gives false.
     */
    Boolean isBundleOwned(int bundleId) {
    	// A bundle is owned when every pack in it is owned
    	if(Utility.bundlePackPair!=null) {
    		try {
	    		for(int i=0;i<Utility.bundlePackPair.get(""+bundleId).size();i++) {
	    			if(isPackOwned(Utility.bundlePackPair.get(""+bundleId).get(i))==false)
	    				return false;
	    		}
	    		return true;
    		} catch (NullPointerException e) {
    			return false;
    		}
    	}
    	else
    		return false;
    	    	
    }
    
    /**
     * Reads only the store entitlement flag, not the local table; update() uses it to tell whether
     * a purchase went through.
     */
    Boolean isPackOwnedAmazon(int subcatId) {    	
        SharedPreferences settings = getSharedPreferencesForCurrentUser();
        boolean entitled=settings.getBoolean(""+getPackageName()+"."+subcatId, false);
    	return (!entitled)?false:true;
    	
    }
    
	/**
	 * Builds pages on demand from the button arrays: bundle pages come first, then pages of four
	 * packs, then a last page that may hold fewer.
	 */
	private class PackPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return NUM_AWESOME_VIEWS ;
		}
		
		@Override
		public int getItemPosition(Object object){
		  // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
		  // This is needed because the arrays are replaced with new, empty ones.
		  return POSITION_NONE;
		}

		
		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutId, kitStartIndexOnPage;
			if(position<bundleBtn.length) {
				kitStartIndexOnPage = position * 2;
				layoutId = R.layout.pack_page_bundle_with_evergreen;
				// view is a field that each instantiation overwrites; the value added and returned
				// below is the page just inflated.
				view = inflater.inflate(layoutId, null);
					bundleBtn[position] = (ImageButton) view.findViewById(R.id.ImageButton1);
					    		
		    		setBundleButtonBackground(position);	    		

		    		packBtn[kitStartIndexOnPage] = (ImageButton) view.findViewById(R.id.ImageButton2);
				    setPackButtonBackground(kitStartIndexOnPage);
				    
				   	packBtn[kitStartIndexOnPage + 1] = (ImageButton) view.findViewById(R.id.ImageButton3);
				   	setPackButtonBackground(kitStartIndexOnPage + 1);			   						
			}
			else {
				kitStartIndexOnPage = position * 4-bundleBtn.length*2;
				// The last page's layout depends on how many packs are left after the bundle
				// pages, taken modulo 4. Example: 15 packs and 3 bundles leave 9, and 9 % 4 = 1,
				// so pack_page_1left shows pack 5*4 - 6 = 14, the last one.
				if (position==NUM_AWESOME_VIEWS-1) {
					switch((packBtn.length - bundleBtn.length*2)%4){
						case 0:
							layoutId = R.layout.pack_page;
							view = inflater.inflate(layoutId, null);
								packBtn[kitStartIndexOnPage] = (ImageButton) view.findViewById(R.id.ImageButton1);
					    		
					    		setPackButtonBackground(kitStartIndexOnPage);
							
					    		packBtn[kitStartIndexOnPage + 1] = (ImageButton) view.findViewById(R.id.ImageButton2);
					    		setPackButtonBackground(kitStartIndexOnPage + 1);
					    		
					    		packBtn[kitStartIndexOnPage + 2] = (ImageButton) view.findViewById(R.id.ImageButton3);
					    		setPackButtonBackground(kitStartIndexOnPage + 2);
							
							packBtn[kitStartIndexOnPage + 3] = (ImageButton) view.findViewById(R.id.ImageButton4);
				    		setPackButtonBackground(kitStartIndexOnPage + 3);
							break;
						case 1:
							layoutId = R.layout.pack_page_1left;
							view = inflater.inflate(layoutId, null);
							
							packBtn[kitStartIndexOnPage] = (ImageButton) view.findViewById(R.id.ImageButton1);
				    		
				    		setPackButtonBackground(kitStartIndexOnPage);							
							break;
						case 2:
							layoutId = R.layout.pack_page_2left;
							view = inflater.inflate(layoutId, null);
								packBtn[kitStartIndexOnPage] = (ImageButton) view.findViewById(R.id.ImageButton1);
					    		
					    		setPackButtonBackground(kitStartIndexOnPage);
							
					    		packBtn[kitStartIndexOnPage + 1] = (ImageButton) view.findViewById(R.id.ImageButton2);
					    		setPackButtonBackground(kitStartIndexOnPage + 1);

							break;
						case 3:
							layoutId = R.layout.pack_page_3left; 
							view = inflater.inflate(layoutId, null);
								packBtn[kitStartIndexOnPage] = (ImageButton) view.findViewById(R.id.ImageButton1);
					    		
					    		setPackButtonBackground(kitStartIndexOnPage);
							
					    		packBtn[kitStartIndexOnPage + 1] = (ImageButton) view.findViewById(R.id.ImageButton2);
					    		setPackButtonBackground(kitStartIndexOnPage + 1);
					    		
					    		packBtn[kitStartIndexOnPage + 2] = (ImageButton) view.findViewById(R.id.ImageButton3);
					    		setPackButtonBackground(kitStartIndexOnPage + 2);
							
							break;
						// A remainder outside 0 to 3 inflates no new layout for the page.
						default:
							break;
							
					}
				}
				else {
					layoutId = R.layout.pack_page;
					view = inflater.inflate(layoutId, null);
						packBtn[kitStartIndexOnPage] = (ImageButton) view.findViewById(R.id.ImageButton1);
			    		
			    		setPackButtonBackground(kitStartIndexOnPage);
					
			    		packBtn[kitStartIndexOnPage + 1] = (ImageButton) view.findViewById(R.id.ImageButton2);
			    		setPackButtonBackground(kitStartIndexOnPage + 1);
			    		
			    		packBtn[kitStartIndexOnPage + 2] = (ImageButton) view.findViewById(R.id.ImageButton3);
			    		setPackButtonBackground(kitStartIndexOnPage + 2);
					
					packBtn[kitStartIndexOnPage + 3] = (ImageButton) view.findViewById(R.id.ImageButton4);
		    		setPackButtonBackground(kitStartIndexOnPage + 3);					
				}
				
			}
			
	    	// One listener finds the pressed button by scanning both arrays and copies the id and
	    	// name at the same index from the Utility arrays. If that index is past the Utility
	    	// arrays it returns without doing anything.
	    	final OnClickListener listener = new OnClickListener(){
	
	    		@Override
	    		public void onClick(View v) {
	    			for(int i=0;i<bundleBtn.length;i++){
		    			if (v.equals(bundleBtn[i])) {
		    				if(i>=Utility.bundleId.length||i>=Utility.bundleName.length)
		    					return;
		    				subcatId = Utility.bundleId[i];
		    				subcatName = Utility.bundleName[i];
		    			}
	    			}
	    			for(int i=0;i<packBtn.length;i++){
		    			if (v.equals(packBtn[i])) {
		    				if(i>=Utility.packId.length||i>=Utility.packName.length)
		    					return;
		    				subcatId = Utility.packId[i];
		    				subcatName = Utility.packName[i];
		    		}
	    		}
	    		
	    		//Log Pack Click
				    myMap.put("assetName", subcatName);
				    myMap.put("anxai", "" + subcatId);
				    globalUnifiedLog.logEvent(PacksActivity.this, "UIControl", myMap);
	    		
	    		
	    		// An item counts as owned if it has a row in the table or, as a bundle, all its
	    		// packs do; otherwise a purchase starts on the active channel.
	    		if (!isPackOwned(subcatId) && !isBundleOwned(subcatId)) {
	    	    	//not owned so show view and buyer
	    	        purchase_clicked=true;
	    	    	if(Utility.PAYCHANNEL==0) {
	    	    		
	    	    		// Clearing DB_INITIALIZED makes the next update() without a pending
	    	    		// purchase copy the entitlements again.
	    	    		SharedPreferences prefs=PacksActivity.this.getPreferences(MODE_PRIVATE);
	    	    		SharedPreferences.Editor edit=prefs.edit();
	    	    		edit.putBoolean(DB_INITIALIZED, false);
	    	    		edit.commit();
	    	    		//purchase start
        	        	instanceId = UUID.randomUUID().toString();
        	        	Map<String, String> myParam = new HashMap<String, String>();
            	        myParam.put("clearingHouse", "Google");
            	        myParam.put("currency", "dollar");
            	        if(Utility.bundleIdNamePair!=null&&Utility.bundleIdNamePair.containsKey(""+subcatId))
            	        	myParam.put("amount", "1.59");
            	        else
            	        	myParam.put("amount", "0.99");
            	        myParam.put("instanceId", instanceId);
            	        myParam.put("stepName", "ClickToPurchase");
            	        myParam.put("status", "NEW");
            	        myParam.put("campaignCode", "0");
            	        myParam.put("anxai", "" + subcatId);
            	        myParam.put("assetName", subcatName);
            	        globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
            	    
            	        String payload = "";
					    // If the billing helper or its finish listener is not ready, the method
					    // returns after ClickToPurchase was logged, so no OpenPurchaseDialog step
					    // follows.
					    if (mPurchaseObserver.mHelper == null || mPurchaseObserver.mPurchaseFinishedListener == null || this == null) return;
					    try{
						    myParam.put("stepName", "OpenPurchaseDialog");
				            myParam.put("status", "OPEN");
				            globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
				            
			            	// The subcatId as a string is the product id, and the fixed numeric
			            	// argument is the request code the helper later matches in
			            	// onActivityResult.
			            	mPurchaseObserver.mHelper.launchPurchaseFlow(((PacksActivity)cxt), Integer.toString(subcatId), 20130829, mPurchaseObserver.mPurchaseFinishedListener, payload);
			            } catch (IllegalStateException e){
				            // An IllegalStateException from the helper is logged as
				            // PurchaseNotAvailable and its message is shown in a plain OK dialog.
				            myParam.put("stepName", "PurchaseNotAvailable");
			                myParam.put("status", "CANCELLED");
			                globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
			                AlertDialog.Builder bld = new AlertDialog.Builder(cxt);
				            bld.setMessage(e.getMessage());
				            bld.setNeutralButton("OK", null);
				            bld.create().show();
			            }
        	        	//purchase end
        	        	
	            		
	    			} else if (Utility.PAYCHANNEL == 1) {
	    					
            	        instanceId = UUID.randomUUID().toString();
            	        Map<String, String> myParam = new HashMap<String, String>();
            	        myParam.put("clearingHouse", "Amazon");
            	        myParam.put("currency", "dollar");
            	        if(Utility.bundleIdNamePair!=null&&Utility.bundleIdNamePair.containsKey(""+subcatId))
            	        	myParam.put("amount","1.59");
            	        else
            	        	myParam.put("amount", "0.99");
            	        myParam.put("instanceId", instanceId);
            	        myParam.put("stepName", "ClickToPurchase");
            	        myParam.put("status", "NEW");
            	        myParam.put("campaignCode", "0");
            	        myParam.put("anxai", "" + subcatId);
            	        myParam.put("assetName", subcatName);
            	        globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
	    				
					 // The Amazon product key is the package name, a dot and the id, the same form
					 // as the preference flags; the returned request id is remembered with that
					 // key.
					 String requestId = PurchasingManager.initiatePurchaseRequest(getPackageName()+"."+subcatId);
					 storeRequestId(requestId,getPackageName()+"."+subcatId);             	        

	    				
            	        myParam.put("stepName", "OpenPurchaseDialog");
            	        myParam.put("status", "OPEN");
            	        globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
	    					    				
	    			}
	    		} else {
	    			//owned
	    			Intent ourIntent = new Intent(PacksActivity.this, GifsActivity.class);
		    		// Owned items open GifsActivity with the id and name as extras.
		    		ourIntent.putExtra("subcatId", subcatId);
		    		ourIntent.putExtra("subcatName", subcatName);
		    		startActivity(ourIntent);
	    		}
	    	}
	
	    	};
	
			// The listener is attached to every non-null button in both arrays, including buttons
			// on pages built earlier, each time a page is instantiated.
			for (ImageButton btn : packBtn) 
			{
				if(btn!=null)
					btn.setOnClickListener(listener);
			}
			
			for (ImageButton btn : bundleBtn) 
			{
				if(btn!=null)
					btn.setOnClickListener(listener);
			}
			((ViewPager) collection).addView(view, 0);
			return view;

		}

	   @Override
		public void destroyItem(View collection, int position, Object view){
		((ViewPager) collection).removeView((View) view);
	}
	   
	   @Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the page view itself, so identity comparison is enough.
			return view == ((View) object);
		}
		@Override
		public Parcelable saveState() {
		// Returning null means no adapter state is kept when the pager saves its state.
		return null;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {} 
		@Override
		public void startUpdate(View arg0) {}
		@Override
		public void finishUpdate(View arg0) {}
    }
	
	/**
	 * Forwards results to the Google billing helper; results it does not handle are passed to
	 * super once more.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Pass on the activity result to the helper for handling
    	if (!mPurchaseObserver.mHelper.handleActivityResult(requestCode, resultCode, data)) {
    		// not handled by the helper
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	else {
    		Log.d(TAG, "onActivityResult handled by IABUtil.");
    	}
    }
    
    /**
     * Draws the cached bitmap for pack index i when it exists, is not recycled and i is inside
     * both arrays. The overlay is added when the cached flag or the table says the pack is owned,
     * and the flag is then set to true so later redraws skip the query.
     */
    private void setPackButtonBackground(int kitStartIndexOnPage) {
    	try {
    		if(kitStartIndexOnPage<Utility.packBitmapSDcard.length&&Utility.packBitmapSDcard[kitStartIndexOnPage]!=null&&!Utility.packBitmapSDcard[kitStartIndexOnPage].isRecycled()&&kitStartIndexOnPage<packBtn.length){
	    		packBtn[kitStartIndexOnPage].setBackgroundDrawable(new BitmapDrawable(Utility.packBitmapSDcard[kitStartIndexOnPage]));
	    		
	    		if(kitStartIndexOnPage<Utility.pack_owned.length&&kitStartIndexOnPage<Utility.packId.length) {
	    			//check whether current pack is owned from SDcard or cached previously 
	    			if((Utility.pack_owned[kitStartIndexOnPage]==true)||isPackOwned(Utility.packId[kitStartIndexOnPage])){
	    				packBtn[kitStartIndexOnPage].setImageResource(R.drawable.overlay);
	    				Utility.pack_owned[kitStartIndexOnPage]=true;
	    			}
	    		}
	    	}
    	} catch (IndexOutOfBoundsException e) {
    		// An index past the end of any Utility array is caught here, and the button keeps its
    		// layout default.
    		e.printStackTrace();
		}
    }

    
    /**
     * Same steps as for packs, using the bundle bitmap, the bundle overlay and isBundleOwned, with
     * bundle_owned caching a positive result.
     */
    private void setBundleButtonBackground(int position) {
    	try {
    		if(position<Utility.bundleBitmapSDcard.length&&Utility.bundleBitmapSDcard[position]!=null&&!Utility.bundleBitmapSDcard[position].isRecycled()&&position<bundleBtn.length){
	    		bundleBtn[position].setBackgroundDrawable(new BitmapDrawable(Utility.bundleBitmapSDcard[position]));
	    		
	    		if(position < Utility.bundle_owned.length && position < Utility.bundleId.length && ((Utility.bundle_owned[position]==true)||isBundleOwned(Utility.bundleId[position]))){
					bundleBtn[position].setImageResource(R.drawable.bundle_overlay);
					Utility.bundle_owned[position]=true;
				}
	    	}
    	} catch (IndexOutOfBoundsException e) {
    		e.printStackTrace();
		}
    	
    }
    
    // Checks network availability
    private static boolean isOnline(Context ctx) {
        // Returns true only if an active network exists and is connected or still connecting.
        ConnectivityManager cm =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && 
           cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    
    /**
     * For a bundle opened from a notification, fetches its name and modal image in the background,
     * then shows a dialog whose image starts the purchase. doInBackground writes subcatName, which
     * the dialog title and the logging use.
     */
    private class NotificationBundleLoadAsyncTask extends AsyncTask<Void, String, Boolean> {
        Bitmap bitmap=null;
        
    protected void onPreExecute() {
        
    }

    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
	        // A false result from any failed download or parse means no dialog is shown.
	        if (!result)
	        	return;
	        final Dialog dialog = new Dialog(PacksActivity.this);
	        dialog.setContentView(R.layout.push_notification_bundle);
	        dialog.setTitle("Buy Smileys -- "+subcatName);
	        
	        ImageView iv = (ImageView) dialog.findViewById(R.id.imageView1);
	        iv.setImageBitmap(bitmap);
	        final Map<String, String> myParam = new HashMap<String, String>();

	        OnClickListener notificationListener = new OnClickListener()
	    	{
	    		public void onClick(View v){
	    			// On the Google channel the tap only logs ClickToPurchaseFromNotification. On
	    			// the Amazon channel it also sends the purchase request and logs the dialog
	    			// opening; purchase_clicked is set in both cases.
	    			purchase_clicked=true;
	    			if( Utility.PAYCHANNEL==0) {
	    				FlurryAgent.logEvent("Pack buy now clicked from Google:" + subcatName);
        	    		instanceId = UUID.randomUUID().toString();
        	            myParam.put("clearingHouse", "Google");
        	            myParam.put("currency", "dollar");
        	            // The bundle price is fixed here, since this task only runs for ids found
        	            // among the bundles.
        	            myParam.put("amount", "1.59");
        	            myParam.put("instanceId", instanceId);
        	            myParam.put("stepName", "ClickToPurchaseFromNotification");
        	            myParam.put("status", "NEW");
        	            myParam.put("campaignCode", "0");
        	            myParam.put("anxai", "" + subcatId);
        	            myParam.put("assetName", subcatName);
        	            globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
	    			}
	    			else if( Utility.PAYCHANNEL==1) {
	    				instanceId = UUID.randomUUID().toString();
	        	        
	        	        Map<String, String> aParams1 = new HashMap<String, String>();
	        	        aParams1.put("clearingHouse", "Amazon");
	        	        aParams1.put("currency", "dollar");
	        	        aParams1.put("amount", "1.59");
	        	        aParams1.put("instanceId", instanceId);
	        	        aParams1.put("stepName", "ClickToPurchaseFromNotification");
	        	        aParams1.put("status", "NEW");
	        	        aParams1.put("campaignCode", "0");
	        	        aParams1.put("anxai", "" + subcatId);
	        	        aParams1.put("assetName", subcatName);
	        	        globalUnifiedLog.logEvent(cxt, "PurchaseStep", aParams1);
	        	    
		    			String requestId = PurchasingManager.initiatePurchaseRequest(getPackageName()+"."+subcatId);
		    			storeRequestId(requestId,getPackageName()+"."+subcatId);  

		    			FlurryAgent.logEvent("Pack buy now clicked from Amazon:" + subcatName);
        	    		
	    				aParams1.put("stepName", "OpenPurchaseDialogFromNotification");
        	            aParams1.put("status", "OPEN");
        	            globalUnifiedLog.logEvent(cxt, "PurchaseStep", aParams1);
	    				
	    			}
                    // The dialog closes after either branch, whatever the channel.
                    dialog.dismiss();                           
	    		}
	    	};
	    	iv.setOnClickListener(notificationListener);
	    	
	        dialog.show();
    }

    @Override
    public Boolean doInBackground(Void... params) {
	        try {
	            // The id is appended to the API host, followed by a fixed query; for id 42 the
	            // path ends in "42?version=3&platform=Android".
	            URL url = new URL(Utility.gifsApiHostUrl+subcatId+"?version=3&platform=Android");
			    URLConnection conn = url.openConnection();
			    conn.setRequestProperty("Accept","application/json");
			    InputStreamReader istream = new InputStreamReader(conn.getInputStream());
			    BufferedReader reader = new BufferedReader(istream);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null)
	                {
	                    sb.append(line);
	                }
	                
	                istream.close();
	                Log.v("PACK_JSON",sb.toString());
		            // The reply must contain response.category with name and modalImage; if any of
		            // them is missing, a JSONException is thrown and the task returns false.
		            JSONObject category = new JSONObject(sb.toString()).getJSONObject("response").getJSONObject("category");
	                subcatName = category.getString("name");
	                String modalImageUrl = category.getString("modalImage");
		            URL modalImgUrl = new URL(modalImageUrl);
		            InputStream modalImgStream = (InputStream)modalImgUrl.getContent();
		            // decodeStream returns null for data it cannot decode, in which case the
		            // dialog's image is left empty.
		            bitmap = BitmapFactory.decodeStream(modalImgStream);
		            modalImgStream.close();
		            return true;
		            
		            
	        } catch (MalformedURLException e) {
		            e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
            // After any failure no dialog shows.
            return false;
        }
    }
    
    /**
     * Works like the bundle task, but for a single pack: it uses a different dialog layout and
     * title and logs a price of 0.99.
     */
    private class NotificationPackLoadAsyncTask extends AsyncTask<Void, String, Boolean> {
        Bitmap bitmap=null;
        
    protected void onPreExecute() {
        
    }

    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
	        if (!result)
	        	return;
	        final Dialog dialog = new Dialog(PacksActivity.this);
	        dialog.setContentView(R.layout.pack_dialog_webview_new);
	        dialog.setTitle("Buy Smiley Pack-- "+subcatName);
	        
	        ImageView iv = (ImageView) dialog.findViewById(R.id.imageView1);
	        iv.setImageBitmap(bitmap);
		    final Map<String, String> myParam = new HashMap<String, String>();
	        OnClickListener notificationListener = new OnClickListener()
	    	{
	    		public void onClick(View v){
	    			purchase_clicked=true;
	    			if( Utility.PAYCHANNEL==0) {
	    				FlurryAgent.logEvent("Pack buy now clicked from Google:" + subcatName);
        	    		instanceId = UUID.randomUUID().toString();
        	            myParam.put("clearingHouse", "Google");
        	            myParam.put("currency", "dollar");
        	            // Packs opened from a notification are logged at the single-pack price.
        	            myParam.put("amount", "0.99");
        	            myParam.put("instanceId", instanceId);
        	            myParam.put("stepName", "ClickToPurchaseFromNotification");
        	            myParam.put("status", "NEW");
        	            myParam.put("campaignCode", "0");
        	            myParam.put("anxai", "" + subcatId);
        	            myParam.put("assetName", subcatName);
        	            globalUnifiedLog.logEvent(PacksActivity.this, "PurchaseStep", myParam);
	    			}
	    			else if( Utility.PAYCHANNEL==1) {
	    				instanceId = UUID.randomUUID().toString();
	        	        
	        	        Map<String, String> aParams1 = new HashMap<String, String>();
	        	        aParams1.put("clearingHouse", "Amazon");
	        	        aParams1.put("currency", "dollar");
	        	        aParams1.put("amount", "0.99");
	        	        aParams1.put("instanceId", instanceId);
	        	        aParams1.put("stepName", "ClickToPurchaseFromNotification");
	        	        aParams1.put("status", "NEW");
	        	        aParams1.put("campaignCode", "0");
	        	        aParams1.put("anxai", "" + subcatId);
	        	        aParams1.put("assetName", subcatName);
	        	        globalUnifiedLog.logEvent(cxt, "PurchaseStep", aParams1);
	        	    		    				
		    			// As in the bundle dialog, the request id is stored under the
		    			// package-qualified key so the result can be matched later.
		    			String requestId = PurchasingManager.initiatePurchaseRequest(getPackageName()+"."+subcatId);
		    			storeRequestId(requestId,getPackageName()+"."+subcatId);
		    			FlurryAgent.logEvent("Pack buy now clicked from Amazon:" + subcatName);
        	    		
	    				aParams1.put("stepName", "OpenPurchaseDialogFromNotification");
        	            aParams1.put("status", "OPEN");
        	            globalUnifiedLog.logEvent(cxt, "PurchaseStep", aParams1);
	    				
	    			}
                    dialog.dismiss();                           
	    		}
	    	};
	    	iv.setOnClickListener(notificationListener);
	    	
	        dialog.show();
    }

    @Override
    public Boolean doInBackground(Void... params) {
	        try {
	            // Uses the same endpoint and parsing as the bundle task, so packs and bundles
	            // share one category response format.
	            URL url = new URL(Utility.gifsApiHostUrl+subcatId+"?version=3&platform=Android");
			    URLConnection conn = url.openConnection();
			    conn.setRequestProperty("Accept","application/json");
			    InputStreamReader istream = new InputStreamReader(conn.getInputStream());
			    BufferedReader reader = new BufferedReader(istream);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null)
	                {
	                    sb.append(line);
	                }
	                
	                istream.close();
	                Log.v("PACK_JSON",sb.toString());
		            JSONObject category = new JSONObject(sb.toString()).getJSONObject("response").getJSONObject("category");
	                subcatName = category.getString("name");
	                String modalImageUrl = category.getString("modalImage");
		            URL modalImgUrl = new URL(modalImageUrl);
		            InputStream modalImgStream = (InputStream)modalImgUrl.getContent();
		            bitmap = BitmapFactory.decodeStream(modalImgStream);
		            modalImgStream.close();
		            return true;
		            
	        } catch (MalformedURLException e) {
		            e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
            return false;
        }
    }

    /** Ad callbacks are implemented below. **/
    
    @Override
    public void onBannerClicked(MoPubView banner) {
	   //Log Ad Click	   
	   Map<String, String> myParam = new HashMap<String, String>();
	   // The click reuses the funnel id of the last loaded banner, linking ACCEPT to the PROMPT
	   // that was logged earlier.
	   myParam.put("funnelId", adUnitFunnelId);
	   myParam.put("adType", "BANNER");
	   myParam.put("adIdentifier", "MoPub");
	   myParam.put("funnelStep", "ACCEPT");
	   globalUnifiedLog.logEvent(this, "AdUnitStep",myParam);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    	
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    /**
     * Failures are not logged, so a failed load starts no funnel and keeps the previous funnel id.
     */
    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    	
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
       //Log Ad View
       Map<String, String> myParam = new HashMap<String, String>();
       // Each successful load starts a new funnel with a fresh UUID, logged as a PROMPT step.
       adUnitFunnelId = UUID.randomUUID().toString();
       myParam.put("funnelId", adUnitFunnelId);
       myParam.put("adType", "BANNER");
       myParam.put("adIdentifier", "MoPub");
       myParam.put("funnelStep", "PROMPT");
	   globalUnifiedLog.logEvent(this, "AdUnitStep", myParam);
    }
    
};
