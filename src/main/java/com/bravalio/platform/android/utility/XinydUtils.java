package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.graph.GraphRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.LoginSession;
import com.bravalio.platform.android.model.Order;
import com.bravalio.platform.android.model.XinydUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own machinery behind Xinyd: init and startup, the platform calls, words, dialogs and
 * file and picture helpers.
 */
public class XinydUtils {
	private static final String TAG = "xydSDK";
	/** The manifest meta-data of the app that holds the platform's base URL. */
	public static final String PLATFORM_URL_SETTING = "xinyd_platform_url";
	/**
	 * Used for connecting and again for reading, so a call can take about 30 s before it fails.
	 */
	private static final int TIMEOUT_MS = 15000;

	/** Set while a Google bind runs, so that activity results go to onGoogleBindResult. */
	public static boolean googleBindFlag = false;

	/**
	 * getGamePackageInfo calls it on its own thread, after the call has ended.
	 */
	public static interface OnGetGamePackageInfoListener {
		public void onSuccess();

		public void onFailed();
	}

	/** The SDK's log file in the app's files folder. */
	public static class SDKLog {
		public static void writeLogToFile(String msg, int level) {
			write(level + " " + msg);
		}

		public static void writeLogToFile(String msg, int level, Exception e) {
			StringWriter trace = new StringWriter();
			if (e != null) {
				e.printStackTrace(new PrintWriter(trace));
			}
			write(level + " " + msg + "\n" + trace);
		}

		/**
		 * Synchronized so that lines from background threads do not interleave in the file. Before
		 * init the line goes only to Logcat; after init it is appended to the file as well.
		 */
		private static synchronized void write(String line) {
			Log.d(TAG, line);
			if (Constant.activity == null) {
				return;
			}
			try {
				FileWriter writer = new FileWriter(new File(Constant.activity.getFilesDir(), "xinyd_sdk.log"), true);
				try {
					writer.write(new Date() + " " + line + "\n");
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "sdk log not written: " + e.getMessage());
			}
		}
	}

	public static void init(Activity activity, int gameID, String language, int platformID,
			String clientID, String clientSecret, boolean debugMode, String displayMode,
			String packageName, String resPackageName) {
		// The activity is set first, because SDKLog and later steps depend on Constant.activity.
		Constant.activity = activity;
		Constant.gameID = gameID;
		Constant.language = language;
		Constant.platformID = platformID;
		Constant.clientID = clientID;
		Constant.clientSecret = clientSecret;
		Constant.isDebugMode = debugMode;
		// A true debugMode gives XinydDebug mode 0, which writes detail lines.
		XinydDebug.setDebugMode(debugMode ? 0 : 1);
		Constant.mode = displayMode == null ? Xinyd.Mode.MODE_NORMAL : displayMode;
		Constant.packageName = packageName;
		Constant.resPackageName = resPackageName;
		Constant.deviceID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		PackageManager pm = activity.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Stays null when the manifest has no meta-data for the key; every platform call uses
			// this URL.
			Constant.platformURL = meta == null ? null : meta.getString(PLATFORM_URL_SETTING);
		} catch (PackageManager.NameNotFoundException e) {
			logE("platform url not read: " + e.getMessage());
		}
		// True only when the installer package name equals this string; a null installer gives
		// false.
		Constant.isInstalledByAmazon = "com.amazon.venezia".equals(pm.getInstallerPackageName(activity.getPackageName()));
		XinydUser last = null;
		try {
			last = UserDBManager.getLastLoginUser(activity);
		} catch (JSONException e) {
			// A stored row that cannot be read is only logged, and the SDK starts with an empty
			// user.
			logE("saved user not read: " + e.getMessage());
		}
		// After init CURRENT_USER is never null; without a saved user it has no uid.
		Constant.CURRENT_USER = last == null ? new XinydUser() : last;
		// Set last, so checkInit passes only after every field above has been set.
		Constant.isInited = true;
	}

	public static void checkInit() throws XinydCallMethodBeforeInitException {
		if (!Constant.isInited) {
			throw new XinydCallMethodBeforeInitException();
		}
	}

	/**
	 * Asks the platform for the game's settings in the background, then for the game package info;
	 * sets isStartUpFinished once both calls have answered.
	 */
	public static void startup() {
		// The network calls run on this thread. A startup refusal or failure returns before
		// isStartUpFinished is set; a failed package info call still lets it be set.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(makeRequest(Constant.platformURL,
							new HashMap<String, String>(), XinydMid.mid("startup")));
					if (json.getInt("error_code") != 0) {
						logE("startup refused: " + json.optString("error_msg"));
						return;
					}
					// With a null fallback, a missing key leaves the field null.
					Constant.fbAppID = json.optString("fb_app_id", null);
					FacebookFunction.cacheFbAppId(Constant.activity, Constant.fbAppID);
					Constant.WbAppId = json.optString("wb_app_id", null);
					Constant.WbRedirectUrl = json.optString("wb_redirect_url", null);
					Constant.backupPlatformURL = json.optString("backup_platform_url", null);
					Constant.senderID = json.optString("sender_id", null);
					Constant.helper_picture = json.optString("helper_picture", null);
					Constant.helper_picture_version = json.optInt("helper_picture_version", -1);
					Map<String, String> functions = new HashMap<String, String>();
					JSONObject map = json.optJSONObject("function_map");
					if (map != null) {
						for (Iterator<String> keys = map.keys(); keys.hasNext();) {
							String key = keys.next();
							functions.put(key, map.getString(key));
						}
					}
					// Replaced as a whole; an answer without function_map leaves it empty.
					Constant.founctionMap = functions;
					// Runs on this same thread, so the flag below is set only after this call has
					// answered.
					getGamePackageInfo(null);
					Constant.isStartUpFinished = true;
				} catch (IOException e) {
					logE("startup failed: " + e.getMessage());
				} catch (JSONException e) {
					logE("startup answer not read: " + e.getMessage());
				}
			}
		}.start();
	}

	/** Asks the platform for the game package info (billing key, recharge-view and first-charge flags). */
	public static void getGamePackageInfo(OnGetGamePackageInfoListener listener) {
		// The request runs on the caller's thread, so this must not be called on the UI thread.
		// The "running" flag is cleared whatever the outcome; the "finished" flag is only ever
		// set, and only on success.
		Constant.isGetGamePackageInfoIng = true;
		boolean success = false;
		try {
			JSONObject json = new JSONObject(makeRequest(Constant.platformURL,
					new HashMap<String, String>(), XinydMid.mid("get_game_package_info")));
			if (json.getInt("error_code") == 0) {
				Constant.base64EncodedPublicKey = json.optString("public_key", null);
				// optBoolean gives false when the key is missing.
				Constant.shouldOpenRechargeView = json.optBoolean("open_recharge_view");
				Constant.first_double_on = json.optBoolean("first_double_on");
				Constant.isGetGamePackageInfoFinished = true;
				success = true;
			} else {
				logE("game package info refused: " + json.optString("error_msg"));
			}
		} catch (IOException e) {
			logE("game package info failed: " + e.getMessage());
		} catch (JSONException e) {
			logE("game package info not read: " + e.getMessage());
		}
		Constant.isGetGamePackageInfoIng = false;
		if (listener != null) {
			if (success) {
				listener.onSuccess();
			} else {
				listener.onFailed();
			}
		}
	}

	public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
		return makeRequest(url, params, mid, true);
	}

	/**
	 * Calls the platform: posts params with mid, game_id, platform_id, client_id, device_id (and,
	 * withSession, the logged-in user's uid unless params name one) and their signature. Returns
	 * the answer's body; throws IOException when the call fails.
	 */
	public static String makeRequest(String url, Map<String, String> params, int mid, boolean withSession)
			throws IOException {
		// The copy leaves the caller's map unchanged, and its sorted keys fix the form body's
		// order; a null key throws NullPointerException.
		Map<String, String> all = new TreeMap<String, String>(params);
		if (withSession && !all.containsKey("uid") && Constant.CURRENT_USER != null
				&& !"".equals(Constant.CURRENT_USER.getUserId())) {
			all.put("uid", Constant.CURRENT_USER.getUserId());
		}
		// These keys always overwrite same-named entries from the caller, as with anonymousLogin's
		// game_id.
		all.put("mid", String.valueOf(mid));
		all.put("game_id", String.valueOf(Constant.gameID));
		all.put("platform_id", String.valueOf(Constant.platformID));
		all.put("client_id", Constant.clientID == null ? "" : Constant.clientID);
		all.put("device_id", Constant.deviceID == null ? "" : Constant.deviceID);
		// Computed last, so the signature covers every other param.
		all.put("sign", sign(all, Constant.clientSecret));
		return post(url, all);
	}

	/** The signature of params: md5 of "k=v" pairs sorted by key and joined by "&", then the secret. */
	private static String sign(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getKey().equals("sign")) {
				continue;
			}
			if (text.length() > 0) {
				text.append('&');
			}
			// A null value is signed as "", the same as post sends it.
			text.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		text.append(secret == null ? "" : secret);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/** Posts params form-encoded to url; throws IOException when the call fails. */
	public static String makePostRequest(String url, Map<String, String> params) throws IOException {
		return post(url, params);
	}

	/** Posts params form-encoded to url; "" when the call fails. */
	public static String urlPost(String url, Map<String, String> params) {
		try {
			return post(url, params);
		} catch (IOException e) {
			logE("post to " + url + " failed: " + e.getMessage());
			return "";
		}
	}

	/**
	 * Sends the entries in the map's own iteration order; both keys and values are URL-encoded in
	 * UTF-8.
	 */
	private static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			// Any status other than 200, other 2xx codes included, throws without the body being
			// read.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			return new String(readStream(conn.getInputStream()), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/** Keeps the login call (mid and params) as the user's session, to log the user back in later. */
	public static LoginSession getLoginSession(Map<String, String> params, int mid, int sessionType) {
		return new LoginSession(mid, params);
	}

	/** Anonymous login: the platform's user of this device, made at the first login. */
	public static void anonymousLogin() {
		anonymousLogin(null);
	}

	/** Anonymous login that reports to listener, or to Constant.mXydLoginListener when it is null. */
	public static void anonymousLogin(final Xinyd.XydLoginListener listener) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tp_code", Xinyd.TpTypes.DEVICE);
				params.put("tp_user_id", Constant.deviceID == null ? "" : Constant.deviceID);
				params.put("game_id", String.valueOf(Constant.gameID));
				XinydUser user = new XinydUser();
				// The login call is kept as the session, so that once the login succeeds,
				// afterAutoLogin can send it again.
				user.setSession(getLoginSession(params, XinydMid.mid("tp_user_login"), 0));
				loginAtPlatform(user, listener);
			}
		}.start();
	}

	/**
	 * Logs the last saved user back in by sending its session again, or logs in anonymously when
	 * no user is saved. Without isSimple a loading dialog shows meanwhile.
	 */
	public static void afterAutoLogin(boolean isSimple) {
		// The login runs on the caller's thread, so this must be called off the UI thread.
		XinydUser saved = Constant.CURRENT_USER;
		if (saved == null || "".equals(saved.getUserId()) || saved.getSession().isEmpty()) {
			anonymousLogin();
			return;
		}
		// An array, so that the two UI runnables share the dialog; they run in the order they are
		// posted, so the dismissing one finds the dialog the other made.
		final Dialog[] dialog = new Dialog[1];
		if (!isSimple) {
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog[0] = createLoadingDialog(Constant.activity, getWords("loading"));
					dialog[0].show();
				}
			});
		}
		// A null listener sends the outcome to Constant.mXydLoginListener.
		loginAtPlatform(saved, null);
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog[0] != null && dialog[0].isShowing()) {
					dialog[0].dismiss();
				}
			}
		});
	}

	/**
	 * Sends the user's login call (its session) to the platform; on success the user, with the
	 * uid the platform gave, becomes the current user and is saved. Reports to given, or to
	 * Constant.mXydLoginListener when it is null.
	 */
	private static void loginAtPlatform(XinydUser user, Xinyd.XydLoginListener given) {
		Xinyd.XydLoginListener listener = given == null ? Constant.mXydLoginListener : given;
		LoginSession session = user.getSession();
		try {
			// Without the session, the previous user's uid is not added to the login call.
			JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, session.getParams(), session.getMid(), false));
			int code = answer.getInt("error_code");
			if (code != 0) {
				if (listener != null) {
					listener.onFail(code, answer.optString("error_msg"));
				}
				return;
			}
			// The uid is set and the user saved before the orders are resumed, because the orders
			// are looked up under this uid. The login time is in seconds.
			user.setUserId(answer.getString("uid"));
			user.setLastLoginTime(System.currentTimeMillis() / 1000);
			Constant.CURRENT_USER = user;
			UserDBManager.insertUser(Constant.activity, user);
			resumeConsumedOrders(user.getUserId());
			// Only an is_reg of 1 counts as a registration; a missing key counts as a login.
			if (answer.optInt("is_reg", -1) == 1) {
				XinydTracking.registerTracking(user);
			} else {
				XinydTracking.loginTracking(user);
			}
			if (listener != null) {
				// The code is the mid shifted into the upper 16 bits, for example a mid of 3 gives
				// 196608.
				listener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login") << 16, "login success", null), user);
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onException(new XinydLoginException("platform not reached", e));
			}
		} catch (JSONException e) {
			if (listener != null) {
				listener.onException(new XinydLoginException("platform answer not read", e));
			}
		}
	}

	/**
	 * Once the user uid has logged in: each of its orders that Google Play consumed and the platform
	 * has not confirmed (status 2) goes to a GooglePlayPurchaseHelper, which confirms it again.
	 */
	public static void resumeConsumedOrders(String uid) {
		// Called on loginAtPlatform's background thread; each helper is made and started on the UI
		// thread.
		for (final Order order : OrderDBManager.getOrders(Constant.activity, uid, 2)) {
			Constant.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new GooglePlayPurchaseHelper(Constant.activity, order.getSku(), order.getOrderSn(), order.getUserId())
							.execute();
				}
			});
		}
	}

	/** Facebook login without the login window. */
	public static void fbLogin(final Xinyd.XydLoginListener listener) {
		FacebookFunction.getInstance(Constant.activity).login(new FacebookInterface.FbLoginListener() {
			@Override
			public void onComplete(XinydResponse response) {
				reportLogin(listener, response);
			}
		}, FacebookFunction.FacebookLoginMode.LOGIN_MODE_NORMAL);
	}

	/** Tells listener how a login that answers with a XinydResponse ended. */
	public static void reportLogin(Xinyd.XydLoginListener listener, XinydResponse response) {
		if (listener == null) {
			return;
		}
		if (response.isSuccess()) {
			listener.onComplete(response, Constant.CURRENT_USER);
		} else {
			listener.onFail(response.getShortErrorCode(), response.getMsg());
		}
	}

	/** Google login without the login window. */
	public static void googleLogin(final Xinyd.XydLoginListener listener) {
		// The listener must not be null, because both callbacks use it without a check. A null
		// helper is reported as a Google login that is already running.
		GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, GoogleLoginHelper.MODE_LOGIN,
				new GoogleLoginHelper.GoogleLoginListener() {
					@Override
					public void onComplete(XinydResponse response, XinydUser user) {
						listener.onComplete(response, user);
					}

					@Override
					public void onFailed(int errorCode, String errorMsg, Exception ex) {
						listener.onFail(errorCode, errorMsg);
					}
				});
		if (helper == null) {
			listener.onFail(-1, "a Google login is running");
		} else {
			helper.execute();
		}
	}

	/**
	 * The call is made in the background, and its failure is only logged.
	 */
	public static void create_player(int serverID, String playerID, String playerName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("server_id", String.valueOf(serverID));
		params.put("player_id", playerID);
		params.put("player_name", playerName);
		callInBackground("create_player", params);
	}

	/** Tells the platform which server the player went into. */
	public static void selectServer(int serverId, String playerID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("server_id", String.valueOf(serverId));
		if (playerID != null) {
			params.put("player_id", playerID);
		}
		callInBackground("select_server", params);
	}

	/** Makes the platform call in the background; its failure is only logged. */
	public static void callInBackground(final String call, final Map<String, String> params) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid(call)));
					// A missing error_code counts as a refusal.
					if (answer.optInt("error_code", -1) != 0) {
						logE(call + " refused: " + answer.optString("error_msg"));
					}
				} catch (IOException e) {
					logE(call + " failed: " + e.getMessage());
				} catch (JSONException e) {
					logE(call + " answer not read: " + e.getMessage());
				}
			}
		}.start();
	}

	/** Lists the ids of the servers where the user uid has played. */
	public static void getUserPlayedServer(String uid, final Xinyd.GetPlayerServerListener listener) {
		fetchArray("get_user_played_server", uid, "server_ids", new ArrayAnswer() {
			@Override
			public void onArray(JSONArray ids) throws JSONException {
				ArrayList<Integer> servers = new ArrayList<Integer>();
				for (int i = 0; i < ids.length(); i++) {
					servers.add(ids.getInt(i));
				}
				listener.onComplete(servers);
			}

			@Override
			public void onFailed(int errorCode, String message) {
				listener.onFailed(errorCode, message);
			}
		});
	}

	/** Where fetchArray delivers the array, or the error code and message. */
	private interface ArrayAnswer {
		void onArray(JSONArray array) throws JSONException;

		void onFailed(int errorCode, String message);
	}

	/** Makes the platform call for uid in the background and hands on the array under key. */
	private static void fetchArray(final String call, final String uid, final String key, final ArrayAnswer answer) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				try {
					JSONObject json = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid(call)));
					int code = json.getInt("error_code");
					if (code != 0) {
						answer.onFailed(code, json.optString("error_msg"));
					} else {
						answer.onArray(json.getJSONArray(key));
					}
				} catch (IOException e) {
					answer.onFailed(-401, e.getMessage());
				} catch (JSONException e) {
					answer.onFailed(-101, e.getMessage());
				}
			}
		}.start();
	}

	public static boolean isThereAnyLoginUser() {
		return Constant.CURRENT_USER != null && !"".equals(Constant.CURRENT_USER.getUserId());
	}

	/** Binds the signed-in Facebook account to the current user (FacebookFunction's bind mode). */
	public static void bindFacebookUser(final Xinyd.TpBindListener listener) {
		FacebookFunction facebook = FacebookFunction.getInstance(Constant.activity);
		// The login below gets no listener of its own, so the outcome reaches the caller only
		// through this bind listener.
		facebook.setBindListener(new FacebookInterface.OnBindCompleteListener() {
			@Override
			public void onComplete(XinydResponse response) {
				if (listener == null) {
					return;
				}
				if (response.isSuccess()) {
					listener.onComplete();
				} else {
					listener.onFailed(response.getShortErrorCode(), response.getMsg());
				}
			}
		});
		facebook.login(null, FacebookFunction.FacebookLoginMode.LOGIN_MODE_BIND);
	}

	/** Binds this device to the current user. */
	public static void bindDeviceUser(Xinyd.TpBindListener listener) {
		bind(Xinyd.TpTypes.DEVICE, Constant.deviceID, listener);
	}

	/** Binds a Google account to the current user; activity results go to onGoogleBindResult meanwhile. */
	public static void bindGoogleUser(final Xinyd.TpBindListener listener) {
		GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, GoogleLoginHelper.MODE_BIND,
				new GoogleLoginHelper.GoogleLoginListener() {
					@Override
					public void onComplete(XinydResponse response, XinydUser user) {
						googleBindFlag = false;
						if (listener != null) {
							listener.onComplete();
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg, Exception ex) {
						googleBindFlag = false;
						if (listener != null) {
							listener.onFailed(errorCode, errorMsg);
						}
					}
				});
		if (helper == null) {
			if (listener != null) {
				listener.onFailed(-1, "a Google login is running");
			}
			return;
		}
		// Set only once a helper exists, so a refused bind never leaves the flag set.
		googleBindFlag = true;
		helper.execute();
	}

	/**
	 * Results during a Google bind reach the running GoogleLoginHelper from Xinyd itself; once no
	 * helper runs any more, the bind has ended.
	 */
	public static void onGoogleBindResult(int requestCode, int resultCode, Intent data) {
		// This only clears the flag; the codes and data are not read here.
		if (!GoogleLoginHelper.isRunning()) {
			googleBindFlag = false;
		}
	}

	/** Binds the Google Play Games player of Constant.googleApiClient, once the client has connected. */
	public static void bindGooglePlayGamesUser(final Xinyd.TpBindListener listener) {
		new Thread() {
			@Override
			public void run() {
				GoogleApiClient client = Constant.googleApiClient;
				// Waits up to 60 times 500 ms, 30 s in all, while the client is still connecting;
				// an interrupt stops the wait early.
				for (int i = 0; i < 60 && client != null && client.isConnecting(); i++) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (client == null || !client.isConnected()) {
					if (listener != null) {
						listener.onFailed(-1, "google play games is not connected");
					}
					return;
				}
				bind(Xinyd.TpTypes.GOOGLE_PLAY_GAMES, Games.Players.getCurrentPlayerId(client), listener);
			}
		}.start();
	}

	/** Binds a third-party account to the current user at the platform, in the background. */
	private static void bind(final String tpType, final String tpUserId, final Xinyd.TpBindListener listener) {
		// tp_data is always "", and a null tpUserId is sent as "". A successful bind changes
		// nothing stored on the device; the callbacks run on this background thread.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Constant.CURRENT_USER.getUserId());
				params.put("tp_code", tpType);
				params.put("tp_user_id", tpUserId == null ? "" : tpUserId);
				params.put("tp_data", "");
				try {
					JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_bind")));
					int code = answer.getInt("error_code");
					if (listener == null) {
						return;
					}
					if (code == 0) {
						listener.onComplete();
					} else {
						listener.onFailed(code, answer.optString("error_msg"));
					}
				} catch (IOException e) {
					if (listener != null) {
						listener.onException(-401, e);
					}
				} catch (JSONException e) {
					if (listener != null) {
						listener.onException(-101, e);
					}
				}
			}
		}.start();
	}

	/** Unbinds the current user's account of tpType at the platform. */
	public static void tpUnbind(final String tpType, final Xinyd.TpUnbindListener listener) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", Constant.CURRENT_USER.getUserId());
				params.put("tp_code", tpType);
				try {
					JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_unbind")));
					int code = answer.getInt("error_code");
					// The local record is removed only on success, and before the listener hears
					// of it.
					if (code == 0) {
						forgetTpAccount(tpType);
					}
					if (listener == null) {
						return;
					}
					if (code == 0) {
						listener.onComplete();
					} else {
						listener.onFailed(code, new Exception(answer.optString("error_msg")));
					}
				} catch (IOException e) {
					if (listener != null) {
						listener.onFailed(-401, e);
					}
				} catch (JSONException e) {
					if (listener != null) {
						listener.onFailed(-101, e);
					}
				}
			}
		}.start();
	}

	/**
	 * Removes the current user's account of tpType from the user and the user store, where the
	 * binds and logins of Facebook (type 1), Google (2) and Weibo (4) keep it.
	 */
	public static void forgetTpAccount(String tpType) throws JSONException {
		// Any other type gives -1, which removes only an entry stored under -1.
		int type = Xinyd.TpTypes.FACEBOOK.equals(tpType) ? 1 : Xinyd.TpTypes.GOOGLE.equals(tpType) ? 2
				: "wb".equals(tpType) ? 4 : -1;
		// The user is saved again only when an entry was removed; the row is replaced, but
		// last_login stays the same.
		if (Constant.CURRENT_USER.getTpUsers().remove(type) != null) {
			UserDBManager.insertUser(Constant.activity, Constant.CURRENT_USER);
		}
	}

	/** Lists the tp types of the accounts bound to the current user. */
	public static void getCurrentUserBindedTpTypes(final Xinyd.GetBindedTpTypesListener listener) {
		fetchArray("get_user_binded_tp_types", Constant.CURRENT_USER.getUserId(), "tp_types", new ArrayAnswer() {
			@Override
			public void onArray(JSONArray types) throws JSONException {
				ArrayList<String> tps = new ArrayList<String>();
				for (int i = 0; i < types.length(); i++) {
					tps.add(types.getString(i));
				}
				listener.onComplete(tps);
			}

			@Override
			public void onFailed(int errorCode, String message) {
				listener.onFailed(errorCode, message);
			}
		});
	}

	/** The game info of the player of a Facebook or Google account, on serverId ("-1" for every server). */
	public static void getTpUserGameInfo(String tpType, String serverId, final Xinyd.GetTpUserGameInfoListener listener) {
		if (Xinyd.TpTypes.FACEBOOK.equals(tpType)) {
			FacebookFunction.getInstance(Constant.activity).fbCheckInfo(serverId,
					FacebookFunction.FacebookLoginMode.LOGIN_MODE_CHECK_INFO, new FacebookInterface.OnCheckInfoListener() {
						@Override
						public void onComplete(XinydResponse response, String msg, int code, Exception e) {
							// Success needs both a response and code 0. Otherwise an exception is
							// passed on when there is one, else the code and message.
							if (response != null && code == 0) {
								listener.onSuccess(response.getData());
							} else if (e != null) {
								listener.onException(e);
							} else {
								listener.onFailed(code, msg);
							}
						}
					});
		} else if (Xinyd.TpTypes.GOOGLE.equals(tpType)) {
			GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, GoogleLoginHelper.MODE_CHECK_INFO,
					new GoogleLoginHelper.GoogleLoginListener() {
						@Override
						public void onComplete(XinydResponse response, XinydUser user) {
							listener.onSuccess(response.getData());
						}

						@Override
						public void onFailed(int errorCode, String errorMsg, Exception ex) {
							if (ex != null) {
								listener.onException(ex);
							} else {
								listener.onFailed(errorCode, errorMsg);
							}
						}
					});
			if (helper == null) {
				listener.onFailed(-1, "a Google login is running");
				return;
			}
			helper.setServerId(serverId);
			helper.execute();
		} else {
			listener.onFailed(-1, "no game info for tp type " + tpType);
		}
	}

	/** A direct Google purchase of one package: an order at the platform, then its GooglePlayPurchaseHelper. */
	public static void doGooglePurchase(final Activity activity, String channelID, final String serverID,
			final String payAmount, final String packageID, final String extra, final String payMethodData) {
		// These are set before the thread starts, because createOrder reads Constant.channelID.
		Constant.channelID = channelID;
		Constant.CURRENT_SERVER = serverID;
		Constant.purchaseExtra = extra;
		new Thread() {
			@Override
			public void run() {
				// Read once, so the helper gets the uid that was current when the order started.
				final String uid = Constant.CURRENT_USER.getUserId();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("pay_amount", payAmount == null ? "" : payAmount);
					params.put("pay_method_data", payMethodData == null ? "" : payMethodData);
					final JSONObject order = createOrder(packageID, serverID, extra, params);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The answer's extra holds the package's SKU.
							new GooglePlayPurchaseHelper(activity, order.optString("extra"), order.optString("order_sn"), uid,
									true).execute();
						}
					});
				} catch (IOException e) {
					purchaseFailed(activity, e.getMessage());
				} catch (JSONException e) {
					purchaseFailed(activity, e.getMessage());
				}
			}
		}.start();
	}

	private static void purchaseFailed(Activity activity, String msg) {
		complain(activity, getWords("purchaseFailed"));
		if (Constant.mXinydGooglePlayPurchaseListener != null) {
			Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, msg);
		}
	}

	/**
	 * Creates an order at the platform for the package, for the current user, server, channel and
	 * extra; the answer holds order_sn and the package's SKU (extra). A refusal is an IOException.
	 */
	public static JSONObject createOrder(String packageID, String serverID, String extra, Map<String, String> more)
			throws IOException, JSONException {
		// The copy leaves the caller's map unchanged; these four keys overwrite same-named entries
		// in more, and nulls become "".
		Map<String, String> params = new HashMap<String, String>(more);
		params.put("product_id", packageID == null ? "" : packageID);
		params.put("server_id", serverID == null ? "" : serverID);
		params.put("channel_id", Constant.channelID == null ? "" : Constant.channelID);
		params.put("extra", extra == null ? "" : extra);
		JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("create_order")));
		// A refusal becomes an IOException, so callers handle it together with network failures.
		if (answer.getInt("error_code") != 0) {
			throw new IOException("order refused: " + answer.optString("error_msg"));
		}
		return answer;
	}

	/** Unlocks the buy buttons of the recharge view. */
	public static void unlockBuyButtons() {
		// instanceof is also false when purchaseActivity is null.
		if (Constant.purchaseActivity instanceof PurchaseActivity) {
			((PurchaseActivity) Constant.purchaseActivity).unlockBuyButtons();
		}
	}

	/** The package has had its first charge: its id leaves Constant.firstChargeId (a JSON array of ids). */
	public static void removeChargeID(Goods goods) throws JSONException {
		// Null or "" means nothing is left to remove. Otherwise the value must be a JSON array of
		// ints: "[3,5,3]" with product 3 becomes "[5]".
		if (Constant.firstChargeId == null || Constant.firstChargeId.isEmpty()) {
			return;
		}
		JSONArray ids = new JSONArray(Constant.firstChargeId);
		JSONArray left = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) != goods.getProduct_id()) {
				left.put(ids.getInt(i));
			}
		}
		Constant.firstChargeId = left.toString();
	}

	/** Readies the Facebook side for invites: the SDK and the user's token from the platform. */
	public static void initInvitablefriends() {
		Constant.isFacebookSdkInited = false;
		FacebookFunction.getInstance(Constant.activity);
		new Thread() {
			@Override
			public void run() {
				fetchFbToken();
				// Set even when the fetch failed; Constant.isUpdateFbTokenFailed tells which.
				Constant.isFacebookSdkInited = true;
			}
		}.start();
	}

	/**
	 * Asks the graph for the user's friends with Constant.fbAccessToken: the invitable ones when
	 * Constant.isGetUninvitedFriends, else all of them.
	 */
	public static void getInvitablefriends(Xinyd.OnGetInvitablefriendsListener listener) {
		if (Constant.isGetUninvitedFriends) {
			new GraphRequest(Constant.fbAccessToken, "/me/invitable_friends", new InvitableFriendsCallback(listener)).executeAsync();
		} else {
			GraphRequest.newMyFriendsRequest(Constant.fbAccessToken, new InvitableFriendsArrayCallback(listener)).executeAsync();
		}
	}

	/** Gets the user's Facebook token from the platform in the background (get_fb_token). */
	public static void getFbTokenFromServer() {
		new Thread() {
			@Override
			public void run() {
				fetchFbToken();
			}
		}.start();
	}

	/**
	 * Sets Constant.fbAccessToken, and opens the Facebook session with it, or sets
	 * Constant.isUpdateFbTokenFailed with Constant.updateFbTokenMessage.
	 */
	private static void fetchFbToken() {
		// Cleared first so that an earlier failure does not linger; updateFbTokenMessage is not
		// cleared on success.
		Constant.isUpdateFbTokenFailed = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.CURRENT_USER.getUserId());
		params.put("tp_app_id", Constant.fbAppID == null ? "" : Constant.fbAppID);
		try {
			JSONObject answer = new JSONObject(makeRequest(Constant.platformURL, params, XinydMid.mid("get_fb_token")));
			if (answer.getInt("error_code") == 0) {
				// A missing access_token throws JSONException and counts as a failure.
				String token = answer.getString("access_token");
				Session.openActiveSessionWithAccessToken(Constant.activity,
						AccessToken.createFromExistingAccessToken(token, null, null, null, null), null);
				Constant.fbAccessToken = token;
				return;
			}
			Constant.updateFbTokenMessage = answer.optString("error_msg");
		} catch (IOException e) {
			Constant.updateFbTokenMessage = e.getMessage();
		} catch (JSONException e) {
			Constant.updateFbTokenMessage = e.getMessage();
		}
		Constant.isUpdateFbTokenFailed = true;
	}

	/**
	 * Whether Google Play services are there; with showDialog, shows Play services' error dialog when
	 * they are not, whose page comes back as request 1001.
	 */
	public static boolean checkGoogleService(final Activity activity, boolean showDialog) {
		final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (errorCode != ConnectionResult.SUCCESS && showDialog) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 1001).show();
				}
			});
		}
		return errorCode == ConnectionResult.SUCCESS;
	}

	/** Cancels the notifications that the SDK has shown. */
	public static void clearAllNotify() throws XinydCallMethodBeforeInitException {
		checkInit();
		((NotificationManager) Constant.activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean selfPermissionGranted(String permission) {
		// Context.checkSelfPermission exists only from API level 23.
		return Constant.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only logs each result; the loop stops at the shorter of the two arrays.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			logE("permission " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED
					? " granted" : " denied") + " (request " + requestCode + ")");
		}
	}

	public static void logE(String msg) {
		// Level 2, so the line is written, through Log.d, only in debug mode.
		XinydDebug.log(TAG, msg, 2);
	}

	/** The text of key in the current language's table; en_EN's when that table lacks it. */
	public static String getWords(String key) {
		Map<String, String> table = Constant.words.get(Constant.language);
		String word = table == null ? null : table.get(key);
		if (word == null) {
			// The default language's table must exist, or this throws NullPointerException. A key
			// found in neither table is returned as it is, so getWords("cancel") gives "cancel".
			word = Constant.words.get(Xinyd.Language.LANG_DEFAULT).get(key);
		}
		return word == null ? key : word;
	}

	public static Dialog createLoadingDialog(Context context, String text) {
		return createLoadingDialog(context, text, false);
	}

	/**
	 * A small dialog with a spinner and text; built here, shown by the caller. Null on a thread
	 * without a Looper, where no dialog can be built.
	 */
	public static Dialog createLoadingDialog(Context context, String text, boolean cancelable) {
		// On the UI thread a Looper is always present; afterAutoLogin builds its dialog there.
		if (Looper.myLooper() == null) {
			return null;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView label = new TextView(context);
		label.setText(text);
		label.setPadding(padding, 0, 0, 0);
		layout.addView(label);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** Tells the player msg, from any thread. */
	public static void complain(Activity activity, String msg) {
		logE("complain: " + msg);
		XinydToastUtil.showMessage(activity, msg);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and becomes 5, at
		// 2.75 it is 8.25 and becomes 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Reads the whole stream into memory, and closes it even when reading fails.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static Bitmap getBitmapFromByte(byte[] data, BitmapFactory.Options opts) {
		// decodeByteArray gives null for data it cannot decode.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/** The rotation, in degrees, that the EXIF orientation of the picture at path asks for. */
	public static int readPictureDegree(String path) {
		try {
			// Flipped, transposed and unknown orientations all give 0, as does a file that cannot
			// be read.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			logE("exif not read: " + e.getMessage());
			return 0;
		}
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bm) {
		if (degree == 0 || bm == null) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Gives a new, filtered bitmap; 90 and 270 swap the width and height, and bm is kept.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** The text of the file at path, or "" when it can't be read. */
	public static String readBinFile(String path) {
		try {
			// A missing file is an IOException too, and also gives "".
			return new String(readStream(new FileInputStream(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logE("read " + path + " failed: " + e.getMessage());
			return "";
		}
	}

	public static boolean printBinFile(String path, String data) {
		try {
			// Replaces any existing file; a null data throws NullPointerException, which is not
			// caught.
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			logE("write " + path + " failed: " + e.getMessage());
			return false;
		}
	}

	/** A picture that MafiaLikesWindow downloaded into the app's downloads folder, by name. */
	public static Drawable getDrawable(String cachedImageName) {
		File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image/" + cachedImageName);
		// Null when the file is missing or is not a picture.
		return Drawable.createFromPath(file.getPath());
	}
}
