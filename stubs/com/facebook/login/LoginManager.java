/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collection;

/** Logs the account signed in on the device in again, opening the active session with a new token. */
public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		FacebookAccount account = FacebookAccount.signedIn();
		if (account != null) {
			// Opens the session at once, with no login screen as the SDK shows.
			Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken(
					FacebookAccount.issueToken(account), null, null, null, new ArrayList<String>(permissions)), null);
		}
	}
}
