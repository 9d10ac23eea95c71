/*
 * Runs the sign-in screen: it checks the typed credentials, signs in through the backend, queries
 * the account, stores the credentials and opens MainActivity. Every backend reply comes back
 * through onBackendResponse and is routed by its request code. Each reply can start the next
 * request, show a dialog, or move on to another screen. Activity results chain the
 * password-recovery screens (602, 603, 604) and account creation (605). A downgrade path switches
 * the account type, lets the user keep one number, and deletes the others one at a time. Fields on
 * the activity carry state between these asynchronous steps.
 */
package com.welvevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.ShowNumberToRetainDialogFragment;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.MASCNumberRetainListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Registers itself as the click, editor-action, dialog-button, API reply and number-retain
 * listener, so every user action and server reply lands in one of its callbacks.
 */
public class LoginActivity extends BillingActivity implements AlertDialogListener, View.OnClickListener, TextView.OnEditorActionListener, APIListener, MASCNumberRetainListener
{
	/**
	 * Stays -1 until a query-account reply reports account type 1. It then holds the session
	 * account id that the positive button of dialog 220 or 221 passes to switchAccount.
	 */
	private long accountId = -1;
	/**
	 * Holds the trimmed value from the last onLoginClick. It is saved as the stored credentials
	 * once the account query succeeds with at most one number.
	 */
	private String username;
	private String password;
	private EditText usernameView;
	private EditText passwordView;
	private TextView forgotPasswordView;
	
	/**
	 * Holds the number picked in the retain dialog. The API_NUMBER_UPDATE_ACTIVE reply, which
	 * carries no number of its own, reads it from here.
	 */
	private MASCNumber selectedMascNumber = null;
	/**
	 * Stays null until determineRemainingProfileNumbers builds it. Delete requests then consume it
	 * from the end, and a null list tells deleteRemainingProfileNumbers that it still has to be
	 * built.
	 */
	private ArrayList<MASCNumber> listToRemove = null;
	
	@Override
	protected void onBillingSendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	@Override
	protected void onPurchaseSuccessful(String orderId, String storeSid, String developerPayload, String expiryDate)
	{
		// Each null argument is logged as the word NULL, so the line still builds when the billing
		// result is missing fields.
		MASCLog.w(this, "onPurchaseSuccessful orderId:" + (orderId == null ? "NULL" : orderId) + "|storeSid:" + (storeSid == null ? "NULL" : storeSid) + "|developerPayload:" + (developerPayload == null ? "NULL" : developerPayload) + "|expiryDate:" + (expiryDate == null ? "NULL" : expiryDate) + "***");
		
		long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
		long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(this);
		
		// The signed-in session wins; -1 means no session. For example, session -1 and temporary
		// 57 gives 57, the id stored when sign-in returned 403.
		long finalAccountId = accountId != -1 ? accountId : temporaryAccountId;
		
		MASCLog.w(this, "onPurchaseSuccessful accountId:" + accountId + "|temporaryAccountId:" + temporaryAccountId + "|finalAccountId:" + finalAccountId + "***");
		
		APIRequest.addSubscription(this, this, true, finalAccountId, 2, ((MascApplication)getApplication()).getAzureGCMRegistrationId(), 2, orderId, storeSid, developerPayload, expiryDate, SharedPreferencesWrapper.getSessionTokenType(this), SharedPreferencesWrapper.getSessionAccessToken(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		// Android requires window features to be requested before content is added, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View root = View.inflate(this, R.layout.login, null);
		usernameView = (EditText) root.findViewById(R.id.loginUsername);
		passwordView = (EditText) root.findViewById(R.id.loginPassword);
		forgotPasswordView = (TextView) root.findViewById(R.id.loginForgotPassword);
		TextView version = (TextView) root.findViewById(R.id.loginVersion);
		RelativeLayout loginButton = (RelativeLayout) root.findViewById(R.id.loginButton);
		TextView createAccountView = (TextView) root.findViewById(R.id.loginCreateAccountButton);
		
		setContentView(root);
		
		
		// Only the password field gets the editor listener, so the keyboard's Go action on that
		// field submits the login.
		passwordView.setOnEditorActionListener(this);
		forgotPasswordView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		createAccountView.setOnClickListener(this);
		
		version.setText("Version " + Utilities.getApplicationVersionName(this));
		
		// Clears notification 99 and stops Azure notification handling while the user is on the
		// sign-in screen.
		NotificationMessage.cancel(this, 99);
		NotificationsManager.stopHandlingNotifications(this);
		
		Functions.initializeUservoice(this);
		
		Functions.beginTestFairy(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		MASCLog.w(this, "onActivityResult inAppBillingHelperNotNull:" + (inAppBillingHelper == null ? "false" : "true") + "***");
		// When the billing helper is missing, every result is dropped, including the
		// password-recovery and create-account results handled below.
		if(inAppBillingHelper == null)
		{
			return;
		}
		
		// Pass on the activity result to the helper for handling
		if(!inAppBillingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
			switch(requestCode)
			{
				// 602 is the request code used when the forgot-password link opens
				// PasswordRecoveryActivity.
				case 602:
				{
					// Result code from the android back button pressed or the application window killed. So just return.
					if(resultCode != RESULT_OK)
					{
						return;
					}
					
					// If we got here, the user is returning from PasswordRecoveryActivity.
					
					Bundle bundle = data.getExtras();
					// Assigned only on the path that reaches the putExtra below. Both other paths
					// break out first, which keeps the variable definitely assigned where it is
					// used.
					boolean intentRecoveryUsername;
					if(bundle != null)
					{
						// Defaults to true when the extra is absent. A false value sends the user
						// to account creation instead of validation.
						boolean intentRecoveryStatus = bundle.getBoolean("intentRecoveryStatus", true);
						if(intentRecoveryStatus)
						{
							intentRecoveryUsername = bundle.getBoolean("intentRecoveryUsername", true);
						}
						else
						{
							// If we got here, it's a new account, we launch create account.
							createAccount();
							break;
						}
					}
					else
					{
						break;
					}
					
					// Start the PasswordRecoveryValidationActivity.
					Intent intentForgotPasswordValidation = new Intent(this, PasswordRecoveryValidationActivity.class);
					intentForgotPasswordValidation.putExtra("intentRecoveryUsername", intentRecoveryUsername);
					startActivityForResult(intentForgotPasswordValidation, 603);
					break;
				}
				case 603:
				{
					// Result code from the android back button pressed or the application window killed. So just return.
					if(resultCode != RESULT_OK)
					{
						return;
					}
					
					// If we got here, the user is returning from PasswordRecoveryValidationActivity. So start PasswordRecoveryFinalizationActivity.
					
					Bundle bundle = data.getExtras();
					if(bundle != null)
					{
						// If intentRecoveryIsValidated is false, the validation did not pass.
						boolean intentRecoveryIsValidated = bundle.getBoolean("intentRecoveryIsValidated");
						if(!intentRecoveryIsValidated)
						{
							// Return the user back to the login page.
							break;
						}
					}
					else
					{
						// Return the user back to the login page.
						break;
					}
					
					// The SMS extra is read as a string and forwarded unchanged to the
					// finalization screen, together with the reset code.
					String intentRecoveryStatus = bundle.getString("intentRecoveryIsViaSms");
					String intentRecoveryResetCode = bundle.getString("intentRecoveryResetCode");
					
					// Start the PasswordRecoveryFinalizationActivity.
					Intent intentRecoveryFinalization = new Intent(this, PasswordRecoveryFinalizationActivity.class);
					intentRecoveryFinalization.putExtra("intentRecoveryIsViaSms", intentRecoveryStatus);
					intentRecoveryFinalization.putExtra("intentRecoveryResetCode", intentRecoveryResetCode);
					startActivityForResult(intentRecoveryFinalization, 604);

					break;
				}
				case 604:
				{
					// Result code from the android back button pressed or the application window killed. So just return.
					if(resultCode != RESULT_OK)
					{
						return;
					}
					
					// If we got here, the user is returning from PasswordRecoveryFinalizationActivity.
					
					Bundle bundle = data.getExtras();
					// A missing bundle or a false flag keeps the user here. Otherwise the reset is
					// complete and the app opens directly.
					if(bundle == null || !bundle.getBoolean("intentBoolean"))
					{
						// Return the user back to the login page.
						break;
					}
					
					// If we got here, it means they can finally log in with their new password.
					next();
					
					break;
				}
				// 605 is the request code createAccount uses for CreateAccountActivity.
				case 605:
				{
					// Result code from the android back button pressed or the application window killed. So just return.
					if(resultCode != RESULT_OK)
					{
						return;
					}
					
					// if we got here, the user is returning from CreateAccountActivity.
					
					Bundle bundle = data.getExtras();
					if(bundle == null || !bundle.getBoolean("intentBoolean"))
					{
						// Return the user back to the login page.
						break;
					}
					
					// If we got here, the account was created and the user can proceed.
					next();
					
					break;
				}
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
		// An existing session skips the sign-in screen and is marked as not a fresh login. The
		// return stops the intent extras from being consulted, which could otherwise start
		// MainActivity twice.
		if(SharedPreferencesWrapper.getSessionAccountId(this) != -1)
		{
			((MascApplication)getApplication()).setFreshLogin(false);
			
			next();
			return;
		}
		
		// A caller can pass intentBoolean set to true to go straight on to MainActivity without
		// signing in.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			if(bundle.getBoolean("intentBoolean"))
			{
				next();
			}
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The activity has become visible (it is now "resumed").
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Another activity is taking focus (this activity is about to be "paused").
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// The activity is no longer visible (it is now "stopped")
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The activity is about to be destroyed.
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Hides the soft keyboard whenever the menu is about to show, so it does not cover the
		// menu.
		ViewUtility.hideSoftKeyboard(this);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		ViewUtility.hideSoftKeyboard(this);
		return super.onOptionsItemSelected(item);
	}
	
	// private methods
	private void onLoginClick(View view)
	{
		ViewUtility.hideSoftKeyboard(this);
		
		// The trimmed values are kept in fields because the later account-query reply saves them
		// as the stored credentials.
		username = usernameView.getEditableText().toString().trim();
		password = passwordView.getEditableText().toString().trim();
		
		MASCLog.w(this, "onSignInClick username:" + username + "***");
		
		login(username, password);
	}
	
	private void login(String username, String password)
	{
		// Writes the trimmed values back into the fields. Dialogs 222 and 227 later rerun
		// onLoginClick, which reads these fields again.
		usernameView.setText(username);
		passwordView.setText(password);
		
		MASCLog.w(this, "login username:" + username + "***");
		
		// Checks run in order: format first, then connectivity, then the sign-in request. The
		// invalid-input dialog id makes its OK button focus the empty field.
		if(!FormatUtility.isValid(username) || !FormatUtility.isValid(password))
		{
			CustomModalFragment.show(this, getString(R.string.invalid_login_string), getString(R.string.invalid_username_password_message_1), Constants.ALERTBOX_LOGIN_INVALID_INPUT, getString(R.string.ok_string), null);
		}
		else if(!HardwareUtility.isInternetAvailable(this))
		{
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
		}
		else
		{
			APIRequest.signin(this, this, username, password);
		}
	}
	/**
	 * Sends the switch with the chosen target type and the current token. The reply is handled in
	 * the API_SWITCH_ACCOUNT case.
	 */
	private void switchAccount(long accountId, int toAccountType)
	{
		MASCLog.w(this, "switchAccount accountId:" + accountId + "|toAccountType:" + toAccountType + "***");
		
		if(!HardwareUtility.isInternetAvailable(this))
		{
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
		}
		else
		{
			APIRequest.switchAccount(this, this, "", accountId, toAccountType, ((MascApplication)getApplication()).getAzureGCMRegistrationId(), 2, SharedPreferencesWrapper.getSessionTokenType(this), SharedPreferencesWrapper.getSessionAccessToken(this));
		}
	}
	/**
	 * Runs when the failed-login dialog is dismissed. It empties both fields and puts the cursor
	 * back in the username.
	 */
	private void clearViews()
	{
		MASCLog.w(this, "clearViews");
		
		usernameView.setText("");
		passwordView.setText("");
		
		usernameView.requestFocus();
		ViewUtility.showSoftKeyboard(this);
	}
	private void focusInvalidView()
	{
		MASCLog.w(this, "focusInvalidView");

		// Focuses the first empty field. If neither field is empty but the format was rejected,
		// focus stays where it was and only the keyboard is shown.
		if(usernameView.getEditableText().toString().contentEquals(""))
		{
			usernameView.requestFocus();
		}
		else if(passwordView.getEditableText().toString().contentEquals(""))
		{
			passwordView.requestFocus();
		}
		
		ViewUtility.showSoftKeyboard(this);
	}
	private void next()
	{
		MASCLog.w(this, "next");
		
		// finish() removes this screen from the back stack, so Back from MainActivity does not
		// return to sign-in.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	private void createAccount()
	{
		MASCLog.w(this, "createAccount");
		
		Intent intent = new Intent(this, CreateAccountActivity.class);
		startActivityForResult(intent, 605);
	}
	private void showDowngradedModal()
	{
		// Uses dialog id 222, whose OK button signs in again with whatever is in the fields.
		CustomModalFragment.show(LoginActivity.this, getString(R.string.success_string), "Downgraded to Lite account. Make sure to cancel any Google Play subscriptions.", 222, getString(R.string.ok_string), null);
	}

    /**
     * Builds the delete list from the stored numbers, keeping every id except the selected one.
     * For example, stored ids 3, 5 and 8 with 5 selected give [3, 8]. A null selection does
     * nothing and leaves listToRemove unchanged.
     */
    private void determineRemainingProfileNumbers(MASCNumber selectedMascNumber)
    {
        MASCLog.w(this, "determineRemainingProfileNumbers selectedMascNumber:" + (selectedMascNumber != null ? selectedMascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
        if(selectedMascNumber != null)
        {
            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
            listToRemove = new ArrayList<MASCNumber>();
            for (int i = 0; i <  mascNumbers.length(); i++)
            {
                MASCNumber mascNumber = new MASCNumber(this, mascNumbers.getJSONObjectWrapper(i));
                if(mascNumber.getId() != selectedMascNumber.getId())
                {
                    listToRemove.add(mascNumber);
                }
            }
            deleteRemainingProfileNumbers();
        }
    }
    /**
     * Sends at most one delete per call. The API_NUMBER_DELETE reply calls back here for the next
     * one. An empty list does nothing, and a null list is built first.
     */
    private void deleteRemainingProfileNumbers()
    {
        MASCLog.w(this, "deleteRemainingProfileNumbers listToRemoveSize:" + (listToRemove != null ? listToRemove.size() : "NULL") + "***");
        try
        {
            if(!HardwareUtility.isInternetAvailable(this))
            {
                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
            }
            else if(listToRemove != null && listToRemove.size() > 0)
            {
                // Delete the last remaining profile number; the next one is deleted once the backend responds.
                int index = listToRemove.size() - 1;
                MASCNumber mascNumberToRemove = listToRemove.get(index);

                JSONObjectWrapper parameters = new JSONObjectWrapper();
                parameters.put("userID", 0);
                parameters.put("accountID", SharedPreferencesWrapper.getSessionAccountId(this));
                parameters.put("did", mascNumberToRemove.getJSONObjectWrapper(this));
                parameters.put("transferToProfile", false);
                parameters.put("newProfile", 0);
                APIRequest.deleteNumber(this, this, true, parameters, SharedPreferencesWrapper.getSessionTokenType(this), SharedPreferencesWrapper.getSessionAccessToken(this));

                // The entry is removed as soon as the request is sent, so a failed delete is not
                // retried. The failure reply only shows a message, and the chain stops there.
                listToRemove.remove(index);
            }
            else if(listToRemove == null)
            {
                determineRemainingProfileNumbers(this.selectedMascNumber);
            }

        }
        catch (JSONException e)
        {
            MASCLog.print(this, e);
        }
    }

	// overridden methods
	@Override
	public void onAlertboxMultiChoiceClick(int dialogId, int which, boolean isChecked, Object data)
	{
		// Not being used.
	}
	@Override
	public void onAlertboxNegativeButtonClick(int dialogId, Object data)
	{
		MASCLog.w(this, "onAlertboxNegativeButtonClick dialogId:" + dialogId + "***");
		
		// Declining dialog 220 or 221 signs the account out instead of switching it.
		switch(dialogId)
		{
			case 220:
			{
				SharedPreferencesWrapper.signoutAccount(this);
				break;
			}
			case 221:
			{
				SharedPreferencesWrapper.signoutAccount(this);
				break;
			}
		}
	}
	@Override
	public void onAlertboxPositiveButtonClick(int dialogId, Object data)
	{
		MASCLog.w(this, "onAlertboxPositiveButtonClick dialogId:" + dialogId + "***");
		
		switch(dialogId)
		{
			case 220:
			{
				// Uses the accountId captured when the account query reported type 1. 220 switches
				// to type 1 and 221 switches to type 2.
				switchAccount(accountId, 1);
				
				break;
			}
			case 221:
			{
				switchAccount(accountId, 2);
				
				break;
			}
			case 222:
			{
				// OK on the downgraded dialog signs in again with the current field contents.
				onLoginClick(usernameView);
				break;
			}
			case Constants.ALERTBOX_LOGIN_INVALID_INPUT:
			{
				focusInvalidView();
				break;
			}
			case Constants.ALERTBOX_LOGIN_FAILED:
			{
				clearViews();
				break;
			}
            // OK on the purchase thank-you dialog signs in again with the current field contents,
            // now that the subscription exists.
            case 227:
            {
                onLoginClick(usernameView);

                break;
            }
		}
	}
	@Override
	public void onAlertboxNeutralButtonClick(int dialogId, Object data)
	{
		// Not being used.
	}
	@Override
    public void onClick(View view)
    {
		// The keyboard is hidden before any click is handled, whichever view was clicked.
		ViewUtility.hideSoftKeyboard(this);
		
        switch(view.getId())
        {
            case R.id.loginForgotPassword:
            {
            	Intent intentForgotPassword = new Intent(this, PasswordRecoveryActivity.class);
            	startActivityForResult(intentForgotPassword, 602);
                break;
            }
            case R.id.loginButton:
            {
				onLoginClick(view);
                break;
            }
            case R.id.loginCreateAccountButton:
            {
				createAccount();
                break;
            }
        }
    }
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		ViewUtility.hideSoftKeyboard(this);
		
		// Only the Go action submits. Returning true consumes every editor action, including ones
		// that do nothing here.
		if(actionId == EditorInfo.IME_ACTION_GO)
		{
			onLoginClick(view);
		}
		
		return true;
	}
	@Override
	public void onBackendResponse(int requestCode, String result)
	{
		MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|response:" + (result == null ? "NULL" : result) + "***");
		
		try
		{
			// A blank reply leaves an empty wrapper, so the status helpers still run and the
			// routing below still happens.
			JSONObjectWrapper response = new JSONObjectWrapper();
			if(FormatUtility.isValidTrim(result))
			{
				response = new JSONObjectWrapper(result.trim());
			}
			
			int statusCode = APIResponse.getStatusCode(response);
			String statusMessage = APIResponse.getStatusMessage(response);
			String error = APIResponse.getError(response);
			
			// From here on, result holds the inner result part of the reply rather than the raw
			// response text.
			result = APIResponse.getResult(response);
			
			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|statusCode:" + statusCode + "|reason:" + statusMessage + "|error:" + error + "***");
			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|result:" + result + "***");
			
			// Get a copy of any existing MASC Numbers. If there is more than one MASC Number, then the user need to select one MASC Number to retain.
			JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
			MASCLog.w(this, "onBackendResponse mascNumbers:" + (mascNumbers == null ? "NULL" : mascNumbers.toString()) + "***");
			
			
			switch(requestCode)
			{
				case Constants.API_SIGN_IN:
				{
					// 404 is treated as a connection failure or timeout rather than bad
					// credentials.
					if(statusCode == HttpURLConnection.HTTP_NOT_FOUND)
					{
						CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.connection_failed_or_timed_out_string), -1, getString(R.string.ok_string), null);
					}
					else if(statusCode == HttpURLConnection.HTTP_FORBIDDEN && FormatUtility.isValidTrim(result))
					{
						// A 403 with a body stores the account id from it (-1 if absent) as the
						// temporary account id and offers a purchase. onPurchaseSuccessful uses
						// that id when there is no session.
						SharedPreferencesWrapper.setTemporaryAccountId(this, (new JSONObjectWrapper(result.trim()).get("id", -1)));
						showAppBillingPurchaseModal();
					}
					else if(statusCode == HttpURLConnection.HTTP_OK && APIResponse.parseToken(this, result))
					{
						// Needs parseToken to succeed. The query then uses the session id and
						// token read from preferences.
						APIRequest.queryAccount(this, this, "", SharedPreferencesWrapper.getSessionAccountId(this), SharedPreferencesWrapper.getSessionTokenType(this), SharedPreferencesWrapper.getSessionAccessToken(this));
					}
					else  if(result.contains("Account locked"))
					{
						CustomModalFragment.show(this, getString(R.string.invalid_login_string), getString(R.string.invalid_login_locked_message), Constants.ALERTBOX_LOGIN_FAILED, getString(R.string.ok_string), null);
					}
					else
					{
						Functions.showErrorModal(this, getString(R.string.invalid_login_string), requestCode, statusMessage, result, 257);
					}
					break;
				}
				case Constants.API_QUERY_ACCOUNT:
				{
					if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
					{
						Functions.showErrorModal(this, requestCode, statusMessage, result);
					}
					else if(APIResponse.parseAccount(this, result))
					{
						int accountType = SharedPreferencesWrapper.getAccountType(this);
						// Type 1 opens dialog 221 offering a downgrade. Its positive button
						// switches to type 2, and its negative button signs out.
						if(accountType == 1)
						{
							accountId = SharedPreferencesWrapper.getSessionAccountId(this);
				            CustomModalFragment.show(this, "", getString(R.string.downgrade_message), 221, getString(R.string.cancel_string), getString(R.string.downgrade_string), null);
						}
						else if(statusCode == HttpURLConnection.HTTP_OK)
						{
							// With more than one stored number, the user must choose one to keep.
							// The choice arrives in onMASCNumberRetainSelected, and credentials
							// are not saved on this path.
							if(mascNumbers.length() > 1)
							{
								ShowNumberToRetainDialogFragment.show(this);
							}
							else
							{
								JSONObjectWrapper credential = new JSONObjectWrapper();
	    						credential.put("username", username);
	    						credential.put("password", password);
	
	    						// The app moves on only if the credentials were stored. A failed
	    						// save leaves the user on this screen with no message.
	    						boolean success = SharedPreferencesWrapper.setAccountCredentials(this, credential);
	    						if(success)
	    						{
                                    // Marks this as a fresh login.
                                    ((MascApplication)getApplication()).setFreshLogin(true);

	    					        next();
	    						}
							}
						}
					}
					
					break;
				}
				case Constants.API_NUMBER_UPDATE_ACTIVE:
				{
					// Once the selected number is active, the delete list is built from the stored
					// numbers and deletion begins.
					determineRemainingProfileNumbers(this.selectedMascNumber);
					break;
				}
				case Constants.API_NUMBER_DELETE:
				{
                    if(statusCode == HttpURLConnection.HTTP_OK)
                    {
                        // Each successful delete sends the next one. For example, [3] after 8 is
                        // deleted sends 3, and the empty list then shows the downgraded dialog.
                        if (listToRemove.size() > 0)
                        {
                            deleteRemainingProfileNumbers();
                        }
                        else
                        {
                            showDowngradedModal();
                        }
                    }
                    else
                    {
                        CustomModalFragment.show(this, getString(R.string.error_string), "Failed to remove any remaining profile number.", -1, getString(R.string.ok_string), null);
                    }
						
					break;
				}
				case 432:
				{
					// Success thanks the user with dialog 227. Any other status shows the error
					// and then sends addSubscription again.
					if(statusCode == HttpURLConnection.HTTP_OK)
					{
						CustomModalFragment.show(this, getString(R.string.success_string), getString(R.string.purchase_thank_you_message), 227, getString(R.string.ok_string), null);
					}
					else
					{
						Functions.showErrorModal(this, requestCode, statusMessage, result);
						// The subscription type here depends on the application's base-product
						// flag (2 or 1), while onPurchaseSuccessful always sends 2.
						int subscriptionType = ((MascApplication)getApplication()).isBaseProdSubscription() ? 2 : 1;
						
						// Each missing key falls back to an empty string, so the retry request is
						// always built.
						String orderId = response.get("KEY_ORDER_ID", "");
						String storeSid = response.get("KEY_STORE_SID", "");
						String developerPayload = response.get("KEY_DEVELOPER_PAYLOAD", "");
						String expiryDate = response.get("KEY_EXPIRY_DATE", "");
						
						long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
						long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(this);
						
						APIRequest.addSubscription(this, this, true, accountId != -1 ? accountId : temporaryAccountId, subscriptionType, ((MascApplication)getApplication()).getAzureGCMRegistrationId(), 2, orderId, storeSid, developerPayload, expiryDate, SharedPreferencesWrapper.getSessionTokenType(this), SharedPreferencesWrapper.getSessionAccessToken(this));
					}

					break;
				}
                case Constants.API_SWITCH_ACCOUNT:
                {
                    // Success needs both status 200 and the word Successful in the result text.
                    // More than one number still requires choosing one to keep before the
                    // downgrade finishes.
                    if(statusCode == HttpURLConnection.HTTP_OK && result != null && result.contains("Successful"))
                    {
                        if(mascNumbers.length() > 1)
                        {
                            ShowNumberToRetainDialogFragment.show(this);
                        }
                        else
                        {
                            showDowngradedModal();
                        }
                    }
                    else if(FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim()) != null)
                    {
                        if(new JSONObjectWrapper(result.trim()).has("message"))
                        {
                            String message = new JSONObjectWrapper(result.trim()).get("message", "");
                            if(message.contains("Base subscription required"))
                            {
                                // Purchase dialog to Buy Subscription.
                                showAppBillingPurchaseModal();
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.error_string), message.toString(), -1, getString(R.string.ok_string), null);
                            }
                        }
                    }
                    break;
                }
		    }
		}
		catch(JSONException e)
		{
			MASCLog.print(this, e);
		}
		catch(Exception e)
		{
			MASCLog.print(this, e);
		}
	}

    @Override
    public void onMASCNumberRetainSelected(MASCNumber phoneNumber)
    {
        MASCLog.w(this, "onMASCNumberRetainSelected selectedMascNumber:" + (phoneNumber != null ? phoneNumber.getJSONObjectWrapper(this) : "NULL") + "***");
        // Stored before the connectivity check, so the API_NUMBER_UPDATE_ACTIVE reply can pick the
        // selection up later.
        this.selectedMascNumber = phoneNumber;
        if(!HardwareUtility.isInternetAvailable(this))
        {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        }
        else
        {
            // If this is true, then we need to set this selected number as the retained number.
            if(phoneNumber != null && !phoneNumber.isActive())
            {
                APIRequest.updateNumberActiveToRetain(this, this, true, SharedPreferencesWrapper.getSessionAccountId(this), phoneNumber.getJSONObjectWrapper(this), SharedPreferencesWrapper.getSessionTokenType(this), SharedPreferencesWrapper.getSessionAccessToken(this));
            }
            else if(phoneNumber != null && phoneNumber.isActive())
            {
                determineRemainingProfileNumbers(phoneNumber);
            }
        }
    }

	/**
	 * Billing service start-up needs no action on this screen.
	 */
	@Override
	protected void onBillingDataServiceStarted()
	{
		// Not being used.
	}
}
