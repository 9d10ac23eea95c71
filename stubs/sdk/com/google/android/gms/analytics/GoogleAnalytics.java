/*
 * Stand-in for Google Analytics v4's GoogleAnalytics (not served by a registry reached here).
 * It sends nothing: it hands out a Tracker that keeps the hits it is given. Members: those the app
 * calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private final Context context;

	private GoogleAnalytics(Context context)
	{
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		Context applicationContext = context.getApplicationContext();
		if(instance == null || instance.context != applicationContext)
		{
			instance = new GoogleAnalytics(applicationContext);
		}
		return instance;
	}

	/** configResId names the tracker's settings (an xml resource); the stand-in only keeps it. */
	public Tracker newTracker(int configResId)
	{
		return new Tracker(configResId);
	}
}
