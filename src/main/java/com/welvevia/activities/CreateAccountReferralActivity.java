/*
 * Asks for an optional referral code after account creation, checks it with the server, and then
 * signs the new account in with the phone and password held in the application's create-account
 * object. A code can be sent with the submit button or the keyboard's send key. Skipping, or
 * choosing skip in the invalid-code dialog, goes straight to sign-in. Server answers come back
 * through onBackendResponse: an accepted code is saved and leads to sign-in. A successful sign-in
 * stores credentials, flags a fresh login and finishes with RESULT_OK. The invalid-code dialog
 * reports its buttons through the alert callbacks under one request code, which decide between
 * retrying and skipping.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseActivity;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class CreateAccountReferralActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener, TextView.OnEditorActionListener, APIListener
{	
	private RelativeLayout actionbarPreviousButton;
	
	private EditText referralCodeView;
	
	/**
	 * Stays -1 unless the starting intent carries a paramLong extra.
	 */
	private long accountId = -1;
	
	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout is inflated first so its children can be looked up before it becomes the
		// content view.
		View v = View.inflate(this, R.layout.create_account_referral, null);
		
		referralCodeView = (EditText)v.findViewById(R.id.createAccountReferralCode);
		
		RelativeLayout submitButton = (RelativeLayout)v.findViewById(R.id.createAccountReferralSubmitButton);
		RelativeLayout skipButton 	= (RelativeLayout)v.findViewById(R.id.createAccountReferralSkipButton);
		
		this.setContentView(v);
		
		ActionBar actionBar = this.getActionBar();
		
		// With no action bar in the theme, the custom bar and its back arrow are skipped; the code
		// field and the two buttons still work.
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			
			View customActionbarView		= View.inflate(this, R.layout.actionbar, null);
			RelativeLayout actionbarIconDrawer 		 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconDrawer);
			actionbarPreviousButton 		 		 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconPrevious);
			RelativeLayout actionbarIconEllipsis 	 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconEllipsis);
			RelativeLayout actionbarIconNew 		 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconNew);
			ImageView actionbarTitleImage 	= (ImageView)customActionbarView.findViewById(R.id.actionbarTitleImage);
			TextView actionbarTitleTextView = (TextView)customActionbarView.findViewById(R.id.actionbarTitle);
			
			actionBar.setCustomView(customActionbarView);
			
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
			
			actionbarIconDrawer.setVisibility(View.GONE);
			actionbarPreviousButton.setVisibility(View.VISIBLE);
			actionbarIconEllipsis.setVisibility(View.GONE);
			actionbarIconNew.setVisibility(View.GONE);
			
			actionbarPreviousButton.setOnClickListener(this);
			
			actionbarTitleImage.setVisibility(View.VISIBLE);
			actionbarTitleTextView.setText(Functions.getAppName(this));
		}
		
		
		submitButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		
		// Only the code field listens for editor actions, so the keyboard's send key is the only
		// way to submit without the button.
		referralCodeView.setOnEditorActionListener(this);
		
		Functions.beginTestFairy(this);
		
		// getExtras() is null when the intent had no extras, hence the check; getLong falls back
		// to -1 when paramLong is absent.
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle != null)
		{
			this.accountId = bundle.getLong("paramLong", -1);
			
			MASCLog.w(this, "accountId:" + this.accountId + "***");
		}
		
		// Called last so the screen opens with an empty, focused field and the keyboard raised.
		this.focusInputView();
	}
	
	@Override
	protected void dataServiceStarted() 
	{
		// not used in this activity
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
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
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Also used by the try-again branch, so a retry always starts from a blank field instead of
	 * the rejected code.
	 */
	private void focusInputView()
	{
		MASCLog.w(this, "focusInputView");
		
		// clear the input field, focus it and show the keyboard
				
		this.referralCodeView.setText("");
		this.referralCodeView.requestFocus();
		
		ViewUtility.showSoftKeyboard(this);
	}
	
	private void setReferralCode()
	{
		// Trimming makes a code of only spaces count as empty, so it reaches the invalid-code
		// dialog instead of the server.
		String referralCode = this.referralCodeView.getEditableText().toString().trim();
		
		MASCLog.w(this, "setReferralCode referralCode:" + referralCode + "***");
		
		// An empty code never reaches the server. The dialog offers Try again and Skip and carries
		// ALERTBOX_CREATE_ACCOUNT_INVALID_REFERRAL_CODE, so the alert callbacks can act on the
		// choice.
		if(!FormatUtility.isValid(referralCode))
		{
			// show error message and return
			
			CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.invalid_referral_code_string), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_REFERRAL_CODE, this.getString(R.string.try_again_string), this.getString(R.string.skip_string), null);
		}
		else
		{
			if(!HardwareUtility.isInternetAvailable(this))
			{
				CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, this.getString(R.string.ok_string), null);
			}
			else
			{
				// server request to check this referral code
			
				this.checkReferralCode(referralCode);
			}
		}
	}
	

	/**
	 * Sends the code to the server; the reply arrives in onBackendResponse under
	 * API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE.
	 */
	private void checkReferralCode(String referralCode)
	{
		MASCLog.w(this, "checkReferralCode referralCode:" + referralCode + "***");
		
		if(!HardwareUtility.isInternetAvailable(this))
		{
			CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, this.getString(R.string.ok_string), null);
		}
		else
		{
			APIRequest.submitCreateAccountReferralCode(this, this, null, true, referralCode);
		}
	}
	
	/**
	 * Signs in with the phone and password already placed in the application's create-account
	 * object, each defaulting to an empty string when missing. This is reached from the skip
	 * button, from the dialog's skip choice and after an accepted code.
	 */
	private void loginAccount()
	{
		MASCLog.w(this, "loginAccount");
		
		if(!HardwareUtility.isInternetAvailable(this))
		{
			CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, this.getString(R.string.ok_string), null);
		}
		else
		{
			MascApplication app = (MascApplication)this.getApplication();

			JSONObjectWrapper createAccountObjectPrimitive = app.getCreateAccountObject();
			
			String phone = createAccountObjectPrimitive.get("Phone", "");
			String password = createAccountObjectPrimitive.get("Password", "");
			
			APIRequest.signin(this, this, phone, password);
		}
	}
	
	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object object) 
	{
		// Only the invalid-code dialog's request code is acted on; any other code falls to default
		// and does nothing.
		switch(requestCode)
		{
			// invalid referral code dialog, "skip" chosen
			case Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_REFERRAL_CODE:
			{
				// log in account
				
				this.loginAccount();
				
				break;
			}
			default:break;
		}
		
	}

	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object object) 
	{
		// As in the positive handler, only the invalid-code dialog is handled; other request codes
		// are ignored.
		switch(requestCode)
		{
			// invalid referral code dialog, "try again" chosen
			case Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_REFERRAL_CODE:
			{
				// Clears the rejected code and raises the keyboard so a new one can be typed.
				this.focusInputView();
				
				break;
			}
			default:break;
		}
		
	}

	@Override
	public void onAlertboxMultiChoiceClick(int position, int which, boolean isChecked, Object object) 
	{
		// not used in this activity
	}

	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object object) 
	{
		// not used in this activity
	}
	
	@Override
	public void onClick(View view) 
	{
		// The keyboard is hidden before any click is handled, even for ids that match no case.
		ViewUtility.hideSoftKeyboard(this);
		
		int viewId = view.getId();
		
		switch(viewId)
		{
			case R.id.actionbarIconPrevious:
			{
				this.onBackPressed();
				break;
			}
			case R.id.createAccountReferralSubmitButton:
			{
				this.setReferralCode();
				break;
			}
			case R.id.createAccountReferralSkipButton:
			{
				// they're not going to use a referral code
				
				this.loginAccount();
				
				break;
			}
			default:break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// The method always returns true, so every editor action is reported as handled. The
		// keyboard is hidden even when the action is not send.
		boolean ret = true;
		
		ViewUtility.hideSoftKeyboard(this);
		
		if(actionId == EditorInfo.IME_ACTION_SEND)
		{
			// trap the send button from soft keyboard only
			
			this.setReferralCode();
		}
		
		return ret;
	}

	@Override
	public void onBackendResponse(final int requestCode, final String jsonString) 
	{
		MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|response:" + (jsonString != null ? jsonString : "NULL") + "***");
		
		try
		{
			// When the body is null or blank, the empty wrapper is kept so the status and result
			// lookups still run against an object; what they return then is decided by
			// APIResponse.
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
			
			if(FormatUtility.isValidTrim(jsonString)) 
			{
				jsonObjectWrapper = new JSONObjectWrapper(jsonString.trim());
			}
			
			final int statusCode = APIResponse.getStatusCode(jsonObjectWrapper);
			final String result = APIResponse.getResult(jsonObjectWrapper);
			// The server's return string, not the typed code, is what gets saved on success.
			final String returnString = APIResponse.getReturnString(jsonObjectWrapper);
			
			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|statusCode:" + statusCode + "|result:" + result + "***");
			MASCLog.w(this, "onBackendResponse returnString:" + returnString + "***");
			
			switch(requestCode)
			{
				// referral code check request
				case Constants.API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE:
				{
					// Any status other than 200 is treated as an invalid code and reopens the same
					// Try again and Skip dialog, so the user can always move on without a code.
					if(statusCode == 200)
					{
						// save to shared preferences
						
						SharedPreferencesWrapper.setReferralCode(this, returnString);
						
						// The code is saved before sign-in starts, so it is kept even if the
						// sign-in later fails.
						this.loginAccount();
					}
					else
					{
						// referral code is invalid
						
						// show error message and return
						
						CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.invalid_referral_code_string), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_REFERRAL_CODE, this.getString(R.string.try_again_string), this.getString(R.string.skip_string), null);
					}
					
					break;
				}
				// sign in request
				case Constants.API_SIGN_IN:
				{
					// Phone and Password are read from the shared object only after the token
					// parses. A false return from parseToken leaves the screen open with no
					// message.
					if(statusCode == 200)
			        {
						// save login token
						
						if(APIResponse.parseToken(this, result))
						{
							MascApplication app = (MascApplication)this.getApplication();
							
							// populate username and password
							
							JSONObjectWrapper createAccountObjectPrimitive = app.getCreateAccountObject();
							String phone = createAccountObjectPrimitive.get("Phone", "");
							String password = createAccountObjectPrimitive.get("Password", "");
							
							JSONObjectWrapper credentialsPrimitive = new JSONObjectWrapper();
							// The phone number is stored as the username, next to the password,
							// under the keys username and password.
							credentialsPrimitive.put("username", phone);
							credentialsPrimitive.put("password", password);
							SharedPreferencesWrapper.setAccountCredentials(this, credentialsPrimitive);
							
							// create account, reference freshLogin
							
							app.setFreshLogin(true);
							
							// The caller receives RESULT_OK with intentBoolean set to true; this
							// is the only path that finishes the activity.
							Intent intent = new Intent();
							intent.putExtra("intentBoolean", true);
							setResult(RESULT_OK, intent);
					        
					        this.finish();
						}
			        }
			        else if(statusCode == 404)
			        {
			        	// Only 404 gets the timeout dialog on sign-in; any other non-200 status is
			        	// silently ignored.
			        	CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.connection_failed_or_timed_out_string), -1, this.getString(R.string.ok_string), null);
			        }
					
					break;
				}
				default:break;
			}
		}
		catch(JSONException jsone)
		{
			// Malformed JSON in a response ends here and is only logged, so no dialog is shown and
			// the screen stays as it was.
			MASCLog.print(this, jsone);
		}
	}
}
