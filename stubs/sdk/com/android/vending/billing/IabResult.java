/*
 * Stand-in for the Play Billing (IAB v3) sample's IabResult: the outcome of a billing call.
 * Google Play billing is a billing service and is not rebuilt here. Members: those the app calls.
 */
package com.android.vending.billing;

public class IabResult
{
	private final boolean success;
	private final String message;

	/**
	 * Success is a flag here, not a billing response code.
	 */
	IabResult(boolean success, String message)
	{
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public String getMessage()
	{
		return message;
	}
}
