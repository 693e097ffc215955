/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.graph;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GraphResponse {
	private final HttpURLConnection connection;
	private final JSONObject json;

	GraphResponse(final int status, JSONObject json) {
		this.json = json;
		try {
			// A connection that never opened; only its response code is set.
			this.connection = new HttpURLConnection(new URL("https://graph.facebook.com/")) {
				@Override
				public int getResponseCode() {
					return status;
				}

				@Override
				public void connect() {
				}

				@Override
				public void disconnect() {
				}

				@Override
				public boolean usingProxy() {
					return false;
				}
			};
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answered connection; its response code is the graph's status. */
	public HttpURLConnection getConnection() {
		return connection;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return "GraphResponse{" + json + "}";
	}
}
