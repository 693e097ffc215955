package com.bravalio.platform.android.google;

/** One in-app purchase as the billing service reports it. */
public class Purchase {
	public String getSku() {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public int getPurchaseState() {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public String getDeveloperPayload() {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public String getOriginalJson() {
		throw new UnsupportedOperationException("billing: issue 6");
	}

	public String getOrderId() {
		throw new UnsupportedOperationException("billing: issue 6");
	}
}
