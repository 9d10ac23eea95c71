/*
 * Stand-in for the Play Billing (IAB v3) sample's Purchase, which apps copy in next to IabHelper.
 * Google Play billing is a billing service and is not rebuilt here: only IabHelper's test hook
 * ever creates a Purchase. Members: those the app calls.
 */
package com.android.vending.billing;

/**
 * One completed in-app purchase: its order id, product id (SKU), the developer payload the app
 * attached to the purchase flow, and when it was made.
 */
public class Purchase
{
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final long purchaseTime;

	/**
	 * Built from plain values, not parsed from Google Play's signed purchase JSON as in the
	 * sample.
	 */
	Purchase(String orderId, String sku, String developerPayload, long purchaseTime)
	{
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	/** Milliseconds since the epoch. */
	public long getPurchaseTime()
	{
		return purchaseTime;
	}
}
