/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's Facebook service: the accounts it knows, the one signed in on this device (given
 * by the test or example, as a player would sign in), and the access tokens it issued.
 */
public class FacebookAccount {
	public final String id;
	public final String name;
	public final String email;
	public final String gender;
	/** Friends who can still be invited to the game. */
	public final List<FacebookAccount> invitableFriends = new ArrayList<FacebookAccount>();

	private static FacebookAccount signedIn;
	private static final Map<String, FacebookAccount> tokens = new HashMap<String, FacebookAccount>();

	public FacebookAccount(String id, String name, String email, String gender) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.gender = gender;
	}

	/** Signs this account in on the device; null signs out. */
	public static synchronized void signIn(FacebookAccount account) {
		signedIn = account;
	}

	public static synchronized FacebookAccount signedIn() {
		return signedIn;
	}

	/** Issues an access token for the account. */
	public static synchronized String issueToken(FacebookAccount account) {
		String token = "fb-token-" + account.id + "-" + tokens.size();
		tokens.put(token, account);
		return token;
	}

	/** The account that a token was issued for, or null. */
	public static synchronized FacebookAccount forToken(String token) {
		return tokens.get(token);
	}
}
