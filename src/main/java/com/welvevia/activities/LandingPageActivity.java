/*
 * Entry screen that either forwards a signed-in user straight to MainActivity or offers sign-up
 * and login. onCreate builds the layout, wires both buttons, clears notification 99 and starts
 * TestFairy. The session check waits until onPostCreate. Sign-up is started for a result; when
 * CreateAccountActivity returns OK with extras, its intentBoolean is passed on to LoginActivity.
 * Most other lifecycle and menu overrides only call super, and the alert-dialog callbacks are
 * empty.
 */
package com.welvevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.welvevia.MASCBaseActivity;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class LandingPageActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener
{
	@Override
	protected void dataServiceStarted() {}
	
	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The layout is inflated first so both buttons can be looked up from it before it becomes
        // the content view.
        View contentView = View.inflate(this, R.layout.landing_page, null);
        RelativeLayout signupButton = (RelativeLayout) contentView.findViewById(R.id.landingPageSignupButton);
        TextView loginButton = (TextView) contentView.findViewById(R.id.landingPageReturningUserLoginButton);
        
        setContentView(contentView);
        
        signupButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        
        // clear the notification with id 99
        NotificationMessage.cancel(LandingPageActivity.this, 99);
        
        // start the TestFairy session
		Functions.beginTestFairy(this);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 605 is the code used for the sign-up launch in onClick; a cancelled sign-up, or one
		// returning no extras, leaves this screen in place.
		if(requestCode == 605 && resultCode == RESULT_OK)
		{
			Bundle extras = data.getExtras();
			
			if(extras != null)
			{
				// getBoolean gives false when the key is absent.
				boolean autoNext = extras.getBoolean("intentBoolean");
				
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("intentBoolean", autoNext);
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
    protected void onStart()
	{
        super.onStart();
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		// check if a user is logged in for the current session
		boolean sessionLoggedIn = SharedPreferencesWrapper.getSessionAccountId(this) != -1;
		
		// A session account id of -1 means nobody is signed in; any other id counts as signed in.
		if(sessionLoggedIn)
		{
			((MascApplication) getApplication()).setFreshLogin(false);
			next();
		}
		
		else   // show the welcome modal
		{
			CustomModalFragment.show
			(
				this,
				getString(R.string.landing_page_welcome_message),
				getString(R.string.landing_page_lite_modal_message),
				-1,
				getString(R.string.ok_string),
				null
			);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	private void next()
	{
		MASCLog.w(this, "next");
		
		startActivity(new Intent(this, MainActivity.class));
		finish();
		
		// The middle initial gets a period and space only when non-empty: first A, initial B, last
		// C gives "Signed in as: A B. C", while an empty initial gives "A C".
		ViewUtility.showToast(this, "Signed in as: " + SharedPreferencesWrapper.getAccountFirstName(this) + " " + (SharedPreferencesWrapper.getAccountMiddleInitial(this).contentEquals("") ? "" : SharedPreferencesWrapper.getAccountMiddleInitial(this) + ". ") + SharedPreferencesWrapper.getAccountLastName(this), true);
	}
	
	@Override
	public void onClick(View view)
	{
		// The soft keyboard is hidden on every button tap before navigating.
		ViewUtility.hideSoftKeyboard(this);
		
		switch(view.getId())
		{
			case R.id.landingPageSignupButton:
				// Sign-up keeps this screen alive to receive the result in onActivityResult; login
				// finishes it immediately.
				startActivityForResult(new Intent(this, CreateAccountActivity.class), 605);
				break;
			
			case R.id.landingPageReturningUserLoginButton:
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
		}
	}
	
	/**
	 * Empty, so the dialog buttons trigger no action here.
	 */
	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object returnObject) {}
	
	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object returnObject) {}
	
	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object returnObject) {}
	
	@Override
	public void onAlertboxMultiChoiceClick(int requestCode, int position, boolean isChecked, Object returnObject) {}
}
