/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {
	public static void initialize(Activity activity) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public static SimpleFacebook getInstance(Activity activity) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void login(OnLoginListener listener) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void invite(String[] friends, String message, OnInviteListener listener, String data) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void getProfile(Profile.Properties properties, OnProfileListener listener) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
