/*
 * Passes the three outcomes of a Facebook game request dialog on to an OnFbInviteFriendsListener.
 * Success is forwarded as is, an error becomes onFailed(-233, ...) and a cancel becomes
 * onFailed(-5001, ...). Each callback is skipped when the listener is null.
 */
package com.bravalio.platform.android;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

class FbInviteCallback implements FacebookCallback<GameRequestDialog.Result> {
	private final Xinyd.OnFbInviteFriendsListener listener;
	@Override
    public void onSuccess(GameRequestDialog.Result result) {
    	if (this.listener != null) {
            this.listener.onSuccess();
        }
    }
 
    @Override
    public void onError(FacebookException error) {
    	if (this.listener != null) {
            this.listener.onFailed(-233, "unknow error");
        }
    }
    
    @Override
    public void onCancel() {
    	if (this.listener != null) {
            this.listener.onFailed(-5001, "user cancel");
        }
	}

    FbInviteCallback(Xinyd.OnFbInviteFriendsListener listener) {
    	this.listener = listener;
    }
}
