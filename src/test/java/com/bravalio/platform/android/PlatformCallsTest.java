/*
 * Checks SDK calls that send requests to the platform server by reading back what the server
 * received. Each received request is a map of its parameters. calls keeps those whose "mid" equals
 * the number XinydMid gives for a method name, and reports keeps those whose path ends in
 * receive_sdk_error_info. Tests await the expected request or callback count before asserting on
 * fields.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;

import platform.PlatformStandIn;

public class PlatformCallsTest extends SdkTestBase {
	private List<Map<String, String>> calls(PlatformStandIn server, String mid) {
		// mid values arrive as text, so the number is turned into a string before comparing.
		return server.received().stream().filter(p -> String.valueOf(XinydMid.mid(mid)).equals(p.get("mid")))
				.collect(Collectors.toList());
	}

	private List<Map<String, String>> reports(PlatformStandIn server) {
		return server.received().stream().filter(p -> p.get("path").endsWith("receive_sdk_error_info"))
				.collect(Collectors.toList());
	}

	@Test
	public void selectedServersAndCreatedPlayersAreThePlayedServers() throws Exception {
		init(SECRET);
		// Holds either the list of server ids or the error code, so one await covers both
		// callbacks. It is cleared before each new query.
		AtomicReference<Object> played = new AtomicReference<Object>();
		Xinyd.GetPlayerServerListener listener = new Xinyd.GetPlayerServerListener() {
			public void onComplete(ArrayList<Integer> serverID) {
				played.set(serverID);
			}

			public void onFailed(int errorCode, String message) {
				played.set(errorCode);
			}
		};
		Xinyd.getLastLoginUserPlayedServer(listener);
		await(() -> played.get() != null);
		// With no logged-in user the query fails with 2002.
		assertEquals(2002, played.get());

		Xinyd.afterAutoLogin(true);
		await(XinydUtils::isThereAnyLoginUser);
		played.set(null);
		Xinyd.getLastLoginUserPlayedServer(listener);
		await(() -> played.get() != null);
		assertEquals(List.of(), played.get());
		// Both spellings of each call are used, with and without a player id. The later query
		// lists every selected or created server in call order: 3, 4, 5, 6, 8, 9.
		Xinyd.selectServer(3);
		Xinyd.selectServer(4, "p4");
		Xinyd.select_server(5);
		Xinyd.select_server(6, "p6");
		Xinyd.createPlayer(8, "p8", "Eight");
		Xinyd.create_player(9, "p9", "Nine");
		// Waits for all six requests to reach the platform so the next query sees them.
		await(() -> calls(platform, "select_server").size() == 4 && calls(platform, "create_player").size() == 2);
		played.set(null);
		Xinyd.getLastLoginUserPlayedServer(listener);
		await(() -> played.get() != null);
		assertEquals(List.of(3, 4, 5, 6, 8, 9), played.get());
	}

	@Test
	public void levelTenTrackingReachesThePlatform() throws Exception {
		init(SECRET);
		Xinyd.playLevelTenTracking("android-1", "3", "p1", "Hero", "hero@example.com");
		await(() -> calls(platform, "tracking").size() == 1);
		Map<String, String> event = calls(platform, "tracking").get(0);
		assertEquals("player_level_ten", event.get("event"));
		assertEquals("android-1", event.get("android_id"));
		assertEquals("3", event.get("server_id"));
		assertEquals("p1", event.get("player_id"));
		assertEquals("Hero", event.get("player_name"));
		assertEquals("hero@example.com", event.get("id_or_email"));
	}

	@Test
	public void reportsGoToTheBackupPlatform() throws Exception {
		// A second server on port 18466 receives the reports; it is stopped in finally so its port
		// is released even when an assertion fails.
		PlatformStandIn backup = new PlatformStandIn(18466);
		backup.start();
		try {
			init(SECRET);
			// With an empty backup URL nothing is sent.
			Constant.backupPlatformURL = "";
			Xinyd.reportMessageToBackupPlatform("lost");
			assertEquals(0, backup.received().size());

			Constant.backupPlatformURL = "http://127.0.0.1:18466/";
			Xinyd.reportMessageToBackupPlatform("lost");
			// One message yields three reports; waiting for at least three and then asserting
			// three shows no extra one arrived by then.
			await(() -> reports(backup).size() >= 3);
			assertEquals(3, reports(backup).size());

			backup.addGame(GAME_ID);
			// With an address and a port, the report carries the ping result: zero loss and a
			// non-negative delay.
			Xinyd.reportMessageToBackupPlatformWithPingAddress("slow", "127.0.0.1", "18465");
			await(() -> reports(backup).size() == 4);
			Map<String, String> measured = reports(backup).get(3);
			assertEquals("slow", measured.get("message"));
			assertEquals("127.0.0.1", measured.get("target_ip"));
			assertEquals("0.0", measured.get("loss_rate"));
			assertTrue(Long.parseLong(measured.get("delay")) >= 0);

			// A host in the reserved .invalid domain never resolves, so the report names the
			// address and a network error and carries no target_ip.
			Xinyd.reportMessageToBackupPlatformWithPingAddress("gone", "no-such-host.invalid");
			await(() -> reports(backup).size() == 5);
			Map<String, String> unresolved = reports(backup).get(4);
			assertEquals("no-such-host.invalid", unresolved.get("address"));
			assertEquals("net_work_error", unresolved.get("error"));
			assertNull(unresolved.get("target_ip"));
		} finally {
			backup.stop();
		}
	}

	@Test
	public void fanPageLikeAmountComesFromThePlatform() throws Exception {
		// The like count is set on the game before init. Once the platform is stopped, onFailed
		// receives an IOException.
		game.fanPageLikes = 1234;
		init(SECRET);
		AtomicReference<Object> outcome = new AtomicReference<Object>();
		Xinyd.GetFacebookLikeAmountCompleteListener listener = new Xinyd.GetFacebookLikeAmountCompleteListener() {
			public void onComplete(int fbData) {
				outcome.set(fbData);
			}

			public void onFailed(Exception e) {
				outcome.set(e);
			}
		};
		Xinyd.getFacebookLikeAmount(listener);
		await(() -> outcome.get() != null);
		assertEquals(1234, outcome.get());

		platform.stop();
		outcome.set(null);
		Xinyd.getFacebookLikeAmount(listener);
		await(() -> outcome.get() != null);
		assertTrue(outcome.get() instanceof IOException);
	}
}
