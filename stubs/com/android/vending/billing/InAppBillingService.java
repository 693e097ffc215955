/*
 * Stand-in for Google Play billing (the in-app billing service and its buy screen), written from
 * the SDK's billing client; not the real service. It answers unpaid: the buy screen comes back
 * cancelled unless a test's own call has set it to pay.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	private static final InAppBillingService INSTANCE = new InAppBillingService();

	/** The purchases the player owns and has not consumed, by SKU. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private boolean paying;
	private int nextOrder = 1;

	public static InAppBillingService getInstance() {
		return INSTANCE;
	}

	/** Only a test's own call makes the buy screen pay; the stand-in answers unpaid otherwise. */
	public synchronized void setPaying(boolean paying) {
		this.paying = paying;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? RESULT_OK : 3;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
			skus.add(purchase.getKey());
			data.add(purchase.getValue().toString());
			// Every signature is empty in this stub; Google Play signs each purchase's data.
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (owned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		// A plain Intent in this stub; Google Play's BUY_INTENT is a PendingIntent.
		bundle.putParcelable("BUY_INTENT", new Intent(ACTION_BUY).putExtra("packageName", packageName)
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload));
		return bundle;
	}

	/** What the buy screen started with this intent gives back: paid when set to pay, else cancelled. */
	public synchronized Instrumentation.ActivityResult answerBuyScreen(Intent buyIntent) throws JSONException {
		JSONObject purchase = new JSONObject().put("packageName", buyIntent.getStringExtra("packageName"))
				.put("productId", buyIntent.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
				.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
		Intent data = new Intent();
		if (!paying) {
			purchase.put("orderId", "").put("purchaseState", 1);
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String orderId = "GPA.0000-" + nextOrder++;
		purchase.put("orderId", orderId).put("purchaseState", 0).put("purchaseToken", "token-" + orderId);
		owned.put(buyIntent.getStringExtra("sku"), purchase);
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
			if (purchaseToken != null && purchaseToken.equals(purchase.getValue().optString("purchaseToken"))) {
				owned.remove(purchase.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
