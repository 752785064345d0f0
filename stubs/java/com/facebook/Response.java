/*
 * Stand-in for the Facebook SDK's graph response: the reply's JSON, or null and an error message.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final String error;

	public Response(GraphObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	/**
	 * A string here, unlike the SDK's error object.
	 */
	public String getError() {
		return error;
	}
}
