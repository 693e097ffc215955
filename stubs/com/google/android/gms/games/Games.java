/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
	public static class Api {
	}

	public static class Scope {
	}

	public static class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}
	}

	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static void setViewForPopups(GoogleApiClient client, View view) {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}
}
