package com.bravalio.platform.android.db;

import android.content.Context;

/** Keeps purchases that the platform has not confirmed yet. */
public class MissingOrderDBManager {
	public static MissingOrderDBManager getInstance_2(Context context) {
		throw new UnsupportedOperationException("purchase: issue 6");
	}

	public void insertPurchasedInfo(String orderSn, String googleOrderId, String purchaseJson) {
		throw new UnsupportedOperationException("purchase: issue 6");
	}

	public void deletePurchasedInfo(String tradeseq) {
		throw new UnsupportedOperationException("purchase: issue 6");
	}
}
