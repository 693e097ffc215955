package com.bravalio.platform.android.google;

/** The outcome of a billing operation. */
public class IabResult {
	public boolean isSuccess() {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public boolean isFailure() {
		throw new UnsupportedOperationException("billing: issue 6");
	}
}
