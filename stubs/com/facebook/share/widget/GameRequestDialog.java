/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.Session;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The game request dialog of the active session's account. It sends the request to the
 * recipients who are the account's friends; with none of them, the player can only cancel.
 */
public class GameRequestDialog {
	/** A request that was sent. */
	public static class Result {
	}

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	/** The dialog can show while a Facebook session is open. */
	public static boolean canShow() {
		return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
	}

	public void show(final GameRequestContent content) {
		// Answers on the next main-loop turn with no dialog shown, unlike the SDK's, which waits
		// for the player.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookAccount account = FacebookAccount.forToken(Session.getActiveSession().getAccessToken());
				List<String> recipients = new ArrayList<String>();
				for (FacebookAccount friend : account.friends) {
					if (content.getRecipients().contains(friend.id)) {
						recipients.add(friend.id);
					}
				}
				for (FacebookAccount friend : account.invitableFriends) {
					if (content.getRecipients().contains(friend.id) && !recipients.contains(friend.id)) {
						recipients.add(friend.id);
					}
				}
				if (callback == null) {
					return;
				}
				if (recipients.isEmpty()) {
					callback.onCancel();
				} else {
					callback.onSuccess(new Result());
				}
			}
		});
	}
}
