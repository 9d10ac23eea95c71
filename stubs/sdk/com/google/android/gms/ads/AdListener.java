/*
 * Stand-in for Google Mobile Ads' AdListener (the SDK generation whose onAdFailedToLoad takes an
 * error code). Ad services are not rebuilt here. Each callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdClosed()
	{
	}
}
