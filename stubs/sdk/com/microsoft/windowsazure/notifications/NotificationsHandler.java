/*
 * Stand-in for the Azure notifications-handler library's NotificationsHandler (not served by a
 * registry reached here; push can't be had). The app extends it; NotificationsManager creates it,
 * registers it and hands it pushes. The base methods do nothing.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler
{
	public void onRegistered(Context context, String gcmRegistrationId)
	{
	}

	public void onUnregistered(Context context, String gcmRegistrationId)
	{
	}

	public void onReceive(Context context, Bundle bundle)
	{
	}
}
