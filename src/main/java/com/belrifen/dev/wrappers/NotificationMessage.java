/*
 * Builds and posts one notification per id through NotificationManager, and cancels by id. From
 * API 26 the "messages" channel is created before every post. The pending intent uses the
 * notification id as its request code, so each id keeps its own intent, and FLAG_UPDATE_CURRENT
 * refreshes the extras when an id is posted again.
 */
package com.belrifen.dev.wrappers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts and cancels the app's status-bar notification.
 */
public class NotificationMessage
{
	public final static String CHANNEL_ID = "messages";

	/**
	 * Posts (or replaces) notification notificationId; tapping it opens activityToOpen, which gets
	 * the ticker as its "notificationIntentExtra".
	 */
	public static void notify(Context context, int notificationId, Class<?> activityToOpen, int smallIconRes, String title, String message, String ticker, NotificationCompat.Style style)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the service nothing is posted and no error is reported.
		if (manager == null)
			return;
		if (Build.VERSION.SDK_INT >= 26)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title != null ? title : CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));

		Intent intent = new Intent(context, activityToOpen);
		// CLEAR_TOP brings a running instance of the activity forward and closes the activities
		// above it. NEW_TASK allows the start from outside an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("notificationIntentExtra", ticker);
		// FLAG_IMMUTABLE is added only from API 23, the first level that has it.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(smallIconRes)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(ticker)
				.setStyle(style)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(pendingIntent);
		// Posting with an id already shown replaces that notification.
		manager.notify(notificationId, builder.build());
	}

	public static void cancel(Context context, int notificationId)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancel(notificationId);
	}
}
