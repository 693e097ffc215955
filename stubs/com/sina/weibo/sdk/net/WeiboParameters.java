/*
 * Stand-in for the Sina Weibo SDK (sign-in), written from the SDK's calls; not the real library.
 */
package com.sina.weibo.sdk.net;

public class WeiboParameters {
	public WeiboParameters(String appKey) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void put(String key, String value) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public void put(String key, long value) {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
