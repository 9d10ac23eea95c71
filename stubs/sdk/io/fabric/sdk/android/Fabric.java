/*
 * Stand-in for Fabric's entry point (not served by a registry reached here). It reports nothing:
 * with() only keeps the kits it is given. Members: those the app calls.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	private static Fabric instance;

	private final Kit[] kits;

	private Fabric(Kit[] kits)
	{
		this.kits = kits;
	}

	public static synchronized Fabric with(Context context, Kit... kits)
	{
		// Replaces the instance on each call; Fabric keeps its first.
		instance = new Fabric(kits);
		return instance;
	}
}
