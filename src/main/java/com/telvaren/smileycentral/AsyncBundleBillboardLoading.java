/*
 * Fetches the featured-bundle list as JSON on a background thread, fills the parallel arrays in
 * Utility from its entries, and saves each bundle's thumbnail to external storage as
 * "SmileyCentral/<id>.png". Back on the main thread, onPostExecute decodes those files into
 * Utility.bundleBitmapSDcard when the fetch succeeded. AsyncTask runs doInBackground to completion
 * before onPostExecute, so the arrays are filled before they are read. Each failure path sets
 * totalBundleResult to 0, so loops bounded by it run no iterations.
 */
package com.telvaren.smileycentral;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncBundleBillboardLoading extends AsyncTask<Void, String, Boolean> {
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
	}

	// This code is in main thread. It is mainly used to update layout views
	@Override
	protected void onPostExecute(Boolean result) {
		// fetch featured bundles icon from SDcard
		synchronized (result) {
			// True only when doInBackground sized every array to totalBundleResult, so each index
			// below is in range.
			if (result) {
				String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				for (int i = 0; i < Utility.totalBundleResult; i++) {
					if (Utility.bundleBitmapSDcard[i] != null) {
						Utility.bundleBitmapSDcard[i].recycle();
					}
					// decodeFile returns null for a missing or undecodable file, so a failed
					// download leaves that slot null.
					Utility.bundleBitmapSDcard[i] = BitmapFactory.decodeFile(baseDir+ "/SmileyCentral/" + Utility.bundleId[i] + ".png");
				}
			}
		}
	}

	/**
	 * In background thread. Return true if data fetch successfully. otherwise
	 * return false
	 */
	@Override
	public Boolean doInBackground(Void... params) {
		try {
			JSONObject responseObj = jsonParse(Utility.featuredBundleApiUrl);
			if (responseObj != null) {
				int status = responseObj.getInt("status");
				// This is the status field inside the JSON body, not the HTTP response code.
				if (status == 200) {
					JSONArray bundleCategoryArray = responseObj.getJSONArray("entry");
					// The count comes from totalResults, not from the array length; if it exceeds
					// the entries, getJSONObject throws, and the catch resets the count to 0.
					Utility.totalBundleResult = responseObj.getInt("totalResults");
					// Each array is replaced at the new size, dropping earlier contents;
					// bundleDrawable and bundle_owned stay at 0 and false here.
					Utility.bundleId = new int[Utility.totalBundleResult];
					Utility.bundleDrawable = new int[Utility.totalBundleResult];
					Utility.bundleName = new String[Utility.totalBundleResult];
					Utility.bundleThumbnail = new String[Utility.totalBundleResult];
					Utility.bundle_owned = new boolean[Utility.totalBundleResult];
					Utility.bundleBitmapSDcard = new Bitmap[Utility.totalBundleResult];
					for (int i = 0; i < Utility.totalBundleResult; i++) {
						JSONObject category = bundleCategoryArray.getJSONObject(i).getJSONObject("category");
						Utility.bundleId[i] = category.getInt("id");
						Utility.bundleName[i] = category.getString("name");
						// The thumbnail download below runs inside this loop, so every image is
						// fetched in turn before the task returns.
						Utility.bundleThumbnail[i] = category.getString("categoryThumbnail");
						
						// download bundle icons
						bundleThumbnailDownload(Utility.bundleId[i], Utility.bundleThumbnail[i]);
					}
				} else {
					Utility.totalBundleResult = 0;
					return false;
				}
			} else {
				Utility.totalBundleResult = 0;
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utility.totalBundleResult = 0;
			return false;
		}
		return true;
	}
	
	/**
	 * imageId: image id of url
	 * bundleThumbnailUrl: url link of image
	 * Store image into sdcard
	 * */
	private void bundleThumbnailDownload(int imageId, String bundleThumbnailUrl) {
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard.getAbsolutePath() + "/SmileyCentral/" + imageId + ".png");
		// An existing file is reused, so each id's thumbnail is downloaded at most once, even if
		// its URL later changes.
		if (!file.exists()) {
			InputStream reader = null;
			FileOutputStream writer = null;
			try {
				URL url = new URL(bundleThumbnailUrl);
				url.openConnection();
				
				reader = url.openStream();
				// FileOutputStream throws FileNotFoundException if the file cannot be created, for
				// example when the SmileyCentral directory is absent; that thumbnail is then
				// skipped.
				writer = new FileOutputStream(file);
				byte[] buffer = new byte[153600];
				int bytesRead = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((bytesRead = reader.read(buffer)) > 0) {
					writer.write(buffer, 0, bytesRead);
					buffer = new byte[153600];
				}
				writer.close();
				reader.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A partial file would never be downloaded again.
				file.delete();
			} finally {
				// Closes the streams when an exception skipped the closes inside the try.
				try {
					if (writer != null) writer.close();
					if (reader != null) reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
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
			// Any failure to connect, read or parse leaves null here, which doInBackground treats
			// as a failed fetch.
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
