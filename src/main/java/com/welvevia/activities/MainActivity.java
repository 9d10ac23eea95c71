/*
 * Drives the main screen through the lifecycle hooks that TopActivity calls. On create it clears
 * stored browse results, shows the main fragment unless a HubFragment is already on the stack, and
 * registers a push-notification handler. On start and stop it writes the count of unread items to
 * the app badge. The id of a displayed HubFragment is saved under "id", and it is used to recreate
 * that fragment when the fragment manager comes back empty. The options menu is filled only for
 * HubFragment, and its checked item follows the stored hub display type.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welvevia.AzureHandler;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.wrappers.Badge;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import com.microsoft.windowsazure.notifications.NotificationsManager;

@SuppressLint("UseSparseArrays") public class MainActivity extends TopActivity
{
	@Override protected void onTopActivityCreate(final Fragment fragment)
	{
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:"+(fragment != null ? fragment.getClass().getName() : "NULL")+"***");

		/*Clear database browse results*/
		((MascApplication)getApplication()).openContentManager().deleteAllBrowses();

		/*Main fragment*/
		if(fragment instanceof HubFragment == false)
		{
			/*Main fragment*/
			setFragment(true, 102, -1, null);
		}

		/*Set azure notifications*/
		NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID", AzureHandler.class);
	}

	@Override protected void onTopActivityStart()
	{
		/*Update badge*/
		int unreadItems = Functions.countAllUnreadItems(this);
		MASCLog.w(this, "onTopActivityStart unreadItems:"+unreadItems+"***");
		Badge.setBadge(this, unreadItems);

		// Set again on every start, so the flag is true each time the activity returns to the
		// foreground.
		confirmExit = true;
	}

	@Override protected void onTopActivityRestoreInstanceState(final Bundle savedInstanceState)
	{
		MASCLog.w(this, "onTopActivityRestoreInstanceState");

		if(savedInstanceState != null)
		{
			int fragmentId = savedInstanceState.getInt("id");
			MASCLog.w(this, "onTopActivityRestoreInstanceState fragmentId:"+fragmentId+"***");

			// getInt yields 0 when "id" was never stored, so a bundle saved while no HubFragment
			// was shown skips the restore.
			if(fragmentId > 0)
			{
				FragmentManager fragmentManager = getSupportFragmentManager();

				// The fragment is recreated only when no fragments were restored, so one the
				// system already brought back is not added twice.
				if(fragmentManager == null || fragmentManager.getFragments() == null || fragmentManager.getFragments().size() == 0)
				{
					/*No fragments were restored, so recreate the saved fragment*/
					setFragment(true, fragmentId, -1, null);
				}
			}
		}
	}

	@Override protected void onTopActivityPostCreate()
	{
		MASCLog.w(this, "onTopActivityPostCreate");

		/*OnPostCreate event has to be set*/
		onPostCreate = true;

		/*Run initial processes*/
		runInitialProcesses(false);
	}

	@Override protected void onTopActivityResume(final MASCBaseFragment fragment)
	{
		MASCLog.w(this, "onTopActivityResume fragment:"+(fragment != null ? fragment.getClass().getName(): "NULL")+"***");

		if(fragment instanceof MASCNumbersFragment)
		{
			/*Refresh numbers fragment*/
			((MASCNumbersFragment)fragment).onRefresh();
		}
	}

	@Override protected Bundle onTopActivitySaveInstanceState(final Bundle outState)
	{
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();
		MASCLog.w(this, "onTopActivitySaveInstanceState fragment:"+(fragment != null ? fragment.getClass().getName() : "NULL")+"***");

		// Only a HubFragment records its id; for any other fragment "id" stays absent and is read
		// back as 0 on restore.
		if(fragment != null && fragment instanceof HubFragment)
		{
			int fragmentId = fragment.getFragmentId();
			MASCLog.w(this, "onTopActivitySaveInstanceState fragmentId:"+fragmentId+"***");
			outState.putInt("id", fragmentId);
		}

		return outState;
	}

	@Override protected void onTopActivityStop()
	{
		Badge.setBadge(this, Functions.countAllUnreadItems(this));
	}

	@Override protected void onTopActivityDestroy()
	{

	}

	@Override protected boolean onTopActivityActivityResult(final int requestCode, final int resultCode, Intent data)
	{
		return true;
	}

	@Override protected boolean onTopActivityBackPressed(final Fragment fragment, final Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityBackPressed fragment:"+(fragment != null ? fragment.getClass().getName(): "NULL")+"|fragmentOnStack:"+(fragmentOnStack != null ? fragmentOnStack.getClass().getName(): "NULL")+"***");

		return true;
	}

	@Override protected void onTopActivityCreateOptionsMenu(final Menu menu, final MASCBaseFragment fragment)
	{
		final MenuInflater inflater = getMenuInflater();

		// The Handler binds to the current thread's looper, so the inflation runs after this
		// callback returns rather than inside it.
		new Handler().post(new Runnable()
		{
			@Override public void run()
			{
				if(fragment != null && fragment instanceof HubFragment)
				{
					inflater.inflate(R.menu.main_menu, menu);
					refreshMenu(menu);
				}
			}
		});
	}

	@Override protected void onTopActivityPrepareOptionsMenu(final Menu menu)
	{
		refreshMenu(menu);
	}

	private void refreshMenu(Menu menu)
	{
		int hubDisplayType = SharedPreferencesWrapper.getHubDisplayType(this);	
		MenuItem menuItem = null;
		
		// The stored type maps to the checked item: 1 checks texts, 2 calls, 3 emails, and any
		// other value, such as 0, checks Show All.
		switch(hubDisplayType)
		{
			case 1:
				/*Show texts/sms*/	
				menuItem = menu.findItem(R.id.menuMainShowTexts);
				if(menuItem != null) menuItem.setChecked(true);
				
				break;
				
			case 2:	
				/*Show calls*/
				menuItem = menu.findItem(R.id.menuMainShowCalls);
				if(menuItem != null) menuItem.setChecked(true);
				
				break;
				
			case 3:		
				/*Show emails*/
				menuItem = menu.findItem(R.id.menuMainShowEmails);
				if(menuItem != null) menuItem.setChecked(true);
				
				break;
				
			default:
				/*Show all*/
				menuItem = menu.findItem(R.id.menuMainShowAll);
				if(menuItem != null) menuItem.setChecked(true);
				

				break;
		}
		
		MASCLog.w(this, "refreshMenu hubDisplayType:"+hubDisplayType+"|menuItem:"+(menuItem != null ? menuItem.getTitle().toString() : "NULL")+"***");
	}
}
