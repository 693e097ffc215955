/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public boolean isSessionValid() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getUid() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void setUid(String uid) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getToken() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void setToken(String token) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getRefreshToken() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void setRefreshToken(String refreshToken) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public long getExpiresTime() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void setExpiresTime(long expiresTime) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
