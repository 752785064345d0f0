/*
 * Stand-in for the Facebook SDK's session: the access token a Request is sent with.
 */
package com.facebook;

public class Session {

	private final String accessToken;

	public Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
