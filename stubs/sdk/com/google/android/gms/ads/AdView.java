/*
 * Stand-in for Google Mobile Ads' banner AdView. Ad services are not rebuilt here: it is an empty
 * view that shows no ad. A load reports "no fill" to its listener, on the main thread, unless a
 * test made MobileAds deliver ads. Members: those the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/**
	 * Unlike the real AdView, loading needs no ad size or ad unit id set first.
	 */
	public void loadAd(AdRequest adRequest)
	{
		final boolean filled = MobileAds.isAdFilled();
		new Handler(getContext().getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adListener == null)
					return;
				if (filled)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
