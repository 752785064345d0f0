/*
 * Stand-in for the old Facebook SDK's asynchronous request runner: the app makes one and declares
 * request listeners, but sends no request through it.
 */
package com.facebook.android;

public class AsyncFacebookRunner {

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onFacebookError(FacebookError e);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}
}
