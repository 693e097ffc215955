/*
 * Drives the SDK's login flows under Robolectric and checks what reaches a login listener. The
 * shared listener turns each callback into one string, such as "fail 770" or "complete <uid> type
 * 4", and appends it to a list. lastEvent waits for that list to fill, so tests clear it before
 * each step to read only the newest outcome. Every test first calls startedUp with a mode, which
 * runs init and startup and polls Constant.isStartUpFinished; only then does it call a login
 * method.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.FacebookAccount;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.sina.weibo.sdk.auth.WeiboAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestBase {
	/**
	 * Synchronized so that appends from callback threads and the reads in lastEvent can share the
	 * list while await polls it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final Xinyd.XydLoginListener listener = new Xinyd.XydLoginListener() {
		public void onFail(int errorCode, String errorMessage) {
			events.add("fail " + errorCode);
		}

		// Records both the user id and the numeric type; tests expect type 0 for guest, 1 for
		// Facebook, 2 for Google and 4 for Weibo logins.
		public void onComplete(XinydResponse response, XinydUser user) {
			events.add("complete " + user.getUserId() + " type " + user.getUserType());
		}

		public void onException(XinydLoginException e) {
			events.add("exception");
		}
	};

	private void startedUp(String mode) throws Exception {
		// Startup runs after init, and the await keeps a test's login calls from starting before
		// startup has set its finished flag.
		Xinyd.init(activity, GAME_ID, Xinyd.Language.LANG_EN, 40, CLIENT_ID, SECRET, true, mode,
				activity.getPackageName(), activity.getPackageName());
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
	}

	/** The login window's button with this word, or null while no login window shows. */
	private Button inLoginWindow(String word) {
		// Searches every open window and returns the first button whose text is the localized
		// word. A null result lets await keep polling until the window appears.
		return windows().stream().map(w -> find(w, Button.class, XinydUtils.getWords(word))).filter(b -> b != null)
				.findFirst().orElse(null);
	}

	/** Opens the login window and presses the button with this word. */
	private void pressInLoginWindow(String word) throws Exception {
		Xinyd.login(listener, true);
		// The window may not exist yet when login returns, so the button is looked up again after
		// the wait.
		await(() -> inLoginWindow(word) != null);
		inLoginWindow(word).performClick();
	}

	private String lastEvent() throws Exception {
		// Returns at once if an older event is still in the list, which is why tests clear events
		// before each step.
		await(() -> !events.isEmpty());
		return events.get(events.size() - 1);
	}

	@Test
	public void theWindowLogsInAGuestAndAWeiboUser() throws Exception {
		startedUp(Xinyd.Mode.MODE_NORMAL);
		Xinyd.login(listener, true);
		await(() -> windows().size() == 1);
		// The guest button's parent row holds all the login choices, and normal mode is expected
		// to offer four.
		LinearLayout buttons = (LinearLayout) find(windows().get(0), Button.class, XinydUtils.getWords("guest_login")).getParent();
		assertEquals(4, buttons.getChildCount());
		find(windows().get(0), Button.class, XinydUtils.getWords("guest_login")).performClick();
		// A guest login completes with the platform's uid for the anonymous account of device-7
		// and type 0. It then closes the window and becomes the last login user in UserDBManager.
		String last = lastEvent();
		assertEquals("complete " + platform.uidOf("anonymous", "device-7") + " type 0", last);
		await(() -> windows().isEmpty());
		assertEquals(platform.uidOf("anonymous", "device-7"), UserDBManager.getLastLoginUser(activity).getUserId());

		events.clear();
		pressInLoginWindow("wb_login");
		// With no Weibo account signed in, the login fails with 770 and the window stays open, so
		// its Weibo button can be pressed again after signing in.
		assertEquals("fail 770", lastEvent());
		assertEquals(1, windows().size());
		events.clear();
		WeiboAccount.signIn(new WeiboAccount(42, "Wei", "m"));
		find(windows().get(0), Button.class, XinydUtils.getWords("wb_login")).performClick();
		last = lastEvent();
		assertEquals("complete " + platform.uidOf("wb", "42") + " type 4", last);
		await(() -> windows().isEmpty());
		assertEquals("42", Constant.CURRENT_USER.getTpUser(4).getTpUserId());
	}

	@Test
	public void theWindowLogsInAFacebookUser() throws Exception {
		startedUp(Xinyd.Mode.MODE_NORMAL);
		FacebookAccount.signIn(new FacebookAccount("fb-1", "Fay", "fay@example.com", "female"));
		pressInLoginWindow("fb_login");
		String last = lastEvent();
		assertEquals("complete " + platform.uidOf("fb", "fb-1") + " type 1", last);
		await(() -> windows().isEmpty());
		assertEquals("fb-1", Constant.CURRENT_USER.getFacebookUserId());
	}

	@Test
	public void theWindowLogsInAGoogleUser() throws Exception {
		startedUp(Xinyd.Mode.MODE_NORMAL);
		// With Play services present and one Google account, no picker is expected and the login
		// completes directly with type 2.
		installPlayServices();
		GoogleAuthUtil.addAccount(activity, "gina@example.com", "g-1", "Gina", "female", true);
		pressInLoginWindow("google_login");
		String last = lastEvent();
		assertEquals("complete " + platform.uidOf("google", "g-1") + " type 2", last);
		await(() -> windows().isEmpty());
	}

	@Test
	public void anonymousOnlyModeLogsInAtOnce() throws Exception {
		startedUp(Xinyd.Mode.MODE_ANONYMOUS_ONLY);
		// In anonymous-only mode no window opens; login completes as the guest and the window list
		// stays empty.
		Xinyd.login(listener, false);
		String last = lastEvent();
		assertEquals("complete " + platform.uidOf("anonymous", "device-7") + " type 0", last);
		assertTrue(windows().isEmpty());
	}

	@Test
	public void mafiaLoginWaitsForThePackageInfo() throws Exception {
		startedUp(Xinyd.Mode.MODE_ANONYMOUS_ONLY);
		// The first call fetches the package info along the way, completing as u1 and leaving the
		// finished flag set.
		Xinyd.mafiaLogin(listener, false);
		assertEquals("complete u1 type 0", lastEvent());
		assertTrue(Constant.isGetGamePackageInfoFinished);

		events.clear();
		// The flags now claim a fetch is under way, and the test marks it finished only after
		// calling mafiaLogin; the same completion is still expected.
		Constant.isGetGamePackageInfoFinished = false;
		Constant.isGetGamePackageInfoIng = true;
		Xinyd.mafiaLogin(listener, false);
		Constant.isGetGamePackageInfoFinished = true;
		assertEquals("complete u1 type 0", lastEvent());

		events.clear();
		Constant.isGetGamePackageInfoFinished = false;
		Constant.isGetGamePackageInfoIng = false;
		// With both flags false a new fetch is needed, and with the platform stopped the login
		// ends in -401.
		platform.stop();
		Xinyd.mafiaLogin(listener, false);
		assertEquals("fail -401", lastEvent());
	}

	@Test
	public void autoLoginSendsTheSavedSessionAgain() throws Exception {
		startedUp(Xinyd.Mode.MODE_ANONYMOUS_ONLY);
		// afterAutoLogin takes no listener, so the one in Constant is set before each call.
		Constant.mXydLoginListener = listener;
		Xinyd.afterAutoLogin(true);
		assertEquals("complete u1 type 0", lastEvent());

		events.clear();
		FacebookAccount.signIn(new FacebookAccount("fb-1", "Fay", "fay@example.com", "female"));
		Xinyd.fbLogin(listener);
		assertEquals("complete u2 type 1", lastEvent());

		// Both flags are cleared so that startedUp waits for a fresh startup instead of passing on
		// the first one's flag. Afterwards the saved Facebook user u2 is current, and auto login
		// reports it again.
		Constant.isStartUpFinished = false;
		Constant.isGetGamePackageInfoFinished = false;
		startedUp(Xinyd.Mode.MODE_ANONYMOUS_ONLY);
		assertEquals("u2", Constant.CURRENT_USER.getUserId());
		events.clear();
		Constant.mXydLoginListener = listener;
		Xinyd.afterAutoLogin();
		assertEquals("complete u2 type 1", lastEvent());
		assertEquals("fb-1", Constant.CURRENT_USER.getFacebookUserId());
	}

	/** Starts a Google login, picks gus in the account picker and gives the request code of the screen that follows. */
	private int googleLoginPickingGus() throws Exception {
		Xinyd.googleLogin(listener);
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// Taking the picker off the queue makes the next peek wait for the screen that follows the
		// choice made under request 4000.
		shadowOf(activity).getNextStartedActivityForResult();
		Xinyd.xinydOnActivityResult(4000, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gus@example.com"));
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult().requestCode;
	}

	@Test
	public void googleLoginPicksAnAccountWhenThereAreSeveral() throws Exception {
		startedUp(Xinyd.Mode.MODE_NORMAL);
		installPlayServices();
		GoogleAuthUtil.addAccount(activity, "gina@example.com", "g-1", "Gina", "female", true);
		GoogleAuthUtil.addAccount(activity, "gus@example.com", "g-2", "Gus", "male", false);
		// With two accounts a picker starts first, under request code 4000 and the account-picker
		// action.
		Xinyd.googleLogin(listener);
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4000, picker.requestCode);
		assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
		// A cancelled picker, a cancelled follow-up screen (4002) and a cancelled result under
		// 4001 each end the login with -5001.
		Xinyd.xinydOnActivityResult(4000, Activity.RESULT_CANCELED, null);
		assertEquals("fail -5001", lastEvent());

		events.clear();
		assertEquals(4002, googleLoginPickingGus());
		Xinyd.xinydOnActivityResult(4002, Activity.RESULT_CANCELED, null);
		assertEquals("fail -5001", lastEvent());

		events.clear();
		googleLoginPickingGus();
		Xinyd.xinydOnActivityResult(4001, Activity.RESULT_CANCELED, null);
		assertEquals("fail -5001", lastEvent());

		events.clear();
		googleLoginPickingGus();
		// Once the chosen account is allowed, an OK result for 4002 with an empty intent completes
		// with that account's uid and type 2.
		GoogleAuthUtil.allow("gus@example.com");
		Xinyd.xinydOnActivityResult(4002, Activity.RESULT_OK, new Intent());
		String last = lastEvent();
		assertEquals("complete " + platform.uidOf("google", "g-2") + " type 2", last);

		events.clear();
		// With no active network the Google login fails with -401.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Xinyd.googleLogin(listener);
		assertEquals("fail -401", lastEvent());
	}

	@Test
	public void withoutPlayServicesGoogleLoginShowsTheirErrorDialog() throws Exception {
		startedUp(Xinyd.Mode.MODE_NORMAL);
		GoogleAuthUtil.addAccount(activity, "gina@example.com", "g-1", "Gina", "female", true);
		// Without Play services, a Google login shows an AlertDialog. A login started from the
		// window meanwhile fails with -1, and then the window's buttons are enabled again.
		Xinyd.googleLogin(listener);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		pressInLoginWindow("google_login");
		assertEquals("fail -1", lastEvent());
		await(() -> inLoginWindow("guest_login").isEnabled());

		// The dialog's positive button starts a screen under request 1001, and cancelling it fails
		// with -5001. Once Play services are installed, the same login completes.
		events.clear();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Xinyd.xinydOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals("fail -5001", lastEvent());

		installPlayServices();
		events.clear();
		Xinyd.googleLogin(listener);
		String last = lastEvent();
		assertEquals("complete " + platform.uidOf("google", "g-1") + " type 2", last);
	}

	@Test
	public void theHoverModeWindowReplacesTheHoverButton() throws Exception {
		game.startup.put("helper_picture", "assets/img/helper/7.png");
		startedUp(Xinyd.Mode.MODE_HOVER_BUTTON);
		Xinyd.hoverButtonShow(activity, true, "p1");
		assertTrue(windows().get(0) instanceof ImageView);
		Xinyd.login(listener, true);
		// The hover button is the only window at first; after login exactly one window, the login
		// window, is expected in its place.
		await(() -> windows().size() == 1 && inLoginWindow("guest_login") != null);
	}

	@Test
	public void aPlatformRefusalFailsEveryThirdPartyLogin() throws Exception {
		startedUp(Xinyd.Mode.MODE_NORMAL);
		installPlayServices();
		// Each banned account makes its own login fail with its own code: Facebook 0x11b, Google
		// 2003 and Weibo 0x305. A refused Weibo login keeps the window open for the next press.
		platform.banAccount("fb", "fb-1");
		platform.banAccount("google", "g-1");
		platform.banAccount("wb", "42");
		FacebookAccount.signIn(new FacebookAccount("fb-1", "Fay", "fay@example.com", "female"));
		Xinyd.fbLogin(listener);
		assertEquals("fail " + 0x11b, lastEvent());

		events.clear();
		GoogleAuthUtil.addAccount(activity, "gina@example.com", "g-1", "Gina", "female", true);
		Xinyd.googleLogin(listener);
		assertEquals("fail 2003", lastEvent());

		events.clear();
		WeiboAccount.signIn(new WeiboAccount(42, "Wei", "m"));
		pressInLoginWindow("wb_login");
		assertEquals("fail " + 0x305, lastEvent());
		assertEquals(1, windows().size());

		events.clear();
		platform.banAccount("anonymous", "device-7");
		inLoginWindow("guest_login").performClick();
		// A banned guest fails with 2003, the same code as the refused Google login, and the
		// window stays.
		assertEquals("fail 2003", lastEvent());
		assertEquals(1, windows().size());
	}

	@Test
	public void theDeprecatedLoginPassesTheResultOn() throws Exception {
		startedUp(Xinyd.Mode.MODE_ANONYMOUS_ONLY);
		List<String> old = Collections.synchronizedList(new ArrayList<String>());
		// The older login takes a three-argument callback; a successful anonymous login passes
		// code 0 and user u1.
		Xinyd.login(activity, (code, message, user) -> old.add(code + " " + user.getUserId()));
		await(() -> !old.isEmpty());
		assertEquals("0 u1", old.get(0));
	}
}
