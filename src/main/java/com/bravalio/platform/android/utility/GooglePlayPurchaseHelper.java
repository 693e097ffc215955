/*
 * Drives one in-app purchase for a stored order through Google Play billing, then has the platform
 * server confirm it, recording progress in the local order database as a status number. The
 * constructors store the order and register the helper in a shared global list. Execution reads
 * the order and branches on its status: 2 means the purchase was consumed but not confirmed, so
 * only the server request is retried, while 0 or 1 start billing setup and an inventory query,
 * then either consumption of an owned purchase for the SKU or a new purchase flow. The three
 * billing listeners are fields chained through callbacks: inventory leads to purchase or consume,
 * purchase leads to consume, and consume starts a nested task that posts the purchase to the
 * server and sets status 3 on success. Outcomes go to the shared purchase listener as 1 or -1, to
 * a user message and to a waiting dialog, and several paths clear the global buying flag and
 * unlock the buy buttons.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.db.MissingOrderDBManager;
import com.bravalio.platform.android.google.IabHelper;
import com.bravalio.platform.android.google.IabResult;
import com.bravalio.platform.android.google.Inventory;
import com.bravalio.platform.android.google.Purchase;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.Order;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an AsyncTask so the database read and any server retries in doInBackground stay off the
 * UI thread. The anonymous billing listeners read this instance's fields when they fire, so the
 * instance carries every value the callback chain needs.
 */
public class GooglePlayPurchaseHelper extends AsyncTask<Void, Void, Void> {
    /**
     * Request code handed to launchPurchaseFlow together with the activity, identifying results
     * that belong to this purchase flow.
     */
    public static final int RC_REQUEST = 10001;
    /**
     * Set only by the Goods constructor and null otherwise; when null, the charge-ID removal after
     * a confirmed purchase is skipped.
     */
    private Goods goods;
    /**
     * Product id written into stored orders; it stays -1 unless the Goods constructor supplies
     * one, so orders created through the SKU-only constructors carry -1.
     */
    private int product_id = -1;
    private String uid = "";
    /**
     * The three listener fields are all assigned in doInBackground before startSetup is called.
     * Each listener reaches the others through these fields at callback time, so their order of
     * assignment does not matter as long as all three are set before setup starts.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = null;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;
    /**
     * Compared by reference with the global main and purchase activities to decide whether a
     * waiting dialog is used and whether a new purchase flow may start.
     */
    private Activity activity = null;
    /**
     * Play product id. Both the inventory lookup and the purchase-finished check match against it,
     * so a purchase for any other SKU is neither stored, consumed nor confirmed by this helper.
     */
    private String SKU = "";
    /**
     * Local order number and key for every order lookup. It is also passed as the developer
     * payload of the purchase flow, which is how the purchase and consume callbacks find the order
     * again through getDeveloperPayload.
     */
    private String orderId = "";
    /**
     * Loading dialog used only with the purchase activity. Every success and failure path checks
     * it for null and for showing before dismissing, so several paths can try to close it without
     * harm.
     */
    private Dialog waitingDialog = null;
    /**
     * When true, a new purchase flow may start even if the activity is not the purchase activity.
     */
    private boolean isDirectBuying = false;

    public String getOrderId() {
        return this.orderId;
    }

    /**
     * Created in doInBackground just before billing setup and not reassigned afterward in this
     * class; it stays null for orders at status 2, which never touch billing.
     */
    private IabHelper mHelper = null;

    /**
     * Returns null until doInBackground has reached the billing branch, and stays null for orders
     * that take the server-only path.
     */
    public IabHelper getmHelper() {
        return this.mHelper;
    }

    /**
     * Builds a log label that names the activity by reference comparison against the two global
     * activities; any other activity, including another instance of the same class, prints as
     * unknown.
     */
    @Override
    public String toString() {
        String str = "";

        str += "activity : ";

        if (this.activity == Constant.activity) {
            str += " main activity,";
        } else if (this.activity == Constant.purchaseActivity) {
            str += " purchase activity,";
        } else {
            str += " unknown activity,";
        }

        str += "SKU : " + this.SKU + ",orderID : " + this.orderId;

        return str;
    }

    /**
     * Base constructor: stores the inputs, registers this helper in the shared list and writes a
     * log line. It does not touch the order database, so when used directly the order must already
     * be stored, or doInBackground reports "Can not find this order".
     */
    public GooglePlayPurchaseHelper(Activity _activity, String SKU,
                                    String _orderId, String _uid) {
        super();

        this.activity = _activity;
        this.SKU = SKU;
        this.orderId = _orderId;
        this.uid = _uid;

        // Registration runs on every construction, including through the two constructors that
        // delegate here; nothing in this class removes the entry again.
        Constant.GooglePlayPurchaseHelpers.add(this);
        // goods is always null at this point, even when called from the Goods constructor, because
        // that constructor assigns it only after delegating here.
        XinydUtils.SDKLog.writeLogToFile(
                "GooglePlayPurchaseHelper2:" + " {good:" + this.goods
                        + ",uid:" + uid + ",GooglePlayPurchaseHelper:["
                        + this.toString() + "]" + "}",
                0);
    }

    /**
     * Constructor for buying by SKU alone. With isDirectBuying true it stores a fresh order row
     * and lets the purchase flow start outside the purchase activity.
     */
    public GooglePlayPurchaseHelper(Activity activity, String SKU, String orderId,
                                    String uid, boolean isDirectBuying) {
        this(activity, SKU, orderId, uid);
        this.isDirectBuying = isDirectBuying;
        if (this.isDirectBuying) {
            // No Goods is known here, so the row is written with product id -1.
            OrderDBManager.updateOrder(
                    activity,
                    new Order(this.uid, orderId, -1,
                            this.SKU));
            XinydUtils.SDKLog.writeLogToFile(
                    "GooglePlayPurchaseHelper directBuying:" + " {good:" + this.goods
                            + ",uid:" + uid + ",GooglePlayPurchaseHelper:["
                            + this.toString() + "]" + "}",
                    0);
        }
    }

    /**
     * Constructor for a catalog item: the item's extra field is used as the Play SKU, and the
     * order is stored once the item's product id has been copied.
     */
    public GooglePlayPurchaseHelper(Activity _activity, Goods _goods,
                                    String _orderID, String _uid) {
        this(_activity, _goods.getExtra(), _orderID, _uid);
        this.goods = _goods;
        this.product_id = _goods.getProduct_id();
        // Written after product_id is set, so the row carries the real product id rather than the
        // -1 default.
        OrderDBManager.updateOrder(
                this.activity,
                new Order(this.uid, this.orderId,
                        this.product_id, this.SKU));

        XinydUtils.SDKLog.writeLogToFile(
                "GooglePlayPurchaseHelper1:" + " {good:" + _goods + ",uid:"
                        + uid + ",GooglePlayPurchaseHelper:[" + this.toString()
                        + "]" + "}", 0);
    }

    @Override
    protected void onPreExecute() {
        // Only the purchase activity gets a dialog; for every other activity the field is cleared,
        // so all later dismiss checks see null and do nothing.
        if (this.activity != Constant.purchaseActivity) {
            this.waitingDialog = null;
        } else if (activity.equals(Constant.purchaseActivity)) {
            // Dialog work is posted to the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog = XinydUtils.createLoadingDialog(
                                activity, XinydUtils.getWords("processing"));
                        waitingDialog.show();
                    }
                }
            });
        }

        super.onPreExecute();
    }

    /**
     * Reads the stored order and picks a path by its status: 2 goes straight to server
     * confirmation with retries; 0 or 1 start Play billing; anything else, including 3 for a
     * confirmed order, is reported as illegal. On the billing path this method only builds
     * listeners and starts setup, and everything after that happens in billing callbacks.
     */
    @Override
    protected Void doInBackground(Void... params) {

        Order order = OrderDBManager.getOrderBySn(activity, orderId);

        // A missing row means the order was never stored; the listener gets -1 and nothing else
        // happens, with no message to the user.
        if (order == null) {
            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Can not find this order");
            }
        } else {
            int status = order.getOrderStatus();

            // Accepts 0, 1 and 2 only. For example status 3, written after the server confirmed
            // delivery, lands in the illegal-status branch, so a confirmed order is not sent to
            // the server again by this task.
            if (status < 3 && status >= 0) {
                // Status 2 means the purchase was already consumed on Play but the server has not
                // confirmed it, so only the confirmation request is repeated, using the purchase
                // data and Play order id saved on the order.
                if (status == 2) {
                    try {

                        // The server receives the stored purchase JSON, the local order number and
                        // the Play order id saved when the purchase completed.
                        Map<String, String> httpArgs = new HashMap<String, String>();
                        httpArgs.put("purchase", order.getPurchaseData());
                        httpArgs.put("order_sn", order.getOrderSn());
                        httpArgs.put("tradeseq", order.getTradeseq());

                        // The request target is the platform URL plus the method name from
                        // XinydMid.mid; the reply is parsed as JSON whose integer error_code is 0
                        // on success.
                        String r = XinydUtils.makeRequest(Constant.platformURL, httpArgs,
                                XinydMid.mid("complete_google_order"));
                        JSONObject details = new JSONObject(r);
                        int retcode = details.getInt("error_code");

                        // loop counts retries: the loop below runs with loop 1 and 2, so at most
                        // three requests are made in total before giving up.
                        int loop = 1;

                        XinydUtils.logE("order_sn:" + order.getOrderSn() + "r:" + r);

                        XinydUtils.SDKLog.writeLogToFile(
                                "GooglePlayPurchaseHelper doInBackground:"
                                        + " start consumed order{order_sn:" + order.getOrderSn()
                                        + ",r:" + r + "}", 0);

                        // An IOException or a reply without error_code during a retry jumps to the
                        // catch blocks below, so retries stop at the first exception rather than
                        // after three attempts.
                        while ((retcode != 0) && loop <= 2) {
                            r = XinydUtils.makeRequest(Constant.platformURL, httpArgs,
                                    XinydMid.mid("complete_google_order"));
                            details = new JSONObject(r);
                            retcode = details.getInt("error_code");
                            loop++;

                            XinydUtils.logE("order_sn:" + order.getOrderSn() + "r:" + r);
                        }

                        // Still nonzero after the retries: the order stays at status 2 and its
                        // backup record is kept, so a later run of this task can try confirmation
                        // again.
                        if (retcode != 0) {
                            XinydUtils.SDKLog.writeLogToFile(
                                    "GooglePlayPurchaseHelper doInBackground:"
                                            + " consumed order fail{r:" + r
                                            + "}", 1);
                            XinydUtils.complain(activity, XinydUtils.getWords("offerFailed"));
                            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Can not offer items");
                            }
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        } else {

                            // The backup record keyed by the Play order id is removed only once
                            // the server has accepted the purchase, so it survives every failure
                            // path.
                            MissingOrderDBManager.getInstance(activity)
                                    .deletePurchasedInfo(order.getTradeseq());

                            XinydUtils.SDKLog.writeLogToFile(
                                    "GooglePlayPurchaseHelper doInBackground:"
                                            + " consumed order success{order_sn:" + order.getOrderSn()
                                            + ",r:" + r + "}", 0);

                            // Status 3 marks delivery confirmed; a later run for this order then
                            // reports an illegal status instead of confirming again.
                            OrderDBManager.updateOrderStatus(activity, orderId, 3);

                            XinydUtils.complain(activity, XinydUtils.getWords("offerSuccess"));
                            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(1, "offer Success");
                            }
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        // Network failure: the order keeps status 2, and the user and listener get
                        // the generic exception result.
                        XinydUtils.SDKLog.writeLogToFile("IOException - GooglePlayPurchaseHelper:doInBackground ", 2, e);

                        XinydUtils.complain(activity, XinydUtils.getWords("offerException"));
                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer exception");
                        }
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // An unparseable reply or a missing error_code is handled like the network
                        // failure, with the order left at status 2 for a later retry.
                        XinydUtils.SDKLog.writeLogToFile("JSONException - GooglePlayPurchaseHelper:doInBackground ", 2, e);
                        XinydUtils.complain(activity, XinydUtils.getWords("offerException"));
                        if (Constant.mXinydGooglePlayPurchaseListener != null) {
                            Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "offer exception");
                        }
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    }
                } else {
                    // Status 0 or 1: the purchase goes through Play billing. The listeners are
                    // built first and the billing helper afterwards, so all of them exist before
                    // setup can call back.
                    mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (mHelper == null) {
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                }
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                                return;
                            }

                            // On a failed query the buying flag is cleared and the buy buttons
                            // unlocked so the user can try again.
                            if (result.isFailure()) {

                                XinydUtils.SDKLog.writeLogToFile(
                                        "IabHelper.onQueryInventoryFinished:"
                                                + " QueryInventory fail {result:" + result.toString()
                                                + ",inventory:" + inventory.toString() + "}",
                                        1);

                                XinydUtils.complain(activity, XinydUtils.getWords("inventoryFailed")
                                        + result);

                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "inventory failed");
                                }
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                                Constant.googleplayBuyingFlag = false;
                                XinydUtils.unlockBuyButtons();

                            } else {

                                // The returned list is not used; the check below goes through
                                // getPurchase for this SKU only.
                                inventory.getAllPurchases();

                                // A purchase already owned for this SKU is consumed before any new
                                // buy. For example, a run that bought but did not consume leaves a
                                // purchase that is found here, and it goes on to consumption and
                                // confirmation without a second charge.
                                Purchase gasPurchase = inventory.getPurchase(SKU);
                                if (gasPurchase != null) {

                                    XinydUtils.SDKLog.writeLogToFile(
                                            "IabHelper.onQueryInventoryFinished:"
                                                    + " had Purchased,start consume{gasPurchase:"
                                                    + gasPurchase.toString() + "}",
                                            0);

                                    XinydUtils.logE("have product,start consuming");
                                    // The purchase is fetched again instead of reusing
                                    // gasPurchase; both come from the same SKU lookup, and
                                    // consumption continues in mConsumeFinishedListener.
                                    mHelper.consumeAsync(inventory.getPurchase(SKU),
                                            mConsumeFinishedListener);
                                } else if (activity == Constant.purchaseActivity || isDirectBuying) {

                                    // A new purchase flow starts only from the purchase activity
                                    // or in direct-buy mode; from any other activity with no owned
                                    // purchase this callback ends without starting one.
                                    try {
                                        // An order that is already paid for stops a new purchase flow
                                        Order order = OrderDBManager.getOrderBySn(
                                                activity, orderId);
                                        // Status 1 or above stops the flow. Any exception from the
                                        // lookup is swallowed, so a failed read falls through to a
                                        // new purchase flow.
                                        if ((order != null)
                                                && (order.getOrderStatus() >= 1)) {
                                            XinydUtils.SDKLog
                                                    .writeLogToFile(
                                                            "IabHelper.onQueryInventoryFinished:"
                                                                    + " find old order and stop purchasing"
                                                                    + "{activity:" + Constant.purchaseActivity
                                                                    + ",SKU:" + SKU + ",RC_REQUEST:"
                                                                    + RC_REQUEST + ",orderId:" + orderId
                                                                    + "}",
                                                            0);
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }

                                    // Reached when the order is missing or still at status 0.
                                    XinydUtils.logE("no product,start purchasing");

                                    try {

                                        XinydUtils.SDKLog.writeLogToFile(
                                                "IabHelper.onQueryInventoryFinished:"
                                                        + " start purchase{activity:" + Constant.purchaseActivity
                                                        + ",SKU:" + SKU + ",RC_REQUEST:" + RC_REQUEST
                                                        + ",orderId:" + orderId + "}",
                                                0);

                                        // orderId goes in as the developer payload, which the
                                        // purchase and consume listeners read back to find the
                                        // order; the outcome arrives in mPurchaseFinishedListener.
                                        mHelper.launchPurchaseFlow(activity, SKU,
                                                RC_REQUEST, mPurchaseFinishedListener, orderId);
                                    } catch (Exception e) {

                                        // A failure to launch is only logged; no result reaches
                                        // the purchase listener, though the buttons are still
                                        // unlocked below.
                                        XinydUtils.SDKLog
                                                .writeLogToFile(
                                                        "Exception - GooglePlayPurchaseHelper:OnIabPurchaseFinishedListener.",
                                                        2, e);

                                    }
                                    // Unlocks the buy buttons once the flow has been launched or
                                    // has failed to launch; the global buying flag is cleared
                                    // later, in the purchase or consume listeners.
                                    XinydUtils.unlockBuyButtons();
                                }

                            }
                        }
                    };

                    // Runs when the Play purchase screen returns. A matching, purchased result is
                    // stored as status 1 and backed up before consumption starts; a failure result
                    // is reported to the user and the listener.
                    mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result,
                                                          Purchase purchase) {
                            XinydUtils.logE("purchase finished");

                            // Cleared before anything else, so the flag is released whatever the
                            // outcome of the purchase.
                            Constant.googleplayBuyingFlag = false;
                            if (activity.equals(Constant.purchaseActivity)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (waitingDialog != null && !waitingDialog.isShowing()) {
                                            waitingDialog = XinydUtils.createLoadingDialog(
                                                    activity,
                                                    XinydUtils.getWords("processing"));
                                            waitingDialog.show();
                                        }
                                    }
                                });
                            }

                            // Purchase state 0 is the purchased state in Play's purchase data; a
                            // purchase for another SKU or in any other state is not stored or
                            // consumed here.
                            if (purchase.getSku().equals(SKU)
                                    && purchase.getPurchaseState() == 0) {

                                // Looked up by the developer payload, which is the order number
                                // passed to launchPurchaseFlow.
                                Order order = OrderDBManager.getOrderBySn(
                                        activity, purchase.getDeveloperPayload());
                                // No row for that order number: a new one is created at status 1
                                // with the raw purchase JSON and the Play order id.
                                if (order == null) {
                                    OrderDBManager.updateOrder(
                                            activity,
                                            new Order(uid, purchase
                                                    .getDeveloperPayload(),
                                                    1, product_id, purchase
                                                    .getOriginalJson(), purchase
                                                    .getOrderId(), ""));
                                } else {
                                    // Existing row: moved to status 1 in place, so if consumption
                                    // never finishes the next run starts billing again and finds
                                    // the owned purchase in the inventory.
                                    order.setOrderStatus(1);
                                    order.setPurchaseData(purchase
                                            .getOriginalJson());
                                    order.setTradeseq(purchase.getOrderId());
                                    OrderDBManager.updateOrder(activity, order);
                                }

                                // A second copy of the purchase, keyed by developer payload and
                                // Play order id, goes to the missing-order store and is deleted
                                // only after server confirmation. An error here is printed and
                                // does not stop consumption.
                                try {
                                    MissingOrderDBManager.getInstance(activity)
                                            .insertPurchasedInfo(purchase.getDeveloperPayload(),
                                                    purchase.getOrderId(),
                                                    purchase.getOriginalJson());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Logged only for an existing row; when a new row was created
                                // above, order is still null here.
                                if (order != null) {
                                    XinydUtils.SDKLog.writeLogToFile("IabHelper.OnIabPurchaseFinishedListener:"
                                                    + " Purchase finished{purchase:" + purchase.toString()
                                                    + ",order:[user_id:" + order.getUserId()
                                                    + ",order_sn:" + order.getOrderSn()
                                                    + ",product_id" + order.getProductId() + "]}",
                                            0);
                                }

                                if (mHelper == null) {
                                    XinydUtils.complain(activity,
                                            XinydUtils.getWords("purchaseFailed"));
                                    if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                        Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                    }
                                    if (waitingDialog != null
                                            && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }
                                    XinydUtils.SDKLog.writeLogToFile(
                                            "IabHelper.OnIabPurchaseFinishedListener:"
                                                    + " Purchase finished"
                                                    + "mHelper is null,can't start consume",
                                            1);

                                    return;
                                }

                                XinydUtils.logE("start consuming");
                                // The consumption result arrives in mConsumeFinishedListener.
                                mHelper.consumeAsync(purchase,
                                        mConsumeFinishedListener);

                            }

                            // Failure path: logs the result, tells the user and reports -1; the
                            // order row is left as it was.
                            if (result.isFailure()) {

                                XinydUtils
                                        .SDKLog
                                        .writeLogToFile(
                                                "IabHelper.OnIabPurchaseFinishedListener: "
                                                        + " Purchase failed{result:"
                                                        + result.toString() + "}",
                                                0);

                                XinydUtils.complain(activity,
                                        XinydUtils.getWords("purchaseFailed"));
                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Purchase failed");
                                }
                                if (waitingDialog != null
                                        && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                            }
                        }
                    };
                    // Runs after Play consumption. On success the order moves to status 2 and a
                    // nested task confirms it with the server; on failure the user and listener
                    // are told. Either way the dialog is closed, the buying flag cleared and the
                    // buttons unlocked at the end.
                    mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase,
                                                      IabResult result) {

                            XinydUtils.logE("consume finished");
                            if (mHelper == null) {
                                XinydUtils
                                        .SDKLog
                                        .writeLogToFile(
                                                "IabHelper.OnConsumeFinishedListener:"
                                                        + "mHelper is null,can't start consume",
                                                1);

                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "IabHelper missed");
                                }
                                if (waitingDialog != null
                                        && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                                return;
                            }

                            if (result.isSuccess()) {

                                // These locals shadow the orderId field with the payload of the
                                // consumed purchase and are captured by the nested task. For a
                                // purchase found in the inventory this is the payload from the
                                // earlier run, which may name a different order than this
                                // helper's.
                                final String orderId = purchase.getDeveloperPayload();
                                final String tradeseq = purchase.getOrderId();
                                final String purchaseData = purchase.getOriginalJson();

                                Order order = OrderDBManager.getOrderBySn(
                                        activity, orderId);

                                // The row is created at status 2 if missing, or updated to 2 with
                                // the purchase data and Play order id, so a later run can resume
                                // from confirmation if the server request below fails.
                                if (order == null) {
                                    OrderDBManager.updateOrder(
                                            activity,
                                            new Order(uid, orderId,
                                                    2, product_id,
                                                    purchase.getOriginalJson(), purchase
                                                    .getOrderId(), ""));
                                } else {
                                    order.setOrderStatus(2);
                                    order.setPurchaseData(purchaseData);
                                    order.setTradeseq(tradeseq);
                                    OrderDBManager.updateOrder(activity, order);
                                }

                                if (order != null) {

                                    XinydUtils
                                            .SDKLog
                                            .writeLogToFile(
                                                    "IabHelper.OnConsumeFinishedListener Success:"
                                                            + "{order:[user_id:"
                                                            + order.getUserId()
                                                            + ",order_sn:"
                                                            + order.getOrderSn()
                                                            + ",product_id"
                                                            + order.getProductId()
                                                            + ",purchase_data"
                                                            + order.getPurchaseData()
                                                            + ",tradeseq"
                                                            + order.getTradeseq() + "]}",

                                                    0);
                                }
                                // Confirmation runs in a nested AsyncTask: the request and its
                                // retries in doInBackground, then the database updates, messages
                                // and listener result in onPostExecute.
                                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected String doInBackground(
                                            Void... params) {
                                        // Stays empty if the first request throws, which makes the
                                        // JSON parse in onPostExecute fail and report the offer as
                                        // failed.
                                        String res = "";
                                        Map<String, String> httpArgs = new HashMap<String, String>();
                                        httpArgs.put("purchase",
                                                purchaseData);
                                        httpArgs.put("order_sn", orderId);
                                        httpArgs.put("tradeseq", tradeseq);

                                        try {
                                            res = XinydUtils
                                                    .makeRequest(
                                                            Constant.platformURL,
                                                            httpArgs,
                                                            XinydMid.mid("complete_google_order"));
                                            JSONObject details = new JSONObject(
                                                    res);
                                            int retcode = details
                                                    .getInt("error_code");

                                            // With loop starting at 1 and the limit 3 below, there
                                            // are up to three retries, so four requests in total,
                                            // one more than on the status-2 path.
                                            int loop = 1;

                                            while ((retcode != 0)
                                                    && loop <= 3) {
                                                res = XinydUtils
                                                        .makeRequest(
                                                                Constant.platformURL,
                                                                httpArgs,
                                                                XinydMid.mid("complete_google_order"));
                                                details = new JSONObject(res);
                                                retcode = details
                                                        .getInt("error_code");
                                                loop++;
                                            }

                                            XinydUtils
                                                    .SDKLog
                                                    .writeLogToFile(
                                                            "IabHelper.OnConsumeFinishedListener COMPLETE_GOOGLE_ORDER:"
                                                                    + "{res:"
                                                                    + res.toString()
                                                                    + "}",
                                                            0);

                                        } catch (IOException e) {
                                            XinydUtils.SDKLog.writeLogToFile(
                                                    "IOException - GooglePlayPurchaseHelper:OnConsumeFinishedListener COMPLETE_GOOGLE_ORDER",
                                                    2, e);
                                        } catch (JSONException e) {
                                            XinydUtils.SDKLog.writeLogToFile(
                                                    "JSONException - GooglePlayPurchaseHelper:OnConsumeFinishedListener COMPLETE_GOOGLE_ORDER",
                                                    2, e);
                                        }
                                        // Returns the last reply whether it succeeded or not;
                                        // onPostExecute decides the outcome by parsing it again.
                                        return res;

                                    }

                                    @Override
                                    protected void onPostExecute(String result) {
                                        try {
                                            JSONObject jtemp = new JSONObject(
                                                    result);
                                            int retcode = jtemp
                                                    .getInt("error_code");

                                            // Nonzero error_code: the order stays at status 2 and
                                            // its backup record is kept, so a later run can
                                            // confirm it.
                                            if (retcode != 0) {
                                                XinydUtils
                                                        .SDKLog
                                                        .writeLogToFile(
                                                                "GooglePlayPurchaseHelper:"
                                                                        + "OnConsumeFinishedListener: COMPLETE_GOOGLE_ORDER"
                                                                        + "{res:"
                                                                        + result.toString()
                                                                        + "}",
                                                                1);
                                                XinydUtils.complain(activity,
                                                        XinydUtils.getWords("offerFailed"));

                                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                    Constant.mXinydGooglePlayPurchaseListener
                                                            .onGooglePlayPurchaseComplete(
                                                                    -1,
                                                                    "offer failed");
                                                }

                                            } else {

                                                // Same order of steps as the status-2 path: drop the
                                                // backup, set status 3, then report success.
                                                MissingOrderDBManager
                                                        .getInstance(activity)
                                                        .deletePurchasedInfo(
                                                                tradeseq);

                                                OrderDBManager
                                                        .updateOrderStatus(
                                                                activity,
                                                                orderId,
                                                                3);

                                                XinydUtils
                                                        .SDKLog
                                                        .writeLogToFile(
                                                                "GooglePlayPurchaseHelper:OnConsumeFinishedListener: updateOrderStatus"
                                                                        + "{orderId1:"
                                                                        + orderId
                                                                        + ",status:3"
                                                                        + "}",
                                                                0);

                                                // Applies only when the first-double setting is on
                                                // and the helper was built from a Goods; the SKU
                                                // constructors leave goods null and skip this.
                                                if (Constant.first_double_on && goods != null) {
                                                    XinydUtils.removeChargeID(goods);
                                                }

                                                XinydUtils.complain(activity,
                                                        XinydUtils.getWords("offerSuccess"));

                                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                    Constant.mXinydGooglePlayPurchaseListener
                                                            .onGooglePlayPurchaseComplete(
                                                                    1,
                                                                    "offer success");
                                                }

                                            }
                                        } catch (JSONException e) {
                                            XinydUtils
                                                    .SDKLog
                                                    .writeLogToFile(
                                                            "JSONException - GooglePlayPurchaseHelper:OnConsumeFinishedListener updateOrderStatus",
                                                            2, e);

                                            XinydUtils.complain(activity,
                                                    XinydUtils.getWords("offerException"));

                                            if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                                Constant.mXinydGooglePlayPurchaseListener
                                                        .onGooglePlayPurchaseComplete(
                                                                -1,
                                                                "offer failed");
                                            }
                                        } finally {

                                            // The finally block closes the dialog on every outcome
                                            // of the parse, including the exception path.
                                            if (waitingDialog != null
                                                    && waitingDialog
                                                    .isShowing()) {
                                                waitingDialog.dismiss();
                                            }
                                        }
                                    }

                                };
                                // execute returns at once; the confirmation result is handled
                                // later in onPostExecute.
                                task.execute();

                            } else {
                                // Consumption failed: the order row is not changed and the
                                // purchase stays owned, so a later run finds it in the inventory
                                // and tries consuming again.
                                XinydUtils
                                        .complain(activity,
                                                XinydUtils.getWords("consumeFailed"));

                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener
                                            .onGooglePlayPurchaseComplete(-1,
                                                    "consume failed");
                                }
                                if (waitingDialog != null
                                        && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                            }
                            // This dismiss also runs on the success path, so the dialog closes
                            // before the confirmation task finishes. The buy has ended either way,
                            // also when it consumed a purchase that an earlier run never consumed.
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            // Released here for every consume outcome, including when the purchase
                            // came straight from the inventory and never went through the purchase
                            // listener.
                            Constant.googleplayBuyingFlag = false;
                            XinydUtils.unlockBuyButtons();
                        }
                    };

                    // Built after the listeners; the app's base64 public key lets the helper
                    // verify purchase signatures.
                    mHelper = new IabHelper(activity,
                            Constant.base64EncodedPublicKey);

                    mHelper.enableDebugLogging(Constant.isDebugMode);

                    // Setup is the entry to the callback chain: success leads to the inventory
                    // query, and failure ends the purchase here.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {

                                XinydUtils
                                        .SDKLog
                                        .writeLogToFile(
                                                "IabHelper.OnIabSetupFinishedListener: IabResult setup fail{result:"
                                                        + result.toString()
                                                        + "}",
                                                0);

                                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                    Constant.mXinydGooglePlayPurchaseListener
                                            .onGooglePlayPurchaseComplete(-1,
                                                    "IabHelper startSetup failed");
                                }
                                if (waitingDialog != null
                                        && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }

                                // Setup failure releases the buying flag and the buttons, since no
                                // later callback of this chain runs.
                                Constant.googleplayBuyingFlag = false;
                                XinydUtils.unlockBuyButtons();

                                XinydUtils.complain(activity, XinydUtils.getWords("setupFailed"));
                            } else {

                                if (mHelper == null) {
                                    XinydUtils
                                            .SDKLog
                                            .writeLogToFile(
                                                    "IabHelper.OnIabSetupFinishedListener: {result:"
                                                            + result.toString()
                                                            + ",mHelper:"
                                                            + mHelper
                                                            + "}",
                                                    0);

                                    if (Constant.mXinydGooglePlayPurchaseListener != null) {
                                        Constant.mXinydGooglePlayPurchaseListener
                                                .onGooglePlayPurchaseComplete(-1,
                                                        "IabHelper missed");
                                    }
                                    if (waitingDialog != null
                                            && waitingDialog.isShowing()) {
                                        waitingDialog.dismiss();
                                    }

                                    return;
                                }
                                // Inventory results go to mGotInventoryListener. An exception
                                // thrown while starting the query is only logged, so no result
                                // reaches the listener.
                                try {
                                    mHelper.queryInventoryAsync(mGotInventoryListener);
                                } catch (Exception e) {

                                    XinydUtils.SDKLog.writeLogToFile(
                                            "Exception - GooglePlayPurchaseHelper:QueryInventoryFinishedListener",
                                            2, e);

                                }
                            }
                        }
                    });
                }
            } else {
                // Status outside 0 to 2, for example 3 for an order already confirmed, reports -1
                // without touching billing or the server.
                if (Constant.mXinydGooglePlayPurchaseListener != null) {
                    Constant.mXinydGooglePlayPurchaseListener.onGooglePlayPurchaseComplete(-1, "Order status is illegal");
                }
            }
        }

        // onPostExecute runs once this returns; on the billing path that is right after setup has
        // been started.
        return null;
    }

    /**
     * Closes the dialog when this task ends; the callbacks and the nested task close it again on
     * their own paths, each checking that it is showing first.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        super.onPostExecute(result);
    }

}
