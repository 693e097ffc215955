/*
 * Wraps InAppBillingService for in-app purchases; startSetup must run first because it fetches the
 * service that every other call uses. Inventory and consume calls reach the service on a new
 * thread, and setup calls it on the caller's thread; all three post their listener to the main
 * looper. A purchase is split in two: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult, fed from the activity's onActivityResult, reports the outcome once.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The SDK's Google Play billing client: setup, inventory, the buy screen (whose result comes back
 * through handleActivityResult) and consumption. Listeners are called on the main thread.
 */
public class IabHelper {
	/** Reset by Xinyd before a retried purchase; nothing reads it. */
	public static int state = 0;
	/**
	 * The billing API version passed to every service call.
	 */
	private static final int API_VERSION = 3;
	/** The response code of a buy screen that gave no answer. */
	private static final int NO_ANSWER = -1002;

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

	private final Context context;
	/**
	 * Setup, inventory and consume listeners are posted through this handler; the purchase
	 * listener is called directly by handleActivityResult on its caller's thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private InAppBillingService service;
	private boolean debugLogging;
	/**
	 * These two are set only when the buy screen really opens; handleActivityResult matches the
	 * code and treats a null listener as no purchase pending.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void log(String msg) {
		if (debugLogging) {
			XinydUtils.logE("IabHelper: " + msg);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		service = InAppBillingService.getInstance();
		// A response of 0 means billing is supported, and the same code becomes the IabResult, so
		// its isSuccess follows it.
		final int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
		log("setup, response " + response);
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing is not supported."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread() {
			@Override
			public void run() {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
				int response = owned.getInt("RESPONSE_CODE");
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(response, "Inventory query.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				try {
					// With a nonzero response or no list, the loop never runs and the inventory
					// stays empty; two purchases of one SKU keep the later one.
					for (int i = 0; response == 0 && data != null && i < data.size(); i++) {
						inventory.addPurchase(new Purchase(data.get(i)));
					}
				} catch (JSONException e) {
					// One unparsable purchase fails the whole result with -1002, though the
					// purchases added before it stay in the inventory.
					result = new IabResult(-1002, "Bad purchase data: " + e.getMessage());
				}
				final IabResult finished = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finished, inventory);
					}
				});
			}
		}.start();
	}

	/** Opens the buy screen of sku for the result requestCode, which must come back to handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String developerPayload) {
		final Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, "inapp", developerPayload);
		int response = buy.getInt("RESPONSE_CODE");
		log("buy intent for " + sku + ", response " + response);
		// A failed buy intent is reported with a null purchase and stores no listener, so a later
		// activity result is not taken.
		if (response != 0) {
			final IabResult result = new IabResult(response, "Unable to buy item.");
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabPurchaseFinished(result, null);
				}
			});
			return;
		}
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		activity.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), requestCode);
	}

	/** Takes the buy screen's result; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or a second result after the first cleared the listener,
		// returns false.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so each purchase is reported once.
		purchaseListener = null;
		// No intent gives NO_ANSWER, while an intent without RESPONSE_CODE counts as 0.
		int response = data == null ? NO_ANSWER : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = null;
		try {
			String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
			purchase = json == null ? null : new Purchase(json);
		} catch (JSONException e) {
			response = -1002;
		}
		// A purchase counts as paid only with RESULT_OK, response 0 and parsed JSON. With
		// RESULT_CANCELED and response 0, the listener gets NO_ANSWER (-1002); a response of 7
		// stays 7.
		boolean paid = resultCode == Activity.RESULT_OK && response == 0 && purchase != null;
		log("purchase result " + resultCode + ", response " + response);
		listener.onIabPurchaseFinished(new IabResult(paid ? 0 : (response == 0 ? NO_ANSWER : response),
				paid ? "Success" : "Purchase not completed."), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread() {
			@Override
			public void run() {
				// The purchase is consumed by its token, and the service's code becomes the
				// result.
				final int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, new IabResult(response,
								response == 0 ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
					}
				});
			}
		}.start();
	}
}
