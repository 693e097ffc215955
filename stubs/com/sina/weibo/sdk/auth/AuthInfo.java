/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
