/*
 * Stand-in for the old Facebook SDK's dialog error: a dialog (here, a graph post) that could not
 * be completed.
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
