/*
 * Stand-in for Fabric's Crashlytics kit (not served by a registry reached here). Crash reporting
 * is not rebuilt: it keeps the user details it is given and sends nothing. Members: those the app
 * calls.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
	private static String userIdentifier;
	private static String userEmail;
	private static String userName;

	public static void setUserIdentifier(String identifier)
	{
		userIdentifier = identifier;
	}

	public static void setUserEmail(String email)
	{
		userEmail = email;
	}

	public static void setUserName(String name)
	{
		userName = name;
	}
}
