package com.bravalio.platform.android.model;

import com.bravalio.platform.android.utility.XinydDebug;

import java.util.Map;
import java.util.TreeMap;

/**
 * A platform user: uid, how it logged in (1 Facebook, 2 Google, 4 Weibo, 0 device), its session,
 * its third-party accounts and when it last logged in. A new XinydUser is the blank user, whose
 * ids are "".
 */
public class XinydUser {
	/**
	 * Never null; setUserId turns null into "".
	 */
	private String userId = "";
	private int userType;
	/**
	 * Never null: setSession turns null into an empty session.
	 */
	private LoginSession session = new LoginSession(0, null);
	/**
	 * A TreeMap, so there is one account per type, listed in ascending type order (1, 2, 4).
	 */
	private final Map<Integer, TpUser> tpUsers = new TreeMap<Integer, TpUser>();
	private long lastLoginTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId == null ? "" : userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public LoginSession getSession() {
		return session;
	}

	public void setSession(LoginSession session) {
		this.session = session == null ? new LoginSession(0, null) : session;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void addTpUser(int tpType, String tpUserId, String tpData) {
		// Replaces any account already bound under this type.
		tpUsers.put(tpType, new TpUser(tpType, tpUserId, tpData));
	}

	/** The account of this tp type, or null when none is bound. */
	public TpUser getTpUser(int tpType) {
		return tpUsers.get(tpType);
	}

	public Map<Integer, TpUser> getTpUsers() {
		// The live map; changes made through it change the user.
		return tpUsers;
	}

	/** The Facebook account's id, or "" when none is bound. */
	public String getFacebookUserId() {
		TpUser fb = tpUsers.get(1);
		// "" both when no Facebook account is bound and when its id is null.
		return fb == null || fb.getTpUserId() == null ? "" : fb.getTpUserId();
	}

	/** Writes the user to the debug log. */
	public void show() {
		StringBuilder tps = new StringBuilder();
		for (TpUser tp : tpUsers.values()) {
			tps.append(tp.getTpType()).append(':').append(tp.getTpUserId()).append(' ');
		}
		// Level 1 of the debug log.
		XinydDebug.log("XinydUser", "uid:" + userId + ",type:" + userType + ",tp:" + tps
				+ ",last login:" + lastLoginTime, 1);
	}
}
