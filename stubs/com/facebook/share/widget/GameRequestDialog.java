/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
	public static class Result {
	}

	public GameRequestDialog(Activity activity) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public static boolean canShow() {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void show(GameRequestContent content) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
