package com.bravalio.platform.android.model;

/** A third-party account (tp type 1 Facebook, 2 Google, 4 Weibo) bound to a platform user. */
public class TpUser {
	/**
	 * Also the key of XinydUser's map, so a user holds one account per type.
	 */
	private final int tpType;
	private final String tpUserId;
	private final String tpData;

	public TpUser(int tpType, String tpUserId, String tpData) {
		this.tpType = tpType;
		this.tpUserId = tpUserId;
		this.tpData = tpData;
	}

	public int getTpType() {
		return tpType;
	}

	public String getTpUserId() {
		return tpUserId;
	}

	/** The account's profile JSON as the login or bind flow stored it; may be "". */
	public String getTpData() {
		return tpData;
	}
}
