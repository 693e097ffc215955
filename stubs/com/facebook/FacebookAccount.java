/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	/** All the account's friends. */
	public final List<FacebookAccount> friends = new ArrayList<FacebookAccount>();
	/** What the account published, newest last. */
	public final List<String> posts = new ArrayList<String>();
	/** The fields of each page, by page id (fan_count, likes). */
	public static final Map<String, JSONObject> PAGES = new HashMap<String, JSONObject>();

	private static FacebookAccount signedIn;
	private static final Map<String, FacebookAccount> tokens = new HashMap<String, FacebookAccount>();

	public FacebookAccount(String id, String name, String email, String gender) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.gender = gender;
	}

	/** The account as the graph shows a friend: id, name and picture. */
	public JSONObject toFriendJson() throws JSONException {
		return new JSONObject().put("id", id).put("name", name)
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture")));
	}

	/** The friends as the graph lists them. */
	public static JSONArray toJson(List<FacebookAccount> accounts) throws JSONException {
		JSONArray array = new JSONArray();
		for (FacebookAccount a : accounts) {
			array.put(a.toFriendJson());
		}
		return array;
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
