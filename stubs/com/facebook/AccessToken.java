/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {
	public static AccessToken createFromExistingAccessToken(String token, Date expires, Date lastRefresh,
			AccessTokenSource source, List<String> permissions) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public enum AccessTokenSource {
		CLIENT_TOKEN
	}
}
