/*
 * Stand-in for the Azure notifications-handler library's NotificationsManager (not served by a
 * registry reached here; push can't be had). handleNotifications creates the handler class it is
 * given and registers it off the main thread, handing it this install's registration id (made
 * once and kept in the app's preferences); deliver hands it a push's Bundle, as the push service
 * would, and is what a test or the backend stand-in calls. stopHandlingNotifications unregisters
 * the handler, after which pushes go nowhere.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class NotificationsManager
{
	private static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
	private static final String REGISTRATION_ID = "registrationId";

	/** The registered handler of each application (a new application starts with none). */
	private static final Map<Context, NotificationsHandler> handlers = new WeakHashMap<Context, NotificationsHandler>();

	public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass)
	{
		final Context applicationContext = context.getApplicationContext();
		final NotificationsHandler handler;
		try
		{
			handler = handlerClass.newInstance();
		}
		catch(InstantiationException | IllegalAccessException e)
		{
			throw new IllegalArgumentException("cannot create " + handlerClass.getName(), e);
		}
		synchronized(handlers)
		{
			handlers.put(applicationContext, handler);
		}
		final String registrationId = getRegistrationId(applicationContext, senderId);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.onRegistered(applicationContext, registrationId);
			}
		}, "NotificationsManager-register").start();
	}

	public static void stopHandlingNotifications(Context context)
	{
		Context applicationContext = context.getApplicationContext();
		NotificationsHandler handler;
		synchronized(handlers)
		{
			handler = handlers.remove(applicationContext);
		}
		if(handler != null)
		{
			handler.onUnregistered(applicationContext, getRegistrationId(applicationContext, null));
		}
	}

	/**
	 * Hands one push to the registered handler on the calling thread. Returns false, and does
	 * nothing, when no handler is registered.
	 */
	public static boolean deliver(Context context, Bundle bundle)
	{
		NotificationsHandler handler;
		synchronized(handlers)
		{
			handler = handlers.get(context.getApplicationContext());
		}
		if(handler == null)
		{
			return false;
		}
		handler.onReceive(context, bundle);
		return true;
	}

	private static synchronized String getRegistrationId(Context applicationContext, String senderId)
	{
		SharedPreferences preferences = applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(REGISTRATION_ID, null);
		if(registrationId == null && senderId != null)
		{
			// Made up as the sender id, a colon and a random UUID instead of being issued by GCM;
			// once stored it is returned for every later call, whatever sender id is passed.
			registrationId = senderId + ":" + UUID.randomUUID();
			preferences.edit().putString(REGISTRATION_ID, registrationId).apply();
		}
		return registrationId;
	}
}
