/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
	public static AppEventsLogger newLogger(Context context) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void logEvent(String eventName, Bundle parameters) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
