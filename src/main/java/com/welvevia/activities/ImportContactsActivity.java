/*
 * Hosts the contact-import screen and hands the user's choice back to whichever activity started
 * it for a result. On creation it shows the import fragment, taking the screen number and status
 * string from the launching intent's extras "paramInt" and "paramString", or falling back to 115
 * and "303"; if that fragment is already on the stack, nothing is pushed. The fragment reports
 * back through the three listener callbacks at the end. Each of them sets RESULT_OK with an
 * "intentImportContactStatus" flag and finishes, so the caller must read that flag, not the result
 * code, to tell a cancel from an import.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.ImportContactsFragment;
import com.welvevia.listeners.ImportContactsListener;
import com.welvevia.wrappers.MASCLog;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class ImportContactsActivity extends TopActivity implements ImportContactsListener
{
	
	/* ============ */
	/* Activity Life Cycle Event Methods */
	/* ============ */
	@Override
    protected void onTopActivityCreate(Fragment fragmentOnStack)
    {
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
		
		// Only installs the import fragment when it is not already the one on the stack, so a
		// second copy is never pushed on top of it.
		if(!(fragmentOnStack instanceof ImportContactsFragment))
		{
			Bundle extras = getIntent().getExtras();
			
			if(extras != null)
			{
				// Each default applies per key, so an intent carrying only paramInt still gets the
				// status string "303".
				int paramInt = extras.getInt("paramInt", 115);
				
				String paramString = extras.getString("paramString", String.valueOf(303));
				
				MASCLog.w(this, "onTopActivityCreate screen:" + paramInt + "|contactStatus:" + paramString + "***");
				setFragment(true, paramInt, -1, paramString);
			}
			
			else
			{
				// Same call as above with both defaults, used when the intent carries no extras at
				// all.
				setFragment(true, 115, -1, String.valueOf(303));
			}
		}
    }
	
	@Override
	protected void onTopActivityPostCreate() {}
	
	@Override
	protected void onTopActivityStart()
	{
		MASCLog.w(this, "onTopActivityStart");
		confirmExit = false;
	}
	
	@Override
	protected void onTopActivityResume(MASCBaseFragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityResume fragment:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
	}
	
	@Override
    protected void onTopActivityRestoreInstanceState(Bundle savedInstanceState) {}
	
	@Override
    protected void onTopActivityCreateOptionsMenu(final Menu menu, final MASCBaseFragment fragmentOnStack)
	{
		final MenuInflater inflater = this.getMenuInflater();
		
		// The inflation is posted to this thread's looper, so it runs after this callback has
		// returned; menu and inflater are final so the later run can use them.
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only a contacts list on the stack gets the contacts menu; any other fragment
				// leaves the menu as it was.
				if(fragmentOnStack != null && fragmentOnStack instanceof ContactsFragment)
				{
					inflater.inflate(R.menu.contacts_menu, menu);
				}
			}
		});
    }
	
	@Override
	protected void onTopActivityPrepareOptionsMenu(Menu menu) {}
	
	@Override
	protected boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data)
	{
		return true;
	}
	
	@Override
	protected boolean onTopActivityBackPressed(Fragment fragment, Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityBackPressed fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "|fragmentOnStack:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
		
		// Back from the import screen, whether it is the current fragment or the stacked one,
		// closes the activity without setResult, so the caller gets RESULT_CANCELED and no data,
		// unlike the cancel callback below.
		if(fragment instanceof ImportContactsFragment || fragmentOnStack instanceof ImportContactsFragment)
		{
			finish();
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void onTopActivityStop() {}
	
	@Override
	protected Bundle onTopActivitySaveInstanceState(Bundle outState)
	{
		return outState;
	}
	
	@Override
	protected void onTopActivityDestroy()
	{
		setPreviousFragment(false);
	}
	
	
	/* ============ */
	/* Custom Listeners */
	/* ============ */
	@Override
	public void onImportContactsCancel()
	{
		MASCLog.w(this, "onImportContactsCancel");
		
		// finish this activity and tell the caller
		Intent returnIntent = new Intent();
		// A cancel still reports RESULT_OK; the false status flag is what marks it as cancelled.
		returnIntent.putExtra("intentImportContactStatus", false);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	public void onImportSelectedContacts(ArrayList<Long> selectedNativeContactIds)
	{
		MASCLog.w(this, "onImportSelectedContacts selectedNativeContactIdsSize:" + (selectedNativeContactIds != null ? selectedNativeContactIds.size() : "NULL") + "***");
		
		// The ids are packed in list order into one JSON array and sent as its string form,
		// because the extra below is a String.
		JSONArrayWrapper jArray = new JSONArrayWrapper();
		
		// create a JSON array of native contact ids to send back to caller activity
		for(Long selectedNativeContactId : selectedNativeContactIds)
		{
			jArray.put(selectedNativeContactId);
		}
		
		// finish this activity and tell the caller
		Intent returnIntent = new Intent();
		returnIntent.putExtra("intentImportContactStatus", true);
		// Select-all is false here, telling the caller to use the id list in
		// intentImportContactSelectedContacts.
		returnIntent.putExtra("intentImportContactSelectAll", false);
		returnIntent.putExtra("intentImportContactSelectedContacts", jArray.toString());
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	public void onImportAllContacts()
	{
		MASCLog.w(this, "onImportAllContacts");
		
		// finish this activity and tell the caller
		Intent returnIntent = new Intent();
		returnIntent.putExtra("intentImportContactStatus", true);
		// No id list is sent when importing everything; the caller has only
		// intentImportContactSelectAll being true to go on.
		returnIntent.putExtra("intentImportContactSelectAll", true);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
