/*
 * Hosts the gallery screen inside TopActivity's fragment framework by overriding its lifecycle
 * hooks. On create it adds a GalleryFragment unless one is already on the stack, and on resume it
 * asks the topmost fragment to refresh the gallery. Back while the gallery is showing finishes the
 * activity; the remaining hooks are empty or return the saved state unchanged.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.welvevia.MASCBaseFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.wrappers.MASCLog;

/**
 * Class that shows and handle the activity enabling the user to view the list a collection of photos.
*/ 
@SuppressLint("UseSparseArrays") 
public class GalleryActivity extends TopActivity
{
	@Override
	protected void onTopActivityCreate(Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "***");
		
		// Skipped when the fragment passed in is already a GalleryFragment, so a second one is not
		// added.
		if(!(fragmentOnStack instanceof GalleryFragment))
			setFragment(true, 107, -1L, null);
	}
	
	@Override
	protected void onTopActivityStart()
	{
		MASCLog.w(this, "onTopActivityStart");
		
		// The inherited confirmExit flag is cleared on every start.
		confirmExit = false;
	}
	
	@Override
	protected void onTopActivityResume(MASCBaseFragment fragment)
	{
		// The topmost fragment is taken as the last entry of getFragments(), or null when the
		// manager or its list is missing or empty.
		FragmentManager fm = getSupportFragmentManager();
		
		//get the active fragment
		Fragment fragmentOnStack = (fm!=null && fm.getFragments()!=null && fm.getFragments().size()>0)?fm.getFragments().get(fm.getFragments().size()-1):null;
	
		MASCLog.w(this, "onTopActivityResume fragmentOnStack:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "***");
		
		//refresh gallery
		if(fragmentOnStack instanceof GalleryFragment)
			((GalleryFragment)fragmentOnStack).refreshGallery();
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
		
		// Either argument being a GalleryFragment finishes the activity and returns false; any
		// other case returns true without finishing.
		if((fragmentOnStack instanceof GalleryFragment) || (activityOnTopClass instanceof GalleryFragment))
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
