/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public int getErrorCode() {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}
}
