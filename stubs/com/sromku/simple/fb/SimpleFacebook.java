/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.Session;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

/** Facebook sign-in and profile for an activity; callbacks come on the main thread. */
public class SimpleFacebook {
	private static SimpleFacebookConfiguration configuration;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Activity activity;

	private SimpleFacebook(Activity activity) {
		this.activity = activity;
	}

	public static void initialize(Activity activity) {
	}

	public static void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook(activity);
	}

	/** Signs in the account signed in on the device, opening the active session; fails when there is none. */
	public void login(final OnLoginListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				FacebookAccount account = FacebookAccount.signedIn();
				if (account == null || configuration == null || configuration.getAppId() == null
						|| configuration.getAppId().isEmpty()) {
					listener.onFail(account == null ? "no Facebook account signed in" : "no Facebook app id");
					return;
				}
				Session.openActiveSessionWithAccessToken(activity,
						AccessToken.createFromExistingAccessToken(FacebookAccount.issueToken(account), null, null, null, null),
						null);
				listener.onLogin();
			}
		});
	}

	public void invite(String[] friends, String message, OnInviteListener listener, String data) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	/** The stand-in's sign-in needs no activity results. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The profile of the active session's account; null when the session is not open. */
	public void getProfile(final Profile.Properties properties, final OnProfileListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				FacebookAccount account = session == null ? null : FacebookAccount.forToken(session.getAccessToken());
				listener.onComplete(account == null ? null : new Profile(account.id,
						properties.contains("name") ? account.name : null,
						properties.contains("email") ? account.email : null,
						properties.contains("gender") ? account.gender : null));
			}
		});
	}

	public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
