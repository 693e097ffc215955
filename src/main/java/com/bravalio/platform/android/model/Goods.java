package com.bravalio.platform.android.model;

/** A package that the platform sells: its id and its Google Play SKU (extra). */
public class Goods {
	private final int product_id;
	private final String extra;

	public Goods(int product_id, String extra) {
		this.product_id = product_id;
		this.extra = extra;
	}

	public int getProduct_id() {
		return product_id;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "{product_id:" + product_id + ",extra:" + extra + "}";
	}
}
