package com.telvaren.smileycentral;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the app's Facebook request listeners; each subclass handles the answer and the error.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
