/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
