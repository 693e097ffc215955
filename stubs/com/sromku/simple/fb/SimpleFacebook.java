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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Facebook sign-in and profile for an activity; callbacks come on the main thread. */
public class SimpleFacebook {
	private static SimpleFacebookConfiguration configuration;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Activity activity;

	private SimpleFacebook(Activity activity) {
		this.activity = activity;
	}

	/** The stand-in keeps nothing per activity, so there is nothing to ready. */
	public static void initialize(Activity activity) {
	}

	public static void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	/**
	 * This stub makes a new instance on each call, while Simple Facebook keeps one shared
	 * instance.
	 */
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

	/**
	 * The invite dialog of the active session's account: it invites those of the friends who are
	 * invitable; with none of them, the player can only cancel.
	 */
	public void invite(final String[] friends, String message, final OnInviteListener listener, String data) {
		main.post(new Runnable() {
			@Override
			public void run() {
				FacebookAccount account = activeAccount();
				if (account == null) {
					listener.onFail("no Facebook session");
					return;
				}
				List<String> invited = new ArrayList<String>();
				for (FacebookAccount friend : account.invitableFriends) {
					if (Arrays.asList(friends).contains(friend.id)) {
						invited.add(friend.id);
					}
				}
				if (invited.isEmpty()) {
					listener.onCancel();
				} else {
					listener.onComplete(invited, "request-" + account.id + "-" + invited.size());
				}
			}
		});
	}

	private static FacebookAccount activeAccount() {
		Session session = Session.getActiveSession();
		return session == null ? null : FacebookAccount.forToken(session.getAccessToken());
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
				FacebookAccount account = activeAccount();
				listener.onComplete(account == null ? null : new Profile(account.id,
						properties.contains("name") ? account.name : null,
						properties.contains("email") ? account.email : null,
						properties.contains("gender") ? account.gender : null));
			}
		});
	}

	/** Posts the story to the active session's account; the listener gets the post's id, or null without a session. */
	public void publish(final Feed feed, boolean withDialog, final OnPublishListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				FacebookAccount account = activeAccount();
				if (account == null) {
					listener.onComplete(null);
					return;
				}
				synchronized (account.posts) {
					account.posts.add(feed.toJson());
					listener.onComplete("{\"id\":\"" + account.id + "_" + account.posts.size() + "\"}");
				}
			}
		});
	}
}
