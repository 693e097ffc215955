package com.bravalio.platform.android.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a short toast; callable from any thread, it posts to the UI thread itself. */
public class XinydToastUtil {
	public static void showMessage(final Context context, final String msg) {
		// It is always posted, so the toast shows later even when the caller is on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The toast uses the application context, so any Context may be passed.
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
