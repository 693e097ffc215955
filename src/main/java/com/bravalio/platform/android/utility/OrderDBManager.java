package com.bravalio.platform.android.utility;

import android.content.Context;

import com.bravalio.platform.android.model.Order;

/** Keeps the local order rows. */
public class OrderDBManager {
	public static void updateOrder(Context context, Order order) {
		throw new UnsupportedOperationException("purchase: issue 6");
	}

	public static Order getOrderBySn(Context context, String orderSn) {
		throw new UnsupportedOperationException("purchase: issue 6");
	}

	public static void updateOrderStatus(Context context, String orderSn, int status) {
		throw new UnsupportedOperationException("purchase: issue 6");
	}
}
