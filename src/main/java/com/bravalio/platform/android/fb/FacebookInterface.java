package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.XinydResponse;

import java.util.ArrayList;
import java.util.List;

/** The listeners of the Facebook jobs. */
public interface FacebookInterface {
	/**
	 * Receives the response and the friends that were invited.
	 */
	public static interface InviteCompleteListener {
		public void onComplete(XinydResponse response, List<String> invitedFriends);
	}

	public static interface FbIsBindListener {
		public void onComplete(XinydResponse response);
	}

	public static interface FbLoginListener {
		public void onComplete(XinydResponse response);
	}

	/** Kept by a logout; it is told nothing. */
	public static interface FbLogoutListener {
	}

	public static interface OnBindCompleteListener {
		public void onComplete(XinydResponse response);
	}

	public static interface OnUnbindFriendListener {
		public void onComplete(XinydResponse response, ArrayList<FacebookUser> friends);
	}

	public static interface OnCheckInfoListener {
		/**
		 * Receives a message, code and exception beside the response; the exception may be absent.
		 */
		public void onComplete(XinydResponse response, String msg, int code, Exception e);
	}

	public static interface OnFbPublishListener {
		public void onComplete(XinydResponse response);
	}

	/** The like count travels in the response's data, "-1" on failure. */
	public static interface OnPublicCompleteListener {
		public void onComplete(XinydResponse response);
	}
}
