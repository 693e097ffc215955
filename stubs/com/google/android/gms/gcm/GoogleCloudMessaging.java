/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/** Cloud messaging: registers the app and delivers pushed messages to it as broadcasts. */
public class GoogleCloudMessaging {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** A registration id made from the sender ids and the app's package. */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("no sender id");
		}
		return "reg:" + String.join(",", senderIds) + ":" + context.getPackageName();
	}

	/** Delivers a pushed message to the app, as the push service does. */
	public void deliver(String messageJson) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", messageJson);
		context.sendBroadcast(intent);
	}
}
