/*
 * Holds the SDK's state as static fields that every part reads and writes directly. Init fills the
 * first group, and startup and the game package info fill later ones; the purchase and login flows
 * keep their listeners and progress flags here. A field read before the step that fills it holds
 * its default, such as null or -1. isStartUpFinished is volatile, so the test thread can see
 * startup set it from another thread. The static block fills two word tables, English and
 * simplified Chinese, with the same keys.
 */
package com.bravalio.platform.android;

import android.app.Activity;

import com.facebook.AppEventsLogger;
import com.facebook.CallbackManager;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's shared state: what init was given, what startup and the game package info brought
 * from the platform, and the listeners and helpers of the flows under way.
 */
public class Constant {
	// Given to init.
	public static Activity activity;
	public static int gameID;
	public static String language = Xinyd.Language.LANG_DEFAULT;
	public static int platformID;
	public static String clientID;
	public static String clientSecret;
	public static boolean isDebugMode;
	/**
	 * Stays MODE_NORMAL until init; ExampleGame passes MODE_ANONYMOUS_ONLY.
	 */
	public static String mode = Xinyd.Mode.MODE_NORMAL;
	public static String packageName;
	public static String resPackageName;
	public static boolean isInited;

	// Read at init from the app and the device.
	public static String platformURL;
	public static String deviceID;
	public static boolean isInstalledByAmazon;
	/**
	 * Created up front, so ExampleGame.report can ask for the user id before any login without
	 * hitting null.
	 */
	public static XinydUser CURRENT_USER = new XinydUser();

	// Brought by startup.
	public static volatile boolean isStartUpFinished;
	public static String backupPlatformURL;
	public static String fbAppID;
	public static String WbAppId;
	public static String WbRedirectUrl;
	public static String senderID;
	public static String helper_picture;
	/**
	 * Stays -1 until startup brings a version. HoverButton names its stored picture file after it,
	 * so version -1 gives helper_picture_-1, and each new version fetches the picture again.
	 */
	public static int helper_picture_version = -1;
	/**
	 * Maps function name to page URL; HoverButton lists the names in sorted order and opens the
	 * chosen URL with player_id appended.
	 */
	public static Map<String, String> founctionMap = new HashMap<String, String>();

	// Brought by the game package info.
	public static volatile boolean isGetGamePackageInfoIng;
	public static volatile boolean isGetGamePackageInfoFinished;
	public static String base64EncodedPublicKey;
	public static boolean shouldOpenRechargeView;
	public static boolean first_double_on;

	// Purchases.
	public static String channelID;
	/**
	 * PurchaseActivity passes the server id and the extra to XinydUtils.createOrder for each
	 * order.
	 */
	public static String CURRENT_SERVER;
	public static boolean is_on;
	public static String purchaseExtra;
	public static String firstChargeId;
	/**
	 * Set by PurchaseActivity.onCreate and cleared in its onDestroy, but only while it still
	 * points at that same Activity.
	 */
	public static Activity purchaseActivity;
	/**
	 * True while a Google Play purchase is under way. PurchaseActivity.buy returns at once when it
	 * is set, and clears it itself only when the order fails.
	 */
	public static boolean googleplayBuyingFlag;
	public static List<GooglePlayPurchaseHelper> GooglePlayPurchaseHelpers = new ArrayList<GooglePlayPurchaseHelper>();
	/**
	 * PurchaseActivity.orderFailed checks this for null, then calls it with code -1 and the
	 * exception's message.
	 */
	public static Xinyd.XinydGooglePlayPurchaseListener mXinydGooglePlayPurchaseListener;
	public static CNChannel CURRENT_CNCHANNEL;

	// Facebook.
	public static CallbackManager callbackManager;
	public static AppEventsLogger fbAppEventsLogger;
	public static UiLifecycleHelper uiLifecycleHelper;
	public static volatile String fbAccessToken;
	public static volatile boolean isFacebookSdkInited;
	public static boolean isGetUninvitedFriends;
	public static volatile boolean isUpdateFbTokenFailed;
	public static String updateFbTokenMessage;

	// Google.
	public static GoogleApiClient googleApiClient;
	public static String lastPickedGoogleAccount;

	// Listeners of the flows under way.
	public static Xinyd.XydLoginListener mXydLoginListener;
	public static Xinyd.OnHeadPortraitListener onHeadPortraitListener;
	public static Xinyd.OnCloseHelperActivityListener onCloseHelperActivityListener;

	/** The word tables, by language; XinydUtils.getWords reads the one of {@link #language}. */
	public static Map<String, Map<String, String>> words = new HashMap<String, Map<String, String>>();
	static {
		// XinydUtils.getWords looks up these keys. networkError and networkerror are two separate
		// entries because HashMap keys are case-sensitive, so both spellings resolve.
		Map<String, String> en = new HashMap<String, String>();
		en.put("loading", "Loading...");
		en.put("processing", "Processing...");
		en.put("success", "Success");
		en.put("exception", "Something went wrong, please try again");
		en.put("networkError", "Network error, please try again");
		en.put("networkerror", "Network error, please try again");
		en.put("oauthCancel", "Authorization cancelled");
		en.put("offerSuccess", "Purchase successful");
		en.put("offerFailed", "Purchase failed");
		en.put("offerException", "Purchase error, please contact customer service");
		en.put("inventoryFailed", "Could not query your purchases");
		en.put("purchaseFailed", "Purchase failed");
		en.put("consumeFailed", "Could not complete the purchase");
		en.put("setupFailed", "Google Play billing is not available");
		en.put("confirm", "OK");
		en.put("cancel", "Cancel");
		en.put("close", "Close");
		en.put("buy", "Buy");
		en.put("login_title", "Log in");
		en.put("guest_login", "Play as guest");
		en.put("fb_login", "Facebook");
		en.put("google_login", "Google");
		en.put("wb_login", "Weibo");
		en.put("fb_like_auth_error", "Facebook authorization failed");
		en.put("fans_activity", "Fan page event");
		en.put("fans_task", "Fan page task");
		en.put("task_content", "Like our fan page to win rewards");
		en.put("fb_target", "Target");
		en.put("package_detail", "Package details");
		en.put("task_complete", "Task complete");
		en.put("task_complete_get", "Task complete, reward sent");
		en.put("time_hint_1", "Rewards are sent within");
		en.put("time_hint_2", "hours");
		en.put("gold", "Gold");
		en.put("material", "Material");
		en.put("cash", "Cash");
		en.put("invest", "Invest speed-up");
		en.put("building", "Building speed-up");
		en.put("team", "Team speed-up");
		words.put(Xinyd.Language.LANG_EN, en);

		// Must keep the English key set; a key present in only one table would be missing for
		// players of the other language.
		Map<String, String> zh = new HashMap<String, String>();
		zh.put("loading", "加载中...");
		zh.put("processing", "处理中...");
		zh.put("success", "成功");
		zh.put("exception", "出现异常，请重试");
		zh.put("networkError", "网络错误，请重试");
		zh.put("networkerror", "网络错误，请重试");
		zh.put("oauthCancel", "授权已取消");
		zh.put("offerSuccess", "购买成功");
		zh.put("offerFailed", "购买失败");
		zh.put("offerException", "购买异常，请联系客服");
		zh.put("inventoryFailed", "查询购买记录失败");
		zh.put("purchaseFailed", "购买失败");
		zh.put("consumeFailed", "无法完成购买");
		zh.put("setupFailed", "Google Play 支付不可用");
		zh.put("confirm", "确定");
		zh.put("cancel", "取消");
		zh.put("close", "关闭");
		zh.put("buy", "购买");
		zh.put("login_title", "登录");
		zh.put("guest_login", "游客登录");
		zh.put("fb_login", "Facebook");
		zh.put("google_login", "Google");
		zh.put("wb_login", "微博");
		zh.put("fb_like_auth_error", "Facebook 授权失败");
		zh.put("fans_activity", "粉丝页活动");
		zh.put("fans_task", "粉丝页任务");
		zh.put("task_content", "为粉丝页点赞即可获得奖励");
		zh.put("fb_target", "目标");
		zh.put("package_detail", "礼包详情");
		zh.put("task_complete", "任务完成");
		zh.put("task_complete_get", "任务完成，奖励已发放");
		zh.put("time_hint_1", "奖励将在");
		zh.put("time_hint_2", "小时内发放");
		zh.put("gold", "金币");
		zh.put("material", "材料");
		zh.put("cash", "现金");
		zh.put("invest", "投资加速");
		zh.put("building", "建筑加速");
		zh.put("team", "部队加速");
		words.put(Xinyd.Language.LANG_ZH_CN, zh);
	}
}
