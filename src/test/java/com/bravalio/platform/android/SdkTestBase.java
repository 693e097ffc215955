/*
 * Gives each Robolectric test in its subclasses a running PlatformStandIn on port 18465, loaded
 * with one client, game 7 and that game's startup, package and goods data, plus a new activity
 * whose ANDROID_ID is fixed. The SDK keeps its state in static fields (Constant, Xinyd's
 * mHoverButton and mNavigate, the MissingOrderDBManager instance, and the billing and sign-in
 * singletons), so startPlatform resets them before each test and nothing carries over from the one
 * before. Tests then call init, optionally installPlayServices, and use windows, find and await to
 * inspect overlays and wait for asynchronous work; stopPlatform stops the server afterwards.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravalio.platform.android.db.MissingOrderDBManager;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platform.PlatformStandIn;

/** Starts the platform stand-in at the manifest's address and gives each test a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static final int GAME_ID = 7;
	protected static final String CLIENT_ID = "client-7";
	protected static final String SECRET = "secret-7";
	protected PlatformStandIn platform;
	protected PlatformStandIn.Game game;
	protected Activity activity;

	@Before
	public void startPlatform() throws Exception {
		// The faq address in function_map below uses this same port.
		platform = new PlatformStandIn(18465);
		platform.addClient(CLIENT_ID, SECRET);
		game = platform.addGame(GAME_ID);
		game.startup.put("fb_app_id", "fb-app-7").put("wb_app_id", "wb-app-7").put("wb_redirect_url", "http://127.0.0.1/wb").put("backup_platform_url", "http://127.0.0.1:18466/")
				.put("helper_picture", "helper.png").put("helper_picture_version", 3)
				.put("function_map", new org.json.JSONObject().put("faq", "http://127.0.0.1:18465/faq"));
		game.packageInfo.put("public_key", "key-7").put("open_recharge_view", true);
		// Two goods, product ids 305 and 306, each with a price string and an extra tag.
		game.goods.put(new org.json.JSONObject().put("product_id", 305).put("name", "60 gems").put("price", "0.99").put("extra", "gems_60"))
				.put(new org.json.JSONObject().put("product_id", 306).put("name", "300 gems").put("price", "4.99").put("extra", "gems_300"));
		platform.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fixed ANDROID_ID means anything that reads the device id gets device-7 in every test.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		// These static fields outlive a test, so each one goes back to its starting value before
		// the next test's init.
		Constant.isInited = false;
		Constant.isStartUpFinished = false;
		Constant.isGetGamePackageInfoFinished = false;
		Constant.isGetGamePackageInfoIng = false;
		Constant.shouldOpenRechargeView = false;
		Constant.mode = Xinyd.Mode.MODE_NORMAL;
		Constant.language = Xinyd.Language.LANG_DEFAULT;
		Constant.CURRENT_CNCHANNEL = null;
		Constant.uiLifecycleHelper = null;
		Constant.googleApiClient = null;
		Constant.mXydLoginListener = null;
		Constant.mXinydGooglePlayPurchaseListener = null;
		Constant.fbAccessToken = null;
		Constant.isUpdateFbTokenFailed = false;
		Constant.isFacebookSdkInited = false;
		Constant.fbAppEventsLogger = null;
		Constant.callbackManager = null;
		Constant.GooglePlayPurchaseHelpers.clear();
		Constant.googleplayBuyingFlag = false;
		Constant.purchaseActivity = null;
		// Billing answers unpaid again, and no Facebook or Weibo account stays signed in from an
		// earlier test.
		com.android.vending.billing.InAppBillingService.getInstance().setPaying(false);
		com.facebook.FacebookAccount.signIn(null);
		com.sina.weibo.sdk.auth.WeiboAccount.signIn(null);
		// The fields are private and static, so reflection is needed to drop the views that an
		// earlier test left.
		for (String window : new String[] { "mHoverButton", "mNavigate" }) {
			java.lang.reflect.Field field = Xinyd.class.getDeclaredField(window);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Drops the manager instance held from an earlier test.
		java.lang.reflect.Field missingOrders = MissingOrderDBManager.class.getDeclaredField("instance");
		missingOrders.setAccessible(true);
		missingOrders.set(null, null);
	}

	@After
	public void stopPlatform() {
		platform.stop();
	}

	/**
	 * Takes the secret as an argument so a test can pass SECRET or a different one; the other
	 * arguments are fixed.
	 */
	protected void init(String secret) {
		Xinyd.init(activity, GAME_ID, Xinyd.Language.LANG_EN, 40, CLIENT_ID, secret, true);
	}

	/**
	 * Registers com.google.android.gms with the shadow package manager, so package lookups find it
	 * installed.
	 */
	protected void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** The windows added over the activity's own. */
	protected List<View> windows() {
		// The list is copied so that removing the decor view leaves the shadow's own list
		// unchanged; what remains are only the views added on top.
		List<View> views = new ArrayList<View>(
				((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
		views.remove(activity.getWindow().getDecorView());
		return views;
	}

	protected static <T extends View> T find(View view, Class<T> type, String text) {
		// The search is depth-first and returns the first match in child order. A non-null text
		// casts the match to Button, so text matching needs type to be Button or a subclass.
		if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 400 passes of 25 ms each, about ten seconds. Each pass runs the main-looper
		// tasks that are due, then sleeps so background threads can post more.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Checks the condition once more, so a condition that became true on the last pass still
		// passes.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}
