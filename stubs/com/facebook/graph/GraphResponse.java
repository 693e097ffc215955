/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.graph;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GraphResponse {
	public HttpURLConnection getConnection() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public JSONObject getJSONObject() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
