/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
	private final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken createFromExistingAccessToken(String token, Date expires, Date lastRefresh,
			AccessTokenSource source, List<String> permissions) {
		return new AccessToken(token);
	}

	public String getToken() {
		return token;
	}

	public enum AccessTokenSource {
		CLIENT_TOKEN
	}
}
