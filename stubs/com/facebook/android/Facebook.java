/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.android;

public class Facebook {
	public static void setResPackageName(String resPackageName) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public static void setDefaultFacebookAppId(String appId) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public Facebook(String appId, String resPackageName) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
