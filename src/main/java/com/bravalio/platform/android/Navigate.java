package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;

/** The login window that Xinyd.showLoginView opens. */
public class Navigate {
	/** Told when a login made from the window has finished. */
	public static interface OnWindowEventListener {
		public void onWindowClose(int code, String msg, Object extra);
	}

	public Navigate(Activity activity) {
		throw new UnsupportedOperationException("login window: issue 4");
	}

	public void showWindow(boolean isLandscape) {
		throw new UnsupportedOperationException("login window: issue 4");
	}

	public void onActivitystart() {
		throw new UnsupportedOperationException("login window: issue 4");
	}

	public void onActivityStop() {
		throw new UnsupportedOperationException("login window: issue 4");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("login window: issue 4");
	}
}
