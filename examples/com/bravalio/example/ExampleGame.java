package com.bravalio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

/** The game's part: its Activity sets the SDK up and prints what the SDK reports. */
public class ExampleGame extends Activity {
	/**
	 * ExampleGameRun registers this same game id, client id and secret with its platform, so they
	 * must change together.
	 */
	public static final int GAME_ID = 40;
	public static final String CLIENT_ID = "example-client";
	public static final String CLIENT_SECRET = "example-secret";
	/** How the login ended, once it has. */
	public volatile String loginReport;
	/** What the purchase listener got, once it has. */
	public volatile String purchaseReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init comes first, because every call below declares XinydCallMethodBeforeInitException.
		Xinyd.init(this, GAME_ID, Xinyd.Language.LANG_EN, Xinyd.Platform.TEST, CLIENT_ID, CLIENT_SECRET, true,
				Xinyd.Mode.MODE_ANONYMOUS_ONLY, getPackageName(), getPackageName());
		try {
			Xinyd.xinydOnCreate(savedInstanceState);
			Xinyd.startup();
			// The listener may run on another thread; purchaseReport is volatile so a thread
			// polling it sees the write.
			Constant.mXinydGooglePlayPurchaseListener = (code, message) -> purchaseReport = "purchase: " + code + " " + message;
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

	/** Buys package 305 directly; the buy screen's result comes back through onActivityResult. */
	public void buy() {
		// Product 305 is the one that ExampleGameRun puts into the game's goods.
		Xinyd.doGooglePurchase(this, "1", "1", "0.99", "305", "", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The SDK sees how the buy screen ended only through this forwarding.
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (XinydCallMethodBeforeInitException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the player in anonymously (the anonymous_only mode shows no window) and prints the user. */
	public void login() throws XinydCallMethodBeforeInitException {
		Xinyd.login(new Xinyd.XydLoginListener() {
			@Override
			public void onComplete(XinydResponse response, XinydUser user) {
				loginReport = "logged in: uid " + user.getUserId();
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loginReport = "login failed: " + errorCode + " " + errorMessage;
			}

			@Override
			public void onException(XinydLoginException e) {
				loginReport = "login exception: " + e.getMessage();
			}
		}, true);
	}
}
