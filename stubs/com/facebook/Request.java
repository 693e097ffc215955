/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.os.Bundle;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void executeAsync() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
