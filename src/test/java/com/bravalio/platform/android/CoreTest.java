/*
 * Checks the SDK core: what init and startup store in Constant, the guard on calls made before
 * init, fetching game package info, request signing and transport errors, the language and mode
 * setters, lifecycle forwarding to a CN channel, restoring the saved user, and sdcard file
 * helpers. The activity, the fake platform, init(secret) and await come from SdkTestBase. All
 * state lives in the static fields of Constant, so each test sets up what it reads through init or
 * direct assignment. The helpers at the end build a listener that records the outcome as a string
 * and a CN channel that records each callback it receives.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CoreTest extends SdkTestBase {
	@Test
	public void initThenStartupBringsThePlatformSettings() throws Exception {
		Xinyd.init(activity, GAME_ID, Xinyd.Language.LANG_ZH_CN, 40, CLIENT_ID, SECRET, false,
				Xinyd.Mode.MODE_HOVER_BUTTON, "game.pkg", "game.res");
		assertEquals(Xinyd.Mode.MODE_HOVER_BUTTON, Constant.mode);
		assertEquals("game.res", Constant.resPackageName);
		assertEquals("device-7", Constant.deviceID);
		// init alone points the platform URL at the local fake platform. The Facebook app id,
		// backup URL, helper picture version and function map only arrive once startup finishes.
		assertEquals("http://127.0.0.1:18465/", Constant.platformURL);
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
		assertEquals("fb-app-7", Constant.fbAppID);
		// The Facebook app id is also persisted in shared preferences, not only held in Constant.
		assertEquals("fb-app-7", activity.getSharedPreferences("FB_ACCESSTOKEN", 0).getString("FB_APP_ID", ""));
		assertEquals("http://127.0.0.1:18466/", Constant.backupPlatformURL);
		assertEquals(3, Constant.helper_picture_version);
		assertEquals("http://127.0.0.1:18465/faq", Constant.founctionMap.get("faq"));

		// Re-running init through the helper replaces the earlier mode and package names with
		// normal mode and the activity's own package.
		init(SECRET);
		assertEquals(Xinyd.Mode.MODE_NORMAL, Constant.mode);
		assertEquals(activity.getPackageName(), Constant.packageName);
	}

	@Test
	public void checkedCallsBeforeInitThrow() {
		try {
			Xinyd.startup();
			fail("startup before init");
		} catch (XinydCallMethodBeforeInitException e) {
			assertTrue(e.getMessage().contains("init"));
		}
	}

	@Test
	public void gamePackageInfoIsAskedForAndReported() throws Exception {
		init(SECRET);
		AtomicReference<String> outcome = new AtomicReference<String>();
		Xinyd.getGamePackageInfo(listener(outcome));
		await(() -> outcome.get() != null);
		assertEquals("success", outcome.get());
		assertTrue(Constant.isGetGamePackageInfoFinished);
		assertFalse(Constant.isGetGamePackageInfoIng);
		assertEquals("key-7", Constant.base64EncodedPublicKey);
		assertTrue(Constant.shouldOpenRechargeView);
	}

	@Test
	public void aPlatformErrorCodeFailsTheCall() throws Exception {
		// The short init overload with game id 99 makes the fake platform answer with an error
		// code.
		Xinyd.init(activity, 99, Xinyd.Language.LANG_EN, 40, CLIENT_ID, SECRET, true);
		AtomicReference<String> outcome = new AtomicReference<String>();
		// The outcome is asserted without waiting, so the listener has already run when this call
		// returns. A failure leaves both progress flags false.
		XinydUtils.getGamePackageInfo(listener(outcome));
		assertEquals("failed", outcome.get());
		assertFalse(Constant.isGetGamePackageInfoFinished);
		assertFalse(Constant.isGetGamePackageInfoIng);
	}

	@Test
	public void aWrongSignatureIsRefused() throws Exception {
		init("not-the-secret");
		// The request is signed with the wrong secret, and the platform answers with error_code
		// 1001 instead of failing the transport.
		JSONObject answer = new JSONObject(XinydUtils.makeRequest(Constant.platformURL,
				new HashMap<String, String>(), XinydMid.mid("startup")));
		assertEquals(1001, answer.getInt("error_code"));
	}

	@Test
	public void anUnreachablePlatformIsAnIOException() throws Exception {
		init(SECRET);
		// With the platform stopped, makeRequest throws IOException, and getGamePackageInfo
		// reports failed synchronously instead of throwing.
		platform.stop();
		try {
			XinydUtils.makeRequest(Constant.platformURL, new HashMap<String, String>(), XinydMid.mid("startup"));
			fail("no platform");
		} catch (IOException expected) {
		}
		AtomicReference<String> outcome = new AtomicReference<String>();
		XinydUtils.getGamePackageInfo(listener(outcome));
		assertEquals("failed", outcome.get());
	}

	@Test
	public void languageAndModeSettersKeepToTheirValues() throws Exception {
		init(SECRET);
		assertEquals("Loading...", XinydUtils.getWords("loading"));
		Xinyd.setLanguage(Xinyd.Language.LANG_ZH_CN);
		assertEquals("加载中...", XinydUtils.getWords("loading"));
		// An unknown language code is ignored, so the language stays Chinese.
		Xinyd.setLanguage("xx_XX");
		assertEquals(Xinyd.Language.LANG_ZH_CN, Constant.language);

		Xinyd.setMode(Xinyd.Mode.MODE_CN_CHANNEL);
		assertEquals(Xinyd.Mode.MODE_CN_CHANNEL, Constant.mode);
		// Hover-button mode does not replace CN channel mode, while normal mode does.
		Xinyd.setMode(Xinyd.Mode.MODE_HOVER_BUTTON);
		assertEquals(Xinyd.Mode.MODE_CN_CHANNEL, Constant.mode);
		Xinyd.setMode(Xinyd.Mode.MODE_NORMAL);
		assertEquals(Xinyd.Mode.MODE_NORMAL, Constant.mode);
	}

	@Test
	public void lifecycleReachesTheCnChannelOnlyInCnChannelMode() throws Exception {
		init(SECRET);
		List<String> calls = new ArrayList<String>();
		Constant.CURRENT_CNCHANNEL = recordingChannel(calls);
		forwardEveryEvent();
		// Outside CN channel mode no event reaches the channel.
		assertEquals(Collections.emptyList(), calls);

		Xinyd.setMode(Xinyd.Mode.MODE_CN_CHANNEL);
		forwardEveryEvent();
		// The first ten entries come from the xinydOn* calls in order, with the request code
		// carried into "result 3". The last eight come from the activity-taking calls, in their
		// own order.
		assertEquals(List.of("create", "start", "resume", "pause", "stop", "destroy", "restart", "back",
				"newIntent", "result 3", "create", "restart", "start", "resume", "pause", "stop", "destroy",
				"back"), calls);

		// With no channel set, forwarding every event still completes without throwing.
		Constant.CURRENT_CNCHANNEL = null;
		forwardEveryEvent();
	}

	@Test
	public void deviceInfosAndTheSavedUser() throws Exception {
		init(SECRET);
		// With no saved user, init leaves the current user with empty ids.
		assertEquals("", Constant.CURRENT_USER.getUserId());
		assertEquals("", Constant.CURRENT_USER.getFacebookUserId());
		Xinyd.showCurrentUserEntity();

		// Of the two stored users, u2 has the later login time (200 against 100), so the next init
		// restores u2 along with its Facebook id and session parameters.
		XinydUser older = new XinydUser();
		older.setUserId("u1");
		older.setLastLoginTime(100);
		UserDBManager.insertUser(activity, older);
		XinydUser last = new XinydUser();
		last.setUserId("u2");
		last.setUserType(1);
		last.setLastLoginTime(200);
		last.setSession(XinydUtils.getLoginSession(Collections.singletonMap("tp_user_id", "fb-2"),
				XinydMid.mid("tp_user_login"), 0));
		UserDBManager.insertUser(activity, last);
		UserDBManager.updateUserTpAccount(activity, "u2", "1", new com.bravalio.platform.android.model.TpUser(1, "fb-2", "{}"));
		init(SECRET);
		assertEquals("u2", Constant.CURRENT_USER.getUserId());
		assertEquals("fb-2", Constant.CURRENT_USER.getFacebookUserId());
		assertEquals("fb-2", Constant.CURRENT_USER.getSession().getParams().get("tp_user_id"));
		Xinyd.showCurrentUserEntity();

		AtomicReference<JSONObject> info = new AtomicReference<JSONObject>();
		// The callback has already run when this call returns, so info is read without waiting.
		Xinyd.getDeviceAndOSInfos(info::set);
		assertEquals("device-7", info.get().getString("device_id"));
		assertEquals("android", info.get().getString("os_type"));
	}

	@Test
	public void sdcardFilesNeedMountedStorageAndItsPermission() throws Exception {
		init(SECRET);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Permission alone is not enough while storage is unmounted. Once storage is mounted, a
		// denied permission also makes the write fail and the read return an empty string.
		assertFalse(Xinyd.writeSdcardFile("x", "game/a.txt"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse(Xinyd.writeSdcardFile("x", "game/a.txt"));
		assertEquals("", Xinyd.readSdcardFile("game/a.txt"));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(Xinyd.writeSdcardFile("saved", "game/a.txt"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "game/a.txt").exists());
		// A leading slash makes no difference to read or delete. The second delete returns false
		// because the file is already gone.
		assertEquals("saved", Xinyd.readSdcardFile("/game/a.txt"));
		assertTrue(Xinyd.deleteSdcardFile("/game/a.txt"));
		assertFalse(Xinyd.deleteSdcardFile("game/a.txt"));
		assertEquals("", Xinyd.readSdcardFile("game/a.txt"));
	}

	private static XinydUtils.OnGetGamePackageInfoListener listener(AtomicReference<String> outcome) {
		return new XinydUtils.OnGetGamePackageInfoListener() {
			@Override
			public void onSuccess() {
				outcome.set("success");
			}

			@Override
			public void onFailed() {
				outcome.set("failed");
			}
		};
	}

	private void forwardEveryEvent() throws Exception {
		Xinyd.xinydOnCreate(null);
		Xinyd.xinydOnStart();
		Xinyd.xinydOnResume();
		Xinyd.xinydOnPause();
		Xinyd.xinydOnStop();
		Xinyd.xinydOnDestroy();
		Xinyd.xinydOnRestart();
		Xinyd.xinydOnBackPressed();
		Xinyd.xinydOnNewIntent(new Intent());
		Xinyd.xinydOnActivityResult(3, Activity.RESULT_OK, null);
		Xinyd.onCreate(activity);
		Xinyd.onRestart(activity);
		Xinyd.onStart(activity);
		Xinyd.onResume(activity);
		Xinyd.onPause(activity);
		Xinyd.onStop(activity);
		Xinyd.onDestroy(activity);
		assertFalse(Xinyd.onBackPressed(activity));
	}

	/**
	 * Each callback appends its own tag. pay is never reached by forwardEveryEvent.
	 */
	private static CNChannel recordingChannel(List<String> calls) {
		return new CNChannel() {
			public void pay(Activity a, String serverID, String payAmount, String packageId, String extra) {
				calls.add("pay");
			}

			public void onCreate(Bundle savedInstanceState) {
				calls.add("create");
			}

			public void onStart() {
				calls.add("start");
			}

			public void onResume() {
				calls.add("resume");
			}

			public void onPause() {
				calls.add("pause");
			}

			public void onStop() {
				calls.add("stop");
			}

			public void onDestroy() {
				calls.add("destroy");
			}

			public void onRestart() {
				calls.add("restart");
			}

			public void onBackPressed() {
				calls.add("back");
			}

			public void onNewIntent(Intent intent) {
				calls.add("newIntent");
			}

			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode);
			}
		};
	}
}
