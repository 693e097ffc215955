package com.bravalio.platform.android.extra;

import android.content.Context;

import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.Map;

/** The settings that the push module reads, handed over by ExtraParamsProvider, and the push choice. */
public class XinydExtra {
	private static final String PREFS = "xinyd_push";
	public static String senderID;
	public static String clientID;
	public static String platformURL;
	public static String packageName;
	public static String resPackageName;

	public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
		return XinydUtils.makeRequest(url, params, mid);
	}

	/** Keeps the choice across restarts of the app, for the push service and receiver. */
	static void setPushOn(Context context, boolean on) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", on).apply();
	}

	public static boolean isPushOn(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("on", false);
	}
}
