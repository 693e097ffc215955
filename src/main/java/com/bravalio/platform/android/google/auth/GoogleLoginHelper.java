/*
 * Runs a Google sign-in on Android as an AsyncTask, with the one active helper kept in a static
 * field. The background step picks a Google account name from the device, from the last picked
 * account or from an account picker, then starts GetNameInForeground with that email and a profile
 * scope. handleProfile takes a profile JSON string and, depending on the mode fixed at
 * construction, logs in to the platform, binds Google to the logged-in user, or fetches player
 * info by Google id. Outcomes end in stopRunningAndCallback, which hides the shared waiting
 * dialog, reports to the listener, cancels the task and clears the static instance so a new helper
 * can be made.
 */
package com.bravalio.platform.android.google.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.AccountPicker;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 获取Google账号登录相关
 *
 */
public class GoogleLoginHelper extends AsyncTask<Void, Void, Void> {
	/**
	 * Receives the outcome of a run through stopRunningAndCallback; what onComplete gets depends
	 * on the mode: login passes the new user and a response, bind passes two nulls, check_info
	 * passes a response built from the player_info string and a null user.
	 */
	public interface GoogleLoginListener{
		public void onComplete(XinydResponse response, XinydUser user);
		public void onFailed(int errorCode, String errorMsg, Exception ex);
	}
	
	/**
	 * The mode picks which handler handleProfile runs and which success rule
	 * stopRunningAndCallback applies.
	 */
	public final static String MODE_LOGIN = "login";//则是用户点击Google登录按钮
	public final static String MODE_BIND = "bind";//用于绑定平台
	public final static String MODE_CHECK_INFO = "check_info";
	
	/**
	 * Static so it is shared across helpers; created in onPreExecute, shown again by the login and
	 * check_info handlers, and dismissed in stopRunningAndCallback.
	 */
	private static Dialog waitingDialog = null;
	/**
	 * Set by the constructor and cleared by stopRunningAndCallback; getNewInstance and isRunning()
	 * read it.
	 */
	private static GoogleLoginHelper instance = null;
	
	private String mode = MODE_LOGIN;
	private GoogleLoginListener listener = null;
	private Activity mActivity = null;
	
	/**
	 * Becomes true only when doInBackground starts, so between construction and that point
	 * getNewInstance can still create another helper.
	 */
	private boolean isRunning = false;
	/**
	 * Filled from the remembered account, the single device account or the picker result, and
	 * reused when results for codes 4001 or 4002 arrive.
	 */
	private String email = "";
	/**
	 * googleCheckInfo fails with -101 while this is empty; the value "-1" leaves server_id out of
	 * the request.
	 */
	private String serverId = "";
	
	/**
	 * Registers itself as the static instance, replacing any earlier helper.
	 */
	private GoogleLoginHelper(Activity activity, String mode, GoogleLoginListener listener) {
		this.mode = mode;
		this.mActivity = activity;
		this.listener = listener;
		
		instance = this;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	/**
	 * Returns null while the current helper is running, so callers must check for null before
	 * executing.
	 */
	public static GoogleLoginHelper getNewInstance(Activity activity, String mode, GoogleLoginListener listener) {
		if (instance == null || !instance.isRunning) {
			return new GoogleLoginHelper(activity, mode, listener);
		}
		return null;
	}
	
	public static GoogleLoginHelper getInstance() {
		return instance;
	}
	
	@Override
	protected void onPreExecute() {
		// Offline: reports -401 with the network error text, and no dialog is created.
		if(!XinydUtils.isNetAvailable(mActivity)) {//无网络
			stopRunningAndCallback(false, -401, XinydUtils.getWords("networkError"), null);
		} else {
			waitingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"));
			// In anonymous_only mode the dialog exists but is not shown.
			if(!Constant.mode.equals("anonymous_only")){
				waitingDialog.show();
			}
			super.onPreExecute();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected Void doInBackground(Void... arg0) {
		isRunning = true;
		
		// Logs out of Facebook before any Google step.
		FacebookFunction.getInstance(mActivity).logout(null);
		
		// When this check returns false, no account step or callback starts from here.
		if(XinydUtils.checkGoogleService(mActivity, true)) {
			String[] accountNames = null;
			// Any failure while reading accounts leaves accountNames null, which falls through to
			// the picker.
			try {
				accountNames = getAccountNames();
			}
			catch (Exception e){
				
			}
			// Anonymous-only login prefers the remembered account, then a sole device account; for
			// example, two accounts and nothing remembered opens the picker.
			if(Constant.mode.equals("anonymous_only") && mode.equals(MODE_LOGIN)){
				if(!TextUtils.isEmpty(Constant.lastPickedGoogleAccount)){
					email = Constant.lastPickedGoogleAccount;
					XinydUtils.logE("anonymous login email:" + email);
					new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
				}else if(accountNames != null && accountNames.length == 1){
					email = accountNames[0];
					XinydUtils.logE("anonymous login email:" + email);
					new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
				}else{
					pickUserAccount();
				}
			}else if(accountNames != null && accountNames.length == 1) {
				email = accountNames[0];
				new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
			} else {
				pickUserAccount();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	}
	
	/**
	 * A mode outside the three constants matches no case, so nothing runs and no callback is made.
	 */
	public void handleProfile(String profileStr, String email) {
		switch (mode) {
			case MODE_CHECK_INFO:
				googleCheckInfo(profileStr, email);
				break;
				
			case MODE_BIND:
				googleBind(profileStr, email);
				break;
				
			case MODE_LOGIN:
				googleLogin(profileStr, email);
				break;
		}
	}
	
	/**
	 * Finishing point for the whole flow: the dialog is dismissed first, then the listener is
	 * told, then the task is cancelled and the static state reset.
	 */
	public void stopRunningAndCallback(boolean isSuccess, int errorCode, String errorMsg, 
			Exception ex, XinydResponse response, XinydUser user) {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		if (listener != null) {
			switch (mode) {
			case MODE_CHECK_INFO:
				// Check-info success needs all of these at once; googleCheckInfo's success call
				// passes exactly 0, an empty message, no exception, a response and a null user.
				if (isSuccess && errorCode == 0 && TextUtils.isEmpty(errorMsg) && ex == null 
				&& user == null && response != null) {
					listener.onComplete(response, user);
				} else {
					listener.onFailed(errorCode, errorMsg, ex);
					// The toast is posted to the UI thread because this method can be called from
					// the background thread, and only non-empty messages are shown.
					if (!TextUtils.isEmpty(errorMsg) && mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							
							public void run() {
								XinydToastUtil.showMessage(mActivity, errorMsg);
							}
						});
					}
				}
				break;
				
			case MODE_BIND:
				if (isSuccess) {
					// Bind success reports nulls even when a response and user were passed in.
					listener.onComplete(null, null);
				} else {
					listener.onFailed(errorCode, errorMsg, ex);
					if (!TextUtils.isEmpty(errorMsg) && mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							
							public void run() {
								XinydToastUtil.showMessage(mActivity, errorMsg);
							}
						});
					}
				}
				break;
				
			case MODE_LOGIN:
				if (isSuccess) {
					listener.onComplete(response, user);
				} else {
					listener.onFailed(errorCode, errorMsg, ex);
					if (!TextUtils.isEmpty(errorMsg) && mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								XinydToastUtil.showMessage(mActivity, errorMsg);
							}
						});
					}
				}
				break;
			}
		}
		// After this, instance is null, so getNewInstance will build a fresh helper.
		cancel(true);
		
		isRunning = false;
		instance = null;
		XinydUtils.logE("google login helper stop running.");
	}
	
	/**
	 * Shorthand for results with no response or user.
	 */
	public void stopRunningAndCallback(boolean isSuccess, int errorCode, String errorMsg, Exception ex) {
		stopRunningAndCallback(isSuccess, errorCode, errorMsg, ex, null, null);
	}
	
	public static Dialog getWaitingDialog() {
		return waitingDialog;
	}
	
	/**
	 * False when no helper exists, including after stopRunningAndCallback.
	 */
	public static boolean isRunning() {
		return instance == null ? false : instance.isRunning;
	}
	
	/**
	 * Runs on the calling thread and waits for the request's result string; only the dialog is
	 * moved to the UI thread.
	 */
	private void googleLogin(String profileStr, String email) {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(waitingDialog != null && !waitingDialog.isShowing() && !Constant.mode.equals("anonymous_only")){
					waitingDialog.show();
				}
			}
		});
		
		// Clears the current user's session before the request, which needs CURRENT_USER to be
		// non-null.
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
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("tp_code", "google");
			params.put("tp_data", dataJsonObject.toString());
			params.put("tp_user_id", tp_user_id);
			params.put("game_id", String.valueOf(Constant.gameID));
			String result = XinydUtils.makeRequest(Constant.platformURL, 
					params, XinydMid.mid("tp_user_login"));
			JSONObject resultObject = new JSONObject(result);
			// getInt throws when error_code is missing, which lands in the catch and reports -401.
			int error_code = resultObject.getInt("error_code");
			if (error_code == 0) {
				String uid = resultObject.getString("uid");
				// When the Google profile had no name, the server's nickname replaces it in the
				// stored third-party data.
				if(TextUtils.isEmpty(dataJsonObject.getString("name")) && !TextUtils.isEmpty(resultObject.optString("nickname"))){
					dataJsonObject.remove("name");
					dataJsonObject.put("name", resultObject.optString("nickname"));
				}
				
				// Deleting the stored uid first keeps one saved record per uid when insertUser
				// adds the new one.
				UserDBManager.deleteUser(mActivity, uid);
				XinydUser newUser = new XinydUser();
				newUser.setUserId(uid);
				// The session is derived from the same params and method id used for the login
				// request.
				newUser.setSession(XinydUtils.getLoginSession(params, 
						XinydMid.mid("tp_user_login"), 0));
				// Type 2 is the Google slot, matching the addTpUser index and the bind handler.
				newUser.setUserType(2);
				newUser.addTpUser(2, tp_user_id, dataJsonObject.toString());
				newUser.setLastLoginTime(System.currentTimeMillis() / 1000);
				Constant.CURRENT_USER = newUser;
				
				UserDBManager.insertUser(mActivity, newUser);
				XinydUtils.resumeConsumedOrders(newUser.getUserId());
				// The response code is the method id shifted left 16 bits; a method id of 5 would
				// give 5 << 16 = 327680.
				stopRunningAndCallback(true, error_code, "", null, 
						new XinydResponse(XinydMid.mid("tp_user_login") << 16, XinydUtils.getWords("success"), null), 
						newUser);

				// 登录成功即进行统计
				if(resultObject.optInt("is_reg", -1) == 1){
					// 平台注册成功
					XinydTracking.registerTracking(newUser);
				}else{
					// Reached when is_reg is absent (default -1) or not 1; tracking runs after the
					// listener has already been called.
					XinydTracking.loginTracking(newUser);
				}
			} else {
				// The server's own error code and message go to the listener, and a non-empty
				// message is toasted.
				stopRunningAndCallback(false, error_code, resultObject.optString("error_msg"), 
						null);
			}
		} catch (Exception e) {
			// Any failure, including malformed JSON, becomes -401 with an empty message, so no
			// toast is shown.
			stopRunningAndCallback(false, -401, "", e);
		}
	}
	
	/**
	 * 通过Google信息与平台账号进行绑定
	 */
	private void googleBind(String profileStr, String email) {
		// Without a logged-in user with an id, the bind fails with -3001.
		if(Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {//判断当前是否有登录成功的用户
			Map<String, String> params = new HashMap<String,String>();
			params.put("uid", Constant.CURRENT_USER.getUserId());
			params.put("tp_code", "google");
			params.put("tp_app_id", "");

			try {
				// The first request only gates the bind: just its error_code is used, and anything
				// but 0 stops with the server message.
				String res = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_user_tp_info"));
				JSONObject json = new JSONObject(res);
				int error_code = json.optInt("error_code", -1);
				if (error_code == 0) {
					JSONObject profile = new JSONObject(profileStr);
					
					String tp_user_id = profile.optString("id");
					String tp_user_name = profile.optString("name");
					String tp_user_gender = profile.optString("gender");
					
					// Bind data carries the email, while login data carries the Google user id
					// instead.
					JSONObject data = new JSONObject();
					data.put("name", tp_user_name);
					data.put("email", email);
					data.put("gender", tp_user_gender);

					Map<String, String> params2 = new HashMap<String, String>();
					params2.put("uid", Constant.CURRENT_USER.getUserId());
					params2.put("tp_code", "google");
					params2.put("access_token", "");
					params2.put("tp_data", data.toString());
					params2.put("tp_user_id", tp_user_id);
					params2.put("tp_app_id", "");
					String res2 = XinydUtils.makeRequest(Constant.platformURL, 
							params2, XinydMid.mid("tp_user_bind"));
					JSONObject json2 = new JSONObject(res2);
					int error_code2 = json2.optInt("error_code", -1);
					if (error_code2 == 0) {
						// Updates the in-memory Google slot, then saves that same slot for the
						// current user through Constant.activity.
						Constant.CURRENT_USER.addTpUser(
								2, tp_user_id, data.toString());
						UserDBManager.updateUserTpAccount(Constant.activity, 
								Constant.CURRENT_USER.getUserId(), String.valueOf(2), 
								Constant.CURRENT_USER.getTpUser(2));
						stopRunningAndCallback(true, 0, "", null);
					} else {
						String msg2 = json2.optString("error_msg");
						stopRunningAndCallback(false, error_code2, msg2, null);
					}
				} else {
					String msg = json.optString("error_msg");
					stopRunningAndCallback(false, error_code, msg, null);
				}
			} catch (Exception e) {
				// Request or JSON failures report -401 with the localized network error text.
				stopRunningAndCallback(false, -401, XinydUtils.getWords("networkerror"), e);
			}
		} else {//没有登录的用户则返回错误
			stopRunningAndCallback(false, -3001, "", null);
		}
	}
	
	/******************************** google相关 ********************************/
	private void googleCheckInfo(String profileStr, String email) {
		if (!TextUtils.isEmpty(serverId)) {//传入的服务器非空
			try {
				JSONObject profile = new JSONObject(profileStr);
				
				// Shows the dialog on the UI thread, since this handler does blocking network work
				// on its own thread.
				this.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(waitingDialog != null && !waitingDialog.isShowing() && !Constant.mode.equals("anonymous_only")){
							waitingDialog.show();
						}
					}
				});
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("tp_code", "google");
				if (!serverId.equals("-1")) {
					params.put("server_id", serverId);
				}
				
				params.put("tp_user_id", profile.optString("id", ""));
				String res = XinydUtils.makeRequest(Constant.platformURL, params, 
						XinydMid.mid("get_player_info_by_tp_user_id"), false);
				JSONObject json = new JSONObject(res);
				int errorCode = json.optInt("error_code", -1);
				if (errorCode == 0) {
					String playerInfo = json.optString("player_info", "");
					stopRunningAndCallback(true, errorCode, "", null, 
							new XinydResponse(0, "", playerInfo), null);
				} else {
					stopRunningAndCallback(false, 
							errorCode, json.optString("error_msg", ""), null);
				}
			} catch (IOException e){
				stopRunningAndCallback(false, 
						-401, "", e);
			} catch (Exception e) {
				stopRunningAndCallback(false, 
						-101, "", e);
			}
		} else {
			stopRunningAndCallback(false, -101, "", null);
		}
	}
	
	/**
	 * Returns an empty array when the device has no Google accounts; exceptions are caught by
	 * doInBackground.
	 */
	private String[] getAccountNames() {
		 Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
		 String[] names = new String[accounts.length];
		 for (int i = 0; i < names.length; i++) {
				names[i] = accounts[i].name;
		 }
		 return names;
	}
	
	/**
	 * The result returns with request code 4000, so the host activity must forward
	 * onActivityResult to this helper.
	 */
	private void pickUserAccount() {
		String[] accountTypes = new String[] { "com.google" };
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
		               accountTypes, false, null, null, null, null);
		mActivity.startActivityForResult(intent, 4000);
	}
	
	/**
	 * Must be called by the host activity with its own results; codes 4000-4002, 1001 and 1002 are
	 * handled, and other codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 4001
		    || requestCode == 4002) && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				stopRunningAndCallback(false, -401, "", null);
				return;
			}
			
			if(resultCode == Activity.RESULT_OK) {
				// Repeats the profile step with the email stored earlier in this run.
				new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				stopRunningAndCallback(false, -5001, "", null);
			} else {
				XinydToastUtil.showMessage(mActivity, "Unknown error, click the button again");
			}
		} else if((requestCode == 4000) && (resultCode == Activity.RESULT_OK)) {
			// The picked name is remembered globally so later anonymous logins can skip the
			// picker.
			email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			Constant.lastPickedGoogleAccount = email;
			new GetNameInForeground(mActivity, listener, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
		} else if((requestCode == 4000) && (resultCode == Activity.RESULT_CANCELED)){
			stopRunningAndCallback(false, -5001, "", null);
		}
		
		// Cancelling a 4001 or 4002 result is reported as -5001, the same code as cancelling the
		// picker.
		if ((requestCode == 4001 || requestCode == 4002) && resultCode == Activity.RESULT_CANCELED) {
			stopRunningAndCallback(false, -5001, "", null);
		}
		
		// Any result for code 1001, whatever resultCode is, ends the run with -5001.
		if(requestCode == 1001){
			stopRunningAndCallback(false, -5001, "", null);
		}
		
		if(requestCode == 1002){
			// Results 2001 and 2002 only show a toast and do not call stopRunningAndCallback; 2003
			// reports success with the current user.
			if(resultCode == 2001){
				XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));//显示绑定取消
			}else if(resultCode == 2002){//如果绑定取消
				XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));//显示绑定取消
			}else if(resultCode == 2003){//如果绑定成功
				stopRunningAndCallback(true, 0, "", null, new XinydResponse(
						XinydMid.mid("tp_user_login") << 16, "success", null), Constant.CURRENT_USER);//这里的user是当前成功绑定的用户
			}
		}
	}
	/******************************** google相关 ********************************/
}
