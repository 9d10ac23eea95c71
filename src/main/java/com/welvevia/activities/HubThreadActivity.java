/*
 * Hosts a hub thread screen through TopActivity's hooks and decides after creation whether to show
 * the rating dialog. The thread id and list position arrive as intent extras and are packed into a
 * JSON string handed to setFragment. On start and on resume, the topmost HubThreadFragment is told
 * to refresh its views, and the resume refresh is posted to run later. onTopActivityPostCreate
 * reads rating timestamps from SharedPreferencesWrapper and counts non-MASCBOT hub items. It shows
 * ShowRatingDialogFragment when a scheduled time has passed, or when the first-visit time is at
 * least two days old.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.dialogfragments.ShowRatingDialogFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

@SuppressLint("UseSparseArrays") 
public class HubThreadActivity extends TopActivity
{	
	@Override
	protected void onTopActivityCreate(Fragment fragmentOnStack)
	{
		MASCLog.w(this, "onTopActivityCreate fragmentOnStack:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "***");
		
		if(!(fragmentOnStack instanceof HubThreadFragment))
		{
			Bundle bundle = getIntent().getExtras();
			
			if(bundle!=null)
			{
				// getLong and getInt return 0 for missing keys, so absent extras give id 0 and
				// position 0.
				long threadId = bundle.getLong("paramLong");
				int position = bundle.getInt("paramInt");
				
				try {
					//create json object for the param
					JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
					jsonObjectWrapper.put("id", threadId);
					jsonObjectWrapper.put("position", position);
					
					// Both values travel to the fragment as one JSON string with keys id and
					// position, while the separate id argument is fixed at -1L.
					setFragment(true, 103, -1L, jsonObjectWrapper.toString());
				} catch (JSONException ex) {
					// If building the JSON fails, the error is logged and no fragment is set.
					MASCLog.print(this, ex);
				}
			}	
		}
	}
	
	@Override
	protected void onTopActivityStart()
	{
		confirmExit = false;
		
		FragmentManager manager = getSupportFragmentManager();
		
		//get the active fragment
		Fragment fragmentOnStack = (manager!=null && manager.getFragments()!=null && manager.getFragments().size()>0)?manager.getFragments().get(manager.getFragments().size()-1):null;
		
		MASCLog.w(this, "onTopActivityStart fragmentOnStack:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "***");
		
		// Refreshes only when the last fragment in the manager's list is a HubThreadFragment.
		if(fragmentOnStack instanceof HubThreadFragment)
			((HubThreadFragment)fragmentOnStack).refreshViews(762);
	}
	
	@Override
	protected void onTopActivityPostCreate()
	{
		long nowTimestamp = System.currentTimeMillis();
		long nextRatingReviewTimestamp = SharedPreferencesWrapper.getNextRatingReviewTimestamp(this);
		
		//calculate
		String formattedDiffDaysNext = FormatUtility.getFormattedDateDifferenceDays(nextRatingReviewTimestamp, nowTimestamp);
		
		MASCLog.w(this, "onTopActivityPostCreate nowTimestamp:" + nowTimestamp + "|" + FormatUtility.getFormattedDate(nowTimestamp, "yyyy-MM-dd HH:mm:ss.SSSZ") + "|nextRatingReviewTimestamp:" + nextRatingReviewTimestamp + "|" + FormatUtility.getFormattedDate(nextRatingReviewTimestamp, "yyyy-MM-dd HH:mm:ss.SSSZ") + "|formattedDiffDaysNext:" + (formattedDiffDaysNext==null?"NULL":formattedDiffDaysNext) + "***");
		
		// A stored value of -1 or 1 is never treated as a due time; any other value earlier than
		// now shows the dialog and ends the check.
		if(nextRatingReviewTimestamp!=-1 && nextRatingReviewTimestamp!=1 && nowTimestamp>nextRatingReviewTimestamp)//check if nextRatingReviewTimestamp has passed
		{
			ShowRatingDialogFragment.show(this);
			return;
		}
		
		// Any positive timestamp that is not yet due, including 1, ends the check; only values of
		// 0 or below go on to the first-visit rule.
		if(nextRatingReviewTimestamp>0)
			return;
		
		//check if there is a first visit of rate dialog hub
		long firstRatingReviewTimestamp = SharedPreferencesWrapper.getFirstRatingReviewTimestamp(this);
		
		//calculate
		String formattedDiffDays = FormatUtility.getFormattedDateDifferenceDays(firstRatingReviewTimestamp, nowTimestamp);
	
		//extract number of days only
		int diffDays = -1;
		
		if(formattedDiffDays!=null)
		{
			// Converts the formatted difference to days: "5 days ago" gives 5, "3 weeks ago" gives
			// 7 × 3 = 21, and "Today" or any single run of letters gives 0. Any other text, or
			// null, leaves -1.
			if(formattedDiffDays.matches("[0-9]+ days ago"))
				diffDays = Integer.valueOf(formattedDiffDays.replace(" days ago", "").trim());
			else
			if(formattedDiffDays.matches("[0-9]+ weeks ago"))
				diffDays = 7 * Integer.valueOf(formattedDiffDays.replace(" weeks ago", "").trim());//multiply the week by 7 days
			else
			if(formattedDiffDays.equalsIgnoreCase("Today") || formattedDiffDays.matches("[a-zA-Z]+"))//alphabet(s)
				diffDays = 0;
		}
		
		MASCLog.w(this, "onTopActivityPostCreate nowTimestamp:" + nowTimestamp + "|" + FormatUtility.getFormattedDate(nowTimestamp, "yyyy-MM-dd HH:mm:ss.SSSZ") + "|firstRatingReviewTimestamp:" + firstRatingReviewTimestamp + "|" + FormatUtility.getFormattedDate(firstRatingReviewTimestamp, "yyyy-MM-dd HH:mm:ss.SSSZ") + "|diffDays:" + diffDays + "|firstRatingReviewTimestamp:" + firstRatingReviewTimestamp + "***");
		
		//get current user account id
		long currentUserAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
		//count the non-masc BOT hub items
		int nonMASCBOTHubItemCount = ((MascApplication)getApplication()).openContentManager().countAllHubDisplayNonMASCBOT(currentUserAccountId);
		
		MASCLog.w(this, "onTopActivityPostCreate nonMASCBOTHubItemCount:" + nonMASCBOTHubItemCount + "***");
		
		//check if user has been using the app for a minimum of 2 days
		if(diffDays>=2 && nonMASCBOTHubItemCount>0)
			ShowRatingDialogFragment.show(this);
	}
	
	@Override
	protected void onTopActivityResume(MASCBaseFragment fragment)
	{
		MASCLog.w(this, "onTopActivityResume fragment:" + (fragment!=null?fragment.getClass().getName():"NULL") + "***");
		
		// The Handler is created during resume on the main thread and uses its looper, so the
		// posted refresh runs after the current resume work rather than inside it.
		if(fragment instanceof HubThreadFragment)
		{
			//post the refresh to run later on the main thread
			new Handler().post(new Runnable()
			{
				@Override
				public void run() 
				{
					((HubThreadFragment)fragment).refreshViews(761);
				}
			});
		}
		else
		{
			// When the fragment passed in is not a thread fragment, the topmost fragment in the
			// manager is checked instead.
			FragmentManager manager = getSupportFragmentManager();
			
			//get the active fragment
			Fragment fragmentOnStack = (manager!=null && manager.getFragments()!=null && manager.getFragments().size()>0)?manager.getFragments().get(manager.getFragments().size()-1):null;
		
			MASCLog.w(this, "onTopActivityResume fragmentOnStack:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "***");
			
			if(fragmentOnStack instanceof HubThreadFragment)
				((HubThreadFragment)fragmentOnStack).refreshViews(761);
		}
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
	protected Bundle onTopActivitySaveInstanceState(Bundle outState) 
	{
		return outState;
	}
	
	@Override
	protected boolean onTopActivityBackPressed(Fragment fragmentOnStack,
			Fragment activityOnTopClass)
	{
		MASCLog.w(this, "onTopActivityBackPressed fragment:" + (fragmentOnStack!=null?fragmentOnStack.getClass().getName():"NULL") + "|fragmentOnStack:" + (activityOnTopClass!=null?activityOnTopClass.getClass().getName():"NULL") + "***");
		
		// Either argument being the thread fragment finishes the activity and returns false;
		// otherwise true is returned.
		if(fragmentOnStack instanceof HubThreadFragment || activityOnTopClass instanceof HubThreadFragment)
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
