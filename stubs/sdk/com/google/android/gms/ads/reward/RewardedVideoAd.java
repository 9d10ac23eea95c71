/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (from MobileAds.getRewardedVideoAdInstance). Ad
 * services are not rebuilt here: a load reports "no fill" to the listener, on the main thread,
 * unless a test made MobileAds deliver ads; a delivered video shows nothing, and show() grants its
 * reward. Members: those the app calls.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd
{
	private final Handler handler;
	private RewardedVideoAdListener listener;
	private boolean loaded = false;

	public RewardedVideoAd(Context context)
	{
		handler = new Handler(context.getMainLooper());
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
	{
		this.listener = listener;
	}

	/** The ad unit is not used: no ad network is reached. */
	public void loadAd(String adUnitId, AdRequest adRequest)
	{
		final boolean filled = MobileAds.isAdFilled();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loaded = filled;
				if (listener == null)
					return;
				if (filled)
					listener.onRewardedVideoAdLoaded();
				else
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	/** Does nothing unless a video was loaded; each loaded video is shown once. */
	public void show()
	{
		if (!loaded)
			return;
		loaded = false;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only onRewarded fires: the opened, started and closed callbacks a real video
				// sends never come.
				if (listener != null)
					listener.onRewarded(new RewardItem()
					{
					});
			}
		});
	}
}
