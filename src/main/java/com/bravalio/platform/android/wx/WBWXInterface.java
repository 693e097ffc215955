package com.bravalio.platform.android.wx;

import com.bravalio.platform.android.XinydResponse;

/** The listener of the Weibo login. */
public interface WBWXInterface {
	public static interface WBLoginListener {
		/**
		 * Gets the platform's response when the login finishes; the interface declares nothing
		 * else.
		 */
		public void onComplete(XinydResponse response);
	}
}
