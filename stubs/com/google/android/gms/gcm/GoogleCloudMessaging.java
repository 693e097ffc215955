/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		throw new UnsupportedOperationException("stand-in: issue 11");
	}

	public String register(String... senderIds) throws IOException {
		throw new UnsupportedOperationException("stand-in: issue 11");
	}
}
