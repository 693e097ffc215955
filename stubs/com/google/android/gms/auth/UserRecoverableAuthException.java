/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/** The player has to allow the app first, on the screen that the intent opens. */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
