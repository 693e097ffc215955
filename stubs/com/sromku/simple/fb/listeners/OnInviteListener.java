/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {
	void onException(Throwable throwable);

	void onFail(String reason);

	void onCancel();

	void onComplete(List<String> invitedFriends, String requestId);
}
