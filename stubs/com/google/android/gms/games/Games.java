/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The Games service: the signed-in player and the achievements it was sent. */
public class Games {
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	private static String signedInPlayerId;

	public static class Api {
	}

	public static class Scope {
	}

	public static class AchievementsApi {
		private final Set<String> unlocked = new HashSet<String>();
		private final Map<String, Integer> steps = new HashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			unlocked.add(id);
		}

		/**
		 * Steps grow without limit and never unlock here; Play Games caps them at the
		 * achievement's total and unlocks it there.
		 */
		public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			steps.put(id, getSteps(id) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(ACTION_VIEW_ACHIEVEMENTS);
		}

		public synchronized boolean isUnlocked(String id) {
			return unlocked.contains(id);
		}

		public synchronized int getSteps(String id) {
			Integer n = steps.get(id);
			return n == null ? 0 : n;
		}
	}

	public static class PlayersApi {
		public String getCurrentPlayerId(GoogleApiClient client) {
			checkConnected(client);
			return getSignedInPlayerId();
		}
	}

	public static final Api API = new Api();
	public static final PlayersApi Players = new PlayersApi();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final AchievementsApi Achievements = new AchievementsApi();

	/** Signs a player in to Games on this device, as the player would in the Games app; null signs out. */
	public static void setSignedInPlayerId(String playerId) {
		signedInPlayerId = playerId;
	}

	public static String getSignedInPlayerId() {
		return signedInPlayerId;
	}

	/** The stand-in shows no popups, so there is nothing to place. */
	public static void setViewForPopups(GoogleApiClient client, View view) {
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
	}
}
