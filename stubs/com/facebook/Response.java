/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	public FacebookRequestError getError() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public String getRawResponse() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public GraphObject getGraphObject() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
