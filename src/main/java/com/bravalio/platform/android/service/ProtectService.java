package com.bravalio.platform.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps ExternalService running. */
public class ProtectService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		throw new UnsupportedOperationException("push: issue 11");
	}
}
