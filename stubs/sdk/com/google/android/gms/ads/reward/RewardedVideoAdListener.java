/*
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener. Ad services are not rebuilt here.
 * Members: the callbacks the app uses.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener
{
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewarded(RewardItem reward);

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdLeftApplication();
}
