/*
 * Checks push notifications. shouldPushNotification needs init; turning it on starts
 * ExternalService, which registers the device at the platform and then starts ProtectService,
 * which starts ExternalService again. Robolectric only records started services, so the test
 * builds each one from its intent and runs startCommand. Messages handed to
 * GoogleCloudMessaging.deliver become notifications.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.extra.XinydExtra;
import com.bravalio.platform.android.service.ExternalService;
import com.bravalio.platform.android.service.ProtectService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends SdkTestBase {
	private void startedUp() throws Exception {
		// The sender id goes into the startup data before init; the registration is expected to
		// read "reg:sender-7:" plus the package name.
		game.startup.put("sender_id", "sender-7");
		init(SECRET);
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
	}

	@Test
	public void pushingOnRegistersTheDeviceAtThePlatform() throws Exception {
		try {
			// Before init the call throws XinydCallMethodBeforeInitException.
			Xinyd.shouldPushNotification(true);
			fail("before init");
		} catch (XinydCallMethodBeforeInitException expected) {
		}
		startedUp();
		Xinyd.shouldPushNotification(true);
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(ExternalService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ExternalService.class, started).create().startCommand(0, 1);
		await(() -> platform.pushRegistration("device-7") != null);
		await(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
		Intent protect = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(ProtectService.class.getName(), protect.getComponent().getClassName());
		Robolectric.buildService(ProtectService.class, protect).create().startCommand(0, 1);
		assertEquals(ExternalService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("reg:sender-7:" + activity.getPackageName(), platform.pushRegistration("device-7"));

		// Turning pushes off stops ExternalService.
		Xinyd.shouldPushNotification(false);
		assertEquals(ExternalService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pushedMessagesShowAsNotificationsUntilCleared() throws Exception {
		startedUp();
		Xinyd.shouldPushNotification(true);
		// The deliveries below run with these XinydExtra fields cleared.
		XinydExtra.senderID = XinydExtra.clientID = XinydExtra.platformURL = XinydExtra.packageName = XinydExtra.resPackageName = null;
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
		// Two overwrite messages with notify_id 5 end as one notification tagged "SDK
		// notification" that shows the later text. With overwrite false the tag is the message
		// text, so "Gift" shows beside it. A body that is not JSON adds nothing, which leaves two
		// notifications.
		gcm.deliver("{\"text\":\"Energy full\",\"title\":\"Game\",\"notify_id\":5,\"overwrite\":true}");
		gcm.deliver("{\"text\":\"Energy full again\",\"title\":\"Game\",\"notify_id\":5,\"overwrite\":true}");
		gcm.deliver("{\"text\":\"Gift\",\"title\":\"Game\",\"notify_id\":5,\"overwrite\":false}");
		gcm.deliver("not json");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(manager).size() == 2);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		Notification replaced = shadowOf(manager).getNotification("SDK notification", 5);
		assertEquals("Energy full again", replaced.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Game", replaced.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The small icon is checked against a fixed resource id, and a tap opens the named
		// activity class.
		assertEquals(0x7f020201, replaced.getSmallIcon().getResId());
		assertEquals("org.cocos2dx.lua.AppActivity",
				shadowOf(replaced.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Gift", shadowOf(manager).getNotification("Gift", 5).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, shown.size());

		Xinyd.clearAllNotify();
		assertEquals(0, shadowOf(manager).size());

		Xinyd.shouldPushNotification(false);
		gcm.deliver("{\"text\":\"Late\",\"title\":\"Game\",\"notify_id\":6,\"overwrite\":true}");
		// Idling the main looper runs any pending work before checking that the late message shows
		// nothing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(manager).getNotification("SDK notification", 6));
	}

	@Test
	public void withoutPackageNamesTheNotificationTakesTheAppsIcon() throws Exception {
		// Empty package names at init still yield the same icon id as in the test above.
		Xinyd.init(activity, GAME_ID, Xinyd.Language.LANG_EN, 40, CLIENT_ID, SECRET, true, Xinyd.Mode.MODE_NORMAL, "", "");
		Xinyd.shouldPushNotification(true);
		GoogleCloudMessaging.getInstance(activity).deliver("{\"text\":\"Gift\",\"title\":\"Game\",\"notify_id\":5,\"overwrite\":true}");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(manager).size() == 1);
		assertEquals(0x7f020201, shadowOf(manager).getNotification("SDK notification", 5).getSmallIcon().getResId());
	}
}
