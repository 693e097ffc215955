/*
 * Runs Weibo sign-in and turns it into a platform account login. login() starts SSO authorization
 * with AuthListener, and the host Activity must pass its onActivityResult to this object so the
 * SSO handler sees the result. A valid token is saved to the wbAccessToken preferences and read
 * back for its uid, then used to fetch the user's profile, which mListener reduces to id, name and
 * gender. wbLogin posts that profile to the platform on a worker thread, stores the returned user
 * as the current user and reports to the WBLoginListener given to login(); each failure path
 * reports a numeric code to that same listener.
 */
package com.bravalio.platform.android.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WBLogin {
	/**
	 * Shared by all instances: the constructor overwrites it, and getInstance compares against it
	 * to decide whether the cached instance still fits.
	 */
	private static Context wb_context;
	/**
	 * Returned by both getInstance overloads; the no-argument one returns null until the Context
	 * overload has run.
	 */
	private static WBLogin mWbLogin;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * Set by AuthListener.onComplete; requestAsync sends nothing while it is null.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Receives every outcome and is set only by login(), so login must run before any callback
	 * fires.
	 */
	private WBWXInterface.WBLoginListener mWBLoginListener;
	/**
	 * Optional; after a successful platform login it is closed once and then cleared.
	 */
	private Navigate.OnWindowEventListener mOnWindowEventListener;
	private static String TAG = "WBLogin";
	/** 授权所需的权限范围 */
	public static final String SCOPE = "email,"
			+ "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/** 用于获取用户信息的接口地址 */
	public static final String URL_USERINFO = "https://api.weibo.com/2/users/show.json";

	/** 用于保存 Token 到 SharedPreferences 的 KEY */
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	/** 用于保存 refresh token 到 SharedPreferences 的 KEY */
	private static final String KEY_REFRESH_TOKEN = "refresh_token";

	public WBLogin(Context mContext) {
		wb_context = mContext;
		initData();
	}

	private void initData() {
		// Needs an Activity: the cast below throws ClassCastException for any other Context.
		mAuthInfo = new AuthInfo(wb_context, Constant.WbAppId,
				Constant.WbRedirectUrl, SCOPE);
		// 使用SSO授权, 未安装微博客户端则使用Web授权
		mSsoHandler = new SsoHandler((Activity) wb_context, mAuthInfo);
	}

	public static WBLogin getInstance(Context mContext) {
		// A new instance is built when none exists or when a different Context object is passed;
		// passing the same Context reuses the cached one.
		if (null == mWbLogin || wb_context != mContext) {
			mWbLogin = new WBLogin(mContext);
		}
		return mWbLogin;
	}

	public static WBLogin getInstance() {
		return mWbLogin;
	}

	/** 发起微博授权登录，结果通过 listener 返回。 */
	public void login(WBWXInterface.WBLoginListener listener) {
		// Stores the listener before authorizing so AuthListener can report to it.
		if (null == mSsoHandler) {
			initData();
		}
		mWBLoginListener = listener;
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * 异步请求接口，请求时自动附加当前的 access_token。
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            HTTP 请求方法
	 * @param listener
	 *            异步请求回调接口
	 */
	protected void requestAsync(String url, WeiboParameters params,
			String httpMethod, RequestListener listener) {
		// The token and every argument must be present; otherwise only an error is logged and no
		// callback fires, so a login in progress receives no result.
		if (null != mAccessToken && !TextUtils.isEmpty(url) && null != params
				&& !TextUtils.isEmpty(httpMethod) && null != listener) {
			params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
			AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(wb_context);
			weiboRunner.requestAsync(url, params, httpMethod, listener);
		} else {
			XinydUtils.logE("WB Argument error!");
		}

	}

	/**
	 * 授权回调监听器
	 */
	class AuthListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				writeAccessToken(wb_context, mAccessToken);
				// Reads back what writeAccessToken just stored; commit() writes synchronously, so
				// the uid read here belongs to the new token.
				Oauth2AccessToken accessToken = readAccessToken(wb_context);
				// parseLong requires a numeric uid; the value becomes the uid parameter of the
				// profile request.
				long uid = Long.parseLong(accessToken.getUid());
				WeiboParameters parameters = new WeiboParameters(
						Constant.WbAppId);
				parameters.put(KEY_UID, uid);
				requestAsync(URL_USERINFO, parameters, "GET",
						mListener);
			} else {
				// 当您注册的应用程序签名不正确时，就会收到错误Code，请确保签名正确
				XinydUtils.logE("WB Sign Error");
				// AuthListener reports 773 for an invalid session, 770 for a cancel and 771 for an
				// authorization exception.
				mWBLoginListener
						.onComplete(new XinydResponse(
								773,
								"sign error",
								null));
			}
		}

		public void onCancel() {
			XinydToastUtil.showMessage(wb_context,
					XinydUtils.getWords("oauthCancel"));
			mWBLoginListener
					.onComplete(new XinydResponse(
							770,
							"login cancel",
							null));
		}

		public void onWeiboException(WeiboException e) {
			XinydDebug.log(TAG,
					"微博授权错误：WeiboException", 4);
			mWBLoginListener
					.onComplete(new XinydResponse(
							771,
							"login exception",
							null));
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {

		// Builds {id, name, gender} from idstr, name and gender; optString gives "" for a missing
		// id or name, and an empty gender becomes "no data". For example {"idstr":"42","name":"A"}
		// gives {"id":"42","name":"A","gender":"no data"}.
		@Override
		public void onComplete(String response) {
			try {
				if (!TextUtils.isEmpty(response)) {
					JSONObject js = new JSONObject(response);
					JSONObject result = new JSONObject();

					result.put("id", js.optString("idstr"));
					result.put("name", js.optString("name"));

					String gender = js.optString("gender");
					if (TextUtils.isEmpty(gender)) {
						gender = "no data";
					}
					result.put("gender", gender);
					
					final String resultStr = result.toString();
					
					XinydUtils.logE("wb login result:\nprofile:" + resultStr);
					wbLogin(resultStr);
				} else {
					// An empty body is treated like a request exception and reported as 771.
					mWBLoginListener.onComplete(new XinydResponse(771, "login exception", null));
				}
			} catch (Exception e) {
				// Any parse failure also reports 771, after showing a network-error toast.
				XinydDebug.log(TAG, 
						"微博登录个人信息转换错误", 
						-2);
				XinydToastUtil.showMessage(wb_context, XinydUtils.getWords("networkError"));
				mWBLoginListener
						.onComplete(new XinydResponse(
								771,
								"login exception",
								null));
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			XinydDebug.log(TAG, 
					"微博获取个人信息错误：WeiboException", 
					4);
			mWBLoginListener
					.onComplete(new XinydResponse(
							771,
							"login exception",
							null));
		}

	};

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token
	 */
	public static void writeAccessToken(Context context,
			Oauth2AccessToken token) {
		// A null context or token leaves the stored values untouched.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences("wbAccessToken",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (null == context) {
			return null;
		}
		// Missing keys come back as empty strings and an expiry of 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences("wbAccessToken",
				Context.MODE_APPEND);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void setWindowEventListener(
			Navigate.OnWindowEventListener onWindowEventListener) {
		this.mOnWindowEventListener = onWindowEventListener;
	}

	private void wbLogin(final String profileStr) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Cleared before the request, so the session stays empty if the platform login
				// fails.
				Constant.CURRENT_USER.getSession().clearSession();
				try {
					JSONObject profile = new JSONObject(profileStr);
					String tp_user_id = profile.optString("id");

					String tp_user_name = profile.optString("name");
					String tp_user_gender = profile.optString("gender");

					JSONObject dataJsonObject = new JSONObject();
					dataJsonObject.put("tp_user_id", tp_user_id);
					dataJsonObject.put("name", tp_user_name);
					dataJsonObject.put("gender", tp_user_gender);

					// 拼装请求tp_user_login的参数
					Map<String, String> params = new HashMap<String, String>();
					
					params.put("tp_code", "wb");
					params.put("tp_data", dataJsonObject.toString());
					params.put("tp_user_id", tp_user_id);
					params.put("game_id", String.valueOf(Constant.gameID));
					// makeRequest blocks on the network, which is why this runs on its own thread;
					// a reply that is not JSON throws JSONException and takes the 0x1303 path.
					final String ret = XinydUtils.makeRequest(
							Constant.platformURL, params,
							XinydMid.mid("tp_user_login"));
					JSONObject resultObject = new JSONObject(ret);
					int errorCode = resultObject.getInt("error_code");
					if (errorCode == 0) {
						String sdk_user_id = resultObject.getString("uid");
						
						// 删除本地同 uid 的旧用户
						UserDBManager.deleteUser(wb_context, sdk_user_id);

						// 保存用户数据
						XinydUser newUser = new XinydUser();
						newUser.setUserId(sdk_user_id);
						// The session is built from the same params and mid that were used for the
						// request.
						newUser.setSession(XinydUtils.getLoginSession(params,
								XinydMid.mid("tp_user_login"), 0));
						newUser.setUserType(4);
						// 新增微博帐号
						newUser.addTpUser(4, tp_user_id,
								dataJsonObject.toString());
						// Stored in seconds, e.g. 12345678 ms becomes 12345.
						newUser.setLastLoginTime(System.currentTimeMillis() / 1000);
						Constant.CURRENT_USER = newUser;

						UserDBManager.insertUser(wb_context, newUser);
						XinydUtils.resumeConsumedOrders(newUser.getUserId());

						// 发送注册统计
						int isReg = resultObject.optInt("is_reg", -1);
						if (isReg == 1) {
							XinydTracking.registerTracking(newUser);
						} else { // 发送登陆统计
							XinydTracking.loginTracking(newUser);
						}
						
						if (mOnWindowEventListener != null) {
							mOnWindowEventListener.onWindowClose(1, 
									"fb login success", 
									null);
							// Cleared so the window close fires only once per listener that was
							// set.
							mOnWindowEventListener = null;
						}
						// Result codes carry the mid in the high 16 bits. With a mid of 5, success
						// is 5<<16 = 0x50000, a non-zero error_code gives 0x50305, and a JSON or
						// I/O error gives 0x51303. These callbacks run on this worker thread, not
						// the main thread.
						mWBLoginListener
								.onComplete(new XinydResponse(
					XinydMid.mid("tp_user_login") << 16,
					"login success",
					null));

					} else {
						XinydDebug.log(TAG,
						"微博登录失败:error_code" + errorCode,
						5);
						mWBLoginListener
						.onComplete(new XinydResponse(
										XinydMid.mid("tp_user_login") << 16
												| 0x305,
										"login fail",
										null));
					}

				} catch (JSONException e) {
					XinydDebug.log(TAG,
							"JSON解析错误",
							5);

					mWBLoginListener
							.onComplete(new XinydResponse(
									XinydMid.mid("tp_user_login") << 16
											| 0x1303,
									"login fail",
									null));
				} catch (IOException e) {
					XinydDebug.log(TAG,
							"IOException", 
							5);
					mWBLoginListener
							.onComplete(new XinydResponse(
					XinydMid.mid("tp_user_login") << 16 | 0x1303,
					"login fail",
					null));
				}
			}
		}).start();
	}
}
