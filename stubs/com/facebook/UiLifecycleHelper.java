/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Follows the activity's lifecycle for the Facebook session. The stand-in's sign-in needs no
 * activity results, so there is nothing for onActivityResult to hand on.
 */
public class UiLifecycleHelper {
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
