/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text beside the extracted
 * fields.
 */
package com.bravalio.platform.android.google;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the billing service reports it (its purchase JSON). */
public class Purchase {
	private final String originalJson;
	private final String sku;
	private final String orderId;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;

	public Purchase(String originalJson) throws JSONException {
		this.originalJson = originalJson;
		// Only malformed JSON throws. A missing key does not, since optString gives "" and optInt
		// gives 0, so a purchase without a token has "" here.
		JSONObject json = new JSONObject(originalJson);
		sku = json.optString("productId");
		orderId = json.optString("orderId");
		purchaseState = json.optInt("purchaseState");
		developerPayload = json.optString("developerPayload");
		token = json.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/**
	 * This is the exact text the service sent, not rebuilt from the fields.
	 */
	public String getOriginalJson() {
		return originalJson;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
