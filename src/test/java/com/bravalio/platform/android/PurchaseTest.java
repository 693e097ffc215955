/*
 * Exercises purchase flows: doPurchase overloads that open PurchaseActivity, the buy screen that
 * InAppBillingService answers, platform order delivery, local order status and the missing-orders
 * table. Outcomes arrive as "code message" strings through the listener set in Constant, and
 * result removes them oldest first. Robolectric only records started activities, so
 * openRechargeView builds PurchaseActivity from the recorded intent itself.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.bravalio.platform.android.utility.OrderDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PurchaseTest extends SdkTestBase {
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	private void startedUp() throws Exception {
		init(SECRET);
		// Set before startup and login so that every purchase result of the test lands in results.
		Constant.mXinydGooglePlayPurchaseListener = (code, message) -> results.add(code + " " + message);
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
		Xinyd.afterAutoLogin(true);
		await(XinydUtils::isThereAnyLoginUser);
	}

	private PurchaseActivity openRechargeView(int... packageIds) throws Exception {
		Xinyd.doPurchase(activity, "ch", "3", true, false, null, packageIds);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PurchaseActivity view = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		// Waits because the package rows fill in after the view is set up.
		await(() -> !buyButtons(view).isEmpty());
		return view;
	}

	private static List<Button> buyButtons(PurchaseActivity view) {
		// Follows the view's layout: the content root's first child, the ScrollView at index 1 and
		// its inner list. In each row the first child is the label and the second the buy button;
		// any layout change breaks these casts.
		LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout list = (LinearLayout) ((ScrollView) layout.getChildAt(1)).getChildAt(0);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < list.getChildCount(); i++) {
			buttons.add((Button) ((LinearLayout) list.getChildAt(i)).getChildAt(1));
		}
		return buttons;
	}

	/** Answers the buy screen that the activity opened, and hands its result back as the activity gets it. */
	private void answerBuyScreen(Activity buyer, boolean viaRechargeView) throws Exception {
		awaitBuyScreen(buyer);
		ShadowActivity.IntentForResult buy = shadowOf(buyer).getNextStartedActivityForResult();
		Instrumentation.ActivityResult answer = InAppBillingService.getInstance().answerBuyScreen(buy.intent);
		// A purchase started from the recharge view gets its result back through that activity.
		// Otherwise the result goes through xinydOnActivityResult with request 10001.
		if (viaRechargeView) {
			shadowOf(buyer).receiveResult(buy.intent, answer.getResultCode(), answer.getResultData());
		} else {
			Xinyd.xinydOnActivityResult(10001, answer.getResultCode(), answer.getResultData());
		}
	}

	/** Waits until the buy screen (request 10001) is the next activity started for a result. */
	private void awaitBuyScreen(Activity buyer) throws Exception {
		// If another screen is next, getNext takes it off the queue and returns it, so the
		// condition is false and polling goes on until request 10001 is next.
		await(() -> shadowOf(buyer).peekNextStartedActivityForResult() != null
				&& (shadowOf(buyer).peekNextStartedActivityForResult().requestCode == 10001
						|| shadowOf(buyer).getNextStartedActivityForResult() == null));
	}

	private String result() throws Exception {
		await(() -> !results.isEmpty());
		return results.remove(0);
	}

	@Test
	public void everyDoPurchaseOpensTheRechargeView() throws Exception {
		init(SECRET);
		// Before startup doPurchase starts nothing; once startup ends the recharge view is
		// expected to open on its own.
		Xinyd.doPurchase(activity, "ch", "3", true, false, null, new int[] { 306 });
		assertNull(shadowOf(activity).peekNextStartedActivity());
		Xinyd.startup();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
		PurchaseActivity view = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		await(() -> buyButtons(view).size() == 1);
		assertEquals(view, Constant.purchaseActivity);
		TextView label = (TextView) ((LinearLayout) buyButtons(view).get(0).getParent()).getChildAt(0);
		assertEquals("300 gems  4.99", label.getText().toString());

		// Five more overloads, each expected to start PurchaseActivity; the "[305]" argument ends
		// up in Constant.firstChargeId.
		Xinyd.doPurchase(activity, "ch", "3", true, false, null, new int[] {}, "extra");
		Xinyd.doPurchase(activity, "ch", "3", true, false, null, new int[] {}, "extra", "[305]");
		Xinyd.doPurchase(activity, "ch", "3", true, false, null, new int[] {}, "extra", "[305]", "0.99", "pm");
		Xinyd.doPurchase(activity, 1, 3, true, null);
		Xinyd.doPurchase(activity, 1, 3, true, null, true, new int[] { 305 });
		for (int i = 0; i < 5; i++) {
			assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("[305]", Constant.firstChargeId);
	}

	@Test
	public void anUnpaidBuyFailsAndUnlocksTheButtons() throws Exception {
		startedUp();
		PurchaseActivity view = openRechargeView();
		assertEquals(2, buyButtons(view).size());
		// Pressing one button disables the others until the result returns.
		buyButtons(view).get(0).performClick();
		assertTrue(!buyButtons(view).get(1).isEnabled());
		answerBuyScreen(view, true);
		// An unpaid buy reports -1, re-enables the buttons and leaves order o1 undelivered.
		assertEquals("-1 Purchase failed", result());
		assertTrue(buyButtons(view).get(1).isEnabled());
		assertEquals(false, platform.order("o1").getBoolean("delivered"));
	}

	@Test
	public void aPaidBuyIsConsumedAndDelivered() throws Exception {
		startedUp();
		// With both packages in firstChargeId, a paid buy of 305 ends with local status 3 and a
		// delivered order. 305 is dropped from the list, and no missing order is left.
		Constant.first_double_on = true;
		Constant.firstChargeId = "[305,306]";
		InAppBillingService.getInstance().setPaying(true);
		PurchaseActivity view = openRechargeView(305);
		buyButtons(view).get(0).performClick();
		answerBuyScreen(view, true);
		assertEquals("1 offer success", result());
		assertEquals(3, OrderDBManager.getOrderBySn(activity, "o1").getOrderStatus());
		assertTrue(platform.order("o1").getBoolean("delivered"));
		assertEquals("[306]", Constant.firstChargeId);
		assertEquals(0, missingOrders());
	}

	@Test
	public void anOwnedPurchaseIsConsumedAndTheViewStaysUsable() throws Exception {
		startedUp();
		InAppBillingService.getInstance().setPaying(true);
		// An order is created and paid in the billing service ahead of time, so an unconsumed
		// purchase is waiting when the view opens.
		String earlier = XinydUtils.createOrder("305", "3", "", new HashMap<String, String>()).getString("order_sn");
		InAppBillingService.getInstance().answerBuyScreen(new Intent().putExtra("sku", "gems_60").putExtra("developerPayload", earlier));
		PurchaseActivity view = openRechargeView(305);
		buyButtons(view).get(0).performClick();
		// The click consumes it and delivers the earlier order without a buy screen, and the next
		// click reaches one.
		assertEquals("1 offer success", result());
		assertTrue(platform.order(earlier).getBoolean("delivered"));
		assertTrue(buyButtons(view).get(0).isEnabled());
		buyButtons(view).get(0).performClick();
		awaitBuyScreen(view);
	}

	@Test
	public void aRefusedOrderIsReportedAndLeavesTheViewUsable() throws Exception {
		startedUp();
		PurchaseActivity view = openRechargeView(305);
		// The package is removed after the view lists it, so order creation is refused.
		game.goods.remove(0);
		buyButtons(view).get(0).performClick();
		assertEquals("-1 order refused: no such package", result());
		await(() -> buyButtons(view).get(0).isEnabled());
	}

	private int missingOrders() {
		// Read-only; the database is closed even if counting throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("xinyd_missing_orders.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "missing_orders");
		} finally {
			db.close();
		}
	}

	@Test
	public void aRefusedDeliveryIsResumedAtTheNextLogin() throws Exception {
		startedUp();
		InAppBillingService.getInstance().setPaying(true);
		PurchaseActivity view = openRechargeView(305);
		buyButtons(view).get(0).performClick();
		awaitBuyScreen(view);
		// The package is withdrawn after the buy screen opens, so payment succeeds but delivery
		// fails: local status 2 and one missing-orders row.
		Object withdrawn = game.goods.remove(0);
		answerBuyScreen(view, true);
		assertEquals("-1 offer failed", result());
		assertEquals(2, OrderDBManager.getOrderBySn(activity, "o1").getOrderStatus());
		assertEquals(1, missingOrders());

		game.goods.put(withdrawn);
		// Restoring it and logging in again resumes the delivery. This path reports "Success" with
		// a capital S, then status 3 and an empty table.
		Xinyd.afterAutoLogin(true);
		assertEquals("1 offer Success", result());
		assertTrue(platform.order("o1").getBoolean("delivered"));
		assertEquals(3, OrderDBManager.getOrderBySn(activity, "o1").getOrderStatus());
		assertEquals(0, missingOrders());
	}

	@Test
	public void directPurchasesAndTheDefaultMethod() throws Exception {
		startedUp();
		// doGooglePurchase goes straight to the buy screen, and its order records product 305.
		Xinyd.doGooglePurchase(activity, "ch", "3", "0.99", "305", "ex", "pm");
		answerBuyScreen(activity, false);
		assertEquals("-1 Purchase failed", result());
		assertEquals("305", platform.order("o1").getString("product_id"));

		Xinyd.doPurchaseWithDefaultMethod(activity, "ch", "3", true, false, null, new int[] { 306 }, "ex", "", "4.99", "pm");
		assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// While shouldOpenRechargeView is true, the default method opens the recharge view; with
		// false it goes straight to the buy screen.
		Constant.shouldOpenRechargeView = false;
		Xinyd.doPurchaseWithDefaultMethod(activity, "ch", "3", true, false, null, new int[] { 306 }, "ex", "", "4.99", "pm");
		answerBuyScreen(activity, false);
		assertEquals("-1 Purchase failed", result());
		assertEquals("306", platform.order("o2").getString("product_id"));
	}

	@Test
	public void cnChannelPurchasesGoToTheChannel() throws Exception {
		init(SECRET);
		List<String> paid = new ArrayList<String>();
		Constant.CURRENT_CNCHANNEL = new CNChannel() {
			public void pay(Activity a, String serverID, String payAmount, String packageId, String extra) {
				paid.add(serverID + " " + payAmount + " " + packageId + " " + extra);
			}

			public void onCreate(Bundle b) {
			}

			public void onStart() {
			}

			public void onResume() {
			}

			public void onPause() {
			}

			public void onStop() {
			}

			public void onDestroy() {
			}

			public void onRestart() {
			}

			public void onBackPressed() {
			}

			public void onNewIntent(Intent i) {
			}

			public void onActivityResult(int r, int c, Intent d) {
			}
		};
		Xinyd.doTpPurchase(activity, "ch", "3", "0.99", "305", "ex", "pm");
		// In the initial mode a third-party purchase does not reach the channel.
		assertTrue(paid.isEmpty());
		Xinyd.setMode(Xinyd.Mode.MODE_CN_CHANNEL);
		Xinyd.doTpPurchase(activity, "ch", "3", "0.99", "305", "ex", "pm");
		Xinyd.doPurchase(activity, "ch", "4", true, false, null, new int[] { 306, 307 }, "ex2", "", "4.99", null);
		// In channel mode both calls reach pay. The doPurchase call passes its first package id
		// 306 and an empty last field, and its extra goes to Constant.purchaseExtra.
		assertEquals(List.of("3 0.99 305 pm", "4 4.99 306 "), paid);
		assertEquals("ex2", Constant.purchaseExtra);
	}
}
