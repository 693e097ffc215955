/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			throw new UnsupportedOperationException("stand-in: issue 4");
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			throw new UnsupportedOperationException("stand-in: issue 4");
		}
	}

	public static Session getActiveSession() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public static Session openActiveSessionWithAccessToken(Context context, AccessToken token, StatusCallback callback) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void closeAndClearTokenInformation() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getAccessToken() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public boolean isOpened() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
