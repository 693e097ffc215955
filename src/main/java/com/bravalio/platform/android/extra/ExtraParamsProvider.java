/*
 * Copies the SDK's settings from Constant into XinydExtra, saves them with the push choice, then
 * starts or stops ExternalService in the app context.
 */
package com.bravalio.platform.android.extra;

import android.content.Context;
import android.content.Intent;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.service.ExternalService;
import com.bravalio.platform.android.utility.XinydUtils;

/** Hands the SDK's settings to the push module and turns pushing on or off. */
public class ExtraParamsProvider {
	public static void shouldPushNotification(boolean should) throws XinydCallMethodBeforeInitException {
		// An uninitialised call throws here, before any field or preference changes.
		XinydUtils.checkInit();
		XinydExtra.clientID = Constant.clientID;
		XinydExtra.platformURL = Constant.platformURL;
		XinydExtra.senderID = Constant.senderID;
		XinydExtra.packageName = Constant.packageName;
		XinydExtra.resPackageName = Constant.resPackageName;
		Context context = Constant.activity.getApplicationContext();
		// This must come after the copies above, because setPushOn saves the XinydExtra fields as
		// they stand at this point.
		XinydExtra.setPushOn(context, should);
		Intent service = new Intent(context, ExternalService.class);
		if (should) {
			// Only the start carries this extra.
			service.putExtra("isNeedRegistration", true);
			context.startService(service);
		} else {
			context.stopService(service);
		}
	}
}
