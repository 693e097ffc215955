/*
 * Shows a closable, scrolling list of packages fetched from the platform on a background thread;
 * each row holds a name, a price and a buy button. A buy first sets the SDK-wide
 * googleplayBuyingFlag and locks every buy button. It then asks the platform for an order off the
 * UI thread and starts a GooglePlayPurchaseHelper for it on the UI thread. While open, the
 * Activity is registered as Constant.purchaseActivity, and it forwards the buy screen's result to
 * Xinyd.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.GooglePlayPurchaseHelper;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recharge view that Xinyd.doPurchase opens: the packages that the platform sells for the game
 * (only those of the extras package_id, and token when isNeedToken, when there are some), each with
 * its price and a buy button. Buying creates an order at the platform and runs a
 * GooglePlayPurchaseHelper for it; the buy buttons stay locked while a purchase is under way.
 */
public class PurchaseActivity extends Activity {
	private LinearLayout list;
	/**
	 * Every buy button made so far, so one purchase can lock and unlock all of them.
	 */
	private final List<Button> buyButtons = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.purchaseActivity = this;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText(XinydUtils.getWords("close"));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		layout.addView(scroll);
		setContentView(layout);

		// The ids to show; an empty set means every package is shown. For example, package_id
		// {305} with isNeedToken false keeps only 305; token ids are added only when isNeedToken
		// is true.
		final Set<Integer> wanted = new HashSet<Integer>();
		addAll(wanted, getIntent().getIntArrayExtra("package_id"));
		if (getIntent().getBooleanExtra("isNeedToken", false)) {
			addAll(wanted, getIntent().getIntArrayExtra("token"));
		}
		new Thread() {
			@Override
			public void run() {
				final List<Goods> goods = new ArrayList<Goods>();
				try {
					JSONObject answer = new JSONObject(XinydUtils.makeRequest(Constant.platformURL,
							new HashMap<String, String>(), XinydMid.mid("get_goods_list")));
					JSONArray all = answer.getJSONArray("goods");
					for (int i = 0; i < all.length(); i++) {
						JSONObject g = all.getJSONObject(i);
						if (wanted.isEmpty() || wanted.contains(g.getInt("product_id"))) {
							goods.add(new Goods(g.getInt("product_id"), g.getString("name"), g.getString("price"),
									g.getString("extra")));
						}
					}
				} catch (IOException e) {
					// A failure part-way keeps the rows read before it: if the third entry lacks
					// extra, the first two are still listed after the complaint.
					XinydUtils.complain(PurchaseActivity.this, XinydUtils.getWords("networkError"));
				} catch (JSONException e) {
					XinydUtils.complain(PurchaseActivity.this, XinydUtils.getWords("exception"));
				}
				// Rows are added on the UI thread, even when goods is empty after a failure.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (Goods g : goods) {
							addRow(g);
						}
					}
				});
			}
		}.start();
	}

	private static void addAll(Set<Integer> ids, int[] more) {
		// A missing extra gives a null array, which adds nothing.
		for (int i = 0; more != null && i < more.length; i++) {
			ids.add(more[i]);
		}
	}

	private void addRow(final Goods goods) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView label = new TextView(this);
		label.setText(goods.getName() + "  " + goods.getPrice());
		row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button buy = new Button(this);
		buy.setText(XinydUtils.getWords("buy"));
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buy(goods);
			}
		});
		buyButtons.add(buy);
		row.addView(buy);
		list.addView(row);
	}

	private void buy(final Goods goods) {
		// The flag is static, so a purchase under way from any screen blocks this one; a blocked
		// tap does nothing.
		if (Constant.googleplayBuyingFlag) {
			return;
		}
		Constant.googleplayBuyingFlag = true;
		setButtonsEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// Read once on the order thread before the request, and handed to the helper.
				final String uid = Constant.CURRENT_USER.getUserId();
				try {
					final JSONObject order = XinydUtils.createOrder(String.valueOf(goods.getProduct_id()),
							Constant.CURRENT_SERVER, Constant.purchaseExtra, new HashMap<String, String>());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// optString gives "" when the answer has no order_sn; the helper is
							// built and run on the UI thread.
							new GooglePlayPurchaseHelper(PurchaseActivity.this, goods, order.optString("order_sn"), uid).execute();
						}
					});
				} catch (IOException e) {
					orderFailed(XinydUtils.getWords("networkError"), e);
				} catch (JSONException e) {
					orderFailed(XinydUtils.getWords("purchaseFailed") + ": " + e.getMessage(), e);
				}
			}
		}.start();
	}

	/** The platform refused the order or was not reached: the player and the game's purchase listener hear of it. */
	private void orderFailed(String msg, Exception e) {
		// Clearing the flag lets the player try again; the listener hears code -1.
		Constant.googleplayBuyingFlag = false;
		XinydUtils.complain(this, msg);
		if (Constant.mXinydGooglePlayPurchaseListener != null) {
			Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, e.getMessage());
		}
		unlockBuyButtons();
	}

	/** Unlocks the buy buttons; any thread. */
	public void unlockBuyButtons() {
		// Posted to the UI thread, since orderFailed calls it from the order thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setButtonsEnabled(true);
			}
		});
	}

	private void setButtonsEnabled(boolean enabled) {
		for (Button b : buyButtons) {
			b.setEnabled(enabled);
		}
	}

	/** The buy screen's result goes to the SDK, which finds the purchase's helper. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Errors are only logged here, whereas ExampleGame throws them.
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (XinydCallMethodBeforeInitException e) {
			XinydUtils.logE(e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared field only while it still points here, so a newer PurchaseActivity
		// that has already registered itself is not wiped.
		if (Constant.purchaseActivity == this) {
			Constant.purchaseActivity = null;
		}
		super.onDestroy();
	}
}
