package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;

/**
 * Gets a Google account's token and profile (id, name, gender) and hands them to the running
 * GoogleLoginHelper. When the player has to allow the app first, it starts that screen with
 * request 4002, whose result, allowed or refused, GoogleLoginHelper.onActivityResult takes.
 */
public class GetNameInForeground extends AsyncTask<Void, Void, Void> {
	private final Activity mActivity;
	private final GoogleLoginHelper.GoogleLoginListener listener;
	private final String email;
	private final String scope;

	public GetNameInForeground(Activity activity, GoogleLoginHelper.GoogleLoginListener listener,
			String email, String scope) {
		this.mActivity = activity;
		this.listener = listener;
		this.email = email;
		this.scope = scope;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Blocks on the network, so it belongs in doInBackground.
			String profile = GoogleAuthUtil.getProfile(GoogleAuthUtil.getToken(mActivity, email, scope));
			GoogleLoginHelper helper = GoogleLoginHelper.getInstance();
			// With no running helper, the profile is dropped and the listener is not told.
			if (helper != null) {
				helper.handleProfile(profile, email);
			}
		} catch (UserRecoverableAuthException e) {
			// The listener is not called here. The outcome arrives through
			// GoogleLoginHelper.onActivityResult under 4002, so that number must match there.
			mActivity.startActivityForResult(e.getIntent(), 4002);
		} catch (IOException e) {
			// -401 marks network failures, -101 other auth failures.
			fail(-401, XinydUtils.getWords("networkerror"), e);
		} catch (GoogleAuthException e) {
			fail(-101, e.getMessage(), e);
		}
		return null;
	}

	private void fail(int errorCode, String errorMsg, Exception e) {
		GoogleLoginHelper helper = GoogleLoginHelper.getInstance();
		// The running helper is told, and the listener only when no helper runs, so a failure is
		// reported once.
		if (helper != null) {
			helper.stopRunningAndCallback(false, errorCode, errorMsg, e);
		} else if (listener != null) {
			listener.onFailed(errorCode, errorMsg, e);
		}
	}
}
