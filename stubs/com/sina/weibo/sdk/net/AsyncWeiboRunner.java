/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.auth.WeiboAccount;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers the Weibo open API in the background, from the stand-in's accounts; users/show only. */
public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				WeiboAccount account = WeiboAccount.forToken(params.values.get("access_token"));
				if (!url.endsWith("/users/show.json")) {
					listener.onWeiboException(new WeiboException("not served: " + url));
				} else if (account == null || !String.valueOf(account.uid).equals(params.values.get("uid"))) {
					listener.onWeiboException(new WeiboException("invalid access token"));
				} else {
					try {
						listener.onComplete(new JSONObject().put("idstr", String.valueOf(account.uid))
								.put("name", account.name).put("gender", account.gender).toString());
					} catch (JSONException e) {
						listener.onWeiboException(new WeiboException(e.getMessage()));
					}
				}
			}
		}.start();
	}
}
