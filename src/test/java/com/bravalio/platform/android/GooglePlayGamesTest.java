/*
 * Checks the Google Play Games connection and achievement calls against the fake Games service,
 * with a signed-in player set before each test. Client results and achievement results are both
 * collected as strings into events. Tests compare events as a whole list and clear it between
 * phases.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GooglePlayGamesTest extends SdkTestBase {
	private final List<String> events = new ArrayList<String>();
	private final Xinyd.InitGooglePlayGamesClientListener clientListener = new Xinyd.InitGooglePlayGamesClientListener() {
		public void onComplete() {
			events.add("complete");
		}

		public void onFailed(String errorMessage) {
			events.add(errorMessage);
		}
	};
	private final Xinyd.UnlockGooglePlayGamesAchievementListener unlockListener = new Xinyd.UnlockGooglePlayGamesAchievementListener() {
		public void onClientConnecting() {
			events.add("connecting");
		}

		public void onFailed() {
			events.add("failed");
		}

		public void onFinished() {
			events.add("finished");
		}
	};

	@Before
	public void signIn() {
		init(SECRET);
		Games.setSignedInPlayerId("player-1");
	}

	@Test
	public void theClientConnectsWhenPlayServicesAreThere() throws Exception {
		Xinyd.initGooglePlayGamesClient(clientListener);
		// Without Play services the listener fails at once with this message, and no client
		// connects.
		assertEquals(List.of("googlePlayService is not available"), events);

		installPlayServices();
		events.clear();
		Xinyd.initGooglePlayGamesClient(clientListener);
		await(() -> !events.isEmpty());
		assertEquals(List.of("complete"), events);
		assertTrue(Constant.googleApiClient.isConnected());
	}

	@Test
	public void achievementsUnlockOrIncrementWhileConnected() throws Exception {
		installPlayServices();
		Xinyd.initGooglePlayGamesClient(clientListener);
		// Unlocking while the client is still connecting reports only "connecting" and completes
		// nothing.
		Xinyd.unlockGooglePlayGamesAchievement("a1", unlockListener);
		assertEquals(List.of("connecting"), events);
		assertTrue(Constant.googleApiClient.isConnecting());
		await(() -> Constant.googleApiClient.isConnected());

		events.clear();
		Xinyd.unlockGooglePlayGamesAchievement("a1", unlockListener);
		// Increments add up: 3 steps and then 2 leave a2 at 5. The three valid calls each finish,
		// while the empty id fails.
		Xinyd.unlockGooglePlayGamesAchievement("a2", 3, unlockListener);
		Xinyd.unlockGooglePlayGamesAchievement("a2", 2, unlockListener);
		Xinyd.unlockGooglePlayGamesAchievement("", unlockListener);
		assertEquals(List.of("finished", "finished", "finished", "failed"), events);
		assertTrue(Games.Achievements.isUnlocked("a1"));
		assertEquals(5, Games.Achievements.getSteps("a2"));
	}

	@Test
	public void theAchievementsScreenStartsWith74832() throws Exception {
		installPlayServices();
		Xinyd.initGooglePlayGamesClient(clientListener);
		Xinyd.showDefaultGooglePlayGamesAchievementActivity();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The achievements screen is started for a result with this request code.
		assertEquals(74832, started.requestCode);
		assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, started.intent.getAction());
	}

	@Test
	public void failedConnectionsAreResolvedThenReported() throws Exception {
		installPlayServices();
		// With no signed-in player each connect asks for a resolution screen. Cancelling it twice
		// ends with the failure reported, its code asserted as 4.
		Games.setSignedInPlayerId(null);
		Xinyd.initGooglePlayGamesClient(clientListener);
		for (int resolution = 0; resolution < 2; resolution++) {
			await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
			assertEquals(74833, shadowOf(activity).getNextStartedActivityForResult().requestCode);
			Xinyd.xinydOnActivityResult(74833, Activity.RESULT_CANCELED, null);
		}
		await(() -> !events.isEmpty());
		assertEquals(List.of("connection failed:4"), events);

		events.clear();
		// A later connect starts the resolution again, and signing a player in before answering
		// RESULT_OK lets it complete.
		Constant.googleApiClient.connect();
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(74833, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Games.setSignedInPlayerId("player-1");
		Xinyd.xinydOnActivityResult(74833, Activity.RESULT_OK, null);
		await(() -> !events.isEmpty());
		assertEquals(List.of("complete"), events);

		// Stop disconnects the client and start connects it again.
		Xinyd.xinydOnStop();
		assertFalse(Constant.googleApiClient.isConnected());
		Xinyd.xinydOnStart();
		await(() -> Constant.googleApiClient.isConnected());
	}
}
