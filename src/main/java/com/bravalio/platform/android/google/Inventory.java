package com.bravalio.platform.android.google;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases that the player owns and has not consumed, by SKU. */
public class Inventory {
	/**
	 * Keyed by SKU in first-added order. A second purchase of a SKU replaces the first but keeps
	 * its place.
	 */
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public List<Purchase> getAllPurchases() {
		// A copy, so changes to the list leave the inventory alone.
		return new ArrayList<Purchase>(purchases.values());
	}

	/** The purchase of this SKU, or null. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	@Override
	public String toString() {
		return "Inventory: " + purchases.keySet();
	}
}
