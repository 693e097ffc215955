/*
 * Handles a raw Graph API response for invitable friends. On HTTP 200 it takes the data array from
 * the response body, rewrites each friend as {picture, id, name} with the picture reduced to its
 * URL string, and hands the result to the stored listener. An empty result goes to onFailed with
 * -4004 and a non-empty one to onComplete. A non-200 status starts a read-permission login request
 * instead and leaves the listener uncalled. JSON and I/O errors go to onException.
 */
package com.bravalio.platform.android.utility;

import com.facebook.graph.GraphRequest;
import com.facebook.graph.GraphResponse;
import com.facebook.login.LoginManager;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InvitableFriendsCallback implements GraphRequest.Callback {
    private final Xinyd.OnGetInvitablefriendsListener listener;
    
    InvitableFriendsCallback(Xinyd.OnGetInvitablefriendsListener listener) {
        this.listener = listener;
    }
    
    public void onCompleted(GraphResponse response) {
        try {
            XinydUtils.logE("response: " + response.toString());
            if (response.getConnection().getResponseCode() == 200) {
                // A body without a data array throws JSONException here, so that case reaches
                // onException rather than being reported as an empty list.
                JSONObject jsonObject = response.getJSONObject();
                JSONArray jarray = jsonObject.getJSONArray("data");
                JSONArray resultArray = new JSONArray();

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject friend = jarray.getJSONObject(i);
                    
                    JSONObject picture_obj = friend.getJSONObject("picture");
                    // For example {"id":"1","name":"A","picture":{"data":{"url":"u"}}} becomes
                    // {"picture":"u","id":"1","name":"A"}; an entry lacking any of these fields
                    // aborts the whole loop.
                    String pic_url = picture_obj.getJSONObject("data").getString("url");

                    String id = friend.getString("id");
                    String name = friend.getString("name");

                    JSONObject result = new JSONObject();
                    
                    result.put("picture", pic_url);
                    result.put("id", id);
                    result.put("name", name);

                    resultArray.put(result);
                }
                
                if (resultArray.length() == 0) {
                    if (listener != null) {
                        listener.onFailed(-4004, "no invitable friends");
                    }
                    return;
                }

                XinydUtils.logE("resultArray : " + resultArray.toString());
                XinydUtils.logE("resultArray len: " + resultArray.length());
                
                if (listener != null) {
                    listener.onComplete(resultArray);
                }
            } else {
                // The listener is not notified on this path; only the login request is started.
                LoginManager.getInstance().logInWithReadPermissions(
                        Constant.activity, Arrays.asList("public_profile", "user_friends", "email"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onException(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onException(e);
            }
        }
    }
    
}
