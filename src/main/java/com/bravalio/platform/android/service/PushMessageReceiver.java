package com.bravalio.platform.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravalio.platform.android.extra.XinydExtra;

/** Shows a pushed message (its JSON in the "message" extra) as a notification while pushing is on. */
public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the stored choice, not XinydExtra's fields, so it works in a process the game has
		// not started. The message may be null when the extra is missing.
		if (XinydExtra.isPushOn(context)) {
			ExternalService.pushNotification(context, intent.getStringExtra("message"));
		}
	}
}
