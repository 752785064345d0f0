package com.telvaren.smileycentral;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAllBundlesLoading extends AsyncTask<Void, String, Boolean> {
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
	}
	
	/**
	 * In background thread. Return true if data fetch successfully. otherwise
	 * return false
	 */
	@Override
	public Boolean doInBackground(Void... params) {
		try {
			// jsonParse yields null on any network or parse failure, so a null here ends the task
			// with false before any map is touched.
			JSONObject responseObj = jsonParse(Utility.bundleApiUrl);
			if (responseObj != null) {
				int status = responseObj.getInt("status");
				if (status == 200) {
					JSONArray bundleCategoryArray = responseObj.getJSONArray("entry");
					int numOfBundles = responseObj.getInt("totalResults");
					// The loop trusts totalResults rather than the array length; a count above the
					// number of entries makes getJSONObject throw, and the task fails.
					for (int i = 0; i < numOfBundles; i++) {
						JSONObject category = bundleCategoryArray.getJSONObject(i).getJSONObject("category");
						int bundleId = category.getInt("id");
						String bundleName = category.getString("name");
						// Keys are the id as text, so bundle 12 is stored under "12".
						Utility.bundleIdNamePair.put(bundleId+"", bundleName);
						// One extra request per bundle, for example host +
						// "12/subcategories?version=3&platform=Android" for bundle 12.
						JSONObject packsInBundleObj = jsonParse(Utility.gifsApiHostUrl+ bundleId+ "/subcategories?version=3&platform=Android");
						if (packsInBundleObj != null) {
							JSONArray packInBundleCategoryArray = packsInBundleObj.getJSONArray("entry");
							ArrayList<Integer> packIdInBundle = new ArrayList<Integer>();
							int numOfPackInBundle = packsInBundleObj.getInt("totalResults");
							for (int j = 0; j < numOfPackInBundle; j++) {
								packIdInBundle.add(packInBundleCategoryArray.getJSONObject(j).getJSONObject("category").getInt("id"));
							}
							Utility.bundlePackPair.put(bundleId+"", packIdInBundle);
						} else {
							// A failed pack fetch stops the whole task, but pairs already stored
							// for earlier bundles stay in both maps.
							return false;
						}
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * api_url: give the api url
	 * String parsing and return in json object
	 * */
	public static JSONObject jsonParse(String api_url) {
		JSONObject responseObj = null;
		InputStreamReader istream = null;
		try {
			URL url = new URL(api_url); // URL to your JSON from which you are getting data
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Accept", "application/json");
			istream = new InputStreamReader(conn.getInputStream());
			BufferedReader reader = new BufferedReader(istream);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			istream.close();
			// readLine drops line breaks, so the body is joined into one line, which still parses
			// as JSON.
			// A body without a "response" key throws, so null is returned.
			responseObj = new JSONObject(sb.toString()).getJSONObject("response");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		} finally {
			try {
				if (istream != null) istream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseObj;
	}
}
