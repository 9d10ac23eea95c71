/*
 * Stand-in for Google Mobile Ads' MobileAds. Ad services are not rebuilt here: every load ends in
 * "no fill" unless a test's own call, fillAdsForTest(true), makes the loads after it deliver an ad
 * (and, for a rewarded video, its reward). Members: those the app calls, and that test hook.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds
{
	private static boolean adsFilled = false;

	private MobileAds()
	{
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
	{
		// A new object each call, where the SDK hands back one shared instance.
		return new RewardedVideoAd(context);
	}

	/** For tests only: with true, the loads that follow deliver an ad; with false (the default), none. */
	public static synchronized void fillAdsForTest(boolean fill)
	{
		adsFilled = fill;
	}

	/** Whether a load made now delivers an ad. */
	public static synchronized boolean isAdFilled()
	{
		return adsFilled;
	}
}
