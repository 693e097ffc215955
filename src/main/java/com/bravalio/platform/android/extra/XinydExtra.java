package com.bravalio.platform.android.extra;

import java.io.IOException;
import java.util.Map;

/** The settings that the push module reads, handed over by ExtraParamsProvider. */
public class XinydExtra {
	public static String senderID;
	public static String clientID;
	public static String platformURL;
	public static String packageName;
	public static String resPackageName;

	public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
		throw new UnsupportedOperationException("push: issue 11");
	}
}
