/*
 * Lifecycle bridge for activities built on AppCompatActivity: the create hook runs once the
 * platform's onCreate has returned, and the destroy hook runs before the platform's onDestroy.
 */
package com.belrifen.dev;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * AppCompatActivity base with the same hooks as BaseFragmentActivity.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity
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
		onBaseActivityDestroy();
		super.onDestroy();
	}

	protected abstract void onBaseActivityCreate();

	protected abstract void onBaseActivityDestroy();
}
