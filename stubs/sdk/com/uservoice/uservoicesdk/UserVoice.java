/*
 * Stand-in for the UserVoice SDK's entry point (not served by a registry reached here; its help
 * portal is an outside service). init keeps the config. launchUserVoice opens the portal's site
 * in whatever app views web pages, and does nothing when there is none or no config was given.
 * Members: those the app calls.
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice
{
	private static Config config;

	public static void init(Config config, Context context)
	{
		UserVoice.config = config;
	}

	public static void launchUserVoice(Context context)
	{
		if(config == null)
		{
			return;
		}
		// The SDK shows its own portal screens; this opens only the site's address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + config.getSite()));
		if(!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(intent.resolveActivity(context.getPackageManager()) != null)
		{
			context.startActivity(intent);
		}
	}
}
