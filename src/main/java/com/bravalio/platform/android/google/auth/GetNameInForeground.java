package com.bravalio.platform.android.google.auth;

import android.app.Activity;
import android.os.AsyncTask;

/** Gets a Google account's token and profile and hands them to GoogleLoginHelper. */
public class GetNameInForeground extends AsyncTask<Void, Void, Void> {
	public GetNameInForeground(Activity activity, GoogleLoginHelper.GoogleLoginListener listener,
			String email, String scope) {
		throw new UnsupportedOperationException("Google login: issue 4");
	}

	@Override
	protected Void doInBackground(Void... params) {
		throw new UnsupportedOperationException("Google login: issue 4");
	}
}
