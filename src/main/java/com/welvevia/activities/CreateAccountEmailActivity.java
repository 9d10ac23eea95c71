/*
 * Collects an e-mail address during account creation, checks it against a confirmation field and a
 * pattern, stores it in the application's shared create-account object, and then posts that object
 * to the server. Submit and the keyboard's send key go through submit(), which validates before
 * calling send(). The skip button calls send() directly, so the object goes out with whatever it
 * already holds. The server's answers arrive in onBackendResponse. A successful create-account
 * triggers a sign-in with the phone and password already in the same object. A successful sign-in
 * stores credentials, flags a fresh login and finishes with RESULT_OK.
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

public class CreateAccountEmailActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener, TextView.OnEditorActionListener, APIListener
{
	/**
	 * Both fields are read only by submit(), which trims them first, so surrounding spaces never
	 * cause a mismatch.
	 */
	private EditText emailAddressView;
	private EditText emailAddressConfirmView;
	
	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout is inflated to a View first so its children can be looked up before it
		// becomes the content view.
		View v = View.inflate(this, R.layout.create_account_email, null);
		
		emailAddressView 		 = (EditText)v.findViewById(R.id.createAccountEmailAddress);
		emailAddressConfirmView  = (EditText)v.findViewById(R.id.createAccountEmailAddressConfirm);
		
		RelativeLayout submitButton = (RelativeLayout)v.findViewById(R.id.createAccountEmailSubmitButton);
		RelativeLayout skipButton 	= (RelativeLayout)v.findViewById(R.id.createAccountEmailSkipButton);
		
		TextView whatsThisButton = (TextView)v.findViewById(R.id.createAccountEmailWhatsThisButton);
		
		this.setContentView(v);
		
		ActionBar actionBar = this.getActionBar();
		
		// getActionBar() returns null when the theme has no action bar; the custom bar and its
		// back control are then skipped, while the form itself still works.
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			
			View customActionbarView		= View.inflate(this, R.layout.actionbar, null);
			RelativeLayout actionbarIconDrawer 		 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconDrawer);
			RelativeLayout actionbarIconPrevious 	 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconPrevious);
			RelativeLayout actionbarIconEllipsis 	 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconEllipsis);
			RelativeLayout actionbarIconNew 		 = (RelativeLayout)customActionbarView.findViewById(R.id.actionbarIconNew);
			ImageView actionbarTitleImage 	= (ImageView)customActionbarView.findViewById(R.id.actionbarTitleImage);
			TextView actionbarTitleTextView = (TextView)customActionbarView.findViewById(R.id.actionbarTitle);
			
			actionBar.setCustomView(customActionbarView);
			
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
			
			// Of the custom bar's icons only the back arrow is shown; it routes to onClick, which
			// treats it like the system back key.
			actionbarIconDrawer.setVisibility(View.GONE);
			actionbarIconPrevious.setVisibility(View.VISIBLE);
			actionbarIconEllipsis.setVisibility(View.GONE);
			actionbarIconNew.setVisibility(View.GONE);
			
			actionbarIconPrevious.setOnClickListener(this);
			
			actionbarTitleImage.setVisibility(View.VISIBLE);
			actionbarTitleTextView.setText(Functions.getAppName(this));
		}
		
		
		submitButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		whatsThisButton.setOnClickListener(this);
		
		// Only the confirmation field listens for editor actions, so the keyboard's send key
		// submits from the second field but not from the first.
		emailAddressConfirmView.setOnEditorActionListener(this);
		
		Functions.beginTestFairy(this);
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
	
	private void submit()
	{
		String emailAddress 		= this.emailAddressView.getEditableText().toString().trim();
		String emailAddressConfirm 	= this.emailAddressConfirmView.getEditableText().toString().trim();
		
		MASCLog.w(this, "send emailAddress:" + emailAddress + "|emailAddressConfirm:" + emailAddressConfirm + "***");
		
		String REGEX = "[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}";
		
		if(!FormatUtility.isValid(emailAddress) || !emailAddress.matches(REGEX))
		{
			// show error message and return
			
			CustomModalFragment.show(this, this.getString(R.string.invalid_email_address_string), this.getString(R.string.invalid_email_address_message), -1, this.getString(R.string.ok_string), null);
		}
		else if(!FormatUtility.isValid(emailAddressConfirm) || !emailAddressConfirm.matches(REGEX))
		{
			// show error message and return
			
			CustomModalFragment.show(this, this.getString(R.string.invalid_email_address_string), "Second email address is not valid.", -1, this.getString(R.string.ok_string), null);
		}
		else if(FormatUtility.isValid(emailAddress) && FormatUtility.isValid(emailAddressConfirm) && !emailAddress.contentEquals(emailAddressConfirm))
		{
			// show error message and return
			
			CustomModalFragment.show(this, this.getString(R.string.error_string), "Email addresses don't match.", -1, this.getString(R.string.ok_string), null);
		}
		else
		{
			// add email address to the createAccount app object
			
			MascApplication app = (MascApplication)this.getApplication();
			// The address must go into the shared object before send(), because send() posts that
			// same object; without this step the account would be created without an e-mail.
			app.addCreateAccountObject("Email", emailAddress);
			
			this.send();
		}
	}
	
	/**
	 * Reached both after validation and straight from the skip button, in which case no Email key
	 * is added. The reply comes back to onBackendResponse under API_CREATE_ACCOUNT.
	 */
	private void send()
	{	
		try 
		{
			// With no connection only a dialog is shown; the object is left as it was and no
			// request is made.
			if(!HardwareUtility.isInternetAvailable(this))
			{
				CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, this.getString(R.string.ok_string), null);
			}
			else
			{
				// get createAccount object
				
				MascApplication app = (MascApplication)this.getApplication();
				
				// The object comes from the application instead of being built here, so fields set
				// on earlier screens, such as Phone and Password, travel with it; Platform is
				// written into it in place just before the request.
				JSONObjectWrapper createAccountObject = app.getCreateAccountObject();
				
				// add platform. field has to exist here
				
				createAccountObject.put("Platform", 2);
				
				// create account
				
				APIRequest.createAccount(this, this, createAccountObject);
			}
		} 
		catch (JSONException e) 
		{
			// A JSONException from put is only logged; the user sees no dialog and no request is
			// sent.
			MASCLog.print(this, e);
		}
	}

	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object object) 
	{
		// not used in this activity
	}

	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object object) 
	{
		// not used in this activity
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
			case R.id.createAccountEmailSubmitButton:
			{
				this.submit();
				break;
			}
			case R.id.createAccountEmailSkipButton:
			{
				// Skip bypasses submit(), so neither field is validated or stored.
				this.send();
				break;
			}
			case R.id.createAccountEmailWhatsThisButton:
			{
				// The explanation dialog has a single OK button and sends nothing to the server.
				CustomModalFragment.show(this, this.getString(R.string.email_for_password_recovery_string), this.getString(R.string.email_for_password_recovery_message), -1, this.getString(R.string.ok_string), null);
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
			
			this.submit();
		}
		
		return ret;
	}
	
	@Override
	public void onBackendResponse(final int requestCode, final String jsonString) 
	{
		MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|response:" + (jsonString != null ? jsonString : "NULL") + "***");
		
		try
		{
			// When the body is null or blank, the empty wrapper is kept so the lookups below still
			// run against an object; what they return then is decided by APIResponse.
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
			
			if(FormatUtility.isValidTrim(jsonString)) 
			{
				jsonObjectWrapper = new JSONObjectWrapper(jsonString.trim());
			}
			
			final int statusCode = APIResponse.getStatusCode(jsonObjectWrapper);
			final String reason  = APIResponse.getStatusMessage(jsonObjectWrapper);
			final String error  = APIResponse.getError(jsonObjectWrapper);
			final String result = APIResponse.getResult(jsonObjectWrapper);
			final String resultSpecial = APIResponse.getResultSpecial(jsonObjectWrapper);
			
			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|statusCode:" + statusCode + "|reason:" + reason + "|error:" + error + "***");
			
			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|result:" + result + "***");
			
			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|resultSpecial:" + resultSpecial + "***");
			
			MascApplication app = (MascApplication)this.getApplication();

			// Phone and Password default to empty strings when missing. They feed both the sign-in
			// request and the stored credentials.
			JSONObjectWrapper createAccountObjectPrimitive = app.getCreateAccountObject();
			
			String phone = createAccountObjectPrimitive.get("Phone", "");
			String password = createAccountObjectPrimitive.get("Password", "");
			
			switch(requestCode)
			{
				// create account request
				case Constants.API_CREATE_ACCOUNT:
				{
					// 200 means the account exists, so sign-in is issued at once with the stored
					// phone and password; its answer re-enters this method under API_SIGN_IN.
					if(statusCode == 200) 
					{
						APIRequest.signin(this, this, phone, password);
					}
					else if(statusCode == 400 && resultSpecial.trim().contains("Email not available"))
					{
						// Only a 400 whose special result contains "Email not available" gets the
						// duplicate-address dialog. Other failures fall through to the server's
						// own message field, and when that is missing or empty no dialog appears
						// at all.
						CustomModalFragment.show(this, this.getString(R.string.invalid_email_address_string), this.getString(R.string.duplicate_email_address_message), -1, this.getString(R.string.ok_string), null);
					}
					else if(jsonObjectWrapper != null && jsonObjectWrapper.has("message"))
					{
						String message = jsonObjectWrapper.get("message", "");
						
						if(FormatUtility.isValid(message))
						{
							CustomModalFragment.show(this, this.getString(R.string.error_string), message, -1, this.getString(R.string.ok_string), null);
						}
					}
					
					// sign out for a fresh beginning
					
					SharedPreferencesWrapper.signoutAccount(this);
					// The sign-out call sits after the status branches, so it runs for every
					// create-account outcome, including the 200 case just after the sign-in
					// request is issued.
					break;
				}
				// sign in request
				case Constants.API_SIGN_IN:
				{
					// save login token
			        
					if(statusCode == 200)
			        {
					    // The token must parse before anything is stored; if parseToken returns
					    // false nothing else happens, and the screen stays open with no message.
					    if(APIResponse.parseToken(this, result))
					    {
					    	// populate username and password
							
					    	JSONObjectWrapper credentialsPrimitive = new JSONObjectWrapper();
							credentialsPrimitive.put("username", phone);
							credentialsPrimitive.put("password", password);
							// The phone number is stored as the username, next to the password,
							// under the keys username and password.
							SharedPreferencesWrapper.setAccountCredentials(this, credentialsPrimitive);
							
							// create account, reference freshLogin
							
							app.setFreshLogin(true);
					    	
					    	// The caller receives RESULT_OK with intentBoolean set to true; this
					    	// is the only path that finishes the activity.
					    	Intent intent = new Intent();
							intent.putExtra("intentBoolean", true);
							setResult(RESULT_OK, intent);
							
							// finish activity
					    	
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
