/*
 * Stand-in for the Play Billing (IAB v3) sample's Inventory: the purchases the user owns.
 * Google Play billing is a billing service and is not rebuilt here. Members: those the app calls.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Iterable<Purchase> owned)
	{
		for (Purchase purchase : owned)
			purchases.put(purchase.getSku(), purchase);
	}

	/** The owned purchase of that SKU, or null when the user does not own it. */
	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}
}
