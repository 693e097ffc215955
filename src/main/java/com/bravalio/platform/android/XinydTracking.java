package com.bravalio.platform.android;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
		params.put("user_type", String.valueOf(user.getUserType()));
		return params;
	}

	private static void track(final String event, final Map<String, String> params) {
		params.put("event", event);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject answer = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params,
							XinydMid.mid("tracking")));
					if (answer.optInt("error_code", -1) != 0) {
						XinydUtils.logE("tracking " + event + " refused: " + answer.optString("error_msg"));
					}
				} catch (IOException e) {
					XinydUtils.logE("tracking " + event + " failed: " + e.getMessage());
				} catch (JSONException e) {
					XinydUtils.logE("tracking " + event + " answer not read: " + e.getMessage());
				}
			}
		}.start();
	}
}
