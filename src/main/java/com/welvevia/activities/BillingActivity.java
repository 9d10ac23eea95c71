/*
 * An abstract activity that sends the base class's analytics and data-service hooks on to subclass
 * hooks and runs the purchase of the base subscription. It first queries the store inventory and
 * reuses an owned purchase that passes verification. Otherwise it launches the purchase flow with
 * a developer payload. A verified result becomes an order id, SKU, payload and computed expiry for
 * onPurchaseSuccessful, and failures show a modal error. onCreate must run before
 * showAppBillingPurchaseModal, because only onCreate creates the helper.
 */
package com.welvevia.activities;

import android.os.Bundle;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseActivity;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.util.Calendar;

/**
 * In-app billing base: holds the billing helper and buys the base subscription. A purchase counts
 * only when its SKU and developer payload pass Functions.verifyDeveloperPayload; it is then handed
 * to onPurchaseSuccessful, which records it with the backend.
 */
public abstract class BillingActivity extends MASCBaseActivity
{
	/**
	 * Request code of the purchase screen, apart from the app's own request codes.
	 */
	private static final int REQUEST_CODE_PURCHASE = 10001;

	/**
	 * Set in onCreate and never cleared, so subclasses, which drop every activity result while it
	 * is null, always get their results.
	 */
	protected IabHelper inAppBillingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The helper takes this activity as its context, and showAppBillingPurchaseModal
		// dereferences this field, so it must not be called before onCreate.
		inAppBillingHelper = new IabHelper(this);
	}

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		// The hook is forwarded, so subclasses implement the billing-specific abstract variant
		// instead of overriding this method.
		onBillingSendGoogleAnalyticsTracker();
	}

	@Override
	protected void dataServiceStarted()
	{
		onBillingDataServiceStarted();
	}

	/**
	 * Buys the base subscription. A subscription the user already owns and that belongs to this
	 * account is recorded again instead of being bought twice.
	 */
	protected void showAppBillingPurchaseModal()
	{
		MASCLog.w(this, "showAppBillingPurchaseModal");
		// The query is asynchronous, and the purchase flow is launched only from inside this
		// callback, so it never starts before the inventory check has finished.
		inAppBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				// A failed query or a null inventory counts as owning nothing, which leads on to a
				// fresh purchase rather than an error.
				Purchase owned = (result.isSuccess() && inventory != null) ? inventory.getPurchase(Constants.SKU_SUBSCRIPTION_BASE_PROD) : null;
				MASCLog.w(BillingActivity.this, "onQueryInventoryFinished result:" + result.getMessage() + "|owned:" + (owned != null) + "***");
				// An owned purchase whose payload fails verification falls through to the purchase
				// flow, as if nothing were owned.
				if (owned != null && Functions.verifyDeveloperPayload(BillingActivity.this, owned))
				{
					purchaseFinished(owned);
					return;
				}

				// 2 is the base subscription type that verifyDeveloperPayload accepts.
				JSONObjectWrapper payload = Functions.getDeveloperPayload(BillingActivity.this, 2);
				// The request code lets the helper match this flow's result when it comes back
				// through the activity result. The payload string is what verifyDeveloperPayload
				// later checks, and a null payload is sent as an empty string.
				inAppBillingHelper.launchSubscriptionPurchaseFlow(BillingActivity.this, Constants.SKU_SUBSCRIPTION_BASE_PROD, REQUEST_CODE_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener()
				{
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase purchase)
					{
						MASCLog.w(BillingActivity.this, "onIabPurchaseFinished result:" + result.getMessage() + "***");
						if (!result.isSuccess())
						{
							// The store's own message for the failed flow is shown as the error
							// text.
							CustomModalFragment.show(BillingActivity.this, getString(R.string.error_string), result.getMessage(), -1, getString(R.string.ok_string), null);
						}
						else if (Functions.verifyDeveloperPayload(BillingActivity.this, purchase))
						{
							purchaseFinished(purchase);
						}
						else
						{
							// Bought, but not for this account or not this subscription.
							CustomModalFragment.show(BillingActivity.this, getString(R.string.error_string), getString(R.string.request_failed_string), -1, getString(R.string.ok_string), null);
						}
					}
				}, payload != null ? payload.toString() : "");
			}
		});
	}

	private void purchaseFinished(Purchase purchase)
	{
		// The purchase does not say when it expires: the subscription runs a month from the
		// purchase, written in the backend's UTC form.
		Calendar expiry = Calendar.getInstance();
		// The expiry is counted from the purchase time, not from now. For example, a purchase on
		// the 31st of a month that is followed by a 30-day month expires on the 30th, because
		// Calendar.add clamps the day to the end of the shorter month.
		expiry.setTimeInMillis(purchase.getPurchaseTime());
		expiry.add(Calendar.MONTH, 1);
		// The SKU is passed as storeSid. The expiry string carries no zone suffix, so whoever
		// reads it must assume UTC.
		onPurchaseSuccessful(purchase.getOrderId(), purchase.getSku(), purchase.getDeveloperPayload(), FormatUtility.getFormattedDate(expiry, FormatUtility.TIMEZONE_UTC, "yyyy-MM-dd'T'HH:mm:ss"));
	}

	protected abstract void onBillingSendGoogleAnalyticsTracker();

	protected abstract void onBillingDataServiceStarted();

	/**
	 * The hook receives the order id, the SKU, the payload string exactly as it was sent to the
	 * store, and the expiry string built in purchaseFinished.
	 */
	protected abstract void onPurchaseSuccessful(String orderId, String storeSid, String developerPayload, String expiryDate);
}
