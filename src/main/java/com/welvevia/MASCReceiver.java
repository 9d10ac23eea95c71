/*
 * Listens for connectivity-change broadcasts. When the internet is reachable and the application
 * has a started top activity, it asks that activity to rerun its initial processes; otherwise it
 * logs that the connection is lost. Any exception is logged to the app's Download folder and not
 * rethrown.
 */
package com.welvevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.welvevia.wrappers.MASCLog;

public class MASCReceiver extends BroadcastReceiver
{
	public static final int GLOBAL_DND_ON     = 1;
	public static final int GLOBAL_DND_OFF    = 2;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// A null intent is ignored.
		if (intent == null)
			return;
		try
		{
			String action = intent.getAction();
			// A null action throws inside the try block and ends in the logged catch below.
			if (action.contentEquals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				if (HardwareUtility.isInternetAvailable(context))
				{
					MASCLog.w(context, "Internet connection established!");
					
					// Rerun the initial processes only while an activity is started
					if (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0 && ((MascApplication)context.getApplicationContext()).getTopActivity() != null)
						((MascApplication)context.getApplicationContext()).getTopActivity().runInitialProcesses(false);
				}
				else
					MASCLog.w(context, "Internet connection lost!");
			}
		}
		catch (Exception e)
		{
			MASCLog.print(context,e,Utilities.getAppFolder(context,"Download"));
		}
	}

}
