/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An access token, and the permissions that each token was granted when it was made. */
public class AccessToken {
	private static final Map<String, List<String>> granted = new HashMap<String, List<String>>();
	private final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	/**
	 * Expiry, refresh time and source are ignored in this stub; the SDK's token keeps them.
	 */
	public static AccessToken createFromExistingAccessToken(String token, Date expires, Date lastRefresh,
			AccessTokenSource source, List<String> permissions) {
		synchronized (granted) {
			granted.put(token, permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
		}
		return new AccessToken(token);
	}

	public String getToken() {
		return token;
	}

	/** The permissions that the token was granted; none for a token that no AccessToken was made with. */
	public static List<String> getPermissions(String token) {
		synchronized (granted) {
			return granted.containsKey(token) ? new ArrayList<String>(granted.get(token)) : new ArrayList<String>();
		}
	}

	public enum AccessTokenSource {
	}
}
