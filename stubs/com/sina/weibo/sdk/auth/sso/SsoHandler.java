/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void authorize(WeiboAuthListener listener) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
