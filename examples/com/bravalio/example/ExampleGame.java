package com.bravalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;

/** The game's part: its Activity sets the SDK up and prints what the SDK reports. */
public class ExampleGame extends Activity {
	public static final int GAME_ID = 40;
	public static final String CLIENT_ID = "example-client";
	public static final String CLIENT_SECRET = "example-secret";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Xinyd.init(this, GAME_ID, Xinyd.Language.LANG_EN, Xinyd.Platform.TEST, CLIENT_ID, CLIENT_SECRET, true);
		try {
			Xinyd.xinydOnCreate(savedInstanceState);
			Xinyd.startup();
		} catch (XinydCallMethodBeforeInitException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the settings that startup brought, the device and the current user. */
	public void report() {
		System.out.println("startup finished: " + Constant.isStartUpFinished);
		System.out.println("facebook app id: " + Constant.fbAppID);
		System.out.println("backup platform: " + Constant.backupPlatformURL);
		System.out.println("helper functions: " + Constant.founctionMap);
		Xinyd.getDeviceAndOSInfos(info -> System.out.println("device: " + info));
		System.out.println("current user: \"" + Constant.CURRENT_USER.getUserId() + "\"");
	}
}
