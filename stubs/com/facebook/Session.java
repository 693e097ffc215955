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
		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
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
		// The callback is never called here; the SDK's session reports its opened state to it.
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

	/**
	 * The session's account grants the permissions: the session gets a new token, granted them
	 * beside the old token's, and the callback hears of it.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		FacebookAccount account;
		synchronized (this) {
			account = accessToken == null ? null : FacebookAccount.forToken(accessToken);
			if (account != null) {
				List<String> permissions = AccessToken.getPermissions(accessToken);
				permissions.addAll(request.permissions);
				// Granted at once, without the permission dialog the SDK shows.
				accessToken = AccessToken.createFromExistingAccessToken(FacebookAccount.issueToken(account), null, null,
						null, permissions).getToken();
			}
		}
		if (account != null && request.callback != null) {
			request.callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
		}
	}
}
