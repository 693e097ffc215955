/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A graph request, answered in the background from the stand-in's accounts and pages; the callback
 * comes on the main thread. Served: /{id}/invitable_friends, /{id}/friends, /{id}/permissions (those
 * that the token was granted) and a page's fan_count and likes.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * In this stub the answer is built on a new thread from in-memory accounts and pages, unlike
	 * the Facebook SDK, which sends the request to the Graph API over HTTP.
	 */
	public void executeAsync() {
		new Thread() {
			@Override
			public void run() {
				final Response response = answer(session == null ? null : session.getAccessToken(), graphPath,
						parameters.getString("fields"), httpMethod);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onCompleted(response);
						}
					}
				});
			}
		}.start();
	}

	/** The graph's answer to a request made with this token. */
	public static Response answer(String token, String graphPath, String fields, HttpMethod method) {
		FacebookAccount account = token == null ? null : FacebookAccount.forToken(token);
		if (account == null) {
			return error(190, "OAuthException", "Invalid OAuth access token.");
		}
		String[] path = graphPath.replaceAll("^/+", "").split("/");
		try {
			// Only GET requests for invitable_friends, friends and permissions of the token's own
			// account or "me", and single page fields, are answered here. Any other path gets
			// error 100, unlike the real graph.
			if (method == HttpMethod.GET && path.length == 2 && (path[0].equals(account.id) || path[0].equals("me"))) {
				if (path[1].equals("invitable_friends")) {
					return new Response(new JSONObject().put("data", FacebookAccount.toJson(account.invitableFriends)).toString(), null);
				}
				if (path[1].equals("friends")) {
					return new Response(new JSONObject().put("data", FacebookAccount.toJson(account.friends)).toString(), null);
				}
				if (path[1].equals("permissions")) {
					JSONArray granted = new JSONArray();
					for (String p : AccessToken.getPermissions(token)) {
						granted.put(new JSONObject().put("permission", p).put("status", "granted"));
					}
					return new Response(new JSONObject().put("data", granted).toString(), null);
				}
			}
			JSONObject page = FacebookAccount.PAGES.get(path[0]);
			if (method == HttpMethod.GET && path.length == 1 && page != null) {
				JSONObject answer = new JSONObject().put("id", path[0]);
				if (fields != null && page.has(fields)) {
					answer.put(fields, page.get(fields));
				}
				return new Response(answer.toString(), null);
			}
		} catch (JSONException e) {
			return error(1, "GraphMethodException", e.getMessage());
		}
		return error(100, "GraphMethodException", "Unsupported request: " + method + " " + graphPath);
	}

	private static Response error(int code, String type, String message) {
		String raw = "{\"error\":{\"code\":" + code + ",\"type\":\"" + type + "\",\"message\":\"" + message + "\"}}";
		return new Response(raw, new FacebookRequestError(code, type, message));
	}
}
