package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.facebook.FacebookAccount;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BindingTest extends SdkTestBase {
	/**
	 * Synchronized because the SDK listeners may run on other threads while the test thread polls
	 * and removes from this list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Xinyd.TpBindListener bindListener = new Xinyd.TpBindListener() {
		public void onComplete() {
			events.add("bound");
		}

		public void onFailed(int errorCode, String message) {
			events.add("failed " + errorCode);
		}

		public void onException(int errorCode, Exception e) {
			events.add("exception " + errorCode);
		}
	};

	/**
	 * Blocks until at least one event exists, then removes the head, so events are consumed
	 * first-in first-out.
	 */
	private String next() throws Exception {
		await(() -> !events.isEmpty());
		return events.remove(0);
	}

	/**
	 * Skipped by loggedIn() once Constant.isStartUpFinished is set, so a test can log in several
	 * times without repeating startup.
	 */
	private void startedUp() throws Exception {
		Xinyd.init(activity, GAME_ID, Xinyd.Language.LANG_EN, 40, CLIENT_ID, SECRET, true,
				Xinyd.Mode.MODE_ANONYMOUS_ONLY, activity.getPackageName(), activity.getPackageName());
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
	}

	private void loggedIn() throws Exception {
		if (!Constant.isStartUpFinished) {
			startedUp();
		}
		// Set before each login so that login takes the anonymous path without any prompt, even
		// after a test has switched the mode.
		Constant.mode = Xinyd.Mode.MODE_ANONYMOUS_ONLY;
		Xinyd.login(new Xinyd.XydLoginListener() {
			public void onFail(int errorCode, String errorMessage) {
			}

			public void onComplete(XinydResponse response, XinydUser user) {
				events.add("logged in");
			}

			public void onException(XinydLoginException e) {
			}
		}, true);
		assertEquals("logged in", next());
	}

	/**
	 * The result holds either the list of types or an Integer error code. A failure puts the
	 * Integer first, so the cast throws and the test fails there.
	 */
	private List<String> boundTypes() throws Exception {
		List<Object> result = new ArrayList<Object>();
		Xinyd.getCurrentUserBindedTpTypes(new Xinyd.GetBindedTpTypesListener() {
			public void onComplete(ArrayList<String> tps) {
				result.add(tps);
			}

			public void onFailed(int errorCode, String errorMessage) {
				result.add(errorCode);
			}
		});
		await(() -> !result.isEmpty());
		@SuppressWarnings("unchecked")
		List<String> types = (List<String>) result.get(0);
		return types;
	}

	/** Binds Fay's Facebook account and Gina's Google account to the current user. */
	private void bindFacebookAndGoogle() throws Exception {
		installPlayServices();
		FacebookAccount.signIn(new FacebookAccount("fb-1", "Fay", "fay@example.com", "female"));
		GoogleAuthUtil.addAccount(activity, "gina@example.com", "g-1", "Gina", "female", true);
		Xinyd.tpBind("fb", bindListener);
		assertEquals("bound", next());
		Xinyd.tpBind("google", bindListener);
		assertEquals("bound", next());
	}

	@Test
	public void everyTpTypeBindsAndUnbinds() throws Exception {
		loggedIn();
		installPlayServices();
		FacebookAccount.signIn(new FacebookAccount("fb-1", "Fay", "fay@example.com", "female"));
		GoogleAuthUtil.addAccount(activity, "gina@example.com", "g-1", "Gina", "female", true);
		Games.setSignedInPlayerId("gpg-1");
		// Binding all four types in a row shows one user can hold every kind of account at once.
		for (String type : new String[] { "fb", "anonymous", "google", "gpg" }) {
			Xinyd.tpBind(type, bindListener);
			assertEquals(type, "bound", next());
		}
		// The expected list is alphabetical, not in bind order.
		assertEquals(List.of("anonymous", "fb", "google", "gpg"), boundTypes());

		Xinyd.tpUnbind("fb", new Xinyd.TpUnbindListener() {
			public void onComplete() {
				events.add("unbound");
			}

			public void onFailed(int errorCode, Exception e) {
				events.add("unbind failed " + errorCode);
			}
		});
		assertEquals("unbound", next());
		assertEquals(List.of("anonymous", "google", "gpg"), boundTypes());
		// Unbinding clears the Facebook id to an empty string both in memory and in the stored
		// last-login record.
		assertEquals("", Constant.CURRENT_USER.getFacebookUserId());
		assertEquals("", UserDBManager.getLastLoginUser(activity).getFacebookUserId());
	}

	@Test
	public void bindingNeedsStartupAUserAndAFreeAccount() throws Exception {
		init(SECRET);
		Xinyd.tpBind("anonymous", bindListener);
		// Before startup the bind is refused with exception -401. After startup but with nobody
		// logged in, it becomes -3001.
		assertEquals("exception -401", next());
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
		Xinyd.tpBind("anonymous", bindListener);
		assertEquals("exception -3001", next());

		// Logging in again under device-8 makes a second user. Switching back to device-7 then
		// asks to bind the first user's anonymous account, which returns failed 2004.
		loggedIn();
		Constant.deviceID = "device-8";
		loggedIn();
		Constant.deviceID = "device-7";
		Xinyd.tpBind("anonymous", bindListener);
		assertEquals("failed 2004", next());

		bindFacebookAndGoogle();
		// This login makes a different user current, so the Facebook and Google accounts just
		// bound elsewhere are refused, and neither copy of the user gains any account.
		loggedIn();
		Xinyd.tpBind("fb", bindListener);
		assertTrue(next().startsWith("failed"));
		Xinyd.tpBind("google", bindListener);
		assertEquals("failed 2004", next());
		assertEquals(Collections.emptyMap(), Constant.CURRENT_USER.getTpUsers());
		assertEquals(Collections.emptyMap(), UserDBManager.getLastLoginUser(activity).getTpUsers());
	}

	@Test
	public void bindFacebookThenAskWhetherTheUidIsBound() throws Exception {
		loggedIn();
		List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		// Each answer is the message and data joined by a space, so "un bind null" means not bound
		// with no data.
		FacebookInterface.FbIsBindListener isBound = r -> answers.add(r.getMsg() + " " + r.getData());
		Xinyd.isUidBindToFb(activity, isBound);
		await(() -> answers.size() == 1);
		assertEquals("un bind null", answers.get(0));

		FacebookAccount.signIn(new FacebookAccount("fb-1", "Fay", "fay@example.com", "female"));
		Xinyd.bind(activity, r -> events.add(r.getMsg()));
		assertEquals("bind success", next());
		String uid = Constant.CURRENT_USER.getUserId();
		// Overwriting the stored record with one that has no Facebook id shows the next answer
		// comes from the platform, which then writes fb-1 back into the record.
		XinydUser withoutAccount = new XinydUser();
		withoutAccount.setUserId(uid);
		UserDBManager.insertUser(activity, withoutAccount);
		Xinyd.isUidBindToFb(activity, isBound);
		await(() -> answers.size() == 2);
		assertEquals("is bind fb-1", answers.get(1));
		assertEquals("fb-1", UserDBManager.getLastLoginUser(activity).getFacebookUserId());
	}

	@Test
	public void gameInfoOfTheThirdPartyAccountsPlayer() throws Exception {
		loggedIn();
		bindFacebookAndGoogle();
		Xinyd.createPlayer(3, "p3", "Three");
		// Waits until the fake platform has seen the create_player request, so the player exists
		// before its info is asked for.
		await(() -> platform.received().stream().anyMatch(p -> String.valueOf(XinydMid.mid("create_player")).equals(p.get("mid"))));

		Xinyd.GetTpUserGameInfoListener info = new Xinyd.GetTpUserGameInfoListener() {
			public void onSuccess(String gameInfo) {
				events.add(gameInfo);
			}

			public void onFailed(int errorCode, String errorMessage) {
				events.add("failed " + errorCode);
			}

			public void onException(Exception e) {
				events.add("exception " + e);
			}
		};
		for (String type : new String[] { "fb", "google" }) {
			Xinyd.getTpUserGameInfo(type, "3", info);
			// With a player id the result is one JSON object. Without an id it is an array of
			// players.
			assertEquals(type, "Three", new JSONObject(next()).getString("player_name"));
			Xinyd.getTpUserGameInfo(type, info);
			assertEquals(type, "p3", new org.json.JSONArray(next()).getJSONObject(0).getString("player_id"));
		}
		Xinyd.getTpUserGameInfo("fb", "", info);
		assertEquals("failed -1", next());
		Xinyd.getTpUserGameInfo("google", "", info);
		assertTrue(next().startsWith("failed"));

		// In normal mode the call opens a dialog. Idling the main looper lets it run, and the test
		// then waits until that dialog is no longer showing.
		Constant.mode = Xinyd.Mode.MODE_NORMAL;
		Xinyd.getTpUserGameInfo("fb", "3", info);
		next();
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
