package com.bravalio.platform.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravalio.platform.android.extra.XinydExtra;

/** Started by ExternalService when it is created or destroyed: starts it again while pushing is on. */
public class ProtectService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With pushing off, it does not restart ExternalService, so turning pushing off ends the
		// restarts.
		if (XinydExtra.isPushOn(this)) {
			startService(new Intent(this, ExternalService.class));
		}
		// Stops after each start, so it runs only briefly; START_NOT_STICKY keeps the system from
		// recreating it.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
