package com.bravalio.platform.android.extra;

/** Hands the SDK's settings to the push module and turns pushing on or off. */
public class ExtraParamsProvider {
	public static void shouldPushNotification(boolean should) {
		throw new UnsupportedOperationException("push: issue 11");
	}
}
