/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.android;

/** The app's Facebook settings: its app id and the package that holds its resources. */
public class Facebook {
	private static String resPackageName;
	private static String defaultAppId;
	private final String appId;

	public static void setResPackageName(String packageName) {
		resPackageName = packageName;
	}

	public static void setDefaultFacebookAppId(String appId) {
		defaultAppId = appId;
	}

	public Facebook(String appId, String resPackageName) {
		this.appId = appId;
		setResPackageName(resPackageName);
	}
}
