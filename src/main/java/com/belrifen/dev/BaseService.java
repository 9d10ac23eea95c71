/*
 * Forwards each service callback to an abstract hook, so subclasses implement the hooks instead of
 * overriding the Service methods.
 */
package com.belrifen.dev;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base: forwards the service callbacks to its subclass's hooks.
 */
public abstract class BaseService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onBaseServiceStartCommand(intent, flags, startId);
		// Whatever the hook does, the service asks the system to recreate it if its process is
		// killed after starting.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return onBaseServiceBind();
	}

	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
		onBaseServiceRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// The hook's result is passed on as is, and returning true makes the system call onRebind
		// for clients that bind later.
		return onBaseServiceUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		onBaseServiceDestroy();
		super.onDestroy();
	}

	public abstract void onBaseServiceStartCommand(Intent intent, int flags, int startId);

	public abstract IBinder onBaseServiceBind();

	public abstract void onBaseServiceRebind(Intent intent);

	public abstract boolean onBaseServiceUnbind(Intent intent);

	public abstract void onBaseServiceDestroy();
}
