/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's Weibo service: the account signed in on this device (given by the test or
 * example, as a player would sign in) and the access tokens it issued.
 */
public class WeiboAccount {
	public final long uid;
	public final String name;
	public final String gender;

	private static WeiboAccount signedIn;
	private static final Map<String, WeiboAccount> tokens = new HashMap<String, WeiboAccount>();

	public WeiboAccount(long uid, String name, String gender) {
		this.uid = uid;
		this.name = name;
		this.gender = gender;
	}

	/** Signs this account in on the device; null signs out, and authorising is then cancelled. */
	public static synchronized void signIn(WeiboAccount account) {
		signedIn = account;
	}

	/** The values of an authorisation of the app by the signed-in account, or null when there is none. */
	public static synchronized Bundle authorize(AuthInfo authInfo) {
		if (signedIn == null || authInfo.appKey == null || authInfo.appKey.isEmpty()) {
			return null;
		}
		String token = "wb-token-" + signedIn.uid + "-" + tokens.size();
		tokens.put(token, signedIn);
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(signedIn.uid));
		values.putString("access_token", token);
		values.putString("refresh_token", "refresh-" + token);
		values.putString("expires_in", "3600");
		return values;
	}

	/** The account that a token was issued for, or null. */
	public static synchronized WeiboAccount forToken(String token) {
		return tokens.get(token);
	}
}
