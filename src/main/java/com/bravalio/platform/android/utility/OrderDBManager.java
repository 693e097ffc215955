/*
 * Static, synchronized methods over one SQLite table keyed by order_sn. Each call opens the
 * database through a new Helper and closes it before returning, so no connection is held between
 * calls and one lock orders all of them. Writes replace an order_sn's whole row, and reads rebuild
 * Order objects through read.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.model.Order;

import java.util.ArrayList;
import java.util.List;

/** Keeps the local order rows in SQLite, one by order_sn. */
public class OrderDBManager {
	private static final String TABLE = "orders";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context.getApplicationContext(), "xinyd_orders.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// With order_sn as the primary key, a second insert of the same sn replaces the row
			// rather than adding one.
			db.execSQL("CREATE TABLE " + TABLE + " (order_sn TEXT PRIMARY KEY, user_id TEXT, status INTEGER,"
					+ " product_id INTEGER, purchase_data TEXT, tradeseq TEXT, sku TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Inserts the order, or replaces the row of its order_sn. */
	public static synchronized void updateOrder(Context context, Order order) {
		ContentValues values = new ContentValues();
		values.put("order_sn", order.getOrderSn());
		values.put("user_id", order.getUserId());
		values.put("status", order.getOrderStatus());
		values.put("product_id", order.getProductId());
		values.put("purchase_data", order.getPurchaseData());
		values.put("tradeseq", order.getTradeseq());
		values.put("sku", order.getSku());
		// Helper takes the application context, so any context passed in works.
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			// REPLACE deletes the old row and writes every column again, so all fields of the
			// Order are saved, changed or not.
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/** The order of this order_sn, or null. */
	public static synchronized Order getOrderBySn(Context context, String orderSn) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			Cursor c = db.query(TABLE, null, "order_sn = ?", new String[] { orderSn }, null, null, null);
			try {
				// Because order_sn is unique, at most one row matches, and only the first is read.
				return c.moveToFirst() ? read(c) : null;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/** The orders of the user uid that are at this status. */
	public static synchronized List<Order> getOrders(Context context, String uid, int status) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			// The status is bound as a string, 1 as "1"; the INTEGER column's affinity makes
			// SQLite compare it as a number.
			Cursor c = db.query(TABLE, null, "user_id = ? AND status = ?", new String[] { uid, String.valueOf(status) },
					null, null, null);
			try {
				List<Order> orders = new ArrayList<Order>();
				while (c.moveToNext()) {
					orders.add(read(c));
				}
				// When no row matches, the result is an empty list, never null.
				return orders;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	private static Order read(Cursor c) {
		// Columns are found by name, so their order in the table does not matter; a missing column
		// throws.
		return new Order(c.getString(c.getColumnIndexOrThrow("user_id")), c.getString(c.getColumnIndexOrThrow("order_sn")),
				c.getInt(c.getColumnIndexOrThrow("status")), c.getInt(c.getColumnIndexOrThrow("product_id")),
				c.getString(c.getColumnIndexOrThrow("purchase_data")), c.getString(c.getColumnIndexOrThrow("tradeseq")),
				c.getString(c.getColumnIndexOrThrow("sku")));
	}

	/**
	 * Only the status column changes; an unknown order_sn updates no row and raises no error.
	 */
	public static synchronized void updateOrderStatus(Context context, String orderSn, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			db.update(TABLE, values, "order_sn = ?", new String[] { orderSn });
		} finally {
			db.close();
		}
	}
}
