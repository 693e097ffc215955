package com.bravalio.platform.android.model;

/** A package that the platform sells: its id, name, price and Google Play SKU (extra). */
public class Goods {
	private final int product_id;
	private final String name;
	private final String price;
	private final String extra;

	/**
	 * price is kept as the platform's string, and extra is the SKU given to the billing flow.
	 */
	public Goods(int product_id, String name, String price, String extra) {
		this.product_id = product_id;
		this.name = name;
		this.price = price;
		this.extra = extra;
	}

	public int getProduct_id() {
		return product_id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		// For logs only.
		return "{product_id:" + product_id + ",name:" + name + ",price:" + price + ",extra:" + extra + "}";
	}
}
