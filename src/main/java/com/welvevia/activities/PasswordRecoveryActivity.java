/*
 * Lets a user request a password reset by phone number. After creation it tries to prefill the
 * number field from the SIM line number, asking for a runtime permission first on Android 6 and
 * later, and then opens the keyboard. The send button checks the text (not blank, only digits and
 * '+'), checks connectivity, and calls the recover-password API with this activity as listener.
 * onBackendResponse turns the status code into one of three modal dialogs, each tagged with a
 * request code. The dialog button callbacks then either clear the field for another try or finish
 * with a result intent carrying "intentRecoveryStatus".
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PermissionFunctions;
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

import org.json.JSONException;

public class PasswordRecoveryActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener, APIListener
{
	/**
	 * Trimmed, validated text captured on the send click; send() reads this field, not the view.
	 */
	private String username;
	private EditText usernameView;

	@Override protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/*Layout*/
		View rootView = View.inflate(this, R.layout.password_recovery, null);


		/*Inputs*/
		usernameView = (EditText)rootView.findViewById(R.id.passwordRecoveryUsername);


		/*Buttons*/
		RelativeLayout viaSmsButtonView = (RelativeLayout)rootView.findViewById(R.id.passwordRecoveryViaSmsButton);
		TextView returnButtonView = (TextView)rootView.findViewById(R.id.passwordRecoveryReturnButton);

		/*Set main content view*/
		setContentView(rootView);

		/*Action bar*/
		ActionBar actionBar = getActionBar();

		// getActionBar can return null, and then the custom bar and the listener on its previous
		// icon are never set up.
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);

			/*Custom action bar*/
			View actionBarLayout = View.inflate(this, R.layout.actionbar, null);

			/*Get custom views in action bar*/
			RelativeLayout drawerIconView = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconDrawer);
			RelativeLayout previousIconView = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconPrevious);
			RelativeLayout ellipsisIconView = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconEllipsis);
			RelativeLayout newIconView = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconNew);
			ImageView titleImageView = (ImageView)actionBarLayout.findViewById(R.id.actionbarTitleImage);
			TextView titleTextView = (TextView)actionBarLayout.findViewById(R.id.actionbarTitle);

			/*Update action bar*/
			actionBar.setCustomView(actionBarLayout);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));

			// Only the previous icon stays visible; onClick routes it to onBackPressed.
			drawerIconView.setVisibility(View.GONE);
			previousIconView.setVisibility(View.VISIBLE);
			ellipsisIconView.setVisibility(View.GONE);
			newIconView.setVisibility(View.GONE);

			/*Listeners*/
			previousIconView.setOnClickListener(this);

			titleImageView.setVisibility(View.VISIBLE);
			titleTextView.setText(Functions.getAppName(this));
		}

		/*Listeners*/
		viaSmsButtonView.setOnClickListener(this);
		returnButtonView.setOnClickListener(this);

		/*Test fairy*/
		Functions.beginTestFairy(this);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		MASCLog.w(this, "onRequestPermissionsResult requestCode:"+requestCode+"|permissionsCount:"+(permissions != null ? permissions.length : "NULL")+"|grantResultsCount:"+(grantResults != null ? grantResults.length : "NULL")+"***");
		
		switch(requestCode)
		{					
			// 655 is the request code obtainSimNumber passes to askReadSmsPermission, so a grant
			// here retries the prefill.
			case 655:
			{
				// An empty grantResults array, as when the request is interrupted, is handled as a
				// denial.
				if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					obtainSimNumber();
				}
				else
				{
					ViewUtility.showToast(this, "Sim number access is denied.", ((MascApplication)getApplication()).getTopActivitiesStarted() > 0);
				}
				
				break;
			}
			
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onStart()
	{
		super.onStart();
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The prefill runs here, after onCreate has assigned usernameView, so the view is ready to
	 * receive text and focus.
	 */
	@Override protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		/*Try to get number*/
		obtainSimNumber();
	}

	@Override protected void onResume()
	{
		super.onResume();
	}

	@Override protected void onPause()
	{
		super.onPause();
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override protected void onStop()
	{
		super.onStop();
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override protected void dataServiceStarted()
	{

	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void obtainSimNumber()
	{
		try
		{
			/*Request permissions for Android 6*/
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionFunctions.askReadSmsPermission(this, 655) == false) return;

			/*Sim number*/
			TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null or an empty string when the number is not stored on
			// the SIM; the field is then left unchanged but still focused.
			String simNumber = telephonyManager.getLine1Number();

			MASCLog.w(this, "obtainSimNumber simNumber:"+(simNumber != null ? simNumber :"NULL")+"***");


			/*Autofill*/
			if(simNumber != null && simNumber.trim().length() > 0)
			{
				usernameView.setText(simNumber);
				// Moves the cursor to the end of the inserted number.
				usernameView.setSelection(simNumber.length());
			}

			/*Show keyboard*/
			usernameView.requestFocus();
			ViewUtility.showSoftKeyboard(this);
		}
		catch(Exception e)
		{
			// Any exception, such as a SecurityException from the telephony call, is logged and
			// swallowed, so the field may stay empty and the keyboard may not open.
			MASCLog.print(this, e);
		}
	}

	private void send()
	{
		if(HardwareUtility.isInternetAvailable(this) == false)
		{
			// The dialog uses request code -1, which matches no case in the button callbacks, so
			// dismissing it changes nothing.
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
		}
		else
		{
			// This activity is passed as the listener, so the reply is handled in
			// onBackendResponse.
			APIRequest.recoverPassword(this, this, username);
		}
	}

	private void clearViews()
	{
		MASCLog.w(this, "clearViews");

		usernameView.setText("");
		usernameView.requestFocus();
		ViewUtility.showSoftKeyboard(this);
	}

	/**
	 * Only ALERTBOX_PHONE_NOT_VALID reacts to the negative button: the field is cleared for
	 * another try instead of leaving the screen.
	 */
	@Override public void onAlertboxNegativeButtonClick(int requestCode, Object extra)
	{
		switch(requestCode)
		{
			case Constants.ALERTBOX_PHONE_NOT_VALID:
			{
				clearViews();
				break;
			}

			default:
			{
				break;
			}
		}
	}

	@Override public void onAlertboxPositiveButtonClick(int requestCode, Object extra)
	{
		switch(requestCode)
		{
			case Constants.ALERTBOX_RECOVERY_INVALID_USERNAME:
			{
				clearViews();
				break;
			}

			case Constants.ALERTBOX_INFORM_CHANGE:
			{
				/*Return to login with success code and username*/
				Intent intent = new Intent();
				// true tells the caller that a reset code was sent.
				intent.putExtra("intentRecoveryStatus", true);
				intent.putExtra("intentRecoveryUsername", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

			case Constants.ALERTBOX_PHONE_NOT_VALID:
			{
				/*Return to login with failure code*/
				Intent intent = new Intent();
				// RESULT_OK is returned even on failure; the caller tells the cases apart by the
				// boolean extra.
				intent.putExtra("intentRecoveryStatus", false);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

			default:
			{
				break;
			}
		}
	}

	@Override public void onAlertboxNeutralButtonClick(int requestCode, Object extra)
	{

	}

	@Override public void onAlertboxMultiChoiceClick(int which, int requestCode, boolean onCheckboxClick, Object extra)
	{

	}

	@Override public void onClick(View view)
	{
		/*Hide keyboard*/
		ViewUtility.hideSoftKeyboard(this);

		/*Handle buttons*/
		switch(view.getId())
		{
			case R.id.passwordRecoveryViaSmsButton:
			{
				// Trimming lets surrounding spaces pass the checks below; for example, " +15551234
				// " becomes "+15551234".
				username = usernameView.getEditableText().toString().trim();

				if(username.contentEquals(""))
				{
					CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), "Phone number is blank.", Constants.ALERTBOX_RECOVERY_INVALID_USERNAME, getString(R.string.ok_string), null);
				}
				else if(username.matches("[+0-9]+") == false)
				{
					CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), Constants.ALERTBOX_RECOVERY_INVALID_USERNAME, getString(R.string.ok_string), null);
				}
				else
				{
					send();
				}

				break;
			}

			case R.id.passwordRecoveryReturnButton:
			{
				/*Finish activity to return to previous one*/
				finish();
				break;
			}

			case R.id.actionbarIconPrevious:
			{
				onBackPressed();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	@Override public void onBackendResponse(int requestCode, String response)
	{
		MASCLog.e(this, "onBackendResponse requestCode:"+requestCode+"|response:"+(response != null ? response : "NULL")+"***");

		try
		{
			int statusCode;
			String result;

			JSONObjectWrapper httpResponse = new JSONObjectWrapper();
			// A null or blank response skips parsing, and APIResponse then reads from an empty
			// object.
			if(FormatUtility.isValidTrim(response)) httpResponse = new JSONObjectWrapper(response.trim());
			statusCode = APIResponse.getStatusCode(httpResponse);
			result = APIResponse.getResultSpecial(httpResponse);

			MASCLog.w(this, "onBackendResponse requestCode:"+requestCode+"|statusCode:"+statusCode+"|result:"+(result)+"***");

			switch(requestCode)
			{
				case Constants.API_RECOVER_PASSWORD:
				{
					if(statusCode == 200)
					{
						// A 200 reply whose result contains "provided is not valid" is still shown
						// as an error; its request code makes OK clear the field.
						if(result != null && result.contains("provided is not valid"))
						{
							CustomModalFragment.show(this, getString(R.string.error_string), result, Constants.ALERTBOX_RECOVERY_INVALID_USERNAME, getString(R.string.ok_string), null);
						}
						else
						{
							CustomModalFragment.show(this, "Change Password", "We have sent a reset code to your MASC'ed phone number. If for any reason you do not have access to that phone number, you will need to contact support@vendor.example to make other arrangements to access your account.", Constants.ALERTBOX_INFORM_CHANGE, getString(R.string.ok_string), null);
						}
					}
					else if(statusCode == 404)
					{
						// The 404 dialog is the two-button form, and ALERTBOX_PHONE_NOT_VALID
						// gives the positive and negative buttons different handling in the
						// callbacks above.
						CustomModalFragment.show(this, "Phone Number Not Valid", "We were unable to find an account associated to the number entered. Please retry with another number or create an account.", Constants.ALERTBOX_PHONE_NOT_VALID, true, getString(R.string.retry_string), getString(R.string.create_account_string), null);
					}
					else
					{
						// Any other status, for example 500, gets a generic failure whose OK
						// button clears the field.
						CustomModalFragment.show(this, getString(R.string.error_string), "Change password failed.", Constants.ALERTBOX_RECOVERY_INVALID_USERNAME, getString(R.string.ok_string), null);
					}

					break;
				}

				default:
				{
					break;
				}
			}
		}
		catch(JSONException e)
		{
			// Only JSONException is caught here; a malformed body is logged and no dialog is
			// shown.
			MASCLog.print(this, e);
		}
	}
}
