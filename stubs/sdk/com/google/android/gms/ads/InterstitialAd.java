/*
 * Stand-in for Google Mobile Ads' InterstitialAd. Ad services are not rebuilt here: a load reports
 * "no fill" to the listener, on the main thread, unless a test made MobileAds deliver ads; a
 * delivered ad shows nothing, and show() reports it opened and then closed. Members: those the
 * app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class InterstitialAd
{
	private final Handler handler;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
		handler = new Handler(context.getMainLooper());
	}

	/** The ad unit is not used: no ad network is reached. */
	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/**
	 * Loads without an ad unit id set, where the real InterstitialAd throws IllegalStateException.
	 */
	public void loadAd(AdRequest adRequest)
	{
		final boolean filled = MobileAds.isAdFilled();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loaded = filled;
				if (adListener == null)
					return;
				if (filled)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	/** Does nothing unless an ad was loaded; each loaded ad is shown once. */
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
				if (adListener == null)
					return;
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		});
	}
}
