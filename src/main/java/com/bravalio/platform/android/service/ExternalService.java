/*
 * Keeps a background service running that registers the device with Google Cloud Messaging and
 * reports the registration ID to the platform, and also builds local notifications from a JSON
 * payload. onCreate and onDestroy each start ProtectService on a new thread, so the companion
 * service is requested whenever this one is created or torn down. onStartCommand loads the
 * XinydExtra settings and then registers on a worker thread, but only when the start intent
 * carries isNeedRegistration=true; the gcm and gcmToken fields hold that thread's results.
 * pushNotification is static and does not depend on the service lifecycle; it reads the same
 * XinydExtra settings to pick the target package and the icon.
 */
package com.bravalio.platform.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.extra.XinydExtra;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		new Thread() {

			@Override
			public void run() {
				try {
					// Runs on a worker thread and swallows any exception, so a failure to start
					// the companion service never interrupts this service's creation.
					startService(new Intent(ExternalService.this,
							ProtectService.class));
				} catch (Exception e) {
				}
				super.run();
			}


		}.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		new Thread() {

			@Override
			public void run() {
				try {
					startService(new Intent(ExternalService.this,
							ProtectService.class));
				} catch (Exception e) {
				}
				super.run();
			}


		}.start();

		super.onDestroy();
	}

	private GoogleCloudMessaging gcm = null;

	private String gcmToken = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("xydSDKextra", "Main service is starting");
		// Loaded before the intent is checked, so senderID, clientID and platformURL are filled in
		// before the registration thread reads them.
		XinydExtra.load(this);
		// A sticky restart delivers a null intent, which takes the else branch and skips
		// registration.
		if (intent != null) {
			boolean isNeedRegistration = intent.getBooleanExtra(
					"isNeedRegistration", false);
			if (isNeedRegistration) {
				// register() blocks on the network, so it runs off the main thread and
				// onStartCommand returns at once.
				new Thread() {

					@Override
					public void run() {
						try {
							Log.e("xydSDKextra", "start geting registration_id");
							gcm = GoogleCloudMessaging
									.getInstance(ExternalService.this);
							Log.e("xydSDKextra", "getInstance finished");
							// When XinydExtra.senderID is empty, the literal fallback string is
							// passed as the sender ID instead.
							gcmToken = gcm
									.register(TextUtils
											.isEmpty(XinydExtra.senderID) ? "YOUR_GCM_SENDER_ID"
											: XinydExtra.senderID);
							Log.e("xydSDKextra", "register success");
							Map<String, String> params = new HashMap<String, String>();

							params.put("reg_id", gcmToken);

							// The token is posted only when both a client ID and a non-empty token
							// exist; otherwise only the token value is logged.
							if (!TextUtils
									.isEmpty(XinydExtra.clientID)
									&& !TextUtils
											.isEmpty(gcmToken)) {
								XinydExtra.makeRequest(
										XinydExtra.platformURL,
										params, XinydMid.mid("register_push"));
								Log.e("xydSDKextra", "regist success");
							} else {
								Log.e("xydSDKextra",
										"makeRequest failed,"
												+ gcmToken);
							}
						} catch (IOException e) {
							Log.e("xydSDKextra", "IOException(Service)");
						} catch (Exception e) {
							Log.e("xydSDKextra", "some exception happens:"
                                    + e.getMessage());
						}

						if (TextUtils.isEmpty(gcmToken)) {
							Log.e("xydSDKextra", "get registration_id failed");
						} else {
							Log.e("xydSDKextra", "registration_id:" + gcmToken);
						}
					}
				}.start();
			}
		} else {
			Log.e("xydSDKextra", "intent == null");
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is the
		// null-intent case handled above.
		return START_STICKY;
	}

	/**
	 * Expects para such as {"text":"Hi","title":"News","notify_id":3,"overwrite":true}; a missing
	 * or mistyped key throws JSONException, which is logged at the end, and no notification is
	 * shown.
	 */
	public static void pushNotification(Context context, String para) {
		XinydExtra.load(context);
		try {
			JSONObject jsonObject = new JSONObject(para);
			String text = jsonObject.getString("text");
			String title = jsonObject.getString("title");
			int notifyID = jsonObject.getInt("notify_id");
			boolean overWrite = jsonObject.getBoolean("overwrite");
			if (TextUtils.isEmpty(text)) {
				text = "";
			}
			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intentToNotification = new Intent(Intent.ACTION_MAIN);
			String main_ability_name = "org.cocos2dx.lua.AppActivity";

			// The launch target is always org.cocos2dx.lua.AppActivity, inside
			// XinydExtra.packageName when it is set and otherwise inside the caller's own package.
			if (TextUtils.isEmpty(XinydExtra.packageName)) {
				intentToNotification.setComponent(new ComponentName(context
						.getPackageName(), main_ability_name));
			} else {
				intentToNotification.setComponent(new ComponentName(
						XinydExtra.packageName, main_ability_name));
			}
			intentToNotification
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intentToNotification,
					20);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context);
			// The drawable named platform is looked up in resPackageName, else packageName, else
			// the caller's package; failures here are swallowed so that building still continues.
			try {
				if (TextUtils.isEmpty(XinydExtra.resPackageName)) {
					notificationBuilder.setSmallIcon(context.getResources()
							.getIdentifier(
									"platform",
									"drawable",
									TextUtils.isEmpty(XinydExtra.packageName) ? context.getPackageName()
											: XinydExtra.packageName));
				} else {
					notificationBuilder.setSmallIcon(context.getResources()
							.getIdentifier(
									"platform",
									"drawable",
									XinydExtra.resPackageName));
				}
			} catch (Exception e) {

			}
			Notification notification = notificationBuilder
					.setContentTitle(title).setContentText(text)
					.setContentIntent(pendingIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE).getNotification();
			// Tag and ID together identify a notification. With overwrite true, every call with ID
			// 3 shares the tag "SDK notification" and replaces the previous one. With overwrite
			// false the text becomes the tag, so messages with different text and the same ID are
			// shown side by side.
			if (overWrite) {
				mNotificationManager.notify("SDK notification", notifyID,
						notification);
			} else {
				mNotificationManager.notify(text, notifyID, notification);
			}
		} catch (JSONException e) {
			Log.e("xydSDKextra", "JSON error");
		} catch (Exception e) {
			Log.e("xydSDKextra", "notification_error" + e.getMessage());
		}
	}
}
