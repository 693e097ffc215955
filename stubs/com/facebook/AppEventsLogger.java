/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Logs app events; the stand-in keeps them, as "name params", so a run can read them back. */
public class AppEventsLogger {
	private static final List<String> logged = new ArrayList<String>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * Only kept in memory; the SDK's logger sends events.
	 */
	public void logEvent(String eventName, Bundle parameters) {
		synchronized (logged) {
			logged.add(eventName + " " + (parameters == null ? "{}" : parameters.toString()));
		}
	}

	public static List<String> loggedEvents() {
		synchronized (logged) {
			return new ArrayList<String>(logged);
		}
	}
}
