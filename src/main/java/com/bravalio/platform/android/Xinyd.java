/*
 * A static entry point that games call for login, purchases, third-party binding, Facebook sharing
 * and invites, Google Play Games achievements and local files. It keeps nothing per call:
 * settings, the current activity, listeners and readiness flags live in shared Constant fields,
 * and most work is handed to XinydUtils. Most methods call XinydUtils.checkInit first and throw
 * XinydCallMethodBeforeInitException if init has not run. Calls that need startup or package info
 * poll a Constant flag every 500 ms on a background thread, then call themselves again. The host
 * activity must forward its lifecycle calls and onActivityResult here, because results are routed
 * by request code to handlers this class started.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.CallbackManager;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.extra.ExtraParamsProvider;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.MafiaLikesWindow;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.model.PingResult;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.utility.PhotoClipWindow;
import com.bravalio.platform.android.utility.Ping;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WBLogin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so no instance is ever made; the two
 * window fields below are shared by the login, floating-button and lifecycle methods.
 */
public final class Xinyd {
	/**
	 * Replaced by a new Navigate each time showLoginView runs in normal or hover mode;
	 * xinydOnStart, xinydOnStop and xinydOnActivityResult forward to the current one and skip the
	 * call while it is null.
	 */
	private static Navigate mNavigate;
	private static final String TAG = "Xinyd";
	/**
	 * Built lazily by hoverButtonShow and set back to null when the login window opens in hover
	 * mode, so the next hoverButtonShow builds a fresh button; setPlayerID does nothing while it
	 * is null.
	 */
	private static HoverButton mHoverButton;
	@Deprecated
	public static interface PurchaseListener {
		public void onComplete(int errorCode, String message);
	}

	public static interface XinydGooglePlayPurchaseListener {
		public void onGooglePlayPurchaseComplete(int errorCode, String message);
	}

	@Deprecated
	public static interface LoginListener {
		public void onComplete(int errorCode, String message, XinydUser user);
	}

	public static interface UnlockGooglePlayGamesAchievementListener {
		public void onClientConnecting();

		public void onFailed();

		public void onFinished();
	}

	/**
	 * Locale keys for setLanguage; a key takes effect only if Constant.words has a table for it.
	 * LANG_EN and LANG_DEFAULT hold the same value.
	 */
	public class Language {
		public static final String LANG_EN = "en_EN";
		public static final String LANG_DEFAULT = "en_EN";
		public static final String LANG_INDO = "id_ID";
		public static final String LANG_US = "en_US";
		public static final String LANG_TH = "th_TH";
		public static final String LANG_VN = "vn_VN";
		public static final String LANG_ZH_CN = "zh_CN";
		public static final String LANG_KR = "ko_KR";
		public static final String LANG_ZH_TW = "zh_TW";
	}

	/**
	 * Values compared against Constant.mode throughout this class; setMode accepts only
	 * MODE_NORMAL and MODE_CN_CHANNEL and leaves the mode unchanged for any other string.
	 */
	public class Mode {
		public static final String MODE_NORMAL = "normal";
		public static final String MODE_HOVER_BUTTON = "hover_button";
		public static final String MODE_ANONYMOUS_ONLY = "anonymous_only";
		public static final String MODE_CN_CHANNEL = "cn_channel";
	}

	/**
	 * Keys that tpBind switches on; a string matching none of them falls into the default branch,
	 * which binds nothing and calls no listener method.
	 */
	public class TpTypes {
		public static final String FACEBOOK = "fb";
		public static final String GOOGLE = "google";
		public static final String GOOGLE_PLAY_GAMES = "gpg";
		public static final String DEVICE = "anonymous";
	}

	public class Platform {
		public static final int BAISHU_138 = 1044792;
		public static final int CAROLGAMES = 29;
		public static final int COCO2GAMES = 60;
		public static final int GAME168 = 1;
		public static final int IDGAMELAND = 38;
		public static final int KRWEBGAME = 58;
		public static final int MANGALOANDAU = 53;
		public static final int POCKETSUMMONERS = 55;
		public static final int QIQIWU = 56;
		public static final int TEST = 40;
		public static final int THWEBGAME = 3;
		public static final int VNWEBGAME = 2;
		public static final int YOTTAGAMES = 61;
		public static final int YYSG123 = 59;
	}

	/**
	 * tpBind reports -401 through onException when startup has not finished, -3001 when no user is
	 * logged in, and onFailed(-1, message) when the Google Play Games client cannot be set up.
	 */
	public static interface TpBindListener {
		public void onComplete();

		public void onFailed(int errorCode, String message);

		/**
		 * 
		 * @param errorCode
		 *            <table cellpadding=10
		 *            border=1><tr><td><b>错误码</b></td><td><b>描述</b></td></tr>
		 *            <tr><td>-3001</td><td>没有可用的要绑定的用户</td></tr></table>
		 * @param e
		 */
		public void onException(int errorCode, Exception e);
	}

	public static interface TpUnbindListener {
		public void onComplete();

		public void onFailed(int errorCode, Exception e);
	}

	public static interface InitGooglePlayGamesClientListener {
		public void onComplete();

		public void onFailed(String errorMessage);
	}

	/**
	 * mafiaLogin calls onFail with -401 when the package info request fails and with -101 when its
	 * re-entry throws the not-initialized exception.
	 */
	public static interface XydLoginListener {
		public void onFail(int errorCode, String errorMessage);

		public void onComplete(XinydResponse response, XinydUser user);

		public void onException(XinydLoginException e);
	}

	public static interface OnHeadPortraitListener {
		
		public void onComplete();
		
		public void onFailed();
		
		public void onNoSDCard();
	}

	public static interface OnCloseHelperActivityListener {
		
		public void onFinished();
		
		public void onError();
	}

	public static interface OnGetInvitablefriendsListener {
		
		public void onComplete(JSONArray jsonarray);
		
		public void onFailed(int errorcode,String message);
		
		public void onException(Exception e);
		
	}

	/**
	 * fbInviteFriends and FbInviteCallback call onFailed with -4005 when no Facebook token could
	 * be fetched, -233 on a dialog error and -5001 when the user cancels.
	 */
	public static interface OnFbInviteFriendsListener {
		
		public void onSuccess();
		
		public void onFailed(int errorcode,String message);
		
	}

	public static interface GetFacebookLikeAmountCompleteListener {
		public void onComplete(int fbData);

		public void onFailed(Exception e);
	}

	public static interface GetFacebookLikeAmountByFQLQueryCompleteListener {
		public void onComplete(int fbData);

		public void onFailed(Exception e);
	}

	public static interface GetPlayerServerListener {
		/**
		 * 
		 * @param serverID
		 *            当前登录用户已经玩过的服务器id
		 */
		public void onComplete(ArrayList<Integer> serverID);

		public void onFailed(int errorCode, String message);
	}

	public static interface GetBindedTpTypesListener {
		public void onComplete(ArrayList<String> tps);

		public void onFailed(int errorCode, String errorMessage);
	}

	public static interface GetTpUserGameInfoListener {
		public void onSuccess(String gameInfo);

		public void onFailed(int errorCode, String errorMessage);

		public void onException(Exception e);
	}
	public static interface OnGetDeviceAndOSInfosListener{
		
		public void onComplete(JSONObject info);
	}

	private Xinyd() {
	}

	/**
	 * Kept for older callers; forwards its arguments unchanged to createPlayer.
	 */
	@Deprecated
	public static void create_player(int serverID, String playerID,
			String playerName) {
		createPlayer(serverID, playerID, playerName);
	}

	public static void createPlayer(int serverID, String playerID,
			String playerName) {
		XinydUtils.create_player(serverID, playerID, playerName);
	}

	/**
	 * 调用支付的入口方法
	 * 
	 * @param context
	 *            Activity的context
	 * @param channelID
	 *            渠道商id
	 * @param serverID
	 *            channel服对应的id
	 * @param is_on
	 *            游戏服选服的true or false
	 * @param packageID
	 *            计费点id
	 */
	public static void doPurchase(Context context, String channelID,
			String serverID, boolean is_on, boolean isNeedToken, int[] token,
			final int[] packageID) throws XinydCallMethodBeforeInitException {
		// Channel, server and is_on go into shared Constant fields, not the Intent; only
		// isNeedToken, token and the package ids travel to PurchaseActivity as extras.
		XinydUtils.checkInit();
		Constant.channelID = channelID;
		Constant.CURRENT_SERVER = serverID;
		Constant.is_on = is_on;
		// The dialog is created on every call, even when startup is already finished and it will
		// never be shown, so the deferred branch shows and dismisses this same instance.
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
				XinydUtils.getWords("loading"));

		// With startup finished the purchase screen opens at once. Otherwise the call is deferred:
		// a loading dialog appears (except in anonymous-only mode) and a thread polls
		// isStartUpFinished every 500 ms, dismisses the dialog, then calls this method again,
		// which now takes this first branch.
		if (Constant.isStartUpFinished) {
			Intent intent = new Intent(context, PurchaseActivity.class);
			intent.putExtra("isNeedToken", isNeedToken);
			intent.putExtra("token", token);
			intent.putExtra("package_id", packageID);
			// Null arrays are logged as size 0 and null strings as "null", so the log line can
			// always be built.
			XinydUtils.logE("channel_id:" + (channelID == null ? "null" : channelID) + ",server_id:" + (serverID == null ? "null" : serverID)
					+ ",is_on:" + is_on + ",isNeedToken:" + isNeedToken + ",token size:" + (token == null ? 0 : token.length) + ",packages size:" +
							(packageID == null ? 0 : packageID.length));
			context.startActivity(intent);
		} else {
			Constant.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitingDialog != null && !waitingDialog.isShowing()
							&& !Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
						waitingDialog.show();
					}
				}
			});
			// The thread has no time limit; it keeps sleeping in 500 ms steps until
			// isStartUpFinished becomes true.
			new Thread() {
				public void run() {
					while (!Constant.isStartUpFinished) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (waitingDialog != null && waitingDialog.isShowing()) {
						Constant.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								waitingDialog.dismiss();
							}
						});
					}
					
						// IabHelper.state is set to 0 only on this deferred path, just before the
						// retry; the direct path above leaves it as it is.
						IabHelper.state = 0;
						try {
							Xinyd.doPurchase(context, channelID, serverID,
									is_on, isNeedToken, token, packageID);
						} catch (XinydCallMethodBeforeInitException e) {
							e.printStackTrace();
						}
				}
			}.start();
		}
	}

	/**
	 * 调用支付的入口方法
	 */
	public static void doPurchase(Context context, String channelID,
			String serverID, boolean is_on, boolean isNeedToken, int[] token,
			final int[] packageID, String extra) throws XinydCallMethodBeforeInitException {
		// The extra is stored before delegating, so a null extra also replaces any value left by
		// an earlier purchase.
		Constant.purchaseExtra = extra;
		doPurchase(context, channelID, serverID, is_on, isNeedToken, token, packageID);
	}

	public static void doPurchase(Context context, String channelID,
			String serverID, boolean is_on, boolean isNeedToken, int[] token,
			final int[] packageID, String extra, String firstChargeId) throws XinydCallMethodBeforeInitException {
		// Same pattern as the extra overload: firstChargeId is stored in Constant, then the call
		// continues down the chain to the seven-argument method.
		Constant.firstChargeId = firstChargeId;
		doPurchase(context, channelID, serverID, is_on, isNeedToken, token, packageID, extra);
	}

	public static void doPurchase(Context context, String channelID,
			String serverID, boolean is_on, boolean isNeedToken, int[] token,
			final int[] packageID, String extra, String firstChargeId, String payAmount, String payMethodData) throws XinydCallMethodBeforeInitException {
		// In CN channel mode the purchase goes to the channel object's pay. Every other mode falls
		// back to the nine-argument chain, which drops payAmount and payMethodData.
		if (Constant.mode.equals(Mode.MODE_CN_CHANNEL)) {
			try {
				XinydUtils.checkInit();
				XinydUtils.logE("checkInit finished");
				Constant.channelID = channelID;
				Constant.CURRENT_SERVER = serverID;
				// The original extra is saved in Constant.purchaseExtra first; the local extra is
				// then reused to carry payMethodData (or "") into pay.
				Constant.purchaseExtra = TextUtils.isEmpty(extra) ? "" : extra;
				extra = TextUtils.isEmpty(payMethodData) ? "" : payMethodData;
				// Only the first package id is sent, as text: {101, 102} sends "101", and null
				// sends "". Any exception here, including the not-initialized one, is logged and
				// swallowed, so nothing is thrown to the caller from this branch.
				Constant.CURRENT_CNCHANNEL.pay(Constant.activity, serverID, payAmount, packageID == null ? "" : String.valueOf(packageID[0]), extra);
			} catch (Exception e) {
				XinydUtils.logE("cn purchase error:" + e.getMessage());
			}
		} else {
			doPurchase(context, channelID, serverID, is_on, isNeedToken, token, packageID, extra, firstChargeId);
		}
	}
	
	/**
	 * Acts only in CN channel mode; in any other mode the call returns without doing anything.
	 * Empty channel and package ids are normalised to "" before pay, and payMethodData reaches pay
	 * through the reused extra variable.
	 */
	public static void doTpPurchase(Activity activity, String channelID, 
			String serverID, String payAmount, String packageID, String extra, String payMethodData) {
		if (Constant.mode.equals(Mode.MODE_CN_CHANNEL)) {
			try {
				XinydUtils.checkInit();
				Constant.channelID = TextUtils.isEmpty(channelID) ? "" : channelID;
				Constant.CURRENT_SERVER = serverID;
				Constant.purchaseExtra = TextUtils.isEmpty(extra) ? "" : extra;
				packageID = TextUtils.isEmpty(packageID) ? "" : packageID;
				extra = TextUtils.isEmpty(payMethodData) ? "" : payMethodData;
				Constant.CURRENT_CNCHANNEL.pay(activity, serverID, payAmount, packageID, extra);
			} catch (Exception e) {
				XinydUtils.logE("cn purchase error:" + e.getMessage());
			}
		}
	}
	
	public static void doPurchaseWithDefaultMethod(Activity activity, String channelID,
			String serverID, boolean is_on, boolean isNeedToken, int[] token,
			final int[] packageID, String extra, String firstChargeId, String payAmount, String payMethodData) throws XinydCallMethodBeforeInitException {
		// shouldOpenRechargeView chooses between the SDK recharge screen (which ignores payAmount
		// and payMethodData) and a direct Google purchase of a single package.
		if (Constant.shouldOpenRechargeView) {
			doPurchase(activity, channelID, serverID, is_on, isNeedToken, token, packageID, extra, firstChargeId);
		} else {
			// Only the first id is used: {205} gives "205", while null or an empty array gives "".
			String package_id = "";
			if (packageID != null && packageID.length > 0) {
				package_id = String.valueOf(packageID[0]);
			}
			Xinyd.doGooglePurchase(activity, channelID, serverID, payAmount, package_id, extra, payMethodData);
		}
	}

	public static void doGooglePurchase(Activity activity, String channelID,
			String serverID, String payAmount, String packageID, String extra, String payMethodData) {
		// Unlike doPurchase this method does not call checkInit; it uses the same wait pattern,
		// retrying itself once isStartUpFinished is true.
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
				XinydUtils.getWords("loading"));
		if (Constant.isStartUpFinished) {
			XinydUtils.doGooglePurchase(activity, channelID, serverID, payAmount, packageID, extra, payMethodData);
		} else {
			
			Constant.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitingDialog != null && !waitingDialog.isShowing()
							&& !Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
						waitingDialog.show();
					}
				}
			});
			new Thread() {
				public void run() {
					while(!Constant.isStartUpFinished){
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (waitingDialog != null && waitingDialog.isShowing()) {
						Constant.activity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								waitingDialog.dismiss();
								
							}
							
						});
					}
					Xinyd.doGooglePurchase(activity, channelID, serverID, payAmount, packageID, extra, payMethodData);
				}
			}.start();
		}
	}

	@Deprecated
	public static void doPurchase(Context context, final int channelID,
			int serverID, boolean is_on,
			PurchaseListener mPurchaseListener) {
		// Forwards with an empty package list; the deprecated listener is handed on to the next
		// overload.
		doPurchase(context, channelID, serverID, is_on, mPurchaseListener, true, new int[]{});
	}

	@Deprecated
	public static void doPurchase(Context context, final int channelID,
			int serverID, boolean is_on,
			PurchaseListener mPurchaseListener, boolean normalMode, int[] packageID) {
		try {
			// The int ids are turned into strings, and a token is always requested with an empty
			// token array; an init error is only printed.
			Xinyd.doPurchase(context, String.valueOf(channelID),
					String.valueOf(serverID), is_on, true, new int[]{}, packageID);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前的SDK版本
	 * 
	 * @return 返回sdk版本号
	 */
	public static int getSDKVersion() {
		return 8;
	}

	/**
	 * 初始化SDK
	 */
	public static void init(Activity activity, int gameID,
			String language, int platformID, String clientID,
			String clientSecret, boolean debugMode,
			String displayMode, String packageName, String resPackageName) {
		// All arguments go to XinydUtils.init, which must run before any method here that calls
		// checkInit.
		XinydUtils.init(activity, gameID, language, platformID,
				clientID, clientSecret, debugMode, displayMode, packageName, resPackageName);
	}

	/**
	 * 以"normal"为displayMode、以当前包名为packageName和resPackageName的init
	 */
	public static void init(Activity activity, int gameID,
			String language, int platformID, String clientID,
			String clientSecret, boolean debugMode) {
		// Uses "normal" display mode and the activity's own package name for both the package name
		// and the resource package name.
		init(activity, gameID, language, platformID, clientID,
				clientSecret, debugMode, "normal", activity.getPackageName(), activity.getPackageName());
	}

	public static void mafiaLogin(final XydLoginListener xydLoginListener, final boolean isLandscape) throws XinydCallMethodBeforeInitException {
		
		// Login listener is put in Constant.mXydLoginListener before any branch, so it is in place
		// whichever path ends up logging in.
		XinydUtils.checkInit();
		Constant.mXydLoginListener = xydLoginListener;
		Log.e("xydSDK", "mafiaLogin start");
		// Three states: info already fetched leads to anonymous login on the UI thread; a fetch in
		// progress is waited for; no fetch yet starts one and re-enters this method on success.
		if (Constant.isGetGamePackageInfoFinished) {
			Constant.activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					XinydUtils.anonymousLogin();
				}
			});
		} else if (Constant.isGetGamePackageInfoIng){//正在初始化
			// The do-while sleeps at least once, then polls every 500 ms until
			// isGetGamePackageInfoFinished is true, and re-enters, now landing in the first
			// branch.
			new Thread(){
				@Override
				public void run(){
					do {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while(!Constant.isGetGamePackageInfoFinished);
					try {
						Xinyd.mafiaLogin(xydLoginListener, isLandscape);
					} catch (XinydCallMethodBeforeInitException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			// On failure the listener receives -401; on success this method runs again and finds
			// the info finished.
			getGamePackageInfo(new XinydUtils.OnGetGamePackageInfoListener(){

				@Override
				public void onFailed() {
					if (xydLoginListener != null) {
						xydLoginListener.onFail(-401, "network error");
					}
				}

				@Override
				public void onSuccess() {
					try {
						Xinyd.mafiaLogin(xydLoginListener, isLandscape);
					} catch (XinydCallMethodBeforeInitException e) {
						e.printStackTrace();
						if (xydLoginListener != null) {
							xydLoginListener.onFail(-101, "before init use class");
						}
					}
				}
				
			});
		}
	
	}
	
	/**
	 * 调用Login的入口方法
	 * 
	 * @param xydLoginListener
	 *            用户登录SDK的监听器
	 * @param isLandscape
	 *            登录界面竖屏 or 横屏 的标志，true为横屏
	 * 
	 */
	public static void login(final XydLoginListener xydLoginListener,
			final boolean isLandscape) throws XinydCallMethodBeforeInitException {
		// Same deferral as doPurchase: if startup is not finished, a loading dialog shows while a
		// thread polls every 500 ms, then the login view opens.
		XinydUtils.checkInit();
		final Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity,
				XinydUtils.getWords("loading"));
		if (Constant.isStartUpFinished) {
			showLoginViewOnUiThread(xydLoginListener, isLandscape);
		} else {
			Constant.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitingDialog != null && !waitingDialog.isShowing()
							&& !Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
						waitingDialog.show();
					}
				}
			});
			new Thread() {
				public void run() {
					while (!Constant.isStartUpFinished) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (waitingDialog != null && waitingDialog.isShowing()) {
						Constant.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								waitingDialog.dismiss();
							}
						});
					}
					showLoginViewOnUiThread(xydLoginListener, isLandscape);
				}
			}.start();
		}

	}

	/**
	 * Callers include the background polling thread in login, so the view work is posted to the UI
	 * thread.
	 */
	static void showLoginViewOnUiThread(final XydLoginListener xydLoginListener,
			final boolean isLandscape) {
		Constant.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLoginView(xydLoginListener, isLandscape);
			}
		});
	}

	/**
	 * Stores the listener, then picks by mode. Normal and hover modes open a new Navigate window.
	 * Anonymous-only mode logs in without a window. CN channel mode matches no branch, so nothing
	 * is shown.
	 */
	static void showLoginView(final XydLoginListener xydLoginListener,
			final boolean isLandscape) {

		Constant.mXydLoginListener = xydLoginListener;
		XinydUtils.logE("login mode:" + Constant.mode);
		if (Constant.mode.equals(Mode.MODE_NORMAL)) {
			Constant.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mNavigate = new Navigate(Constant.activity);
					mNavigate.showWindow(isLandscape);
				}
			});

		} else if (Constant.mode.equals(Mode.MODE_HOVER_BUTTON)) {
			// In hover mode the floating button is torn down while the login window is open;
			// hoverButtonShow must be called again afterwards to bring it back.
			Constant.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mNavigate = new Navigate(Constant.activity);
					mNavigate.showWindow(isLandscape);
					if (mHoverButton != null) {
						mHoverButton.clearWindow();
						mHoverButton = null; // 将悬浮球置为空
					}
				}
			});
		} else if (Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
			// Runs directly on the calling thread, which is the UI thread when reached through
			// showLoginViewOnUiThread.
			XinydUtils.anonymousLogin();
		}
	}

	/**
	 * 悬浮球的onShow方法
	 */
	public static void hoverButtonShow(final Activity mActivity,
			final boolean isLandscape, final String playerID) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The button is shown only in hover mode and only when the function map and helper
				// picture are non-empty and a picture version is set; otherwise the call quietly
				// does nothing.
				if (Constant.mode.equals(Mode.MODE_HOVER_BUTTON)
						&& Constant.founctionMap != null
						&& !Constant.founctionMap.isEmpty()
						&& Constant.helper_picture != null
						&& !Constant.helper_picture.isEmpty()
						&& Constant.helper_picture_version != -1) {
					// An existing button is reused, so the playerID of a later call is not applied
					// here; setPlayerID updates it instead.
					if (mHoverButton == null) {
						mHoverButton = new HoverButton(mActivity, playerID);
					}
					mHoverButton.showButton(isLandscape);
				}
			}
		});
	}
	
	/**
	 * 悬浮球的onShow方法
	 * 
	 * @param mActivity
	 * @param isLandscape
	 */
	@Deprecated
	public static void hoverButtonShow(final Activity mActivity,
			final boolean isLandscape) throws XinydCallMethodBeforeInitException {
		// Passes an empty player id.
		hoverButtonShow(mActivity, isLandscape, "");
	}

	/**
	 * 设置当前的玩家的id
	 * 
	 * @param playerID
	 *            玩家的id
	 */
	public static void setPlayerID(String playerID) {
		if (mHoverButton != null) {
			mHoverButton.setCurrentPlayerID(playerID);
		}
	}

	/**
	 * 选服的接口，传入已经分配的渠道服的id
	 * 
	 * @param server_id
	 *            玩家当前所在服务器的id
	 */
	@Deprecated
	public static void select_server(int server_id) throws XinydCallMethodBeforeInitException {
		selectServer(server_id);
	}

	/**
	 * 选服的接口，传入已经分配的渠道服的id
	 * 
	 * @param server_id
	 *            玩家当前所在服务器的id
	 * @param playerID
	 */
	@Deprecated
	public static void select_server(int server_id, String playerID) throws XinydCallMethodBeforeInitException {
		selectServer(server_id, playerID);
	}

	/**
	 * 选服的接口，传入已经分配的渠道服的id
	 * 
	 * @param server_id
	 *            玩家当前所在服务器的id
	 */
	public static void selectServer(int server_id) throws XinydCallMethodBeforeInitException {
		// Skips checkInit and passes a null player id; the two-argument form checks init first.
		XinydUtils.selectServer(server_id, null);
	}

	/**
	 * 选服的接口，传入已经分配的渠道服的id
	 * 
	 * @param server_id
	 *            玩家当前所在服务器的id
	 * @param playerID
	 */
	public static void selectServer(final int server_id, String playerID) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		XinydUtils.selectServer(server_id, playerID);
	}

	/**
	 * 在游戏layOut变化的时候，需要调用setActivity来让SDK重新计算Activity
	 * 
	 * @param activity
	 *            游戏中相应activity的context
	 */
	public static void setActivity(final Activity activity) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// Every later use of Constant.activity in this class (dialogs, runOnUiThread,
		// startActivityForResult, file paths) goes to the new activity.
		Constant.activity = activity;
	}

	/**
	 * 设置是否为debug模式
	 * 
	 * @param isDebugMode
	 *            是否为debug模式
	 */
	public static void setDebugMode(boolean isDebugMode) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		Constant.isDebugMode = isDebugMode;
		// true passes 0 to XinydDebug.setDebugMode and false passes 1.
		if (isDebugMode) {
			XinydDebug.setDebugMode(0);
		} else {
			XinydDebug.setDebugMode(1);
		}
	}

	/**
	 * 根据传入language参数修改提示语言
	 * 
	 * @param language
	 *            要改入的语言类型
	 */
	public static void setLanguage(String language) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// A language with no word table, for example "fr_FR", is ignored and the current language
		// stays.
		if (Constant.words.get(language) != null) {
			Constant.language = language;
		}
	}

	public static void setMode(final String mode) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// A null mode throws NullPointerException from mode.equals; any other string leaves
		// Constant.mode unchanged.
		if (mode.equals(Mode.MODE_NORMAL)) {
			Constant.mode = Mode.MODE_NORMAL;
		} else if (mode.equals(Mode.MODE_CN_CHANNEL)) {
			Constant.mode = Mode.MODE_CN_CHANNEL;
		}

	}
	
	public static void startup() throws XinydCallMethodBeforeInitException {
		// Logs the flag before checkInit, so the log line appears even when init has not run.
		Log.e("xydSDK", "startup " + Constant.isStartUpFinished);
		XinydUtils.checkInit();
		XinydUtils.startup();
	}
	
	public static void getGamePackageInfo(final XinydUtils.OnGetGamePackageInfoListener listener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// The fetch runs on a new background thread, so this method returns before the listener
		// hears anything.
		new Thread(){
			@Override
			public void run(){
				Log.e("xydSDK", "getGamePackageInfo " + Constant.isGetGamePackageInfoFinished);
				XinydUtils.getGamePackageInfo(listener);
			}
		}.start();
	}
	
	public static void afterAutoLogin() throws XinydCallMethodBeforeInitException {
		afterAutoLogin(false);
	}

	public static void afterAutoLogin(final boolean isSimple) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		new Thread(){
			@Override
			public void run(){
				// The loop always sleeps at least once. It keeps waiting only while package info
				// is unfinished and the mode is anonymous-only; in any other mode it exits after
				// one 500 ms sleep.
				do {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while(!Constant.isGetGamePackageInfoFinished && Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY));
				
				XinydUtils.afterAutoLogin(isSimple);
			}
		}.start();
	}

	public static void xinydOnCreate(Bundle savedInstanceState)
			throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onCreate");
		XinydUtils.checkInit();
		// The session callback does nothing; the UiLifecycleHelper is created only once and reused
		// for later onCreate calls.
		Session.StatusCallback callback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
			}
		};

		if (Constant.uiLifecycleHelper == null) {
			Constant.uiLifecycleHelper = new UiLifecycleHelper(
					Constant.activity, callback);
		}
		// Each lifecycle method here forwards to the channel object only in CN channel mode and
		// only when a channel is set.
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onCreate(savedInstanceState);
		}
	}


	public static void xinydOnStart() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onStart");
		XinydUtils.checkInit();
		if (mNavigate != null) {
			mNavigate.onActivityStart();
			XinydUtils.logE("xinydOnStart:" + mNavigate.toString());
		}
		try {
			// The client is reconnected here and disconnected in xinydOnStop. duringLoginFlag
			// blocks the reconnect while a connection failure with code 4 is being resolved.
			// Errors are ignored.
			if (Constant.googleApiClient != null
					&& !Constant.googleApiClient.isConnected()
					&& !Constant.googleApiClient.isConnecting()
					&& !duringLoginFlag) {
				Constant.googleApiClient.connect();
			}
		} catch (Exception e) {

		}
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onStart();
		}
	}

	public static void xinydOnResume() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onResume");
		XinydUtils.checkInit();
		// Resume and pause are passed on to the floating button only while one exists.
		if (mHoverButton != null) {
			mHoverButton.onActivityResume();
		}
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onResume();
		}
	}

	public static void xinydOnPause() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onPause");
		XinydUtils.checkInit();
		if (mHoverButton != null) {
			mHoverButton.onActivityPause();
		}
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onPause();
		}
	}

	public static void xinydOnStop() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onStop");
		XinydUtils.checkInit();
		if (mNavigate != null) {
			mNavigate.onActivityStop();
			XinydUtils.logE("xinydOnStop:" + mNavigate.toString());
		}
		try {
			// Pairs with the reconnect in xinydOnStart; exceptions are ignored so the channel
			// forwarding below still runs.
			if (Constant.googleApiClient != null) {
				Constant.googleApiClient.disconnect();
			}
		} catch (Exception e) {

		}
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onStop();
		}
	}

	public static void xinydOnDestroy() throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onDestroy");
		XinydUtils.checkInit();
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onDestroy();
		}
	}
	public static void xinydOnRestart()
			throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onRestart");
		XinydUtils.checkInit();
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onRestart();
		}
	}

	public static void xinydOnBackPressed()
			throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity onBackPressed");
		XinydUtils.checkInit();
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onBackPressed();
		}


	}

	public static void xinydOnNewIntent(Intent intent)
			throws XinydCallMethodBeforeInitException {
		XinydUtils.logE("Activity on new intent");
		XinydUtils.checkInit();
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onNewIntent(intent);
		}
	}
	
	/**
	 * No checkInit here; the permission result goes straight to XinydUtils.
	 */
	public static void xinydOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		XinydUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Set to true when the connection fails with error code 4 and back to false on any other
	 * failure code or on connect; while true, xinydOnStart does not reconnect.
	 */
	private static boolean duringLoginFlag = false;
	/**
	 * Counts connection failures. The first two try a resolution; the third resets the count to 0
	 * and reports onFailed.
	 */
	private static int gacConnectFailedTimes = 0;// gac连续连接失败的次数

	public static void bind(final Context context,
			FacebookInterface.OnBindCompleteListener listener) {
		// If context or listener is null, nothing happens; otherwise a Facebook login runs in bind
		// mode with the listener set beforehand.
		if (context != null && listener != null) {
			FacebookFunction fb_func = FacebookFunction.getInstance(context);
			fb_func.setBindListener(listener);
			fb_func.login(null, FacebookFunction.FacebookLoginMode.LOGIN_MODE_BIND);
		}
	}
	
	public static void tpBind(final String tpType, final TpBindListener listener)  throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// The startup check comes before the user check, so a missing startup is reported as -401
		// even when no user is logged in.
		if(!Constant.isStartUpFinished){
			if (listener != null) {
				listener.onException(-401, new IOException("sdk start up failed."));
			}
		}else{
			if(XinydUtils.isThereAnyLoginUser()){//有登录用户
				// Switching on a String throws NullPointerException when tpType is null.
				switch (tpType) {
					case TpTypes.FACEBOOK:
						XinydUtils.bindFacebookUser(listener);
						break;
					case TpTypes.DEVICE:
						XinydUtils.bindDeviceUser(listener);
						break;
					case TpTypes.GOOGLE:
						XinydUtils.bindGoogleUser(listener);
						break;
					case TpTypes.GOOGLE_PLAY_GAMES:
						// Google Play Games: if the client is still connecting, the switch exits
						// without binding and no listener method is called. If it is connected,
						// binding runs at once. If it is null or disconnected, setup starts and
						// binding is attempted straight away without waiting for onComplete, while
						// a later setup failure is still reported as onFailed(-1, ...).
						if(Constant.googleApiClient!=null&&(Constant.googleApiClient.isConnected()||Constant.googleApiClient.isConnecting())){
							if(Constant.googleApiClient.isConnecting()){
								break;
							}
						}else{
							Xinyd.initGooglePlayGamesClient(new InitGooglePlayGamesClientListener(){
								@Override
								public void onFailed(String errorMessage) {
									if(listener!=null){
										listener.onFailed(-1, errorMessage);
									}
								}
	
								@Override
								public void onComplete() {
								}
								
							});
						}
						XinydUtils.bindGooglePlayGamesUser(listener);
	
						break;
					default:
						break;
				}
			}else{
				// -3001 matches the code documented on TpBindListener.onException.
				if(listener!=null){
					listener.onException(-3001, new NullPointerException("no user to bind"));
				}
			}
		}
		
	}
	
	public static void tpUnbind(String tpType, TpUnbindListener listener) {
		// No checkInit; the call goes straight to XinydUtils.
		XinydUtils.tpUnbind(tpType, listener);
	}

	public static void getUnbindFriend(Context context,
			FacebookInterface.OnUnbindFriendListener listener) {
		if (context != null && listener != null) {
			FacebookFunction fb_func = FacebookFunction.getInstance(context);
			fb_func.setUnbindFriendListener(listener);
			fb_func.getUnbindFriends();
		}
	}

	public static void invite(Context context,
			FacebookInterface.InviteCompleteListener listener,
			String[] friendID, String message) {
		// A null or empty friend list means no invite is sent and the listener is never called;
		// the listener itself may be null here.
		if (context != null && friendID != null && friendID.length != 0) {
			FacebookFunction fb_func = FacebookFunction.getInstance(context);
			fb_func.inviteFriends(friendID, listener, message);
		}
	}

	public static void isUidBindToFb(Context context, FacebookInterface.FbIsBindListener listener) {
		// Returns without calling the listener when no user is logged in or an argument is null.
		if (Constant.CURRENT_USER == null || context == null
				|| listener == null)
			return;
		FacebookFunction fb = FacebookFunction.getInstance(context);
		fb.isUidBindToFb(Constant.CURRENT_USER.getUserId(), listener);
	}

	/**
	 * 网页hybrid调facebook分享接口
	 */

	public static void fbShare(Context context, String description, String link,
			String message, String picture_link,
			String player_id, String type, boolean withDialog, 
			final boolean canChangeAccount, FacebookInterface.OnFbPublishListener listener) {

		// Needs a context, picture link and listener; the other strings are passed through as they
		// are, even if null.
		if (context != null && picture_link != null && listener != null) {
			FacebookFunction fb_func = FacebookFunction.getInstance(context);
			fb_func.share(description, link, message, picture_link,
					player_id, type, withDialog, canChangeAccount, listener);

		}
	}

	public static void fbShare(Context context, String description, String link,
			String message, String picture_link,
			FacebookInterface.OnFbPublishListener listener) {
		// The short overloads default player_id and type to "" and withDialog to true.
		fbShare(context, description, link, message, picture_link, "", "", true, false, listener);
	}

	public static void fbShare(Context context, String description, String link,
			String message, String picture_link,
			String player_id, String type, FacebookInterface.OnFbPublishListener listener) {
		fbShare(context, description, link, message, picture_link,
				player_id, type, true, false, listener);
	}

	public static void fbShare(Context context, String description, String link,
			String message, String picture_link, boolean canChangeAccount,
			final FacebookInterface.OnFbPublishListener listener) {
		fbShare(context, description, link, message, picture_link, "", "", true, canChangeAccount, listener);

	}

	public static void xinydOnActivityResult(int requestCode,
			int resultCode, Intent data) throws XinydCallMethodBeforeInitException {
		// Every result is offered to several handlers in turn. Google login, bind or Navigate,
		// Facebook, WB, and the purchase helper come first; the lifecycle helper, the Google
		// client reconnect, the CN channel, photos, CallbackManager and the helper activity
		// follow.
		XinydUtils.logE("onActivityResult : requestCode " + requestCode +",resultCode " + resultCode);
		XinydUtils.checkInit();
		XinydUtils.logE("navigate is " + (mNavigate == null ? "null" : "exist"));
		// Exceptions are caught and printed so that the handlers after this one still run.
		try{
			GoogleLoginHelper helper = GoogleLoginHelper.getInstance();
			if(helper != null && GoogleLoginHelper.isRunning()){
				helper.onActivityResult(requestCode, resultCode, data);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// While a Google bind is running, its handler takes the result and Navigate does not get
		// it.
		try{
			if(XinydUtils.googleBindFlag){
				XinydUtils.onGoogleBindResult(requestCode, resultCode, data);
			}else if (mNavigate != null) {
				mNavigate.onActivityResult(requestCode, resultCode, data);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Facebook and WB get the result only if their singletons already exist.
		if (FacebookFunction.getInstance() != null)
			FacebookFunction.getInstance().onActivityResult(requestCode,
					resultCode, data);
		if (WBLogin.getInstance() != null)
			WBLogin.getInstance().onActivityResult(requestCode, resultCode,
					data);

		// A successful result for 401 shows the offer-success toast.
		if(requestCode == 401
				&& resultCode == Activity.RESULT_OK){
			XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("offerSuccess"));
		}
		else if (requestCode == GooglePlayPurchaseHelper.RC_REQUEST) {
			// This is an in-app purchase result; the matching helper is found by the
			// developerPayload that holds our order id.
			IabHelper mHelper = null;
			String orderID = "";
			try {
				// A null data Intent or a missing extra throws here; the generic catch leaves
				// orderID empty, which triggers the early return.
				JSONObject jsonObject = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
				orderID = jsonObject.optString("developerPayload");
				XinydUtils.logE("orderID:" + orderID + ",google orderID:" + jsonObject.optString("orderId"));
			} catch (JSONException e) {
				XinydUtils.logE(e.getMessage());
			}catch(Exception e){
				
			}
			// This return and the one below leave the method early, so the handlers after this
			// block do not run for a purchase result with no match.
			if(TextUtils.isEmpty(orderID)){
				return;
			}
			XinydUtils.logE("helper size : " + Constant.GooglePlayPurchaseHelpers.size());
			// Linear scan over registered purchase helpers; if several share the order id, the
			// last match wins.
			for (int i = 0; i < Constant.GooglePlayPurchaseHelpers.size(); i++) {
				XinydUtils.logE(Constant.GooglePlayPurchaseHelpers.get(i).toString());
				XinydUtils.logE("orderId:" + orderID + ",helperorderid:" + Constant.GooglePlayPurchaseHelpers.get(i).getOrderId());
				if(orderID.equals(Constant.GooglePlayPurchaseHelpers.get(i).getOrderId())){
					mHelper = Constant.GooglePlayPurchaseHelpers.get(i).getmHelper();
					XinydUtils.logE("get helper success, helper == null" + (mHelper == null));
				}
			}
			if(mHelper == null){
				return;
			}
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d("", "onActivityResult handled by IABUtil.");
			}

		}
		// The lifecycle helper created in xinydOnCreate also gets the result.
		if (Constant.uiLifecycleHelper != null)
			Constant.uiLifecycleHelper.onActivityResult(requestCode,
					resultCode, data);
		try {
			// 74833 is the request code initGooglePlayGamesClient passes to
			// startResolutionForResult; the client is reconnected after any result for it,
			// whatever the resultCode.
			if (requestCode == 74833 && Constant.googleApiClient != null
					&& !Constant.googleApiClient.isConnected()
					&& !Constant.googleApiClient.isConnecting()) {
				Constant.googleApiClient.connect();
			}
		} catch (Exception e) {

		}
		
		if(Constant.mode.equals(Mode.MODE_CN_CHANNEL)
				&& Constant.CURRENT_CNCHANNEL!=null){
			Constant.CURRENT_CNCHANNEL.onActivityResult(requestCode, resultCode, data);
		}
		// The resolver is fetched for every result, although only the photo branches below use it.
		final ContentResolver resolver =Constant.activity.getContentResolver(); 
		// 518 comes from takePhoto, where the camera writes its output to hand.jpg in the app's
		// pictures directory; that file is read here instead of data.
		if (requestCode == 518&&resultCode == Activity.RESULT_OK) {
			// 应用图片目录下的hand.jpg 图片数据
			File f = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/hand.jpg");
			// A missing file, for example when the camera saved nothing, skips the clip window
			// without any callback.
			if(f.exists()){
				 Uri uri = Uri.fromFile(f);
				 final byte[] mContent;
					try {
						mContent = XinydUtils.readStream(resolver.openInputStream(uri));
						Bitmap photo = XinydUtils.getBitmapFromByte(mContent, null);
						// The image's EXIF orientation gives the rotation, for example 90 degrees
						// for a portrait shot, before the bitmap goes to the clip window.
						int degree  = XinydUtils.readPictureDegree(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/hand.jpg");
						Bitmap bm = XinydUtils.rotateBitmap(degree, photo);
				       // 将处理过的图片显示在界面上
			    	   new PhotoClipWindow(Constant.activity, bm);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		// 517 comes from pickupGallery; the chosen image's Uri arrives in data, and it is decoded
		// without rotation.
		if (requestCode == 517&&resultCode == Activity.RESULT_OK&&data != null) {
			Uri uri = data.getData();
			
	        try { 
	        	final byte[] mContent = XinydUtils.readStream(resolver.openInputStream(uri));
	            Bitmap photo = XinydUtils.getBitmapFromByte(mContent, null);
	            new PhotoClipWindow(Constant.activity, photo);
	        }catch (Exception e) { 
	            e.printStackTrace(); 
	        } 
	    }
		// Routes Facebook dialog results, including the game request dialog registered in
		// fbInviteFriends, to their callbacks.
		if(Constant.callbackManager!=null){
			Constant.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		// 520 comes from openHelperActivity: RESULT_CANCELED calls onError and any other result
		// code calls onFinished.
		if (requestCode == 520) {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (Constant.onCloseHelperActivityListener != null) {
					Constant.onCloseHelperActivityListener.onError();
				}
			} else {
				if (Constant.onCloseHelperActivityListener != null) {
					Constant.onCloseHelperActivityListener.onFinished();
				}
			}
		}
	}

	/**
	 * Writes either the user's details through show() or a debug line when no user is logged in.
	 */
	public static void showCurrentUserEntity() {
		if (Constant.CURRENT_USER == null) {
			XinydDebug.log(TAG, "current user is null", 1);
		} else {
			Constant.CURRENT_USER.show();

		}
	}
	
	/**
	 * The deprecated lifecycle wrappers ignore their activity argument and only print the
	 * not-initialized exception.
	 */
	@Deprecated
	public static void onCreate(Activity activity) {
		try {
			Xinyd.xinydOnCreate(null);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}

	}

	@Deprecated
	public static void onRestart(Activity activity) {
		try {
			xinydOnRestart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void onStart(Activity activity) {
		try {
			xinydOnStart();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}

	}

	@Deprecated
	public static void onResume(Activity activity) {
		try {
			xinydOnResume();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void onPause(Activity activity) {
		try {
			xinydOnPause();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void onStop(Activity activity) {
		try {
			xinydOnStop();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public static void onDestroy(Activity activity) {
		try {
			xinydOnDestroy();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}

	}

	@Deprecated
	public static boolean onBackPressed(Activity activity) {
		try {
			xinydOnBackPressed();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
		// Always returns false, whatever the channel did with the back press.
		return false;
	}

	/**
	 * 匿名登录or 登录 的入口方法
	 */
	@Deprecated
	public static void login(Context CTX, final LoginListener mLoginListener) {
		// Bridges to the new login with landscape set to true; onComplete is mapped to the old
		// form using the response's short error code and message.
		if (null != mLoginListener) {
			try {
				Xinyd.login(new XydLoginListener() {
					@Override
					public void onComplete(XinydResponse response, XinydUser user) {
						mLoginListener.onComplete(response.getShortErrorCode(), response.getMsg(), user);
					}

					@Override
					public void onFail(int errorCode, String errorMessage) {

					}

					@Override
					public void onException(XinydLoginException e) {

					}
				}, true);
			} catch (Exception e) {
				XinydDebug
						.log(TAG, "old login failed(exception)", -2);
			}
		}

	}

	public static void playLevelTenTracking(String androidID, String serverID,
			String playerID, String playerName, String id_or_email) {
		XinydTracking.playerLevelTenTracking(androidID, serverID, playerID,
				playerName, id_or_email);
	}

	public static void showFacebookPlatform(final String pageUrl, final String pageID) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// An empty or null URL returns silently here, while showMafiaLikesWindow logs the same
		// case.
		if(pageUrl == null || "".equals(pageUrl)){
			return;
		}
		Constant.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					new MafiaLikesWindow(Constant.activity, pageUrl, pageID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void showMafiaLikesWindow(final String pageUrl, final String pageID) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		if (pageUrl == null || "".equals(pageUrl)) {
			XinydUtils.logE("showMafiaLikesWindow failed : pageUrl is empty");
			return;
		}
		Constant.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					new MafiaLikesWindow(Constant.activity, pageUrl, pageID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void getFacebookLikeAmount(final String pageID, final FacebookInterface.OnPublicCompleteListener listener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// Uses the shared activity to get the Facebook helper and passes the page id and listener
		// through.
		FacebookFunction f = FacebookFunction.getInstance(Constant.activity);
		f.getFacebookLikedAmount(pageID, listener);
	}
	
	public static void getFacebookLikeAmount(final GetFacebookLikeAmountCompleteListener listener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// Posts game_id and device_id to the platform endpoint on a new thread, so both callbacks
		// run off the UI thread; the listener must not be null.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("game_id", String.valueOf(Constant.gameID));
				params.put("device_id", Constant.deviceID);
				try {
					String data = XinydUtils.urlPost(
							Constant.platformURL + "home_api/get_fb_fanpage_like_status", params);
					if (TextUtils.isEmpty(data)) {
						listener.onFailed(new IOException("network error"));
					} else{
						JSONObject jsonObject = new JSONObject(data);
						// The "result" field is parsed as an integer: {"result":"1"} gives
						// onComplete(1). A missing field becomes "", which fails to parse and goes
						// to onFailed.
						listener.onComplete(Integer.valueOf(jsonObject.optString("result")));
					}
				} catch (Exception e) {
					listener.onFailed(e);
				}
				
			}
		}.start();
	}

	@Deprecated
	public static void getFacebookLikeAmountByFQLQuery(final String pageID,
			final GetFacebookLikeAmountByFQLQueryCompleteListener listener) {
		// Delegates to the server-endpoint version and forwards both outcomes; a not-initialized
		// error is also reported through onFailed.
		try {
			getFacebookLikeAmount(new GetFacebookLikeAmountCompleteListener(){
				@Override
				public void onFailed(Exception e) {
					listener.onFailed(e);
				}

				@Override
				public void onComplete(int fbData){
					listener.onComplete(fbData);
				}
			});
		} catch (Exception e) {
			listener.onFailed(e);
		}
	}

	public static void initGooglePlayGamesClient(
			final InitGooglePlayGamesClientListener listener) {
		// Without Play services the listener hears "googlePlayService is not available" and no
		// client is built.
		if (XinydUtils.checkGoogleService(Constant.activity, false)) {
			XinydUtils
					.logE("googlePlayService is  available");
			// Builds a Games client with connection and failure callbacks, stores it in
			// Constant.googleApiClient, and connects it in the finally block. If building throws,
			// the finally block still checks Constant.googleApiClient, which may hold a client
			// from an earlier call.
			try {
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
						Constant.activity)
						.addApi(Games.API)
						.addScope(Games.SCOPE_GAMES)
						.addConnectionCallbacks(
								new GoogleApiClient.ConnectionCallbacks() {
									// A suspended connection is reported as a failure.
									public void onConnectionSuspended(int i) {
										XinydUtils
												.logE("gac connection suspended");
										if (listener != null) {
											listener.onFailed("connection suspended");
										}
									}

									public void onConnected(
											Bundle connectionHint) {
										XinydUtils
												.logE("gac connected");
										// A successful connection ends any sign-in resolution, so
										// xinydOnStart may reconnect again.
										duringLoginFlag = false;
										try {
											Games.setViewForPopups(
													Constant.googleApiClient,
													Constant.activity
															.findViewById(android.R.id.content));
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (listener != null) {
											listener.onComplete();
										}
									}
								})
						.addOnConnectionFailedListener(
								new GoogleApiClient.OnConnectionFailedListener() {
									public void onConnectionFailed(
											ConnectionResult connectionResult) {
										XinydUtils
												.logE("gac connection failed.Error code:"
														+ connectionResult
																.getErrorCode());
										// Worked count: failures 1 and 2 try to resolve; failure 3
										// resets the counter and calls onFailed with the error
										// code.
										gacConnectFailedTimes++;
										if (gacConnectFailedTimes > 2) {
											gacConnectFailedTimes = 0;
											if (listener != null) {
												listener.onFailed("connection failed:" + (connectionResult == null ? ""
																: connectionResult
																		.getErrorCode()));
											}
										} else {
											// Error code 4 sets duringLoginFlag so that
											// xinydOnStart does not reconnect while the resolution
											// screen is up.
											if (connectionResult.getErrorCode() == 4) {
												duringLoginFlag = true;
											} else {
												duringLoginFlag = false;
											}
											// Codes other than 6 start a resolution with request
											// code 74833, which xinydOnActivityResult answers by
											// reconnecting; code 6 is reported straight away.
											if (connectionResult.getErrorCode() != 6) {
												try {
													connectionResult
															.startResolutionForResult(
																	Constant.activity,
																	74833);
	
												} catch (IntentSender.SendIntentException e) {
													if (listener != null) {
														listener.onFailed("Exception in init google play games client.class:"
																+ e.getClass()
																		.toString()
																+ ",message:"
																+ e.getMessage());
													}
													e.printStackTrace();
												}
											} else {
												if (listener != null) {
													listener.onFailed("there is no google play games client");
												}
											}
										}
									}
								})
						.setViewForPopups(
								Constant.activity.findViewById(android.R.id.content));
				XinydUtils.logE("useDefaultAccount before");
				// Makes the client use the device's default account.
				builder.useDefaultAccount();
				XinydUtils.logE("useDefaultAccount after");
				// The new client replaces any earlier one in Constant without disconnecting it
				// first.
				Constant.googleApiClient = builder.build();
				XinydUtils.logE("Constant.googleApiClient after");
			} catch (Exception e1) {
				if (listener != null) {
					listener.onFailed("Exception in init google play games client.class:"
							+ e1.getClass().toString()
							+ ",message:"
							+ e1.getMessage());
				}
				e1.printStackTrace();
			} finally {
				XinydUtils.logE("init google play services finished");
				// Connects only when the client is neither connected nor already connecting.
				if (Constant.googleApiClient != null) {
					XinydUtils.logE("api client has build");
					if (Constant.googleApiClient.isConnected()) {
						XinydUtils.logE("api client is connected");
					} else if (Constant.googleApiClient.isConnecting()) {
						XinydUtils.logE("api client is connecting");
					} else {
						XinydUtils.logE("try to connect api");
						try {
							Constant.googleApiClient.connect();
							XinydUtils.logE("connecting...");
						} catch (Exception e) {
							e.printStackTrace();
							XinydUtils.logE("connecting failed");
						}
					}
				} else {
					XinydUtils.logE("api client is null");
				}
			}
		} else {
			if (listener != null) {
				listener.onFailed("googlePlayService is not available");
			}
		}
	}

	public static void unlockGooglePlayGamesAchievement(String achievementID,
			UnlockGooglePlayGamesAchievementListener listener) {
		// -1 means unlock outright rather than add steps.
		unlockGooglePlayGamesAchievement(achievementID, -1, listener);
	}

	/**
	 * 
	 * @param achievementID
	 * @param step
	 *            为-1时直接解锁成就，否则按step增加进度
	 * @param listener
	 */
	public static void unlockGooglePlayGamesAchievement(String achievementID,
			int step, UnlockGooglePlayGamesAchievementListener listener) {
		// Needs a non-empty id, Play services and a built client; otherwise onFailed is called.
		if (!TextUtils.isEmpty(achievementID)
				&& XinydUtils
						.checkGoogleService(Constant.activity, false)
				&& Constant.googleApiClient != null) {
			// When the client is not connected, the listener hears onClientConnecting and a
			// connect starts, but the achievement is not recorded by this call; the caller has to
			// call again once connected.
			if (!Constant.googleApiClient.isConnected()) {
				if (listener != null) {
					listener.onClientConnecting();
				}
				if (!Constant.googleApiClient.isConnecting()) {
					Constant.googleApiClient.connect();
				}
			} else {
				// onFinished fires before the unlock or increment is sent, so it means the request
				// was issued, not confirmed.
				if (listener != null) {
					listener.onFinished();
				}
				try {
					Games.setViewForPopups(Constant.googleApiClient,
							Constant.activity
									.findViewById(android.R.id.content));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any step other than -1 increments: step 2 adds two steps to the achievement.
				if (step == -1) {
					Games.Achievements.unlock(Constant.googleApiClient,
							achievementID);
				} else {
					Games.Achievements.increment(Constant.googleApiClient,
							achievementID, step);
				}
			}
		} else {
			if (listener != null) {
				listener.onFailed();
			}
		}
	}

	public static void showDefaultGooglePlayGamesAchievementActivity() {
		// Does nothing without Play services or a built client.
		if (XinydUtils.checkGoogleService(Constant.activity, false)
				&& Constant.googleApiClient != null) {

			// The achievements screen is launched right after a connect request, without waiting
			// for it to finish.
			if (!Constant.googleApiClient.isConnected()
					&& !Constant.googleApiClient.isConnecting()) {
				Constant.googleApiClient.connect();
			}
			try {
				Games.setViewForPopups(Constant.googleApiClient,
						Constant.activity.findViewById(android.R.id.content));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Opened with request code 74832, which differs from the 74833 used for connection
			// resolution.
			Constant.activity
					.startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(Constant.googleApiClient),
							74832);
		}
	}

	public static void getLastLoginUserPlayedServer(
			final GetPlayerServerListener listener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// With no logged-in user an empty user id is sent.
		XinydUtils
				.getUserPlayedServer(
						Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER
								.getUserId(), listener);
	}
	
	public static void fbLogin(XydLoginListener xydLoginListener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		XinydUtils.fbLogin(xydLoginListener);
	}
	
	/**
	 * Unlike fbLogin, this does not call checkInit.
	 */
	public static void googleLogin(XydLoginListener xydLoginListener){
		XinydUtils.googleLogin(xydLoginListener);
	}
	
	public static void getCurrentUserBindedTpTypes(GetBindedTpTypesListener listener) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		XinydUtils.getCurrentUserBindedTpTypes(listener);
	}

	/**
	 * 1、game_id
	 * 2、device_id
	 * 3、type:此向参数传固定值game_connect
	 * 4、message：传要上报的message
	 * 
	 * **/

	public static void reportMessageToBackupPlatform(final String message) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		// Skipped entirely when no backup platform URL is set.
		if(TextUtils.isEmpty(Constant.backupPlatformURL)){
			return;
		}
		new Thread(){
			@Override
			public void run(){
				HashMap<String,String> requestData = new HashMap<String,String>();
				requestData.put("type", "game_connect");
				requestData.put("device_id", Constant.deviceID);
				requestData.put("game_id", String.valueOf(Constant.gameID));
				requestData.put("message", message);
				// Up to three attempts; the loop stops at the first reply with error_code 0. A
				// reply with no error_code counts as -1, and an exception counts as a failed
				// attempt.
				for(int i=0;i<3;i++){
					try {
						String data = XinydUtils.makePostRequest(
								Constant.backupPlatformURL + "home_api/receive_sdk_error_info", requestData);
						JSONObject jsonFormatData = new JSONObject(data);
						int returnCode = jsonFormatData.optInt("error_code", -1);
						if(returnCode == 0){
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * @param message 上报的信息
	 **/
	public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String address) throws XinydCallMethodBeforeInitException {
		// Defaults the port to "80".
		reportMessageToBackupPlatformWithPingAddress(message, address, "80");
	}

	/**
	 * @param message 上报信息
	 * @param port 端口
	 * **/

	public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String address,final String port) throws XinydCallMethodBeforeInitException {
		XinydUtils.checkInit();
		if(TextUtils.isEmpty(Constant.backupPlatformURL)){
			return;
		}
		new Thread(){
			@Override
			public void run(){
				HashMap<String,String> requestData = new HashMap<String,String>();
				requestData.put("type", "game_connect");
				requestData.put("device_id", Constant.deviceID);
				requestData.put("game_id", String.valueOf(Constant.gameID));
				requestData.put("message", message);
				// Runs on this background thread before the report: 10 connects to the address.
				PingResult result = Ping.ping(address, port, 10);
				// With a ping result the request carries target ip, loss rate and average delay;
				// without one it carries the address and a network error marker.
				if(result != null){
					requestData.put("target_ip", String.valueOf(result.getTargetIp()));
					requestData.put("loss_rate", String.valueOf(result.getLossRate()));
					requestData.put("delay", String.valueOf(result.getAverageDelay()));
				}else{
					requestData.put("address", address);
					requestData.put("error", "net_work_error");
				}
				// Same three-attempt rule as reportMessageToBackupPlatform.
				for(int i=0;i<3;i++){
					try {
						String data = XinydUtils.makePostRequest(
								Constant.backupPlatformURL + "home_api/receive_sdk_error_info", requestData);
						JSONObject jsonFormatData = new JSONObject(data);
						int returnCode = jsonFormatData.optInt("error_code", -1);
						if(returnCode == 0){
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	public static void getTpUserGameInfo(String tpType,GetTpUserGameInfoListener listener){
		// Uses "-1" as server_id when no server is given.
		getTpUserGameInfo(tpType, "-1", listener);
	}
	
	public static void getTpUserGameInfo(String tpType,String server_id,GetTpUserGameInfoListener listener){
		XinydUtils.getTpUserGameInfo(tpType, server_id, listener);
	}
	
	public static void shouldPushNotification(boolean shouldPushNotification) throws XinydCallMethodBeforeInitException{
		ExtraParamsProvider.shouldPushNotification(shouldPushNotification);
	}
	
	public static void clearAllNotify() throws XinydCallMethodBeforeInitException{
		XinydUtils.clearAllNotify();
	}
	
	public static void pickupGallery(OnHeadPortraitListener listener){
		// The listener is only stored here; the picked image comes back through
		// xinydOnActivityResult as request 517.
		Constant.onHeadPortraitListener = listener;
		Intent intent = new Intent(Intent.ACTION_PICK,  
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
		Constant.activity.startActivityForResult(intent,517);
	}
	
	public static void takePhoto(OnHeadPortraitListener listener){
		// Like pickupGallery, the listener is stored in Constant before the camera is started.
		Constant.onHeadPortraitListener = listener;
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to hand.jpg in the app's pictures directory, which the 518 branch of
		// xinydOnActivityResult reads back.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),  
			          "hand.jpg")));
			Constant.activity.startActivityForResult(intent,518);
			}
		else{
			// The listener must not be null on this path, which is taken when external storage is
			// not mounted.
			listener.onNoSDCard();
		}
	}
	
	public static void photoClip(Uri uri){
		// Asks the system crop action for a square crop with a 1:1 aspect ratio.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		// Output is 126 by 126 pixels, returned in the result data, with request code 519.
		intent.putExtra("outputX", 126);  
		intent.putExtra("outputY", 126);  
		intent.putExtra("return-data", true);  
		Constant.activity.startActivityForResult(intent, 519) ;
	}	
	
	public static void fbTracking(final String eventName,final Bundle params){
		// The logger is created on the first call, before the event is logged.
		if(Constant.fbAppEventsLogger == null){
			try {
				Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Constant.fbAppEventsLogger.logEvent(eventName, params);
	}
	
	/**
	 * The listener is kept in Constant and called from the 520 branch of xinydOnActivityResult.
	 */
	public static void openHelperActivity(OnCloseHelperActivityListener mOnCloseHelperActivityListener){
		Constant.onCloseHelperActivityListener = mOnCloseHelperActivityListener;
		Constant.activity.startActivityForResult(new Intent(Constant.activity, GameHelperDocumentActivity.class), 520);
	}
	
    public static void initFacebookInvite(){
    	try {
			// Only the init check is caught here; exceptions from initInvitablefriends itself are
			// not caught.
			XinydUtils.checkInit();
			XinydUtils.initInvitablefriends();
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
			// Setting the failure flag and message stops a waiting fbInviteFriends thread, which
			// then reports -4005 with this message.
			Constant.isUpdateFbTokenFailed = true;
			Constant.updateFbTokenMessage = e.getMessage();
		}
    	
    }
	
	public static void getInvitabeFriendsList(boolean isUninvited,OnGetInvitablefriendsListener listener){
		// Sleeps at least once, then polls every 500 ms until the Facebook SDK is ready.
		new Thread(){
			@Override
			public void run(){
				do {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while(!Constant.isFacebookSdkInited);
				// The flag lives in shared Constant, so two overlapping calls with different
				// isUninvited values use whichever was set last.
				Constant.isGetUninvitedFriends = isUninvited;
				XinydUtils.getInvitablefriends(listener);
			}
		}.start();
	}
	
	public static void fbInviteFriends(final String message , final String userId, final OnFbInviteFriendsListener listener){
		// Without a token, a server fetch starts and a thread waits for either a token or the
		// failure flag.
		if(Constant.fbAccessToken == null){
			XinydUtils.getFbTokenFromServer();
			new Thread(){
				@Override
				public void run(){
					do {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while(Constant.fbAccessToken == null && !Constant.isUpdateFbTokenFailed);
					// The failure flag is checked first; with a token present, the method runs
					// again and takes the dialog branch.
					if(Constant.isUpdateFbTokenFailed){
						if(listener != null){
							listener.onFailed(-4005, Constant.updateFbTokenMessage);
						}
					}else{
						fbInviteFriends(message, userId, listener);
					}
				}
			}.start();
		}else{
			// The dialog must be built and shown on the UI thread; it invites exactly one
			// recipient, the given userId.
			Constant.activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					GameRequestContent.Builder gameRequestContentBuilder = new GameRequestContent.Builder()
					.setMessage(message).setRecipients(Collections.singletonList(userId));

					// One CallbackManager is created and shared, since xinydOnActivityResult
					// forwards results to Constant.callbackManager.
					if(Constant.callbackManager == null){
						Constant.callbackManager = CallbackManager.Factory.create();
					}
					GameRequestDialog requestDialog = new GameRequestDialog(Constant.activity);
					requestDialog.registerCallback(Constant.callbackManager, new FbInviteCallback(listener));
					// If the dialog cannot be shown, nothing is displayed and the listener is
					// never called.
					if (GameRequestDialog.canShow()) {
						requestDialog.show(gameRequestContentBuilder.build());
					}
				}
				
			});
		}
	}
	
	/**
	 * 读取本地文件内容
	 * @param path
	 * @return
	 */
	public static String readSdcardFile(String path){
		// Returns "" when external storage is not mounted, or when the storage permission is
		// missing on API 23 and later.
		String content = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist){
			if (Build.VERSION.SDK_INT >= 23) {
				if (!XinydUtils.selfPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
					return content;
				}
			}
			File sdCardDir = Environment.getExternalStorageDirectory();
			// Paths are relative to the external storage root; "game/save.txt" and
			// "/game/save.txt" both become the root path plus "/game/save.txt".
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			String filePath = sdCardDir.getPath() + path;
			XinydUtils.logE("readFile:" + filePath);
			content = XinydUtils.readBinFile(sdCardDir.getPath() + path);
		}
		return content;
	}
	
	/**
	 * 保存字符串到本地文件
	 * @param data
	 * @param path
	 * @return
	 */
	public static boolean writeSdcardFile(String data ,String path){
		// Same storage and permission checks as readSdcardFile; false is returned when either
		// fails.
		boolean success = false;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) { 
			if (Build.VERSION.SDK_INT >= 23) {
				if (!XinydUtils.selfPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
					return success;
				}
			}
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			String filePath = sdCardDir.getPath() + path;
			XinydUtils.logE("writeFile:" + filePath);
			File tf = new File(filePath);
			File pfile = tf.getParentFile();
			// Creates any missing parent directories before writing, so a nested path such as
			// "a/b/c.txt" can be written.
			pfile.mkdirs();
			
			success = XinydUtils.printBinFile(filePath,data);
			
		}
		return success;
	}
	
	/**
	 * 删除本地文件
	 * @param path
	 * @return
	 */
	public static boolean deleteSdcardFile(String path){
		// Same checks and path rule as readSdcardFile.
		boolean success = false;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (!XinydUtils.selfPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
					return success;
				}
			}
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			String filePath = sdCardDir.getPath() + path;
			XinydUtils.logE("deleteFile:" + filePath);
			File tf = new File(filePath);
			// File.delete returns false when the file does not exist or cannot be removed.
			success = tf.delete();
		}
		return success;
	}
	
	/**
	 * 获取当前设备的信息
	 * @param listener
	 */
	public static void getDeviceAndOSInfos(OnGetDeviceAndOSInfosListener listener){
		// Builds the info synchronously and calls the listener on the calling thread; on a JSON
		// error the trace is printed and the listener is not called.
		try{
			JSONObject info = new JSONObject();
			info.put("device_id", Constant.deviceID);
			info.put("device_type",Build.MODEL);
			// os_type is "amazon" when the app was installed by Amazon and "android" otherwise.
			info.put("os_type",Constant.isInstalledByAmazon?"amazon":"android");
			info.put("os_version", Build.VERSION.RELEASE);
			listener.onComplete(info);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
