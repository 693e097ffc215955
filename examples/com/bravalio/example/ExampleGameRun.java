/*
 * Drives ExampleGame end to end under Robolectric. It fills a PlatformStandIn with the game's
 * client, one package and startup settings, then creates the Activity, waits for startup, logs in,
 * buys package 305 and answers the buy screen, printing each report. Each wait idles the main
 * looper and sleeps in turns, because the SDK's answers come from other threads and their
 * callbacks can be posted to the main looper.
 */
package com.bravalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;
import com.bravalio.platform.android.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import platform.PlatformStandIn;

/**
 * Runs the example game under Robolectric against the platform stand-in at the manifest's address:
 * mvn -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
	@Test
	public void run() throws Exception {
		PlatformStandIn platform = new PlatformStandIn(18465);
		platform.addClient(ExampleGame.CLIENT_ID, ExampleGame.CLIENT_SECRET);
		PlatformStandIn.Game game = platform.addGame(ExampleGame.GAME_ID);
		// Package 305 is the one that ExampleGame.buy asks for.
		game.goods.put(new JSONObject().put("product_id", 305).put("name", "60 gems").put("price", "0.99").put("extra", "gems_60"));
		// The faq page of the function map uses the same port the platform is started on, 18465.
		game.startup.put("fb_app_id", "example-fb-app").put("backup_platform_url", "http://127.0.0.1:18466/")
				.put("function_map", new JSONObject().put("faq", "http://127.0.0.1:18465/faq"));
		platform.start();
		try {
			// Robolectric's device has no Android id of its own; a real device always has one.
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
					Settings.Secure.ANDROID_ID, "example-device");
			ExampleGame activity = Robolectric.buildActivity(ExampleGame.class).setup().get();
			// Waits at most 400 rounds of 25 ms, about 10 seconds, before going on whether or not
			// startup has finished.
			for (int i = 0; i < 400 && !Constant.isStartUpFinished; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			activity.report();
			activity.login();
			for (int i = 0; i < 400 && activity.loginReport == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			System.out.println(activity.loginReport);

			// The billing stand-in answers unpaid: its buy screen comes back cancelled.
			activity.buy();
			ShadowActivity.IntentForResult buyScreen = null;
			for (int i = 0; i < 400 && buyScreen == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
				// Only an Activity started for request code 10001 counts; any other started
				// Activity is taken off the queue and skipped.
				buyScreen = next != null && next.requestCode == 10001 ? next : null;
				Thread.sleep(25);
			}
			Instrumentation.ActivityResult answer = InAppBillingService.getInstance().answerBuyScreen(buyScreen.intent);
			// Delivering the result runs ExampleGame.onActivityResult, which hands it to
			// Xinyd.xinydOnActivityResult; the next loop waits for the purchase listener to fill
			// purchaseReport.
			shadowOf(activity).receiveResult(buyScreen.intent, answer.getResultCode(), answer.getResultData());
			for (int i = 0; i < 400 && activity.purchaseReport == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			System.out.println(activity.purchaseReport);
		} finally {
			// Called in finally, so the platform is stopped even when a step throws.
			platform.stop();
		}
	}
}
