package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.model.PingResult;

/** Measures how an address answers. */
public class Ping {
	public static PingResult ping(String address, String port, int count) {
		throw new UnsupportedOperationException("ping: issue 3");
	}
}
