package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Navigate;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *	Facebook接口单独方法
 */
public class FacebookFunction {

    private final static String TAG = "FacebookFunction";

    /**
     * Singleton kept by getInstance(Context); it is replaced by a fresh instance whenever that
     * method receives a context that is not equal to the stored one.
     */
    private static FacebookFunction mFacebookFunction;

    /**
     * These listeners are static, so a replacement instance built by getInstance(Context) still
     * reports to them. Each setter or call that assigns one overwrites the listener of any earlier
     * caller, so a result that arrives late goes to whichever listener was stored last.
     */
    private static FacebookInterface.InviteCompleteListener invite_complete_listener;
    private static FacebookInterface.FbIsBindListener fb_is_bind_listener;
    private static FacebookInterface.FbLoginListener fb_login_listener;
    private static FacebookInterface.FbLogoutListener fb_logout_listener;
    private static FacebookInterface.OnBindCompleteListener fb_on_bind_listener;
    private static FacebookInterface.OnUnbindFriendListener unbind_friend_listener;
    private static FacebookInterface.OnCheckInfoListener fb_check_info_listener;

    /**
     * Set by share and read both by onPublishListener and by share's login fallback, so it must be
     * stored before either can fire, which share does before its other steps.
     */
    private static FacebookInterface.OnFbPublishListener publish_listener;

    /**
     * Cast to Activity by the constructor, logout, onActivityResult, checkFbAppId,
     * saveLastUserToken and the UI-thread hops, so it has to be an Activity; the constructor does
     * not catch the ClassCastException thrown at SimpleFacebook.initialize otherwise.
     */
    private final Context fb_context;
    private final Permission[] permissions;
    /**
     * Profile fields asked for by getProfile; the branches of onProfileListener read exactly these
     * four values from the returned Profile.
     */
    private final Profile.Properties request_properties;
    /**
     * Set to null by logout and rebuilt lazily by setInstance; login, inviteFriends,
     * onActivityResult, getProfile and share call setInstance first, whereas shareDialog uses the
     * field as it stands.
     */
    private SimpleFacebook mSimpleFacebook;

    /**
     * Notified with close code 3 after a successful normal-mode login and then cleared, so each
     * window registered through setWindowEventListener hears about at most one login.
     */
    private Navigate.OnWindowEventListener mOnWindowEventListener;
    /**
     * Every callback in onLoginListener and onProfileListener switches on this value when it
     * fires, not when the request began, so a login, fbCheckInfo or logout that changes it before
     * an earlier Facebook callback arrives also changes where that earlier result is routed.
     */
    private int login_mode = FacebookLoginMode.LOGIN_MODE_NORMAL;

    public FacebookFunction(Context context) {
        this.fb_context = context;
        request_properties = new Profile.Properties.Builder()
                .add("id")
                .add("email")
                .add("name")
                .add("gender")
                .build();
        permissions = new Permission[] {
                Permission.EMAIL,
                Permission.USER_FRIENDS,
                Permission.PUBLISH_ACTION,
                Permission.PUBLIC_PROFILE
        };
        // Runs before the app id is handed to Facebook and SimpleFacebook below, so an empty
        // Constant.fbAppID is first filled from the FB_APP_ID preference written by cacheFbAppId.
        checkFbAppId();

        Facebook.setResPackageName(Constant.resPackageName);

        Facebook.setDefaultFacebookAppId(Constant.fbAppID);
        // The configuration with this app id and the four permissions is installed before
        // getInstance is asked for the SimpleFacebook handle that login, invite, profile and
        // publish calls all go through.
        SimpleFacebook.initialize((Activity) context);
        SimpleFacebookConfiguration config = new SimpleFacebookConfiguration.Builder()
                .setAppId(Constant.fbAppID).setPermissions(permissions)
                .build();
        SimpleFacebook.setConfiguration(config);
        mSimpleFacebook = SimpleFacebook.getInstance((Activity) context);
    }

    /**
     * 登录FB
     *
     * @param mode 模式（登陆，绑定）
     */
    public void login(FacebookInterface.FbLoginListener fbLoginListener, int mode) {
        // Listener and mode are stored before the login starts because onLoginListener reads both
        // only when SimpleFacebook calls back; setInstance restores the handle if logout had
        // cleared it.
        fb_login_listener = fbLoginListener;
        login_mode = mode;
        setInstance();

        XinydDebug.log(TAG, "facebook ready to login,mode:" + mode, 2);
        mSimpleFacebook.login(onLoginListener);

    }

    /**
     * A token saved by saveLastUserToken is reopened as the active session first, so that
     * closeAndClearTokenInformation clears that token; without a saved token the currently active
     * session is closed instead. Any exception, including one caused by there being no active
     * session at all, is logged and dropped.
     */
    public void logout(FacebookInterface.FbLogoutListener fbLogoutListener) {
        XinydDebug.log(TAG,"登出fb的账户",2);
        fb_logout_listener = fbLogoutListener;
        try {
            // Mode goes back to normal first, so a later SimpleFacebook login callback that
            // arrives without a new login call is routed as a normal login.
            this.login_mode = FacebookLoginMode.LOGIN_MODE_NORMAL;
            SharedPreferences sp = ((Activity) fb_context)
                    .getSharedPreferences(LAST_USER_DATA_FILE,
                            Context.MODE_PRIVATE);
            if (sp != null) {
                String token = sp.getString(LAST_USER, null);
                if (token != null) {
                    // The token is wrapped with the same four permission names that checkSession
                    // uses when it rebuilds a session from a server token; the other token fields
                    // are left null.
                    AccessToken accesstoken = AccessToken
                            .createFromExistingAccessToken(
                                    token,
                                    null,
                                    null,
                                    null,
                                    Arrays.asList("user_friends", "email",
                                            "public_profile", "publish_action"));
                    Session.openActiveSessionWithAccessToken(fb_context,
                            accesstoken, null);
                    XinydDebug.log(TAG, "create session and clear it", 2);
                }
            }
            Session.getActiveSession().closeAndClearTokenInformation();
            // Dropping the handle makes the next setInstance call fetch a SimpleFacebook instance
            // again for fb_context.
            mSimpleFacebook = null;
        } catch (Exception e) {
            XinydDebug.log(TAG, "fb logout fail", 2);
            e.printStackTrace();
        }
    }

    /**
     * Answers whether the current platform user has a Facebook account bound. A user whose
     * Facebook id is known and whose user type is 1 is reported as bound at once with code 0 and
     * that id; otherwise the server is asked on a worker thread, and the listener is then called
     * on that thread rather than the UI thread.
     */
    public void isUidBindToFb(final String uid, FacebookInterface.FbIsBindListener fbIsBindListener) {
        fb_is_bind_listener = fbIsBindListener;
        checkFbAppId();
        if (!Constant.CURRENT_USER.getFacebookUserId().equals("")) {
            if (Constant.CURRENT_USER.getUserType() == 1) {
                if (fb_is_bind_listener != null) {
                    XinydDebug.log(TAG, "fb user already logged on", 2);
                    fb_is_bind_listener.onComplete(new XinydResponse(0, "is bind",
                            Constant.CURRENT_USER.getFacebookUserId()));
                }

                return;
            }
        }

        // With no app id even after checkFbAppId, the check fails without a request. The low bits
        // 0xe, 0x1000 and 0x140 OR together to 0x114e and the module id fills the high half, so a
        // module id of 2 gives 0x2114e, that is 135502.
        if(Constant.fbAppID==null||"".equals(Constant.fbAppID)){
            if (fb_is_bind_listener != null) {
                fb_is_bind_listener
                        .onComplete(new XinydResponse(
                                (XinydMid.mid("get_user_tp_info") << 16)
                                        | 0xe
                                        | 0x1000
                                        | 0x140,
                                "failed(no fbAppId)", null));
            }
            return ;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a platform uid there is nothing to look up, and the failure code carries
                // 0x2000 | 0x140, that is 0x2140, in its low 16 bits.
                if (!Constant.CURRENT_USER.getUserId().equals("")) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("tp_code", "fb");
                    params.put("tp_app_id", Constant.fbAppID);
                    try {
                        String r = XinydUtils
                                .makeRequest(
                                        Constant.platformURL,
                                        params,
                                        XinydMid.mid("get_user_tp_info"));
                        JSONObject rJsonObject = new JSONObject(r);
                        int retcode = rJsonObject.getInt("error_code");
                        // Here error_code 1 means the uid already has a Facebook account: the
                        // returned tp_user_id is recorded as tp account 1 with empty data, in
                        // memory and in the user database under the uid that was passed in, before
                        // the listener hears about it.
                        if (retcode == 1) {
                            String data = rJsonObject.getString("tp_user_id");
                            if (data != null) {
                                Constant.CURRENT_USER.addTpUser(
                                        1, data, "");
                                UserDBManager.updateUserTpAccount(
                                        Constant.activity, uid,
                                        String.valueOf(1),
                                        Constant.CURRENT_USER.getTpUser(1));
                            }
                            if (fb_is_bind_listener != null) {
                                fb_is_bind_listener.onComplete(new XinydResponse(
                                        XinydMid.mid("get_user_tp_info") << 16,
                                        "is bind", data));
                            }
                            return;
                        } else {
                            if (fb_is_bind_listener != null) {
                                fb_is_bind_listener
                                        .onComplete(new XinydResponse(
                                                XinydMid.mid("get_user_tp_info") << 16
                                                        | 0xb
                                                        | 0x140,
                                                "un bind", null));
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Both branches above return, so only a failed request or an unparsable
                        // reply falls through to the failure report after this catch.
                        e.printStackTrace();
                    }
                    if (fb_is_bind_listener != null) {
                        fb_is_bind_listener
                                .onComplete(new XinydResponse(
                                        (XinydMid.mid("get_user_tp_info") << 16)
                                                | 0xe
                                                | 0x1000
                                                | 0x140,
                                        "failed(with exception)", null));
                    }
                } else {
                    if (fb_is_bind_listener != null) {
                        fb_is_bind_listener.onComplete(new XinydResponse(
                                (XinydMid.mid("get_user_tp_info") << 16)
                                        | 0x2000
                                        | 0x140,
                                "failed(user not exists)", null));
                    }
                }
            }
        }).start();

    }

    public void inviteFriends(String[] ids,
                              FacebookInterface.InviteCompleteListener inviteCompleteListener, String message) {
        // checkSession does not wait for its server token fetch, so this invite runs against
        // whatever session is active at the moment it is called.
        invite_complete_listener = inviteCompleteListener;

        setInstance();
        this.checkSession();

        XinydDebug.log(TAG, "fackbook ready to invite friends", 2);
        mSimpleFacebook.invite(ids, message, onInviteListener, null);
    }

    /**
     * Lists friends that can be invited through the Graph path /{facebook id}/invitable_friends.
     * The request runs asynchronously; on success each entry's name, id and picture.data.url
     * become a FacebookUser handed to unbind_friend_listener with code 0, while a Graph error is
     * only logged and the listener is not called.
     */
    public void getUnbindFriends() {

        this.checkSession();

        new Request(Session.getActiveSession(), "/"
                + Constant.CURRENT_USER.getFacebookUserId()
                + "/invitable_friends", null, HttpMethod.GET,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {

                        if (response != null) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                String text = response.getRawResponse();
                                XinydDebug.log(TAG, text, 2);
                                text = error.getErrorMessage();
                                XinydDebug.log(TAG, text, 2);
                                text = error.getErrorType();
                                XinydDebug.log(TAG, text, 2);
                            } else {
                                try {
                                    // Each entry must carry name, id and picture.data.url; one
                                    // entry missing any of them throws, which drops the whole list
                                    // and skips the listener.
                                    JSONObject msg = new JSONObject(response.getRawResponse());
                                    ArrayList<FacebookUser> friends_list = new ArrayList<FacebookUser>();
                                    if (msg != null) {
                                        JSONArray data = msg.getJSONArray("data");
                                        if (data != null) {
                                            int num = data.length();
                                            XinydDebug.log(TAG, "friends num"
                                                    + String.valueOf(num), 2);
                                            for (int i = 0; i < num; i++) {
                                                JSONObject object = data
                                                        .getJSONObject(i);
                                                String name = object.getString("name");
                                                String id = object.getString("id");
                                                JSONObject obj = object.getJSONObject("picture");
                                                obj = obj.getJSONObject("data");
                                                String img_url = obj.getString("url");
                                                FacebookUser user = new FacebookUser(name, id, img_url);
                                                friends_list.add(user);
                                            }
                                        }
                                    }
                                    unbind_friend_listener.onComplete(new XinydResponse(
                                            0,
                                            "get fb unbind friends", null),
                                            friends_list);
                                } catch (Exception e) {
                                    XinydDebug.log(TAG, "GET unbind friend exception", 2);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).executeAsync();
    }

    // A bind that the platform refused or that failed forgets the account that the bind flow stored
    // for it.
    private void forgetUnboundAccount() {
        try {
            XinydUtils.forgetTpAccount(Xinyd.TpTypes.FACEBOOK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //绑定Facebook帐号
    public void bind() {
        // Sends the tp_user_bind request for the current user. It reads the Facebook id and the tp
        // account 1 data that the bind branch of onProfileListener stored just before posting this
        // call, so calling it on its own needs those values set and an open active session. A user
        // without a Facebook id is refused at once with low bits 0xe | 0x1000 | 0x130 = 0x113e.
        XinydDebug.log(TAG, "bind 操作开始", 2);
        Constant.CURRENT_USER.show();
        final Context context = fb_context;
        final String user_app_id = Constant.CURRENT_USER.getFacebookUserId();

        if (user_app_id == null || "".equals(user_app_id)) {
            XinydDebug.log(TAG, "user app id 为空！！", 2);
            if( fb_on_bind_listener!=null){
                fb_on_bind_listener.onComplete(new XinydResponse(
                        (XinydMid.mid("tp_user_bind") << 16)
                                | 0xe
                                | 0x1000
                                | 0x130,
                        "user has no app id", null));
            }

            return;
        }

        // The dialog is made on the calling thread, which in the bind flow is the UI thread, and
        // the finally block below dismisses it on every outcome of the request.
        waitingDialog = XinydUtils.createLoadingDialog(context, XinydUtils.getWords("loading"));
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // The access token comes from the active Facebook session that the bind-mode login
                // opened.
                params.put("access_token", Session.getActiveSession()
                        .getAccessToken());
                params.put("uid", Constant.CURRENT_USER.getUserId());
                params.put("tp_code", "fb");
                // tp_data is the name, email and gender JSON that the bind branch stored as tp
                // account 1.
                String tp_data = Constant.CURRENT_USER.getTpUser(1).getTpData();
                params.put("tp_data", tp_data);
                params.put("tp_user_id", user_app_id);
                params.put("tp_app_id", Constant.fbAppID);
                XinydDebug.log(TAG, "tp_data:" + tp_data, 1);
                try {
                    String r = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_bind"));
                    XinydDebug.log(TAG, "reponsefrom server:" + r,
                            1);
                    JSONObject rJsonObject = new JSONObject(r);
                    int retcode = rJsonObject.getInt("error_code");
                    // For this request error_code 0 means success, while isUidBindToFb treats 1 as
                    // bound, so the two checks are not interchangeable.
                    if (retcode == 0) {
                        if (fb_on_bind_listener != null) {
                            fb_on_bind_listener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind")
                                    << 16, "bind success", null));
                        }
                    } else {
                        // On refusal the stored Facebook account is forgotten before the server's
                        // error_msg is toasted and the listener gets low bits 0x130 | 0xb = 0x13b;
                        // an empty error_msg shows no toast.
                        forgetUnboundAccount();
                        String msg = rJsonObject.optString("error_msg");
                        if (!TextUtils.isEmpty(msg))
                            XinydToastUtil.showMessage(fb_context, msg);
                        if (fb_on_bind_listener != null) {
                            fb_on_bind_listener.onComplete(new XinydResponse(XinydMid
                                    .mid("tp_user_bind") << 16
                                    | 0x130
                                    | 0xb, "bind fail",
                                    null));
                        }
                    }
                } catch (IOException e) {
                    // A network failure forgets the account just as a refusal does and reports
                    // 0x113e, the same low bits as the missing-id case; the JSON catch below does
                    // the same.
                    e.printStackTrace();
                    forgetUnboundAccount();
                    if (fb_on_bind_listener != null) {
                        fb_on_bind_listener
                                .onComplete(new XinydResponse(
                                        (XinydMid.mid("tp_user_bind") << 16)
                                                | 0xe
                                                | 0x1000
                                                | 0x130,
                                        "bind failed", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    forgetUnboundAccount();
                    if (fb_on_bind_listener != null) {
                        fb_on_bind_listener
                                .onComplete(new XinydResponse(
                                        (XinydMid.mid("tp_user_bind") << 16)
                                                | 0xe
                                                | 0x1000
                                                | 0x130,
                                        "bind failed", null));
                    }
                } finally {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            }
        }).start();

    }

    public void initFacebookFunction() {

    }

    /**
     * Callback for getTokenFromServer, called on its worker thread with the server's token or with
     * null.
     */
    private interface onGetTokenListener {
        void onGetToken(String token);
    }

    /**
     * Fetches the SimpleFacebook handle again only when logout has cleared it; an existing handle
     * is kept.
     */
    public void setInstance() {
        if (mSimpleFacebook == null) {
            mSimpleFacebook = SimpleFacebook.getInstance((Activity) fb_context);
        }
    }

    // 从服务器取得token
    private void getTokenFromServer(final onGetTokenListener listener) {
        // Asks the server for the Facebook token stored for the current uid and app id. error_code
        // 0 with access_token yields the token; a non-zero code, a missing field or any exception
        // yields null, so callers have to treat null as no server token.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XinydDebug.log(TAG, "getFbToken:ready to load fb token from server", 2);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("tp_app_id", Constant.fbAppID);
                    String r = XinydUtils.makeRequest(Constant.platformURL,
                            params, XinydMid.mid("get_fb_token"));
                    JSONObject rJsonObject = new JSONObject(r);
                    int retcode = rJsonObject.getInt("error_code");
                    if (retcode == 0) {
                        String token = rJsonObject.getString("access_token");
                        if (token != null) {
                            XinydDebug.log(TAG, "get token from server", 2);
                            listener.onGetToken(token);
                        } else {
                            XinydDebug.log(TAG, "from server get token ==null", 2);
                            listener.onGetToken(null);
                        }
                    } else {
                        XinydDebug.log(TAG,
                                "from server get token error,error code"
                                        + String.valueOf(retcode), 2);
                        listener.onGetToken(null);

                    }
                } catch (Exception e) {
                    XinydDebug.log(TAG, "get fb token exception", 2);
                    e.printStackTrace();
                    listener.onGetToken(null);
                }
            }
        }).start();
    }

    // 服务器有存token的话使用服务器的token进行自动登录
    private void checkSession() {
        // Only acts when there is no open active session. The server token is fetched on a worker
        // thread and, if non-empty, opened as the active session there, so this method returns
        // before that session exists and callers that read Session.getActiveSession right
        // afterwards still see the old state.
        try {
            Session session = Session.getActiveSession();
            if (session == null || !session.isOpened()) {
                getTokenFromServer(new onGetTokenListener() {
                    @Override
                    public void onGetToken(String token) {
                        try {
                            // The token is saved before the empty check, so an empty string from
                            // the server overwrites the last saved token while null leaves it
                            // alone.
                            saveLastUserToken(token);
                            if (token != null && !token.equals("")) {
                                XinydDebug.log(TAG, "create a new fb session", 2);
                                AccessToken accesstoken = AccessToken
                                        .createFromExistingAccessToken(
                                                token,
                                                null,
                                                null,
                                                null,
                                                Arrays.asList("user_friends", "email",
                                                        "public_profile", "publish_action"));
                                Session.openActiveSessionWithAccessToken(fb_context,
                                        accesstoken, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the token under LAST_USER in the FB_ACCESSTOKEN preferences that logout reads back;
     * apply writes in the background, null is ignored and any exception is logged.
     */
    private void saveLastUserToken(String token) {
        if (token != null) {
            try {
                SharedPreferences sp = ((Activity) fb_context)
                        .getSharedPreferences(LAST_USER_DATA_FILE,
                                Context.MODE_PRIVATE);
                sp.edit().putString(LAST_USER, token).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * The host Activity has to forward its results here so SimpleFacebook can complete its login
     * and publish dialogs; setInstance first rebuilds the handle if logout cleared it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        XinydDebug.log(TAG, "facebook deal activity result", 2);
        setInstance();
        mSimpleFacebook.onActivityResult((Activity) fb_context, requestCode,
                resultCode, data);
    }

    /**
     * The result goes to onProfileListener, which acts according to login_mode.
     */
    private void getProfile() {
        setInstance();
        mSimpleFacebook.getProfile(request_properties, onProfileListener);

        XinydDebug.log(TAG, "try to get user'profile ", 2);

    }

    // 向服务器更新Facebook的token
    private void updateFbToken() {
        // Sends the active session's current token to the server under update_third_token for the
        // current uid and Facebook id. The request blocks, so it is only called from the worker
        // thread started by updateTokenCallback; the outcome is only logged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Constant.CURRENT_USER.getUserId());
        params.put("tp_user_id", Constant.CURRENT_USER.getFacebookUserId());
        params.put("tp_code", "fb");
        String token = Session.getActiveSession().getAccessToken();
        params.put("access_token", token);
        try {
            String ret_msg = XinydUtils.makeRequest(Constant.platformURL,
                    params, XinydMid.mid("update_third_token"));
            JSONObject retObj = new JSONObject(ret_msg);
            int error_code = retObj.getInt("error_code");
            if (error_code == 0) {
                XinydDebug.log(TAG, "update token success", 2);
            } else {
                XinydDebug.log(TAG, "update token with server error", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XinydDebug.log(TAG, "update token with error", 2);
        }
    }

    /**
     * 获取FacebookFunction单例，context变化时重新创建
     *
     * @param context
     * @return
     */
    public static FacebookFunction getInstance(Context context) {
        // The same context returns the stored instance. A different context logs the old instance
        // out, which closes the Facebook session and clears its token, and builds a new instance
        // bound to the new context; the static listeners carry over.
        if (mFacebookFunction == null) {
            mFacebookFunction = new FacebookFunction(context);
        } else {
            // Contexts are compared with equals, which for an Activity is object identity, so a
            // recreated Activity counts as a new context.
            if (!mFacebookFunction.getContext().equals(context)) {
                mFacebookFunction.logout(fb_logout_listener);
                mFacebookFunction = null;
                mFacebookFunction = new FacebookFunction(context);
            }
        }
        return mFacebookFunction;
    }

    /**
     * 获取FacebookFunction单例
     *
     * @return
     */
    public static FacebookFunction getInstance() {
        // Returns null until getInstance(Context) has run once.
        return mFacebookFunction;
    }

    /**
     * 获取FB应用的上下文Context
     *
     * @return
     */
    public Context getContext() {
        return fb_context;
    }

    /**
     * Routes SimpleFacebook's login outcome by login_mode. Normal, bind and check-info logins go
     * on to getProfile, and only share mode reports success straight to fb_login_listener with
     * code 0, since that flow needs just an open session. Failures go to the listener of the flow
     * that started it: fb_login_listener for normal and share, fb_on_bind_listener for bind and
     * fb_check_info_listener for check-info, each called without a null check.
     */
    private final OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin() {

            XinydDebug.log(TAG, "登录", 2);
            switch (login_mode) {
                case FacebookLoginMode.LOGIN_MODE_NORMAL:
                    getProfile();
                    break;
                case FacebookLoginMode.LOGIN_MODE_BIND:
                    getProfile();
                    break;
                case FacebookLoginMode.LOGIN_MODE_SHARE:
                    fb_login_listener.onComplete(new XinydResponse(
                            0,"login success",null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_CHECK_INFO:
                    getProfile();
                    break;
                default:
                    break;
            }
        }

        // Permission refusal codes: normal uses low bits 0x11c under the tp_user_login module,
        // bind 0x13c under get_user_tp_info, share the bare number 284, which equals 0x11c with no
        // module half, and check-info -5001.
        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            switch (login_mode) {
                case FacebookLoginMode.LOGIN_MODE_NORMAL:
                    fb_login_listener
                            .onComplete(new XinydResponse(
                                    (XinydMid.mid("tp_user_login") << 16)
                                            | 0x11c,
                                    "permission not allowed", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_BIND:
                    fb_on_bind_listener
                            .onComplete(new XinydResponse(
                                    (XinydMid.mid("get_user_tp_info") << 16)
                                            | 0x13c,
                                    "permission not allowed", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_SHARE:
                    fb_login_listener
                            .onComplete(new XinydResponse(
                                    284,
                                    "permission not allowed", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_CHECK_INFO:
                    fb_check_info_listener.onComplete(null,
                            "permission not allowed", -5001, null);
                    break;
                default:
                    break;
            }

        }

        // Exception codes: normal 0x111e, bind 0x113e, share 4478 and check-info -233.
        @Override
        public void onException(Throwable throwable) {

            switch (login_mode) {
                case FacebookLoginMode.LOGIN_MODE_NORMAL:
                    fb_login_listener.onComplete(new XinydResponse(
                            (XinydMid.mid("tp_user_login") << 16)
                                    | 0x111e, "login exception", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_BIND:
                    fb_on_bind_listener.onComplete(new XinydResponse(
                            (XinydMid.mid("get_user_tp_info") << 16)
                                    | 0x113e, "bind exception", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_SHARE:
                    fb_login_listener.onComplete(new XinydResponse(
                            4478, "login exception", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_CHECK_INFO:
                    fb_check_info_listener.onComplete(null, "login exception", -233, null);
                    break;
                default:
                    break;
            }
        }

        // Failure codes: normal 0x111d and bind 0x113d; share reuses 4478 and the login exception
        // text of onException, and check-info passes SimpleFacebook's reason string on with -101.
        @Override
        public void onFail(String s) {

            switch (login_mode) {
                case FacebookLoginMode.LOGIN_MODE_NORMAL:
                    fb_login_listener.onComplete(new XinydResponse(
                            (XinydMid.mid("tp_user_login") << 16)
                                    | 0x111d, "login fail",
                            null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_BIND:
                    fb_on_bind_listener
                            .onComplete(new XinydResponse(
                                    (XinydMid.mid("get_user_tp_info") << 16)
                                            | 0x113d,
                                    "bind fail", null));

                    break;
                case FacebookLoginMode.LOGIN_MODE_SHARE:
                    fb_login_listener
                            .onComplete(new XinydResponse(
                                    4478,
                                    "login exception", null));
                    break;
                case FacebookLoginMode.LOGIN_MODE_CHECK_INFO:
                    fb_check_info_listener.onComplete(null, s, -101, null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onThinking() {

            // Only logs; no mode does anything while the login is in progress.
            XinydDebug.log(TAG, "login on thinking", 2);
            switch (login_mode) {
                case FacebookLoginMode.LOGIN_MODE_NORMAL:
                    break;
                case FacebookLoginMode.LOGIN_MODE_BIND:
                    break;
                case FacebookLoginMode.LOGIN_MODE_SHARE:
                    break;
                case FacebookLoginMode.LOGIN_MODE_CHECK_INFO:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loading dialog shared by bind() and the bind and check-info branches below. bind() and the
     * bind branch each assign a newly created dialog, whereas the check-info branch only shows
     * whatever dialog is already held, so it shows none until a bind flow has created one.
     */
    private Dialog waitingDialog = null;

    /**
     * Acts on the fetched profile according to login_mode: normal mode logs in to the platform
     * with the Facebook identity, bind mode checks the platform user and then calls bind(), and
     * check-info mode asks the server for player info. Each of these branches first saves the
     * active session's token as the last user token; share mode never reaches here.
     */
    private final OnProfileListener onProfileListener = new OnProfileListener() {

        @Override
        public void onComplete(Profile profile) {

            switch (login_mode) {
                case FacebookLoginMode.LOGIN_MODE_NORMAL:
                    // The token is read here, before the worker thread starts, and is both saved
                    // locally and sent as access_token.
                    final String token = Session.getActiveSession()
                            .getAccessToken();
                    saveLastUserToken(token);

                    if (profile != null) {
                        final String user_app_id = profile.getId();
                        final String username = profile.getName();
                        final String email = profile.getEmail();
                        final String gender = profile.getGender();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Profile name, email and gender travel as one JSON string in
                                    // tp_data and are stored unchanged as the new user's tp
                                    // account 1 data.
                                    JSONObject data = new JSONObject();
                                    data.put("name", username);
                                    data.put("email", email);
                                    data.put("gender", gender);

                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("tp_code", "fb");
                                    params.put("tp_data", data.toString());
                                    params.put("tp_user_id", user_app_id);
                                    params.put("game_id",
                                            String.valueOf(Constant.gameID));
                                    params.put("tp_app_id", Constant.fbAppID);
                                    params.put("access_token", token);
                                    // The previous user's platform session is cleared before the
                                    // login request goes out, whatever the request's outcome.
                                    Constant.CURRENT_USER.getSession()
                                            .clearSession();
                                    String result = XinydUtils.makeRequest(
                                            Constant.platformURL, params,
                                            XinydMid.mid("tp_user_login"));
                                    JSONObject resultObject = new JSONObject(
                                            result);
                                    int error_code = resultObject
                                            .getInt("error_code");
                                    // error_code 0 means the platform accepted the Facebook
                                    // identity and returned a uid. A new XinydUser replaces
                                    // Constant.CURRENT_USER and is inserted into the user database
                                    // before tracking and listeners run, so they all see the new
                                    // user.
                                    if (error_code == 0) {
                                        // 创建新用户，如果成功，记录token
                                        XinydDebug.log(TAG, "facebook normal login success", 2);
                                        String user_id = resultObject
                                                .getString("uid");
                                        XinydUser user = new XinydUser();
                                        user.setUserId(user_id);
                                        user.setSession(XinydUtils
                                                .getLoginSession(params,
                                                        XinydMid.mid("tp_user_login"),
                                                        0));
                                        // The login time is kept in whole seconds: 12,345 ms since
                                        // the epoch become 12 s.
                                        user.setLastLoginTime(System
                                                .currentTimeMillis() / 1000);
                                        // Type 1 is the value isUidBindToFb checks to answer bound
                                        // without a request.
                                        user.setUserType(1);
                                        user.addTpUser(1, user_app_id, data.toString());
                                        Constant.CURRENT_USER = user;

                                        UserDBManager.insertUser(fb_context,
                                                user);
                                        XinydUtils.resumeConsumedOrders(user.getUserId());
                                        saveLastUserToken(token);
                                        // optInt defaults to -1, so only is_reg equal to 1 counts
                                        // as a registration; a missing or other value is tracked
                                        // as a login.
                                        boolean isReg = resultObject.optInt("is_reg", -1) == 1;
                                        if (isReg) {
                                            XinydTracking.registerTracking(user);
                                        } else {
                                            XinydTracking.loginTracking(user);
                                        }
                                        // The window listener hears close code 3 before the login
                                        // listener is told of success, and is cleared so it is not
                                        // notified twice.
                                        if (mOnWindowEventListener != null) {
                                            mOnWindowEventListener
                                                    .onWindowClose(
                                                            3,
                                                            "fb login success",
                                                            null);
                                            mOnWindowEventListener = null;
                                        }
                                        // Success carries the tp_user_login module id shifted into
                                        // the high half with zero low bits.
                                        fb_login_listener
                                                .onComplete(new XinydResponse(
                                                        XinydMid.mid("tp_user_login") << 16,
                                                        "login success", null));
                                    } else {
                                        // A non-zero error_code reports low bits 0x11b and toasts
                                        // the server's error_msg.
                                        XinydDebug.log(TAG, "error_code != 0", 2);
                                        fb_login_listener
                                                .onComplete(new XinydResponse(
                                                        XinydMid.mid("tp_user_login") << 16
                                                                | 0x11b,
                                                        "login fail", null));

                                        try {
                                            String msg = resultObject
                                                    .optString("error_msg");
                                            XinydToastUtil.showMessage(
                                                    fb_context,
                                                    msg == null ? XinydUtils
                                                            .getWords("exception")
                                                            : msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } catch (IOException e) {
                                    // An I/O failure reports the same low bits 0x111e as
                                    // onException and toasts the network-error text; the JSON
                                    // catch below does the same.
                                    XinydDebug.log(TAG,
                                            "facebook normal login get a exception",
                                            2);
                                    fb_login_listener
                                            .onComplete(new XinydResponse(
                                                    (XinydMid.mid("tp_user_login") << 16)
                                                            | 0x111e,
                                                    "login fail", null));

                                    try {
                                        XinydToastUtil.showMessage(fb_context,
                                                XinydUtils
                                                        .getWords("networkError"));
                                    } catch (Exception e1) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    XinydDebug.log(TAG,
                                            "facebook normal login get a exception",
                                            2);
                                    fb_login_listener
                                            .onComplete(new XinydResponse(
                                                    (XinydMid.mid("tp_user_login") << 16)
                                                            | 0x111e,
                                                    "login fail", null));

                                    try {
                                        XinydToastUtil.showMessage(fb_context,
                                                XinydUtils
                                                        .getWords("networkError"));
                                    } catch (Exception e1) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    } else {
                        // A null profile reports low bits 0x111f without any server request.
                        fb_login_listener
                                .onComplete(new XinydResponse(
                                        (XinydMid.mid("tp_user_login") << 16)
                                                | 0x111f,
                                        "no profile response", null));
                        try {
                            XinydToastUtil.showMessage(fb_context,
                                    XinydUtils.getWords("exception"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // Bind branch: the token is saved, the profile fields are captured, and when a
                // Facebook id is present a worker thread checks the current platform uid with
                // get_user_tp_info.
                case FacebookLoginMode.LOGIN_MODE_BIND:
                    final String bind_token = Session.getActiveSession()
                            .getAccessToken();
                    saveLastUserToken(bind_token);

                    final String bind_id = profile.getId();
                    final String bind_username = profile.getName();
                    final String bind_email = profile.getEmail();
                    final String bind_gender = profile.getGender();

                    if (bind_id != null) {

                        new Thread(new Runnable() {
                            public void run() {
                                // The dialog is created and shown on the UI thread, while the
                                // request below continues on this worker thread without waiting
                                // for it.
                                try {
                                    ((Activity) fb_context)
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        waitingDialog = XinydUtils.createLoadingDialog(fb_context, XinydUtils.getWords("loading"));
                                                        if (waitingDialog != null && !waitingDialog.isShowing()) {
                                                            waitingDialog.show();
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                }
                                // An empty platform uid skips the request and reports low bits
                                // 0x2130 with uid not exist.
                                if (!Constant.CURRENT_USER.getUserId().equals("")) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("uid", Constant.CURRENT_USER.getUserId());
                                    params.put("tp_code", "fb");
                                    params.put("tp_app_id", Constant.fbAppID);

                                    try {
                                        JSONObject bind_data = new JSONObject();
                                        bind_data.put("name", bind_username);
                                        bind_data.put("email", bind_email);
                                        bind_data.put("gender", bind_gender);

                                        String r = XinydUtils
                                                .makeRequest(
                                                        Constant.platformURL,
                                                        params,
                                                        XinydMid.mid("get_user_tp_info"));
                                        JSONObject rJsonObject = new JSONObject(
                                                r);
                                        int retcode = rJsonObject
                                                .getInt("error_code");
                                        // For this check error_code 0 means the uid exists. The
                                        // Facebook id and profile JSON become tp account 1 in
                                        // memory and in the database before bind() is posted to
                                        // the UI thread, because bind() reads them from
                                        // Constant.CURRENT_USER.
                                        if (retcode == 0) {
                                            XinydDebug.log(TAG, "用户账户正确，准备绑定", 2);
                                            Constant.CURRENT_USER
                                                    .addTpUser(
                                                            1,
                                                            bind_id,
                                                            bind_data.toString());
                                            UserDBManager
                                                    .updateUserTpAccount(
                                                            fb_context,
                                                            Constant.CURRENT_USER.getUserId(),
                                                            String.valueOf(1),
                                                            Constant.CURRENT_USER
                                                                    .getTpUser(1));
                                            Constant.CURRENT_USER.show();

                                            // The waiting dialog is dismissed before bind() runs,
                                            // since bind() creates and shows its own.
                                            if (waitingDialog != null
                                                    && waitingDialog
                                                    .isShowing()) {
                                                waitingDialog.dismiss();
                                            }
                                            ((Activity) fb_context)
                                                    .runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            FacebookFunction.this.bind();
                                                        }
                                                    });

                                        } else {
                                            // A non-zero code reports low bits 0x2130 and passes
                                            // the whole server reply as data.
                                            XinydDebug
                                                    .log(TAG,
                                                            "用户uid不存在", 2);

                                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                                waitingDialog.dismiss();
                                            }
                                            fb_on_bind_listener
                                                    .onComplete(new XinydResponse(
                                                            (XinydMid
                                                                    .mid("get_user_tp_info") << 16)
                                                                    | 0x2130,
                                                            "user not exists",
                                                            rJsonObject.toString()));

                                        }
                                    } catch (IOException e) {
                                        // Network or parse failures report 0x113e, the same low
                                        // bits used for a bind login exception; the finally block
                                        // closes the dialog on every path.
                                        XinydDebug.log(TAG,
                                                "facebook bind get a exception",
                                                2);
                                        fb_on_bind_listener
                                                .onComplete(new XinydResponse(
                                                        (XinydMid
                                                                .mid("get_user_tp_info") << 16)
                                                                | 0x113e,
                                                        "login fail", null));
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        XinydDebug.log(TAG,
                                                "facebook bind get a exception",
                                                2);
                                        fb_on_bind_listener
                                                .onComplete(new XinydResponse(
                                                        (XinydMid
                                                                .mid("get_user_tp_info") << 16)
                                                                | 0x113e,
                                                        "login fail", null));
                                        e.printStackTrace();
                                    } finally {
                                        if (waitingDialog != null
                                                && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }

                                    }
                                } else {
                                    XinydDebug.log(TAG, "用户uid不存在",
                                            2);
                                    if (waitingDialog != null
                                            && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }
                                    fb_on_bind_listener
                                            .onComplete(new XinydResponse(
                                                    (XinydMid
                                                            .mid("get_user_tp_info") << 16)
                                                            | 0x2130,
                                                    "uid not exist", null));

                                }
                            }
                        }).start();

                    } else {
						// A profile without an id reports 0x2130 at once, without a thread or
						// dialog.
						XinydDebug.log(TAG, "用户fb id不存在",
								2);
						fb_on_bind_listener.onComplete(new XinydResponse(
								(XinydMid.mid("get_user_tp_info") << 16)
										| 0x2130,
								"facebook id not exist", null));

					}
					break;
                case FacebookLoginMode.LOGIN_MODE_CHECK_INFO:
                    // Check-info branch: a null profile saves the token but calls no listener.
                    // Otherwise a worker thread asks get_player_info_by_tp_user_id about the
                    // Facebook id, and fb_check_info_listener is called on that thread.
                    saveLastUserToken(Session.getActiveSession()
                            .getAccessToken());
                    if (profile != null) {
                        final String tp_user_id = profile.getId();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((Activity) fb_context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The held dialog is shown only if one exists, is not
                                            // yet showing and Constant.mode is not anonymous_only.
                                            if (waitingDialog != null && !waitingDialog.isShowing() && !Constant.mode.equals("anonymous_only")) {
                                                waitingDialog.show();
                                            }
                                        }
                                    });

                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("tp_code", "fb");
                                    // serverId is set by fbCheckInfo, and the value -1 means the
                                    // server_id parameter is left out of the request.
                                    if (!FacebookFunction.this.serverId.equals("-1")) {
                                        params.put("server_id", serverId);
                                    }
                                    params.put("tp_user_id", tp_user_id);
                                    String res = XinydUtils.makeRequest(Constant.platformURL, params,
                                            XinydMid.mid("get_player_info_by_tp_user_id"), false);
                                    XinydUtils.logE("get_player_info_by_tp_user_id : " + res);
                                    JSONObject json = new JSONObject(res);
                                    // A missing error_code becomes -1. Code 0 returns player_info,
                                    // or an empty string if it is absent, in a response with code
                                    // 0; other codes pass error_msg and the code itself with a
                                    // null response; any exception reports -1 together with the
                                    // exception.
                                    int errorCode = json.optInt("error_code", -1);
                                    if (errorCode == 0) {
                                        String playerInfo = json.optString("player_info", "");
                                        fb_check_info_listener.onComplete(new XinydResponse(0, "", playerInfo),
                                                "check info success", errorCode, null);
                                    } else {
                                        fb_check_info_listener.onComplete(
                                                null, json.optString("error_msg", ""), errorCode, null);
                                    }
                                } catch (Exception e) {
                                    fb_check_info_listener.onComplete(null, "check info failed",
                                            -1, e);
                                    e.printStackTrace();
                                } finally {
                                    // Posted after the show above, so the dialog closes on every
                                    // outcome.
                                    ((Activity) fb_context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                                waitingDialog.dismiss();
                                            }
                                        }
                                    });
                                }

                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps invite outcomes onto invite_complete_listener: exception 4446, failure 4445 and cancel
     * 346, each with a null friend list, and success code 0 with the invited ids.
     */
    private final OnInviteListener onInviteListener = new OnInviteListener() {

        @Override
        public void onException(Throwable throwable) {
            XinydUtils.logE("onException ---->  " + throwable.getMessage() + "******"
                    + throwable.getClass().toString());
            XinydDebug.log(TAG, "facebook invite exception", 2);

            if (invite_complete_listener != null) {
                invite_complete_listener
                        .onComplete(
                                new XinydResponse(
                                        4446,
                                        "invite exception", null), null);
            }
        }

        @Override
        public void onFail(String reason) {
            XinydUtils.logE("onfail ---->  " + reason);

            XinydDebug.log(TAG, "facebook invite fail", 2);
            if (invite_complete_listener != null) {
                invite_complete_listener
                        .onComplete(
                                new XinydResponse(
                                        4445,
                                        "invite fail", null), null);
            }
        }

        @Override
        public void onCancel() {
            XinydDebug.log(TAG, "facebook invite cancel", 2);
            if (invite_complete_listener != null) {
                invite_complete_listener.onComplete(new XinydResponse(
                        346,
                        "user cancel", null), null);
            }
        }

        @Override
        public void onComplete(List<String> invitedFriends, String requestId) {
            XinydDebug.log(TAG, "facebook invite success", 2);
            // The ids are joined with commas for the response data, so ids 11 and 22 become 11,22,
            // and a null or empty list gives an empty string.
            String friends = "";
            if (invitedFriends != null && invitedFriends.size() > 0) {
                friends = TextUtils.join(",", invitedFriends);
            }

            // The tracked count is the list size as text, 0 when the list is null; two invited ids
            // give 2.
            XinydTracking.inviteTracking(Constant.CURRENT_USER.getUserId(),
                    invitedFriends == null ? "0" : String.valueOf(invitedFriends.size()));
            if (invite_complete_listener != null) {
                invite_complete_listener.onComplete(
                        new XinydResponse(
                                0,
                                "invite exception", friends), invitedFriends);
            }
        }
    };


    //fb分享相关代码

    private String player_id = "";//现有playerId
    /**
     * Both fields are set by share and read later by the report thread of onPublishListener, so a
     * second share before the first report is sent changes what that report carries.
     */
    private String type = "";//分享类型

    /**
     * Tells publish_listener code 0 when SimpleFacebook returns a non-null response and 383 when
     * it returns null, then records the outcome on the server from a worker thread.
     */
    private OnPublishListener onPublishListener = new OnPublishListener() {
        @Override
        public void onComplete(final String response) {
            if (response != null) {
                if (publish_listener != null) {
                    publish_listener.onComplete(new XinydResponse(0, "success", null));
                }
            } else {
                if (publish_listener != null) {
                    publish_listener.onComplete(new XinydResponse(
                            383,
                            "failed", null
                    ));
                }
            }

            // 上报分享结果，最多尝试3次
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // error_code starts at -1 so the first pass of the loop below always sends a
                    // request.
                    int error_code = -1;
                    if (Constant.CURRENT_USER != null) {
                        params.put("uid", Constant.CURRENT_USER.getUserId());
                    }
                    // status is 1 for a non-null publish response and 0 otherwise; uid is left out
                    // when there is no current user.
                    params.put("status", response == null ? "0" : "1");
                    if (player_id == null) player_id = "";
                    params.put("player_id", player_id);
                    if (type == null) type = "";
                    params.put("type", type);
                    params.put("tp_code", "fb");
                    // The loop stops early once a reply carries error_code 0, checked at the top
                    // of the next pass; a non-zero code is retried, while an I/O or JSON error
                    // ends the attempts at once. With replies 5 then 0, two requests are sent and
                    // the third pass breaks.
                    for (int i = 0; i < 3; i++) {
                        if (error_code == 0) break;
                        try {
                            String res = XinydUtils.makeRequest(Constant.platformURL, params,
                                    XinydMid.mid("record_share_data"));
                            XinydUtils.logE("record_share_data result: " + res);
                            JSONObject json = new JSONObject(res);
                            error_code = json.optInt("error_code", -1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                }
            }).start();
        }
    };

    /**
     * FB登录状态
     */
    public class FacebookLoginMode {
        // 直接登入
        public static final int LOGIN_MODE_NORMAL = 0;
        // 绑定账户
        public static final int LOGIN_MODE_BIND = 1;
        // 分享
        public static final int LOGIN_MODE_SHARE = 2;
        //检测信息
        public static final int LOGIN_MODE_CHECK_INFO = 3;
    }

    /**
     * Callback for the permission request made by askPermission. Only OPENED_TOKEN_UPDATED, the
     * state the session reaches when its token changes, leads to an upload; the new token is
     * logged only as *** or null.
     */
    private Session.StatusCallback updateTokenCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            XinydDebug.log(TAG, "申请权限操作回调", 2);
            if (state == SessionState.OPENED_TOKEN_UPDATED) {
                if (session != null) {
                    String newtoken = Session.getActiveSession().getAccessToken();
                    XinydDebug.log(TAG, "新token:" + (newtoken == null ? "null" : "***"), 2);
                }

                XinydDebug.log(TAG, "更新fb token", 2);
                // The callback runs on the UI thread, and updateFbToken does network work.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateFbToken();
                    }
                }).start();
            }

        }

    };

    /**
     * The listener is kept until a successful normal login notifies and clears it.
     */
    public void setWindowEventListener(Navigate.OnWindowEventListener onWindowEventListener) {
        mOnWindowEventListener = onWindowEventListener;
    }

    //得到现有用户的权限列表
    public void getPermissionsList() {
        // Needs a current user with a Facebook id; otherwise it logs and returns. The Graph path
        // /{facebook id}/permissions is read asynchronously, and each entry is sorted by status
        // into granted or declined, with a declined user_friends or email also marked as needing a
        // new request; entries with any other status are ignored.
        if (Constant.CURRENT_USER == null || Constant.CURRENT_USER.getFacebookUserId().equals("")) {
            XinydDebug.log(TAG, "FB user not exist", 2);
            return;
        }

        this.checkSession();
        final String fb_id = Constant.CURRENT_USER.getFacebookUserId();
        XinydDebug.log(TAG, "FB ID:" + fb_id, 2);
        new Request(Session.getActiveSession(), "/" + fb_id + "/permissions", null, HttpMethod.GET,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (response != null) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                XinydDebug.log(TAG, "ERROR_CODE:" + String.valueOf(error.getErrorCode()), 2);
                                XinydDebug.log(TAG, "ERROR_TITLE:" + (error.getErrorUserTitle() == null ? "" : error.getErrorUserTitle()), 2);
                                XinydDebug.log(TAG, "ERROR_MSG:" + (error.getErrorMessage() == null ? "" : error.getErrorMessage()), 2);
                            } else {
                                try {
                                    // The data array comes from the response's graph object, while
                                    // the raw text is only logged.
                                    JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
                                    XinydDebug.log(TAG, "RAW RESPONSE:" + (response.getRawResponse() == null ? "" : response.getRawResponse()), 2);

                                    ArrayList<String> permission_granted_list = new ArrayList<String>();
                                    ArrayList<String> permission_declined_list = new ArrayList<String>();
                                    ArrayList<String> permission_need_request_list = new ArrayList<String>();

                                    // Each entry is parsed in its own try, so one malformed entry
                                    // is skipped without losing the rest.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        try {
                                            JSONObject object = dataArray.getJSONObject(i);
                                            String status = object.getString("status");
                                            XinydDebug.log(TAG, "status:" + status, 2);
                                            String permission = object.getString("permission");
                                            XinydDebug.log(TAG, "permission:" + permission, 2);
                                            if (status.equals("granted")) {
                                                //如果是已有权限
                                                permission_granted_list.add(permission);
                                            } else if (status.equals("declined")) {
                                                permission_declined_list.add(permission);
                                                //如果是用户拒绝授权则将需要重新请求

                                                if (permission.equals("user_friends")) {
                                                    permission_need_request_list.add(permission);
                                                }

                                                if (permission.equals("email")) {
                                                    permission_need_request_list.add(permission);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    XinydDebug.log(TAG, "getPermissionsList:exception", 2);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).executeAsync();
    }

    /**
     * Asks the active session for extra read permissions such as user_friends and email;
     * updateTokenCallback then uploads the refreshed token. checkSession may only start an
     * asynchronous open, so the session used is whichever is active at this moment.
     */
    public void askPermission(List<String> permission_need_request_list) {
        checkSession();
        Session session = Session.getActiveSession();

        Session.NewPermissionsRequest request = new Session.NewPermissionsRequest((Activity) fb_context, permission_need_request_list);
        request.setCallback(updateTokenCallback);
        session.requestNewReadPermissions(request);
    }

    // 绑定账户回调
    public void setBindListener(FacebookInterface.OnBindCompleteListener onBindCompleteListener) {
        // Must be set before a bind-mode login or bind(), because the login and profile callbacks
        // call this listener without a null check.
        fb_on_bind_listener = onBindCompleteListener;

    }

    // 得到没有绑定的好友回调
    public void setUnbindFriendListener(
            FacebookInterface.OnUnbindFriendListener onUnbindFriendListener) {
        // Must be set before getUnbindFriends returns data, because its success path calls this
        // listener directly.
        unbind_friend_listener = onUnbindFriendListener;
    }

    /**
     * Facebook分享
     *
     * @param des        描述
     * @param link       链接
     * @param msg        内容
     * @param img_link   图片链接
     * @param player_id  角色id
     * @param type       分享类型
     * @param withDialog 是否提示
     */
    public void share(final String des, final String link,
                      final String msg, final String img_link,
                      final String player_id, final String type, final boolean withDialog, boolean canChangeUser, final FacebookInterface.OnFbPublishListener onFbPublishListener) {

        // Without a publish listener nothing happens. player_id and type are kept for the share
        // report, and canChangeUser logs out first, which closes the session so the login path
        // below runs instead of a direct share. A direct share needs a known Facebook id and an
        // open session; otherwise a share-mode login runs, whose success reports code 0 and opens
        // the dialog, while a failed login reports 381.
        if (onFbPublishListener == null)
            return;

        this.player_id = player_id;
        this.type = type;
        publish_listener = onFbPublishListener;
        checkFbAppId();
        setInstance();
        XinydUtils.logE("fackbook ready to share");
        if (canChangeUser) {
            try {
                // getInstance(Constant.activity) returns the stored singleton, or a new one if its
                // context differs, and logout runs on that instance.
                FacebookFunction.getInstance(Constant.activity).logout(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.checkSession();
        }

        XinydDebug.log(TAG, "fackbook ready to share", 2);
        if (!"".equals(Constant.CURRENT_USER.getFacebookUserId()) && Session.getActiveSession() != null
                && Session.getActiveSession().isOpened()) {
            XinydDebug.log(TAG, "FB share directly", 2);
            shareDialog(des, link, msg, img_link, withDialog, onFbPublishListener);
        } else {
            XinydDebug.log(TAG, "FB share--fb login", 2);
            this.login(new FacebookInterface.FbLoginListener() {
                @Override
                public void onComplete(XinydResponse xinydResponse) {
                    if (xinydResponse.isSuccess()) {
                        XinydDebug.log(TAG, "FB share--fb login successed", 2);
                        shareDialog(des, link, msg, img_link, withDialog, onFbPublishListener);
                    } else {
                        if (publish_listener != null) {
                            publish_listener.onComplete(new XinydResponse(
                                    381,
                                    "login failed", null
                            ));
                        }
                    }
                }
            }, FacebookLoginMode.LOGIN_MODE_SHARE
            );
        }
    }

    /**
     * Builds the feed with msg as name, des as description, link and img_link as picture, and
     * publishes it on the UI thread of Constant.activity with the outcome going to
     * onPublishListener. When Constant.activity is null nothing is published and no listener is
     * called.
     */
    public void shareDialog(final String des, final String link,
                            final String msg, final String img_link, final boolean withDialog, final FacebookInterface.OnFbPublishListener onFbPublishListener) {
        final Feed feed = new Feed.Builder()
                .setName(msg)
                .setDescription(des)
                .setLink(link)
                .setPicture(img_link)
                .build();
        XinydUtils.logE("des:" + des);
        XinydUtils.logE("link:" + link);
        XinydUtils.logE("msg:" + msg);
        XinydUtils.logE("img_link:" + img_link);
        if (Constant.activity != null)
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSimpleFacebook.publish(feed, withDialog, onPublishListener);
                }
            });
    }

    // 缓存FB app id
    public static final void cacheFbAppId(Context context, String fb_app_id) {
        // Stores a non-empty app id under FB_APP_ID when it differs from the cached one, so
        // checkFbAppId can fall back to it when Constant.fbAppID is empty later. A null context or
        // id returns early, and every exception, including one from a non-Activity context, is
        // swallowed.
        if (context == null) {
            return;
        }

        if (fb_app_id == null)
            return;
        try {
            Activity activity = (Activity) context;
            SharedPreferences sp = activity.getSharedPreferences(LAST_USER_DATA_FILE,
                    Context.MODE_PRIVATE);
            if (sp != null) {
                String last_app_id = sp.getString(FB_APP_ID, "");
                if (!fb_app_id.equals(last_app_id) && !"".equals(fb_app_id)) {
                    sp.edit().putString(FB_APP_ID, fb_app_id).apply();
                }
            }
            new Facebook(fb_app_id, Constant.resPackageName);
        } catch (Exception e) {

        }
    }

    // app id为空时使用缓存的app id
    private void checkFbAppId() {
        // Fills Constant.fbAppID from the cached FB_APP_ID only when it is null or empty; with no
        // cache the id becomes the empty string, which isUidBindToFb still treats as missing.
        // Errors are swallowed.
        try {
            if (Constant.fbAppID == null || "".equals(Constant.fbAppID)) {
                XinydDebug.log(TAG, "fb app id为空，使用缓存app id", 2);
                SharedPreferences sp = ((Activity) fb_context)
                        .getSharedPreferences(LAST_USER_DATA_FILE,
                                Context.MODE_PRIVATE);
                if (sp != null) {
                    Constant.fbAppID = sp.getString(FB_APP_ID, "");
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * One preferences file holds both the last access token and the cached app id.
     */
    private static final String LAST_USER_DATA_FILE = "FB_ACCESSTOKEN";
    private static final String LAST_USER = "LAST_USER";
    private static final String FB_APP_ID = "FB_APP_ID";

    /**
     * Null until fbCheckInfo stores a non-empty value; the check-info branch of onProfileListener
     * calls equals on it, so that branch must be reached through fbCheckInfo.
     */
    private String serverId;

    /**
     * Posts an og.likes action for the given URL as the current Facebook user; the reply is only
     * logged.
     */
    private void facebookLike(String url){
        XinydDebug.log(TAG, "start fb like", 2);
        checkSession();
        final String fb_id = Constant.CURRENT_USER.getFacebookUserId();
        Bundle params = new Bundle();
        params.putString("object", url);
        XinydDebug.log(TAG, "fb_id:" + fb_id, 2);
        new Request(Session.getActiveSession(), "/" + fb_id + "/og.likes", params, HttpMethod.POST,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        XinydDebug.log(TAG, "fb like onComplete", 2);
                        if (response != null) {
                            XinydDebug.log(TAG, response.getRawResponse(), 2);
                            XinydDebug.log(TAG, response.getError().getErrorMessage(), 2);
                        }
                    }
                }).executeAsync();
    }

    /**
     * Reads the fan count of a page. A null listener or page id returns without a callback. On a
     * worker thread it runs checkSession, then requests the count if a session is open, or else
     * runs a share-mode login and requests on success; a failed login reports 413 with data -1.
     */
    public void getFacebookLikedAmount(final String pageId, final FacebookInterface.OnPublicCompleteListener listener) {
        if (listener == null || pageId == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                checkSession();
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    getFacebookLikeRequest(pageId, listener);
                } else {
                    FacebookFunction.this.login(new FacebookInterface.FbLoginListener() {
                        @Override
                        public void onComplete(XinydResponse xinydResponse) {
                            if (xinydResponse.isSuccess()) {
                                XinydDebug.log(TAG, "FB Like--fb login successed", 2);
                                getFacebookLikeRequest(pageId, listener);
                            } else {
                                if (listener != null) {
                                    listener.onComplete(new XinydResponse(
                                            413,
                                            "login failed", "-1"
                                    ));
                                }
                            }
                        }
                    }, FacebookLoginMode.LOGIN_MODE_SHARE
                    );
                }
            }
        }).start();
    }

    private void getFacebookLikeRequest(final String pageId, final FacebookInterface.OnPublicCompleteListener listener){
        // The Graph request is built and started on the UI thread of Constant.activity. It asks
        // for fan_count first, and a count of 0 or more is sent as data with code 0, so fan_count
        // 120 gives data 120.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("fields", "fan_count");
                new Request(Session.getActiveSession(), "/" + pageId, params, HttpMethod.GET,
                        new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                XinydDebug.log(TAG, "fb get likes onComplete", 2);
                                if (response != null) {
                                    XinydDebug.log(TAG, response.getRawResponse(), 2);
                                }

                                try {
                                    String data = response.getRawResponse();
                                    JSONObject json = new JSONObject(data);
                                    int likes = json.optInt("fan_count", -1);
                                    if (likes >= 0) {
                                        listener.onComplete(new XinydResponse(
                                                0,
                                                "fb get likes amount success", String.valueOf(likes)
                                        ));
                                    } else {
                                        // fan_count不可用时改用likes字段
                                        Bundle params = new Bundle();
                                        // The fallback asks for the likes field: a value of 0 or
                                        // more succeeds, a missing value reports 4496 with data
                                        // -1, and an unparsable reply reports 4110 with data -1
                                        // and shows a toast.
                                        params.putString("fields", "likes");
                                        new Request(Session.getActiveSession(), "/" + pageId, params, HttpMethod.GET,
                                                new Request.Callback() {
                                                    @Override
                                                    public void onCompleted(Response response) {
                                                        XinydDebug.log(TAG, "fb get likes onComplete", 2);
                                                        if (response != null) {
                                                            XinydDebug.log(TAG, response.getRawResponse(), 2);
                                                        }

                                                        try {
                                                            String data = response.getRawResponse();
                                                            JSONObject json = new JSONObject(data);
                                                            int likes = json.optInt("likes", -1);
                                                            if (likes >= 0) {
                                                                listener.onComplete(new XinydResponse(
                                                                        0,
                                                                        "fb get likes amount success", String.valueOf(likes)
                                                                ));
                                                            } else {
                                                                listener.onComplete(new XinydResponse(
                                                                        4496,
                                                                        "fb get likes amount failed", "-1"
                                                                ));
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            listener.onComplete(new XinydResponse(
                                                                    4110,
                                                                    "", "-1"
                                                            ));
                                                            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("fb_like_auth_error"));
                                                        }
                                                    }
                                                }).executeAsync();
                                    }
                                } catch (Exception e) {
                                    // An unparsable first reply takes the same likes fallback as a
                                    // missing fan_count.
                                    e.printStackTrace();
                                    Bundle params = new Bundle();
                                    params.putString("fields", "likes");
                                    new Request(Session.getActiveSession(), "/" + pageId, params, HttpMethod.GET,
                                            new Request.Callback() {
                                                @Override
                                                public void onCompleted(Response response) {
                                                    XinydDebug.log(TAG, "fb get likes onComplete", 2);
                                                    if (response != null) {
                                                        XinydDebug.log(TAG, response.getRawResponse(), 2);
                                                    }

                                                    try {
                                                        String data = response.getRawResponse();
                                                        JSONObject json = new JSONObject(data);
                                                        int likes = json.optInt("likes", -1);
                                                        if (likes >= 0) {
                                                            listener.onComplete(new XinydResponse(
                                                                    0,
                                                                    "fb get likes amount success", String.valueOf(likes)
                                                            ));
                                                        } else {
                                                            listener.onComplete(new XinydResponse(
                                                                    4496,
                                                                    "fb get likes amount failed", "-1"
                                                            ));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        listener.onComplete(new XinydResponse(
                                                                4110,
                                                                "", "-1"
                                                        ));
                                                        XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("fb_like_auth_error"));
                                                    }
                                                }
                                            }).executeAsync();
                                }
                            }
                        }).executeAsync();

            }
        });
    }

    /**
     * Without a listener nothing happens. Otherwise the server id, listener and mode are stored,
     * and an empty server id is reported at once with -1; a non-empty one starts a login with no
     * login listener, so with LOGIN_MODE_CHECK_INFO the result arrives through
     * fb_check_info_listener from onLoginListener or onProfileListener.
     */
    public void fbCheckInfo(final String serverId, final int loginMode, final FacebookInterface.OnCheckInfoListener onCheckInfoListener) {
        if (onCheckInfoListener != null) {
            this.serverId = serverId;
            FacebookFunction.fb_check_info_listener = onCheckInfoListener;
            this.login_mode = loginMode;
            XinydUtils.logE("loginMode:" + loginMode);
            if (!TextUtils.isEmpty(serverId)) {
                this.login(null, loginMode);
            } else {
                fb_check_info_listener.onComplete(null,
                        "check facebook info failed: serverId is null",
                        -1, null);
            }
        }
    }


}
