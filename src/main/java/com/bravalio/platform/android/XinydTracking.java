package com.bravalio.platform.android;

import com.bravalio.platform.android.model.XinydUser;

/** Sends the game's tracking events to the platform. */
public class XinydTracking {
	public static void playerLevelTenTracking(String androidID, String serverID, String playerID,
			String playerName, String idOrEmail) {
		throw new UnsupportedOperationException("tracking: issue 3");
	}

	public static void registerTracking(XinydUser user) {
		throw new UnsupportedOperationException("tracking: issue 3");
	}

	public static void loginTracking(XinydUser user) {
		throw new UnsupportedOperationException("tracking: issue 3");
	}

	public static void inviteTracking(String uid, String invitedCount) {
		throw new UnsupportedOperationException("tracking: issue 3");
	}
}
