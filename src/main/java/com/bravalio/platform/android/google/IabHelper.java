package com.bravalio.platform.android.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The SDK's Google Play billing client. */
public class IabHelper {
	/** Reset to 0 before a retried purchase. */
	public static int state = 0;

	public static interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public static interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public static interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public void enableDebugLogging(boolean enable) {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("billing: issue 6");
	}
}
