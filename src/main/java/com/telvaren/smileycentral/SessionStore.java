/*
 * save and restore form a pair over one private preferences file. save writes the session's
 * current token and expiry, and restore reads them back into a Facebook session.
 */
package com.telvaren.smileycentral;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in this app's preferences, so a login
 * survives the process.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static void save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		// commit writes synchronously, so the token and expiry are stored before save returns.
		editor.commit();
	}

	/** Puts a saved token and expiry back into the session; nothing saved leaves it signed out. */
	public static void restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// The keys are read separately: a missing token comes back as null and a missing expiry as
		// 0.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
	}
}
