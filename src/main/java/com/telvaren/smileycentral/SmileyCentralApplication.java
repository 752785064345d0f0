/*
 * onCreate runs before any screen, so the tables in Utility.smileyDB exist before activities use
 * them. The shared objects are made lazily by synchronized getters: each builds its object on the
 * first call and returns the same one after that. The static fields hold server and push settings
 * that other classes read, e.g. SearchActivity builds its search URL from smileyApiHost.
 */
package com.telvaren.smileycentral;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.appia.sdk.Appia;
import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;

import java.io.File;
import java.util.UUID;

/**
 * Holds the objects every screen shares (unified log, app wall, Facebook, purchase database) and
 * the content server settings. At start it opens the smiley database, makes the SmileyCentral
 * folder for downloads, registers for push and starts loading the pack and bundle maps.
 */
public class SmileyCentralApplication extends Application {

	public static boolean NOTIFICATION_REGISTERED = false;
	public static String senderId = "YOUR_GCM_SENDER_ID";
	public static String gcm_registration_host = "http://localhost:8089/apps/";
	public static String mobile_application_id = "smileycentral";
	public static String smileyApiHost = "http://localhost:8089";

	private MMUnifiedLogging unifiedLog;
	private Appia appia;
	private Facebook facebook;
	private PurchaseDatabase purchaseDatabase;
	private String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		// The statements run on every start but create each table only once, keeping rows already
		// stored.
		Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", MODE_PRIVATE, null);
		Utility.smileyDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_favorite (imageId INTEGER, imageSrc TEXT, previewSrc TEXT, imageName TEXT)");
		Utility.smileyDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_recent (imageId INTEGER, imageSrc TEXT, previewSrc TEXT, imageName TEXT)");
		Utility.smileyDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_ownedpacks (productId INTEGER, productName TEXT)");

		// Thumbnails and GIFs are downloaded into this folder.
		new File(Environment.getExternalStorageDirectory(), "SmileyCentral").mkdirs();

		// Push registration is requested on every start, using senderId.
		GCMRegistrar.register(this, senderId);
		Utility.reLoadFullPackBundleIdName(this);
	}

	/**
	 * synchronized, so two threads asking at once still end up with a single logger.
	 */
	public synchronized MMUnifiedLogging getUnifiedLog() {
		if (unifiedLog == null)
			unifiedLog = new MMUnifiedLogging(this);
		return unifiedLog;
	}

	public synchronized Appia getAppiaInstance() {
		if (appia == null)
			appia = Appia.getAppia();
		return appia;
	}

	public synchronized Facebook getFacebook() {
		if (facebook == null)
			facebook = new Facebook(getString(R.string.APP_ID));
		return facebook;
	}

	public synchronized PurchaseDatabase getPurchaseDatabase() {
		if (purchaseDatabase == null)
			purchaseDatabase = new PurchaseDatabase(this);
		return purchaseDatabase;
	}

	/**
	 * An id made on first use and kept in preferences, so it stays the same for the install.
	 */
	public synchronized String getDeviceID() {
		// The field caches the id for this process; the preferences keep it across restarts.
		if (deviceId == null) {
			SharedPreferences prefs = getSharedPreferences("device", MODE_PRIVATE);
			deviceId = prefs.getString("device_id", null);
			if (deviceId == null) {
				// A random 36-character UUID, written with commit so later launches read back the
				// same value.
				deviceId = UUID.randomUUID().toString();
				prefs.edit().putString("device_id", deviceId).commit();
			}
		}
		return deviceId;
	}
}
