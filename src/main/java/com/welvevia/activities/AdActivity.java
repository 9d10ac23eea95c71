/*
 * Sits between BillingActivity and the app's screens. It forwards the billing hooks it receives to
 * abstract ad hooks and runs the ad flows. showInterstitialAd either hands a stored own ad to
 * onMASCAdShown, or loads a network interstitial and shows it once loaded; the subclass then
 * continues through onNetworkAdLoaded after the ad closes, or through continueWithoutAd when
 * loading fails. Both rewarded videos share one flow, and the recycleDid flag picks the ad unit,
 * the failure handling and the reward hook.
 */
package com.welvevia.activities;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welvevia.BuildConfig;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

/**
 * Ad layer of the lite app: the interstitial shown before a hub thread opens (the app's own ad,
 * stored from FetchAdTask, or a network ad) and the rewarded videos. Passes the billing hooks on
 * to the ad hooks of its subclass.
 */
public abstract class AdActivity extends BillingActivity
{
	/**
	 * The billing hooks only forward, so subclasses implement the ad-named hooks.
	 */
	@Override
	protected void onBillingSendGoogleAnalyticsTracker()
	{
		onAdSendGoogleAnalyticsTracker();
	}

	@Override
	protected void onBillingDataServiceStarted()
	{
		onAdDataServiceStarted();
	}

	@Override
	protected void onPurchaseSuccessful(String orderId, String storeSid, String developerPayload, String expiryDate)
	{
		onAdPurchaseSuccessful(orderId, storeSid, developerPayload, expiryDate);
	}

	/**
	 * Shows an interstitial, then opens the hub thread. The stored interstitial count takes turns:
	 * an odd count shows the app's own ad when one is stored, any other turn a network ad. When no
	 * network ad comes, the thread opens without one.
	 */
	protected void showInterstitialAd(final long hubId, final int position)
	{
		// The count is read before the increment call, so the turn is decided on the value as
		// read.
		int adImageCount = SharedPreferencesWrapper.getAdImageCount(this);
		SharedPreferencesWrapper.incrementInterstitialAdImageCount(this);
		// An own ad counts as stored only with an id above zero and a valid image URL. Example: a
		// count of 3 with a stored ad shows the own ad; a count of 4, or 3 without a stored ad,
		// loads a network ad.
		boolean mascAdStored = SharedPreferencesWrapper.getAdId(this) > 0 && FormatUtility.isValid(SharedPreferencesWrapper.getAdImageUrl(this));
		MASCLog.w(this, "showInterstitialAd hubId:" + hubId + "|position:" + position + "|adImageCount:" + adImageCount + "|mascAdStored:" + mascAdStored + "***");

		if (mascAdStored && adImageCount % 2 == 1)
		{
			// onMASCAdShown's result is only logged; this method returns either way.
			MASCLog.w(this, "showInterstitialAd mascAdShown:" + onMASCAdShown(hubId, position) + "***");
			return;
		}

		// Each call builds a new InterstitialAd. The listener keeps hubId and position, which is
		// why they are final.
		final InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(BuildConfig.ADMOB_INTERSTITIAL_AD_UNIT_ID);
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				// The ad shows as soon as it loads, so a slow load delays the next step.
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				MASCLog.w(AdActivity.this, "showInterstitialAd onAdFailedToLoad errorCode:" + errorCode + "***");
				continueWithoutAd(hubId, position);
			}

			@Override
			public void onAdClosed()
			{
				// Runs when the user closes the shown ad, and is the only path to
				// onNetworkAdLoaded.
				onNetworkAdLoaded(hubId, position);
			}
		});
		// Loading starts after the listener is set, so every callback reaches it.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * The video that lifts the lite usage limit. Without a video to show, the app goes on without
	 * one.
	 */
	protected void showRewardedVideoAd()
	{
		showRewardedVideo(BuildConfig.ADMOB_REWARDED_VIDEO_AD_UNIT_ID, false);
	}

	/**
	 * The video that earns a new number in place of a recycled one. Only a watched video earns it.
	 */
	protected void recycleDidByShowingRewardedVideoAd()
	{
		showRewardedVideo(BuildConfig.ADMOB_RECYCLE_DID_REWARDED_VIDEO_AD_UNIT_ID, true);
	}

	private void showRewardedVideo(String adUnitId, final boolean recycleDid)
	{
		MASCLog.w(this, "showRewardedVideo recycleDid:" + recycleDid + "***");
		final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// Setting the listener on each call replaces any earlier one, so the recycleDid of this
		// call decides the outcome.
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
		{
			@Override
			public void onRewardedVideoAdLoaded()
			{
				rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode)
			{
				MASCLog.w(AdActivity.this, "showRewardedVideo onRewardedVideoAdFailedToLoad errorCode:" + errorCode + "|recycleDid:" + recycleDid + "***");
				// The recycle flow shows an error dialog and calls no hook; the other flow hands
				// on to continueWithoutRewardVideoAd.
				if (recycleDid)
					CustomModalFragment.show(AdActivity.this, getString(R.string.error_string), getString(R.string.request_failed_string), -1, getString(R.string.ok_string), null);
				else
					continueWithoutRewardVideoAd();
			}

			@Override
			public void onRewarded(RewardItem reward)
			{
				// The reward hooks run only from onRewarded, so a video closed before its reward
				// calls neither; the close callback does nothing.
				if (recycleDid)
					onRecycleDIDRewardVideoAdLoaded();
				else
					onRewardVideoAdLoaded();
			}

			@Override
			public void onRewardedVideoAdOpened()
			{
			}

			@Override
			public void onRewardedVideoStarted()
			{
			}

			@Override
			public void onRewardedVideoAdClosed()
			{
			}

			@Override
			public void onRewardedVideoAdLeftApplication()
			{
			}
		});
		// The ad unit decides which video loads.
		rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
	}

	protected abstract void onAdSendGoogleAnalyticsTracker();

	protected abstract void onAdDataServiceStarted();

	protected abstract void onAdPurchaseSuccessful(String orderId, String storeSid, String developerPayload, String expiryDate);

	/**
	 * Shows the app's own stored ad; false when no ad screen could be opened (the thread is then
	 * opened already).
	 */
	protected abstract boolean onMASCAdShown(long hubId, int position);

	/**
	 * Runs after the network interstitial is closed.
	 */
	protected abstract void onNetworkAdLoaded(long hubId, int position);

	/**
	 * Runs when no network interstitial could be loaded.
	 */
	protected abstract void continueWithoutAd(long hubId, int position);

	/**
	 * Runs when the usage-limit video grants its reward.
	 */
	protected abstract void onRewardVideoAdLoaded();

	/**
	 * Runs when the usage-limit video fails to load.
	 */
	protected abstract void continueWithoutRewardVideoAd();

	/**
	 * Runs when the recycle video grants its reward.
	 */
	protected abstract void onRecycleDIDRewardVideoAdLoaded();
}
