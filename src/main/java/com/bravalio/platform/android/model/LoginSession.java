package com.bravalio.platform.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's login call, kept so that it can be sent to the platform again to log the same user
 * back in: the call's number and its params.
 */
public class LoginSession {
	private int mid;
	private final Map<String, String> params = new HashMap<String, String>();

	public LoginSession(int mid, Map<String, String> params) {
		this.mid = mid;
		if (params != null) {
			// Copied, so later changes to the caller's map leave the session alone. Null gives an
			// empty session.
			this.params.putAll(params);
		}
	}

	public int getMid() {
		return mid;
	}

	public Map<String, String> getParams() {
		// The session's own map, not a copy.
		return params;
	}

	public boolean isEmpty() {
		return params.isEmpty();
	}

	/** Forgets the login call, so that this session can no longer log anyone in. */
	public void clearSession() {
		// After this, isEmpty is true and mid is 0.
		mid = 0;
		params.clear();
	}
}
