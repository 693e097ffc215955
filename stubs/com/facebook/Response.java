/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final String rawResponse;
	private final FacebookRequestError error;

	Response(String rawResponse, FacebookRequestError error) {
		this.rawResponse = rawResponse;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	/** The answer's fields; null for an error. */
	public GraphObject getGraphObject() {
		if (error != null) {
			return null;
		}
		final JSONObject json;
		try {
			json = new JSONObject(rawResponse);
		} catch (org.json.JSONException e) {
			return null;
		}
		return new GraphObject() {
			@Override
			public Object getProperty(String propertyName) {
				return json.opt(propertyName);
			}
		};
	}
}
