/*
 * Holds app-wide static state and a few network helpers that every screen shares. The server URLs
 * are built once, when the class loads, from SmileyCentralApplication.smileyApiHost. Loader tasks
 * read those URLs and fill the id/name maps and the parallel featured arrays, which screens then
 * read. reloadFeaturedPackBundle fills the featured arrays synchronously: it runs both billboard
 * tasks' steps on their own threads and joins them. reLoadFullPackBundleIdName fills the maps
 * asynchronously and sets the flag that checkBundlePackLoad reports. isOnline and httpPutResponse
 * stand alone.
 */
package com.telvaren.smileycentral;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by all screens: settings, the database handle, the content server's URLs and the
 * pack and bundle lists that the Async*Loading tasks fill.
 */
public class Utility {

	/** 0 buys through Google Play, 1 through the Amazon appstore. */
	public static int PAYCHANNEL = 0;
	public static String flurryKey = "YOUR_FLURRY_API_KEY";
	/** Text to search for, handed to SearchActivity. */
	public static String query = "";
	/** The Packs "Loading" dialog; null until a screen shows it. */
	public static ProgressDialog pd;
	/** Opened by SmileyCentralApplication.onCreate; screens reopen it when closed. */
	public static SQLiteDatabase smileyDB;

	/**
	 * These URLs are fixed when the class initialises, so a later change to smileyApiHost does not
	 * reach them; code that repoints the host must also reassign any URL it needs. Every list URL
	 * asks for version=3 and platform=Android.
	 */
	public static String gifsApiHostUrl = SmileyCentralApplication.smileyApiHost + "/category/";
	public static String featuredpackApiUrl = SmileyCentralApplication.smileyApiHost + "/featured/packs?version=3&platform=Android";
	public static String featuredBundleApiUrl = SmileyCentralApplication.smileyApiHost + "/featured/bundles?version=3&platform=Android";
	public static String bundleApiUrl = SmileyCentralApplication.smileyApiHost + "/bundles?version=3&platform=Android";
	public static String packApiUrl = SmileyCentralApplication.smileyApiHost + "/packs?version=3&platform=Android";

	// Id (as text) to name, and bundle id to its pack ids. The maps lock on themselves, so a caller
	// that holds the map's lock while iterating is safe from the loading thread's puts.
	public static Map<String, String> bundleIdNamePair = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Keys are ids turned into text, so pack id 20090104 is stored under "20090104". A repeated id
	 * overwrites the earlier name.
	 */
	public static Map<String, String> packIdNamePair = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Each value lists the pack ids that belong to the bundle whose id (as text) is the key.
	 */
	public static Map<String, ArrayList<Integer>> bundlePackPair = Collections.synchronizedMap(new HashMap<String, ArrayList<Integer>>());
	/** Smiley ids whose GIF ships in assets as <id>.gif. */
	public static Map<Integer, String> freeSmileysMap = new HashMap<Integer, String>();
	static {
		freeSmileysMap.put(1001, "1001.gif");
		freeSmileysMap.put(1002, "1002.gif");
		freeSmileysMap.put(1003, "1003.gif");
	}

	// Featured packs and bundles: parallel arrays, index i is one pack (or bundle) in each.
	public static int totalPackResult;
	/**
	 * All arrays of one group must share the same length and order, so a reader that indexes one
	 * array by i can read the same i in the others.
	 */
	public static int[] packId;
	public static int[] packDrawable;
	public static String[] packName;
	public static String[] packThumbnail;
	public static String[] packCategoryIcon;
	public static boolean[] pack_owned;
	/**
	 * Decoded bitmaps sit in the same slot as their pack; reloadFeaturedPackBundle decodes them on
	 * the calling thread.
	 */
	public static Bitmap[] packBitmapSDcard;
	public static int totalBundleResult;
	public static int[] bundleId;
	public static int[] bundleDrawable;
	public static String[] bundleName;
	public static String[] bundleThumbnail;
	public static boolean[] bundle_owned;
	public static Bitmap[] bundleBitmapSDcard;

	/**
	 * Only the anonymous task in reLoadFullPackBundleIdName writes this, and only ever to true, so
	 * a later failed reload does not clear an earlier success.
	 */
	private static boolean bundlePackLoaded = false;

	/**
	 * A network that is still connecting counts as online.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null and this yields false before
		// isConnectedOrConnecting is reached.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	/**
	 * Sends an empty HTTP PUT and returns the reply body as JSON, or null on any failure.
	 */
	public static JSONObject httpPutResponse(String putUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(putUrl).openConnection();
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Accept", "application/json");
			// setDoOutput together with closing the empty output stream sends the PUT with an
			// empty body before the reply is read.
			conn.setDoOutput(true);
			conn.getOutputStream().close();
			// getInputStream throws IOException on an HTTP error status, which sends such replies
			// to the null return.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without line breaks. The whole body must be a single JSON
				// object; an array or an empty body raises JSONException and gives null.
				sb.append(line);
			}
			reader.close();
			conn.disconnect();
			return new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the featured packs and bundles and waits for them, so the totals, arrays and bitmaps
	 * are in place when this returns. Both fetches run on their own threads; the bitmaps are then
	 * decoded on the calling thread, as the tasks' onPostExecute does.
	 */
	public static void reloadFeaturedPackBundle(Context ctx) {
		final AsyncPackBillboardLoading packTask = new AsyncPackBillboardLoading();
		final AsyncBundleBillboardLoading bundleTask = new AsyncBundleBillboardLoading();
		// false stays when a fetch thread ends without a result.
		final Boolean[] results = {false, false};
		Thread packThread = new Thread(new Runnable() {
			public void run() {
				results[0] = packTask.doInBackground();
			}
		});
		Thread bundleThread = new Thread(new Runnable() {
			public void run() {
				results[1] = bundleTask.doInBackground();
			}
		});
		packThread.start();
		bundleThread.start();
		try {
			packThread.join();
			bundleThread.join();
		} catch (InterruptedException e) {
			// When the wait is interrupted, neither onPostExecute runs and the method returns at
			// once, although the fetch threads may still be running.
			e.printStackTrace();
			return;
		}
		// Results are delivered only after both joins, in the order pack then bundle.
		packTask.onPostExecute(results[0]);
		bundleTask.onPostExecute(results[1]);
	}

	/**
	 * Starts loading every bundle (with its packs) and every pack into the id/name maps, in the
	 * background. checkBundlePackLoad reports true once a load has finished.
	 */
	public static void reLoadFullPackBundleIdName(Context ctx) {
		// execute() runs doInBackground off the main thread; onPostExecute then runs on the main
		// thread, so the flag is set only after both maps have been filled.
		new AsyncAllBundlesLoading() {
			@Override
			public Boolean doInBackground(Void... params) {
				// Both lists are loaded even when the first fails.
				return super.doInBackground(params) & loadAllPacks();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A false result leaves the flag as it was.
				if (result)
					bundlePackLoaded = true;
			}
		}.execute();
	}

	/** Fills packIdNamePair from the full pack list; false on a failed fetch. */
	private static boolean loadAllPacks() {
		// The reply is expected in the form {"entry":[{"category":{"id":…,"name":…}}]}.
		JSONObject responseObj = AsyncAllBundlesLoading.jsonParse(packApiUrl);
		if (responseObj == null)
			return false;
		try {
			JSONArray entries = responseObj.getJSONArray("entry");
			for (int i = 0; i < entries.length(); i++) {
				JSONObject category = entries.getJSONObject(i).getJSONObject("category");
				packIdNamePair.put(category.getInt("id") + "", category.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries read before a malformed one stay in the map even though false is returned.
			return false;
		}
		return true;
	}

	/** True once the full bundle and pack maps have been loaded. */
	public static boolean checkBundlePackLoad(Context ctx) {
		return bundlePackLoaded;
	}
}
