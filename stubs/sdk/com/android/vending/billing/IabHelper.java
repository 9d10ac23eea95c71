/*
 * Stand-in for the Play Billing (IAB v3) sample's IabHelper, which apps copy in. Google Play
 * billing is a billing service and is not rebuilt here: this helper answers unpaid. A purchase
 * flow ends without a purchase and the inventory owns nothing. Only a test's own call,
 * approvePurchasesForTest(true), makes the purchase flows after it succeed; what they bought is
 * then owned. Like the real helper, it reports on the main thread after the call has returned.
 * Members: those the app calls.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class IabHelper
{
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	private static boolean purchasesApproved = false;
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	private final Handler handler;

	public IabHelper(Context context)
	{
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * For tests only: with true, the purchase flows that follow succeed; with false (the default),
	 * they end unpaid. Either way, nothing is owned any more.
	 */
	public static synchronized void approvePurchasesForTest(boolean approve)
	{
		purchasesApproved = approve;
		owned.clear();
	}

	/**
	 * No purchase screen is ever started here, so no activity result is the helper's: it leaves
	 * every result to the activity.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData)
	{
		final IabResult result;
		final Purchase purchase;
		synchronized (IabHelper.class)
		{
			if (purchasesApproved)
			{
				// Order ids are made up as TEST. plus the count of owned purchases, TEST.1 then
				// TEST.2, rather than issued by Google Play.
				purchase = new Purchase("TEST." + (owned.size() + 1), sku, extraData, System.currentTimeMillis());
				owned.add(purchase);
				result = new IabResult(true, "Success");
			}
			else
			{
				purchase = null;
				result = new IabResult(false, "Billing service unavailable on device.");
			}
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		final Inventory inventory;
		synchronized (IabHelper.class)
		{
			// The inventory is taken when the call is made, not when the listener runs.
			inventory = new Inventory(owned);
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}
}
