package com.bravalio.platform.android.model;

/** What Ping measured: the address's IP, the share of failed tries and the average delay (ms). */
public class PingResult {
	private final String targetIp;
	private final float lossRate;
	private final long averageDelay;

	/**
	 * The values are kept as given; nothing checks their ranges.
	 */
	public PingResult(String targetIp, float lossRate, long averageDelay) {
		this.targetIp = targetIp;
		this.lossRate = lossRate;
		this.averageDelay = averageDelay;
	}

	public String getTargetIp() {
		return targetIp;
	}

	public float getLossRate() {
		return lossRate;
	}

	public long getAverageDelay() {
		return averageDelay;
	}
}
