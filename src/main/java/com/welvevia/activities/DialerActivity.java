/*
 * Hosts the dialer screen on top of TopActivity's fragment handling. It fills in the TopActivity
 * lifecycle hooks, most of them as no-ops. On create it puts fragment 121 in place unless a
 * FooterDialerFragment is already on the stack. Backing out of the dialer fragment closes the
 * whole activity.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.welvevia.MASCBaseFragment;
import com.welvevia.fragments.FooterDialerFragment;
import com.welvevia.wrappers.MASCLog;

@SuppressLint("UseSparseArrays")
public class DialerActivity extends TopActivity {

	@Override
	protected void onTopActivityCreate(Fragment fragmentOnStack) {
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:"+(fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL")+"***");
		if(fragmentOnStack instanceof FooterDialerFragment)
		{
			//do nothing
		}
		else
		{
			// Adds the initial fragment only when the restored stack lacks the dialer, so it is
			// not added twice.
			setFragment(true, 121, -1, null);
		}
	}
	
	@Override
	protected void onTopActivityStart() {
		MASCLog.w(this, "onTopActivityStart");
		// Clears TopActivity's exit-confirmation flag each time the activity becomes visible.
		confirmExit = false;
	}
	
	@Override
	protected void onTopActivityResume(MASCBaseFragment fragment) {
		MASCLog.w(this, "onTopActivityResume fragment:"+(fragment!=null?fragment.getClass().getName():"NULL")+"***");
	}

	@Override
	protected void onTopActivityPostCreate() { }

	@Override
	protected void onTopActivityRestoreInstanceState(Bundle savedInstanceState) { }

	@Override
	protected boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data){ 
		// Returns true for every request without reading the result.
		return true;
	}

	@Override
	protected void onTopActivityPrepareOptionsMenu(Menu menu) { }

	@Override
	protected void onTopActivityCreateOptionsMenu(Menu menu, MASCBaseFragment fragment) { }

	@Override
	protected boolean onTopActivityBackPressed(Fragment fragment, Fragment fragmentOnStack) {
		MASCLog.w(this, "onTopActivityBackPressed fragment:"+(fragment!=null?fragment.getClass().getName():"NULL")+"|fragmentOnStack:"+(fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL")+"***");
		// When either the current or the stacked fragment is the dialer, back finishes the
		// activity and returns false. In all other cases the handling is left to TopActivity by
		// returning true.
		if(fragment instanceof FooterDialerFragment || fragmentOnStack instanceof FooterDialerFragment)
		{
			finish();
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	protected Bundle onTopActivitySaveInstanceState(Bundle outState) { 
		return outState; 
	}

	@Override
	protected void onTopActivityStop() { }

	@Override
	protected void onTopActivityDestroy() {
		setPreviousFragment(false);
	}
}
