/*
 * Each public method builds a fresh string map of params and passes it to track, which adds the
 * event name and sends the map in the background as the "tracking" call. Register and login share
 * userParams, so both send only the uid and the login type.
 */
package com.bravalio.platform.android;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

/** Sends the game's tracking events to the platform, each in the background. */
public class XinydTracking {
	public static void playerLevelTenTracking(String androidID, String serverID, String playerID,
			String playerName, String idOrEmail) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("android_id", androidID);
		params.put("server_id", serverID);
		params.put("player_id", playerID);
		params.put("player_name", playerName);
		params.put("id_or_email", idOrEmail);
		track("player_level_ten", params);
	}

	public static void registerTracking(XinydUser user) {
		track("register", userParams(user));
	}

	public static void loginTracking(XinydUser user) {
		track("login", userParams(user));
	}

	public static void inviteTracking(String uid, String invitedCount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("invited_count", invitedCount);
		track("invite", params);
	}

	private static Map<String, String> userParams(XinydUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getUserId());
		// The int type goes out as its decimal string; a Google login, type 2, is sent as "2".
		params.put("user_type", String.valueOf(user.getUserType()));
		return params;
	}

	/**
	 * The event name is written into the caller's own map, so the map handed in is changed.
	 */
	private static void track(String event, Map<String, String> params) {
		params.put("event", event);
		XinydUtils.callInBackground("tracking", params);
	}
}
