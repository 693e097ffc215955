/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
