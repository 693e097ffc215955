/*
 * A mutable record of one order as OrderDBManager stores it. Status, purchase data and tradeseq
 * change as the purchase advances, while user, order number, product and SKU stay fixed.
 */
package com.bravalio.platform.android.model;

/**
 * One local order row: status 0 new, 1 paid, 2 consumed, 3 confirmed by the platform.
 */
public class Order {
	private final String userId;
	private final String orderSn;
	private int orderStatus;
	private final int productId;
	private String purchaseData;
	private String tradeseq;
	private final String sku;

	public Order(String userId, String orderSn, int productId, String sku) {
		// A new order starts at status 0 with purchase data and tradeseq set to "" rather than
		// null, so the stored row never holds null for them.
		this(userId, orderSn, 0, productId, "", "", sku);
	}

	public Order(String userId, String orderSn, int orderStatus, int productId, String purchaseData,
			String tradeseq, String sku) {
		this.userId = userId;
		this.orderSn = orderSn;
		this.orderStatus = orderStatus;
		this.productId = productId;
		this.purchaseData = purchaseData;
		this.tradeseq = tradeseq;
		this.sku = sku;
	}

	public String getUserId() {
		return userId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getProductId() {
		return productId;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getTradeseq() {
		return tradeseq;
	}

	public void setTradeseq(String tradeseq) {
		this.tradeseq = tradeseq;
	}

	public String getSku() {
		return sku;
	}
}
