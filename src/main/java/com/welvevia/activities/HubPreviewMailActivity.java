/*
 * Shows a single mailed message by placing a HubPreviewMailFragment through TopActivity's hooks,
 * using the id extra from the launching intent. Back while that fragment is showing finishes the
 * activity. The other hooks only log, reset confirmExit, call setPreviousFragment on destroy, or
 * return state unchanged.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.welvevia.MASCBaseFragment;
import com.welvevia.fragments.HubPreviewMailFragment;
import com.welvevia.wrappers.MASCLog;

/**
 * Class that shows and handle the activity enabling the user to see a particular message sent via email.
*/ 
@SuppressLint("UseSparseArrays") 
public class HubPreviewMailActivity extends TopActivity
{
	@Override
	protected void onTopActivityCreate(Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "***");
		
		// Only added when the fragment passed in is not already the preview fragment.
		if(!(fragmentOnStack instanceof HubPreviewMailFragment))
		{
			Bundle bundle = getIntent().getExtras();
			
			// Without extras no fragment is set; with extras but no id key, Bundle.getLong yields
			// 0.
			if(bundle!=null)
			{
				setFragment(true, 104, bundle.getLong("id"), null);
			}
		}
	}
	
	@Override
	protected void onTopActivityStart()
	{
		MASCLog.w(this, "onTopActivityStart");
		
		confirmExit = false;
	}
	
	@Override
	protected void onTopActivityResume(MASCBaseFragment fragment)
	{
		MASCLog.w(this, "onTopActivityResume fragment:" + (fragment!=null?fragment.getClass().getName():"NULL") + "***");
	}
	
	@Override
	protected void onTopActivityDestroy()
	{
		setPreviousFragment(false);
	}
	
	@Override
	protected void onTopActivityStop() {}
	
	@Override
	protected void onTopActivityRestoreInstanceState(Bundle savedInstanceState) {}
	
	@Override
	protected void onTopActivityPostCreate() {}
	
	@Override
	protected Bundle onTopActivitySaveInstanceState(Bundle outState) 
	{
		return outState;
	}
	
	@Override
	protected boolean onTopActivityBackPressed(Fragment fragmentOnStack,
			Fragment activityOnTopClass)
	{
		MASCLog.w(this, "onTopActivityBackPressed fragment:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "|fragmentOnStack:" + (activityOnTopClass!=null?activityOnTopClass.getClass().getName():"NULL") + "***");
		
		// Finishes and returns false when either argument is the preview fragment; returns true
		// otherwise.
		if(fragmentOnStack instanceof HubPreviewMailFragment || activityOnTopClass instanceof HubPreviewMailFragment)
		{
	    	this.finish();
	    	return false;
	    } else
	    	return true;
	}
	
	@Override
	protected boolean onTopActivityActivityResult(int requestCode,
			int resultCode, Intent data) 
	{
		return true;
	}
	
	@Override
	protected void onTopActivityPrepareOptionsMenu(Menu menu) {}
	
	@Override
	protected void onTopActivityCreateOptionsMenu(Menu menu,
			MASCBaseFragment fragmentOnStack) {}
}
