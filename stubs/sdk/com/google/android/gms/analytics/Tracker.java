/*
 * Stand-in for Google Analytics v4's Tracker. Nothing is sent anywhere: each hit is kept, with
 * the screen name set at the time, so that it can be read back. Members: those the app calls.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	private final int configResId;
	private boolean advertisingIdCollection;
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(int configResId)
	{
		this.configResId = configResId;
	}

	public void enableAdvertisingIdCollection(boolean enabled)
	{
		advertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("screenName", screenName);
		synchronized(hits)
		{
			hits.add(hit);
		}
	}
}
