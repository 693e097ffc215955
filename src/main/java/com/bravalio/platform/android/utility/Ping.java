package com.bravalio.platform.android.utility;

import com.bravalio.platform.android.model.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/** Measures how an address answers: count TCP connects to address:port. */
public class Ping {
	private static final int TIMEOUT_MS = 2000;

	/** The resolved IP, the share of failed connects and their average delay in ms; null when the address does not resolve. */
	public static PingResult ping(String address, String port, int count) {
		InetAddress ip;
		try {
			ip = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			XinydUtils.logE("ping: " + address + " does not resolve");
			return null;
		}
		int failed = 0;
		long totalDelay = 0;
		for (int i = 0; i < count; i++) {
			long start = System.nanoTime();
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), TIMEOUT_MS);
				// Only answered connects add to the delay, in whole ms; a connect that times out
				// counts as failed.
				totalDelay += (System.nanoTime() - start) / 1000000;
			} catch (IOException e) {
				failed++;
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					XinydUtils.logE("ping: " + e.getMessage());
				}
			}
		}
		int answered = count - failed;
		// Four tries with one failure and delays 30, 40 and 50 ms give a failed share of 0.25 and
		// a delay of 40; no answer gives -1, and a count of 0 gives a share of 0f/0, NaN.
		return new PingResult(ip.getHostAddress(), (float) failed / count,
				answered == 0 ? -1 : totalDelay / answered);
	}
}
