/*
 * Stand-in for the old Facebook SDK's client: a plain local sign-in (a "Sign in"/"Cancel" dialog
 * that makes up a token valid for 60 days) and dialogs ("feed") that post their parameters to the
 * graph stand-in at graphHost + "/" + (the "to" parameter or "me") + "/" + action, handing the
 * reply's id to the listener as "post_id".
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	public static String graphHost = "http://localhost:8089/graph";
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token that has not expired (0 means it never expires). */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public Session getSession() {
		return new Session(accessToken);
	}

	/**
	 * The permissions are ignored; Sign in grants a fresh token whatever was asked for, where the
	 * SDK asks the user for them.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new AlertDialog.Builder(activity)
		.setTitle("Facebook")
		.setMessage("Sign in to app " + appId + "?")
		.setCancelable(false)
		.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				accessToken = "local-" + UUID.randomUUID();
				accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
				listener.onComplete(values);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		})
		.show();
	}

	/** The sign-in finishes in its own dialog, so there is no activity result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** A local sign-in is not renewed: its token simply runs out. */
	public boolean extendAccessTokenIfNeeded(Context context, DialogListener listener) {
		return false;
	}

	/** Runs the post off the main thread (callable from any thread); the listener hears on the main thread. */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		Bundle form = new Bundle(parameters);
		String to = form.getString("to");
		form.remove("to");
		new Request(getSession(), "/" + (to != null ? to : "me") + "/" + action, form, HttpMethod.POST,
				new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getGraphObject() == null) {
					// Every failure goes to onError, a service error included; the old SDK sent
					// errors returned by the service to onFacebookError.
					listener.onError(new DialogError(response.getError()));
					return;
				}
				Bundle values = new Bundle();
				values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id", null));
				listener.onComplete(values);
			}
		}).executeAsync();
	}
}
