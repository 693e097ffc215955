/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

public class FacebookRequestError {
	public String getErrorMessage() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public String getErrorType() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public int getErrorCode() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public String getErrorUserTitle() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
