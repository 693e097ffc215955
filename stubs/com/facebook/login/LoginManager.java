/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

public class LoginManager {
	public static LoginManager getInstance() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
