package com.bravalio.platform.android.exception;

/** Thrown by an SDK call that needs Xinyd.init when init has not run yet. */
public class XinydCallMethodBeforeInitException extends Exception {
	public XinydCallMethodBeforeInitException() {
		// A fixed message with no cause.
		super("Xinyd.init must be called before this method");
	}
}
