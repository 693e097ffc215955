/*
 * Drives the SDK's Facebook features against a fake signed-in account and the test platform, and
 * checks both the listener results and the requests the platform received. Most tests reach a
 * logged-in state through startedUp and then loggedIn, which initialise, run startup, register the
 * fake account and finally run the Facebook login. Listener results arrive as strings in the
 * shared events list, and next consumes them in arrival order, so each assertion matches the
 * oldest unread result.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.FacebookUser;
import com.bravalio.platform.android.fb.MafiaLikesWindow;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class FacebookTest extends SdkTestBase {
	/**
	 * Synchronized because listeners may append from other threads while next removes entries from
	 * the test thread.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private FacebookAccount fay;

	/**
	 * Waits until at least one result has arrived, then removes and returns the oldest, so results
	 * are read in order and none is read twice.
	 */
	private String next() throws Exception {
		await(() -> !events.isEmpty());
		return events.remove(0);
	}

	/**
	 * Keeps the platform requests whose mid parameter equals the string form of XinydMid.mid for
	 * the given name; calls("tracking"), for example, selects only the tracking records.
	 */
	private List<java.util.Map<String, String>> calls(String mid) {
		return platform.received().stream().filter(p -> String.valueOf(XinydMid.mid(mid)).equals(p.get("mid")))
				.collect(Collectors.toList());
	}

	private void startedUp() throws Exception {
		init(SECRET);
		Xinyd.startup();
		// The fake account is built only after startup has finished, and signIn makes it the
		// account the later login uses.
		await(() -> Constant.isStartUpFinished);
		fay = new FacebookAccount("fb-1", "Fay", "fay@example.com", "female");
		// Two invitable accounts and one plain friend; the tests below rely on these three ids and
		// on the invitable ones keeping this order.
		fay.invitableFriends.add(new FacebookAccount("f1", "Finn", "", "male"));
		fay.invitableFriends.add(new FacebookAccount("f2", "Flo", "", "female"));
		fay.friends.add(new FacebookAccount("f3", "Fred", "", "male"));
		FacebookAccount.signIn(fay);
	}

	private void loggedIn() throws Exception {
		startedUp();
		Xinyd.fbLogin(new Xinyd.XydLoginListener() {
			public void onFail(int errorCode, String errorMessage) {
			}

			public void onComplete(XinydResponse response, XinydUser user) {
				events.add("logged in");
			}

			public void onException(XinydLoginException e) {
			}
		});
		// Blocks until onComplete runs; the failure and exception callbacks add nothing, so a
		// failed login leaves next waiting.
		assertEquals("logged in", next());
	}

	@Test
	public void sharesArePublishedAndRecorded() throws Exception {
		loggedIn();
		FacebookInterface.OnFbPublishListener published = r -> events.add(r.getShortErrorCode() + " " + r.getMsg());
		// Each of the four share overloads must publish one post and report code 0 with "success",
		// which leaves four posts on the account.
		Xinyd.fbShare(activity, "d", "http://link", "m", "http://pic", published);
		assertEquals("0 success", next());
		Xinyd.fbShare(activity, "d", "http://link", "m", "http://pic", "p1", "level", published);
		assertEquals("0 success", next());
		Xinyd.fbShare(activity, "d", "http://link", "m", "http://pic", true, published);
		assertEquals("0 success", next());
		Xinyd.fbShare(activity, "d", "http://link", "m", "http://pic", "p2", "gift", false, false, published);
		assertEquals("0 success", next());
		assertEquals(4, fay.posts.size());
		// Share records reach the platform asynchronously, so their count is awaited; the overload
		// given player id p1 must produce a record with status 1.
		await(() -> calls("record_share_data").size() == 4);
		assertTrue(calls("record_share_data").stream().anyMatch(p -> "p1".equals(p.get("player_id")) && "1".equals(p.get("status"))));

		FacebookAccount.signIn(null);
		Xinyd.fbShare(activity, "d", "http://link", "m", "http://pic", true, published);
		assertEquals("381 login failed", next());
	}

	@Test
	public void invitesAreTracked() throws Exception {
		loggedIn();
		FacebookInterface.InviteCompleteListener invited = (r, ids) -> events.add(r.getShortErrorCode() + " " + r.getData());
		// Of the three ids only the two invitable ones come back, joined as "f1,f2", and tracking
		// counts 2 invited; with only "x" the result is code 346 with null data.
		Xinyd.invite(activity, invited, new String[] { "f1", "f2", "x" }, "join");
		assertEquals("0 f1,f2", next());
		await(() -> calls("tracking").stream().anyMatch(p -> "invite".equals(p.get("event"))));
		assertTrue(calls("tracking").stream().anyMatch(p -> "2".equals(p.get("invited_count"))));
		Xinyd.invite(activity, invited, new String[] { "x" }, "join");
		assertEquals("346 null", next());
	}

	@Test
	public void pageLikesComeFromTheGraph() throws Exception {
		loggedIn();
		// page1 has both fan_count 77 and likes 70 and yields 77, so fan_count wins when present;
		// page2 has only likes and yields 55.
		FacebookAccount.PAGES.put("page1", new JSONObject().put("fan_count", 77).put("likes", 70));
		FacebookAccount.PAGES.put("page2", new JSONObject().put("likes", 55));
		FacebookInterface.OnPublicCompleteListener likes = r -> events.add(r.getShortErrorCode() + " " + r.getData());
		Xinyd.getFacebookLikeAmount("page1", likes);
		assertEquals("0 77", next());
		Xinyd.getFacebookLikeAmount("page2", likes);
		assertEquals("0 55", next());
	}

	@Test
	public void theLikesWindowShowsTheTierOfTheLikeCount() throws Exception {
		// Worked case: 1500 likes lies between the 1000 and 3000 tiers, so the window names 3000
		// as the target. The bar is set to 1500 of 3000, which is 50, and the progress layer's
		// level to 5000 on the drawable scale of 10000.
		game.fanPageLikes = 1500;
		game.likeTiers.put(new JSONArray().put(1000).put("a").put("gold*100"))
				.put(new JSONArray().put(3000).put("b").put("gold*300+cash*5"))
				.put(new JSONArray().put(5000).put("c").put("team*2"));
		startedUp();
		Xinyd.showMafiaLikesWindow("", "page1");
		Xinyd.showFacebookPlatform("", "page1");
		// Both earlier calls passed an empty page URL, so no window may appear.
		assertTrue(windows().isEmpty());
		Xinyd.showFacebookPlatform("https://www.facebook.com/page1", "page1");
		await(() -> windows().stream().anyMatch(w -> findText(w, "Like") != null));
		View window = windows().stream().filter(w -> findText(w, "Like") != null).findFirst().get();
		assertEquals(20, platform.received().stream().filter(p -> p.get("path").startsWith("/assets/img/mobile_img/7/7_")).count());
		assertNotNull(findText(window, XinydUtils.getWords("fb_target") + " 3000"));
		ProgressBar bar = find(window, ProgressBar.class, null);
		assertEquals(50, bar.getProgress());
		assertEquals(5000, ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel());
		assertNotNull(findText(window, "Like"));
		findText(window, XinydUtils.getWords("package_detail")).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Waits until no thread has a frame in MafiaLikesWindow or its nested classes, so the test
		// does not end while the window's background work still runs.
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(MafiaLikesWindow.class.getName()))));
	}

	@Test
	public void anImageThatFailsOnceIsFetchedAgainAndTheWindowStillOpens() throws Exception {
		game.likeTiers.put(new JSONArray().put(1000).put("a").put("gold*100"));
		startedUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With invalid image data refused, decodeFile returns null for a broken file, so the last
		// assertion shows a real image was stored after the failed first fetch.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		platform.breakImageOnce("7_mf_likes_background.jpg");
		Xinyd.showFacebookPlatform("https://www.facebook.com/page1", "page1");
		await(() -> windows().stream().anyMatch(w -> findText(w, "Like") != null));
		File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image/7_mf_likes_background.jpg");
		assertNotNull(BitmapFactory.decodeFile(image.getPath()));
	}

	/**
	 * Depth-first search for the first TextView whose text equals the string exactly; buttons
	 * match too, being TextViews. Returns null when nothing in the tree matches.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void unboundFriendsAreTheInvitableFriends() throws Exception {
		loggedIn();
		List<String> names = Collections.synchronizedList(new ArrayList<String>());
		Xinyd.getUnbindFriend(activity, (r, friends) -> {
			for (FacebookUser f : friends) {
				names.add(f.getId() + " " + f.getName());
			}
			events.add("done");
		});
		assertEquals("done", next());
		// Only the two invitable accounts are listed, in insertion order; the plain friend is not
		// counted as unbound.
		assertEquals(List.of("f1 Finn", "f2 Flo"), names);
	}

	@Test
	public void invitableFriendsListsComeWithThePlatformsToken() throws Exception {
		loggedIn();
		Xinyd.OnGetInvitablefriendsListener listed = new Xinyd.OnGetInvitablefriendsListener() {
			public void onComplete(JSONArray friends) {
				events.add(friends.toString());
			}

			public void onFailed(int errorcode, String message) {
				events.add("failed " + errorcode);
			}

			public void onException(Exception e) {
				events.add("exception " + e);
			}
		};
		Xinyd.initFacebookInvite();
		// true lists the invitable accounts as objects with id, name and a picture URL built from
		// the graph address and the id; false lists the friends instead.
		Xinyd.getInvitabeFriendsList(true, listed);
		JSONArray uninvited = new JSONArray(next());
		assertEquals(2, uninvited.length());
		assertEquals("f1", uninvited.getJSONObject(0).getString("id"));
		assertEquals("Finn", uninvited.getJSONObject(0).getString("name"));
		assertEquals("https://graph.facebook.com/f1/picture", uninvited.getJSONObject(0).getString("picture"));
		Xinyd.getInvitabeFriendsList(false, listed);
		assertEquals("f3", new JSONArray(next()).getJSONObject(0).getString("id"));
		// An empty invitable list makes the same call fail with -4004.
		fay.invitableFriends.clear();
		Xinyd.getInvitabeFriendsList(true, listed);
		assertEquals("failed -4004", next());
	}

	@Test
	public void gameRequestsNeedAPlatformToken() throws Exception {
		loggedIn();
		Xinyd.OnFbInviteFriendsListener requested = new Xinyd.OnFbInviteFriendsListener() {
			public void onSuccess() {
				events.add("sent");
			}

			public void onFailed(int errorcode, String message) {
				events.add("failed " + errorcode);
			}
		};
		// A request to an existing friend succeeds and leaves an access token set; an id outside
		// the account's lists fails with -5001.
		Xinyd.fbInviteFriends("play with me", "f3", requested);
		assertEquals("sent", next());
		assertNotNull(Constant.fbAccessToken);
		Xinyd.fbInviteFriends("play with me", "stranger", requested);
		assertEquals("failed -5001", next());

		// With the token cleared and a current user carrying only an id, the request fails with
		// -4005.
		Constant.fbAccessToken = null;
		XinydUser nobody = new XinydUser();
		nobody.setUserId("u-none");
		Constant.CURRENT_USER = nobody;
		Xinyd.fbInviteFriends("play with me", "f3", requested);
		assertEquals("failed -4005", next());
	}

	@Test
	public void eventsAreLoggedFromTheFirstCall() throws Exception {
		init(SECRET);
		Bundle params = new Bundle();
		params.putString("level", "10");
		// The first tracking call runs on another thread before any startup; join guarantees it
		// has finished before the second call from the test thread.
		Thread game = new Thread(() -> Xinyd.fbTracking("level_up", params));
		game.start();
		game.join();
		Xinyd.fbTracking("purchase", null);
		List<String> logged = AppEventsLogger.loggedEvents();
		// The last two logged events must be these two calls in order, with the level parameter
		// rendered as level=10.
		assertTrue(logged.get(logged.size() - 2).startsWith("level_up") && logged.get(logged.size() - 2).contains("level=10"));
		assertTrue(logged.get(logged.size() - 1).startsWith("purchase"));
	}
}
