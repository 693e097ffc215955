package com.bravalio.platform.android.extra;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.Map;

/**
 * The settings that the push module reads, handed over by ExtraParamsProvider and kept with the
 * push choice for a process that the game has not started.
 */
public class XinydExtra {
	private static final String PREFS = "xinyd_push";
	/**
	 * Null in a new process until load or ExtraParamsProvider fills them.
	 */
	public static String senderID;
	public static String clientID;
	public static String platformURL;
	public static String packageName;
	public static String resPackageName;

	/**
	 * The mid goes into the response code as mid << 16, so it must come from XinydMid.
	 */
	public static String makeRequest(String url, Map<String, String> params, int mid) throws IOException {
		return XinydUtils.makeRequest(url, params, mid);
	}

	/**
	 * Keeps the choice, and the settings handed over beside it, across restarts of the app, for the
	 * push service and receiver.
	 */
	static void setPushOn(Context context, boolean on) {
		// apply updates this process's copy at once and writes to disk in the background. The
		// fields are written as they stand, null included.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", on)
				.putString("senderID", senderID).putString("clientID", clientID).putString("platformURL", platformURL)
				.putString("packageName", packageName).putString("resPackageName", resPackageName).apply();
	}

	/** Reads the settings that setPushOn kept, in a process that the game has not handed them to. */
	public static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A key never stored reads as null, as do fields that were null when setPushOn ran.
		senderID = prefs.getString("senderID", null);
		clientID = prefs.getString("clientID", null);
		platformURL = prefs.getString("platformURL", null);
		packageName = prefs.getString("packageName", null);
		resPackageName = prefs.getString("resPackageName", null);
	}

	public static boolean isPushOn(Context context) {
		// False until the game first turns pushing on, so nothing pushes before that.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("on", false);
	}
}
