/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/** The signed-in Facebook session: an access token, open until it is closed. */
public class Session {
	private static Session active;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}
	}

	private Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public static synchronized Session getActiveSession() {
		return active;
	}

	/** Makes a session for the token the active one. */
	public static synchronized Session openActiveSessionWithAccessToken(Context context, AccessToken token,
			StatusCallback callback) {
		active = new Session(token.getToken());
		return active;
	}

	public synchronized void closeAndClearTokenInformation() {
		accessToken = null;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	/** Open while its token is one that the service issued. */
	public synchronized boolean isOpened() {
		return accessToken != null && FacebookAccount.forToken(accessToken) != null;
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
