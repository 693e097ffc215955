package com.bravalio.platform.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps, in SQLite, the Google purchases that the platform has not confirmed yet: a row from the
 * moment a purchase is paid until complete_google_order succeeds for it.
 */
public class MissingOrderDBManager extends SQLiteOpenHelper {
	/**
	 * One per process, so every caller shares one open database.
	 */
	private static MissingOrderDBManager instance;

	private MissingOrderDBManager(Context appContext) {
		super(appContext, "xinyd_missing_orders.db", null, 1);
	}

	/** The one manager of the app. */
	public static synchronized MissingOrderDBManager getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, never the caller's activity, so the singleton keeps
			// no activity alive.
			instance = new MissingOrderDBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The Google order id is the key, so there is at most one row per Google purchase.
		db.execSQL("CREATE TABLE missing_orders (tradeseq TEXT PRIMARY KEY, order_sn TEXT, purchase_data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertPurchasedInfo(String orderSn, String googleOrderId, String purchaseJson) {
		ContentValues values = new ContentValues();
		values.put("tradeseq", googleOrderId);
		values.put("order_sn", orderSn);
		values.put("purchase_data", purchaseJson);
		// Storing the same Google order again replaces its row with the newest order_sn and JSON
		// rather than failing.
		getWritableDatabase().insertWithOnConflict("missing_orders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void deletePurchasedInfo(String tradeseq) {
		// A tradeseq with no row deletes nothing and raises nothing.
		getWritableDatabase().delete("missing_orders", "tradeseq = ?", new String[] { tradeseq });
	}
}
