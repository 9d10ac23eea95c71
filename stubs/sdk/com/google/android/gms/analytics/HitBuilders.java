/*
 * Stand-in for Google Analytics v4's HitBuilders: only the screen-view builder the app uses. A hit
 * is a plain map of what it was given. Members: those the app calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class ScreenViewBuilder
	{
		private final Map<String, String> hit = new HashMap<String, String>();

		public ScreenViewBuilder()
		{
			hit.put("hitType", "screenview");
		}

		public ScreenViewBuilder setCampaignParamsFromUrl(String url)
		{
			// The url is kept whole; the SDK parses its campaign parameters into separate fields.
			hit.put("campaignUrl", url);
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(hit);
		}
	}
}
