/*
 * Lifecycle bridge over FragmentActivity, so subclasses implement the two hooks instead of
 * overriding onCreate and onDestroy themselves.
 */
package com.belrifen.dev;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity base: runs onBaseActivityCreate inside onCreate (before the subclass's own
 * onCreate code) and onBaseActivityDestroy from onDestroy.
 */
public abstract class BaseFragmentActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onBaseActivityCreate();
	}

	@Override
	protected void onDestroy()
	{
		// The hook runs before super.onDestroy, while the activity is still fully set up.
		onBaseActivityDestroy();
		super.onDestroy();
	}

	protected abstract void onBaseActivityCreate();

	protected abstract void onBaseActivityDestroy();
}
