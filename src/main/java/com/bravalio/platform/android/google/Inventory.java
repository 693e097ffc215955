package com.bravalio.platform.android.google;

import java.util.List;

/** The purchases that the billing service holds for the player. */
public class Inventory {
	public List<Purchase> getAllPurchases() {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public Purchase getPurchase(String sku) {
		throw new UnsupportedOperationException("billing: issue 6");
	}
}
