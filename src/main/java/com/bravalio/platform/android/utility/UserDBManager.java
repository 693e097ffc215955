/*
 * Stores the users who logged in on this device in one SQLite table, one row per uid, and rebuilds
 * the most recent one at startup. Each public method opens its own database through a new Helper
 * and closes it in a finally block. insertUser writes a whole row, replacing any row with the same
 * uid. updateUserTpAccount rewrites one entry of the row's tp_users JSON. getLastLoginUser reads
 * the newest row back into a XinydUser. Entries in tp_users have the shape tpToJson builds and are
 * keyed by tp type.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.model.LoginSession;
import com.bravalio.platform.android.model.TpUser;
import com.bravalio.platform.android.model.XinydUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every user that logged in on this device in SQLite: uid, type, session, third-party
 * accounts (a JSON object by tp type) and last login time.
 */
public class UserDBManager {
	private static final String DB_NAME = "xinyd_users.db";
	private static final String TABLE = "users";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// The application context keeps the helper from holding on to an activity.
			super(context.getApplicationContext(), DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Because uid is the primary key, CONFLICT_REPLACE in insertUser overwrites an earlier
			// row for the same user.
			db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, type INTEGER, session_mid INTEGER,"
					+ " session_params TEXT, tp_users TEXT, last_login INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static SQLiteDatabase open(Context context) {
		// Every call opens a new connection; the caller must close it.
		return new Helper(context).getWritableDatabase();
	}

	public static void insertUser(Context context, XinydUser user) throws JSONException {
		JSONObject tps = new JSONObject();
		for (TpUser tp : user.getTpUsers().values()) {
			// An int tp type of 1 is stored under the key "1".
			tps.put(String.valueOf(tp.getTpType()), tpToJson(tp));
		}
		ContentValues values = new ContentValues();
		values.put("uid", user.getUserId());
		values.put("type", user.getUserType());
		values.put("session_mid", user.getSession().getMid());
		// Params are stored as a JSON object; getLastLoginUser reads every value back as a string.
		values.put("session_params", new JSONObject(user.getSession().getParams()).toString());
		values.put("tp_users", tps.toString());
		values.put("last_login", user.getLastLoginTime());
		SQLiteDatabase db = open(context);
		try {
			// REPLACE deletes the old row and inserts a new one, so the row gets a new rowid. That
			// matters for the tie-break in getLastLoginUser.
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	public static void deleteUser(Context context, String uid) {
		SQLiteDatabase db = open(context);
		try {
			db.delete(TABLE, "uid = ?", new String[] { uid });
		} finally {
			db.close();
		}
	}

	/** Stores the third-party account of this tp type for the saved user uid. */
	public static void updateUserTpAccount(Context context, String uid, String tpType, TpUser tp)
			throws JSONException {
		SQLiteDatabase db = open(context);
		try {
			Cursor c = db.query(TABLE, new String[] { "tp_users" }, "uid = ?", new String[] { uid }, null, null, null);
			try {
				// An unknown uid writes nothing; both finally blocks still close the cursor and
				// the database.
				if (!c.moveToFirst()) {
					return;
				}
				JSONObject tps = new JSONObject(c.getString(0));
				// Replaces any existing entry under the same tpType key.
				tps.put(tpType, tpToJson(tp));
				ContentValues values = new ContentValues();
				values.put("tp_users", tps.toString());
				db.update(TABLE, values, "uid = ?", new String[] { uid });
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/** The user who logged in last, or null when none is saved. */
	public static XinydUser getLastLoginUser(Context context) throws JSONException {
		SQLiteDatabase db = open(context);
		try {
			// Newest last_login first. On equal times, the row written most recently wins through
			// its higher rowid. The limit "1" returns only that row.
			Cursor c = db.query(TABLE, null, null, null, null, null, "last_login DESC, rowid DESC", "1");
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				XinydUser user = new XinydUser();
				user.setUserId(c.getString(c.getColumnIndexOrThrow("uid")));
				user.setUserType(c.getInt(c.getColumnIndexOrThrow("type")));
				user.setLastLoginTime(c.getLong(c.getColumnIndexOrThrow("last_login")));
				JSONObject params = new JSONObject(c.getString(c.getColumnIndexOrThrow("session_params")));
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = params.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, params.getString(key));
				}
				user.setSession(new LoginSession(c.getInt(c.getColumnIndexOrThrow("session_mid")), map));
				JSONObject tps = new JSONObject(c.getString(c.getColumnIndexOrThrow("tp_users")));
				for (Iterator<String> keys = tps.keys(); keys.hasNext();) {
					JSONObject tp = tps.getJSONObject(keys.next());
					// optString gives "" for a missing tp_data, matching how tpToJson stores a
					// null one.
					user.addTpUser(tp.getInt("tp_type"), tp.getString("tp_user_id"), tp.optString("tp_data"));
				}
				return user;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Holds the three fields that getLastLoginUser reads back.
	 */
	private static JSONObject tpToJson(TpUser tp) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("tp_type", tp.getTpType());
		json.put("tp_user_id", tp.getTpUserId());
		json.put("tp_data", tp.getTpData() == null ? "" : tp.getTpData());
		return json;
	}
}
