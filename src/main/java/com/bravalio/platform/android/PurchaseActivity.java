package com.bravalio.platform.android;

import android.app.Activity;
import android.os.Bundle;

/** The recharge view that Xinyd.doPurchase opens. */
public class PurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("recharge view: issue 6");
	}
}
