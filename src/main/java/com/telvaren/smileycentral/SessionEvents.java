/*
 * A static registry of AuthListener objects. Listeners added with addAuthListener stay for the
 * life of the process. In the order they were added, they are told each login result by
 * onLoginSuccess or onLoginError.
 */
package com.telvaren.smileycentral;

import java.util.LinkedList;

/**
 * Hands Facebook login outcomes to every registered AuthListener.
 */
public class SessionEvents {
	private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		// Duplicates are kept, so a listener added twice is told twice.
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}
