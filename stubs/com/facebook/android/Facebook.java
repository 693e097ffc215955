/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.android;

/**
 * The app's Facebook settings: its app id and the package that holds its resources. The stand-in
 * keeps none of them: its sign-in and graph need no app id and show no resources.
 */
public class Facebook {
	public static void setResPackageName(String packageName) {
	}

	public static void setDefaultFacebookAppId(String appId) {
	}

	public Facebook(String appId, String resPackageName) {
	}
}
