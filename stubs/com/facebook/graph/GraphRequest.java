/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.graph;

import android.os.Handler;
import android.os.Looper;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A graph request made with an access token; answered like com.facebook.Request, on the main thread. */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final String accessToken;
	private final String graphPath;
	private final Callback callback;

	public GraphRequest(String accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/** The request for the friends of the token's account; the callback gets their array. */
	public static GraphRequest newMyFriendsRequest(String accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject json = response.getJSONObject();
				callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
			}
		});
	}

	public void executeAsync() {
		new Thread() {
			@Override
			public void run() {
				Response answer = Request.answer(accessToken, graphPath, null, HttpMethod.GET);
				JSONObject json = null;
				try {
					json = new JSONObject(answer.getRawResponse());
				} catch (JSONException e) {
					json = null;
				}
				final GraphResponse response = new GraphResponse(answer.getError() == null ? 200 : 400, json);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A null callback throws here; the SDK's GraphRequest accepts one and
						// skips it.
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}
}
