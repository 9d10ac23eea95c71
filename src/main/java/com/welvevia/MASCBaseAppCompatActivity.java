/*
 * Same lifecycle wiring as the fragment activity base, applied to AppCompat activities. Base
 * creation registers the activity as the MascApplication listener, and both base creation and base
 * destruction delete and log a written debug file under the Download app folder. onStart marks it
 * as the application's current base activity, and onStop unmarks it. Analytics tracking runs in
 * each onCreate, and data service start events pass to the subclass's dataServiceStarted.
 */
package com.welvevia;

import android.os.Bundle;

import com.belrifen.dev.BaseAppCompatActivity;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.welvevia.wrappers.MASCLog;

public abstract class MASCBaseAppCompatActivity extends BaseAppCompatActivity implements MascApplication.MascApplicationListener
{
	@Override
	protected void onBaseActivityCreate()
	{
		((MascApplication)getApplication()).setMascApplicationListener(this);
		MASCLog.i(this,"onBaseActivityCreate writtenFileDeleted:" + DebugLog.deleteWrittenFile(this,Utilities.getAppFolder(this,"Download")) + "***");
	}
	
	@Override
	protected void onBaseActivityDestroy()
	{
		MASCLog.i(this,"onBaseActivityDestroy writtenFileDeleted:" + DebugLog.deleteWrittenFile(this,Utilities.getAppFolder(this,"Download")) + "***");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The tracker call follows super.onCreate, so it runs each time an instance is created,
		// recreations included.
		sendGoogleAnalyticsTracker();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		((MascApplication)getApplication()).setMASCBaseActivity(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		// Cleared on stop, unless another base activity has started since, so the application holds
		// no stopped activity as the current base activity.
		super.onStop();
		if (((MascApplication)getApplication()).getMASCBaseActivity() == this)
			((MascApplication)getApplication()).setMASCBaseActivity(null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	protected abstract void sendGoogleAnalyticsTracker();
	
	@Override
	public void onDataServiceStarted()
	{
		MASCLog.w(this,"onDataServiceStarted");
		// Invoked through the listener registered during onBaseActivityCreate; logs at warning
		// level and then defers to the subclass.
		dataServiceStarted();
	}

	protected abstract void dataServiceStarted();
}
