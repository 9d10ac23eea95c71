/*
 * Stand-in for Google Mobile Ads' AdRequest. Ad services are not rebuilt here: a request carries
 * nothing, and what a load delivers is decided by MobileAds (no ad unless a test asks for one).
 * Members: those the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest()
	{
	}

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
