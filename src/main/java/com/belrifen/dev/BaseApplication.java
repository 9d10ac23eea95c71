/*
 * Hands application start and end to subclass hooks: the create hook runs after the platform's
 * onCreate, the terminate hook before the platform's onTerminate.
 */
package com.belrifen.dev;

import android.app.Application;

/**
 * Application base: hands the application's create and terminate to its subclass's hooks.
 */
public abstract class BaseApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		onBaseApplicationCreate();
	}

	@Override
	public void onTerminate()
	{
		onBaseApplicationTerminate();
		super.onTerminate();
	}

	protected abstract void onBaseApplicationCreate();

	public abstract void onBaseApplicationTerminate();
}
