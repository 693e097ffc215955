package com.bravalio.platform.android.exception;

/** A login that broke off with an exception, handed to XydLoginListener.onException. */
public class XinydLoginException extends Exception {
	public XinydLoginException(String message, Throwable cause) {
		// cause is the exception that ended the login.
		super(message, cause);
	}
}
