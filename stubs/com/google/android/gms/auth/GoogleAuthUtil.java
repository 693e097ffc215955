/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in: OAuth tokens for the device's Google accounts, and the profile behind a token
 * (standing in for the userinfo service). The test or example adds the accounts, as a player adds
 * them to the device, and says which ones have allowed the app.
 */
public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String ACTION_ALLOW = "com.google.android.gms.auth.ALLOW";
	private static final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
	private static final Set<String> allowed = new HashSet<String>();
	private static final Map<String, String> tokens = new HashMap<String, String>();

	/** Adds a Google account with this profile to the device. */
	public static synchronized void addAccount(Context context, String email, String id, String name, String gender,
			boolean allowsApp) throws JSONException {
		AccountManager.get(context).addAccountExplicitly(new Account(email, GOOGLE_ACCOUNT_TYPE), null, null);
		profiles.put(email, new JSONObject().put("id", id).put("name", name).put("gender", gender));
		if (allowsApp) {
			allowed.add(email);
		} else {
			allowed.remove(email);
		}
	}

	/** The player allows the app on the screen of a UserRecoverableAuthException. */
	public static synchronized void allow(String email) {
		allowed.add(email);
	}

	public static synchronized String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (!profiles.containsKey(accountName)) {
			throw new GoogleAuthException("unknown account " + accountName);
		}
		// Unlike Play services, which throws IllegalStateException when getToken is called on the
		// main thread, this stub answers on any thread.
		if (!allowed.contains(accountName)) {
			throw new UserRecoverableAuthException("the player has not allowed the app",
					new Intent(ACTION_ALLOW).putExtra("authAccount", accountName));
		}
		String token = "google-token-" + tokens.size();
		tokens.put(token, accountName);
		return token;
	}

	/** The profile (id, name, gender) of the account a token was issued for. */
	public static synchronized String getProfile(String token) throws IOException {
		String email = tokens.get(token);
		if (email == null) {
			throw new IOException("invalid token");
		}
		return profiles.get(email).toString();
	}
}
