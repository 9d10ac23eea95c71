/*
 * Runs account sign-up with a phone number and a password. After start it fills the phone field
 * from the SIM line number, asking for permission first on Android M and later. The send step
 * checks the fields and the network, then calls the backend to check the phone. A 404 reply leads
 * to a confirm call, and a 200 from that stores the sign-up values in the application and opens
 * CreateAccountConfirmationActivity for result 605. When that returns OK with extras, its
 * "intentBoolean" is passed back as this activity's result and the activity finishes. Dialog OK
 * clicks route back here to refocus or clear the fields.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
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
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class CreateAccountActivity
    extends MASCBaseActivity
    implements AlertDialogListener, View.OnClickListener, TextView.OnEditorActionListener, APIListener {

    private EditText usernameView;
    private EditText passwordView;
    private TextView showPasswordView;
    /**
     * Toggled by the show-password button; true means the password is shown as plain text.
     */
    private boolean passwordShown = false;

    /**
     * Set by send() and read in onBackendResponse, so both backend calls and the stored sign-up
     * values use the values as they were at send time, not the current field text.
     */
    private String phoneNumber;
    private String password;

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up on the inflated root before setContentView, so they are ready when
        // the action bar and listeners are set up below.
        View view = View.inflate(this, R.layout.create_account, null);

        usernameView = (EditText)view.findViewById(R.id.createAccountUsername);
        passwordView = (EditText)view.findViewById(R.id.createAccountPassword);
        RelativeLayout showPasswordButton = (RelativeLayout)view.findViewById(R.id.createAccountShowPasswordButton);
        showPasswordView = (TextView)view.findViewById(R.id.createAccountShowPassword);
        RelativeLayout sendConfirmationButton =
            (RelativeLayout)view.findViewById(R.id.createAccountSendConfirmationButton);
        TextView termsConditionsView = (TextView)view.findViewById(R.id.createAccountTermsConditions);

        setContentView(view);

        ActionBar actionBar = getActionBar();
        // getActionBar can return null; in that case the custom bar with its back icon and title
        // is skipped, and only the form listeners are wired.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            View actionbarView = View.inflate(this, R.layout.actionbar, null);
            RelativeLayout actionbarIconDrawer = (RelativeLayout)actionbarView.findViewById(R.id.actionbarIconDrawer);
            RelativeLayout actionbarIconPrevious =
                (RelativeLayout)actionbarView.findViewById(R.id.actionbarIconPrevious);
            RelativeLayout actionbarIconEllipsis =
                (RelativeLayout)actionbarView.findViewById(R.id.actionbarIconEllipsis);
            RelativeLayout actionbarIconNew = (RelativeLayout)actionbarView.findViewById(R.id.actionbarIconNew);
            ImageView actionbarTitleImage = (ImageView)actionbarView.findViewById(R.id.actionbarTitleImage);
            TextView actionbarTextView = (TextView)actionbarView.findViewById(R.id.actionbarTitle);

            actionBar.setCustomView(actionbarView);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));

            actionbarIconDrawer.setVisibility(View.GONE);
            actionbarIconPrevious.setVisibility(View.VISIBLE);
            actionbarIconEllipsis.setVisibility(View.GONE);
            actionbarIconNew.setVisibility(View.GONE);

            // The back icon routes to onClick, which hides the keyboard and then calls
            // onBackPressed.
            actionbarIconPrevious.setOnClickListener(this);

            actionbarTitleImage.setVisibility(View.VISIBLE);
            actionbarTextView.setText(Functions.getAppName(this));
        }

        passwordView.setOnEditorActionListener(this);
        showPasswordButton.setOnClickListener(this);
        sendConfirmationButton.setOnClickListener(this);
        termsConditionsView.setOnClickListener(this);

        Functions.beginTestFairy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        MASCLog.w(this, (new StringBuilder("onRequestPermissionsResult requestCode:")).append(requestCode).
            append("|permissionsCount:").append((permissions != null) ? permissions.length : "NULL").
                append("|grantResultsCount:").append((grantResults != null) ? grantResults.length : "NULL").
                    append("***").toString());

        switch (requestCode) {
            // 655 is the request code passed to askReadSmsPermission in obtainSimNumber. A grant
            // retries the SIM lookup; a denial or empty result shows a toast instead.
            case 655:
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    obtainSimNumber();
                } else {
                    boolean centerText = false;
                    // The toast is centred only when the application reports at least one started
                    // top activity.
                    if (((MascApplication)getApplication()).getTopActivitiesStarted() > 0) {
                        centerText = true;
                    }

                    ViewUtility.showToast(this, "Sim number access is denied.", centerText);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 605 is the code used to start CreateAccountConfirmationActivity. Only RESULT_OK with
            // extras copies "intentBoolean" into this activity's result and finishes it; otherwise
            // the screen stays open.
            case 605:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        boolean intentBoolean = extras.getBoolean("intentBoolean");
                        Intent intent = new Intent();
                        intent.putExtra("intentBoolean", intentBoolean);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }
                break;
            default:
                break;
        }

        return;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The SIM lookup runs once the layout exists, because it writes into usernameView and then
        // focuses it with the keyboard shown.
        obtainSimNumber();
    }

    @Override
    protected void dataServiceStarted() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAlertboxPositiveButtonClick(int dialogFragmentType, Object object) {
        switch (dialogFragmentType) {
            // An invalid username or password dialog refocuses the faulty field; an invalid phone
            // dialog empties both fields. Dialogs shown with any other type, such as -1, do
            // nothing on OK.
            case Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_USERNAME_PASSWORD:
                focusInvalidView();
                break;
            case Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_PHONE:
                clearViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAlertboxNegativeButtonClick(int dialogFragmentType, Object object) {
    }

    @Override
    public void onAlertboxNeutralButtonClick(int dialogFragmentType, Object object) {
    }

    @Override
    public void onAlertboxMultiChoiceClick(int dialogFragmentType, int which, boolean isChecked, Object object) {
    }

    private void obtainSimNumber() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When askReadSmsPermission returns false, the lookup stops here, and it is run
                // again from onRequestPermissionsResult if access is granted.
                if (!PermissionFunctions.askReadSmsPermission(this, 655)) {
                    return;
                }
            }

            TelephonyManager tMgr = (TelephonyManager)this.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may give null or a blank string, and then the field is left as it is.
            String simNumber = tMgr.getLine1Number();
            MASCLog.w(this, (new StringBuilder("obtainSimNumber simNumber:")).
                append((simNumber != null) ? simNumber : "NULL").append("***").toString());
            if (simNumber != null) {
                if (simNumber.trim().length() > 0) {
                    // Formatting applies only to numbers longer than username_limit made solely of
                    // digits and '+'. The field then gets the area code followed by the number, as
                    // two ints with 0 defaults; for example, area code 555 and number 1234567 give
                    // "5551234567".
                    if (simNumber.length() > getResources().getInteger(R.integer.username_limit) &&
                            simNumber.matches("[+0-9]+")) {
                        JSONObjectWrapper phoneNumberFormat = Functions.formatPhoneNumber(simNumber);
                        int areaCode = phoneNumberFormat.get("formatAreaCode", 0);
                        int phoneNumber = phoneNumberFormat.get("formatPhoneNumber", 0);
                        usernameView.setText((new StringBuilder(String.valueOf(areaCode))).
                                append(String.valueOf(phoneNumber)));
                    } else {
                        // short or non-digit simNumber / DO NOT APPLY FORMATTING
                        usernameView.setText(simNumber);
                    }

                    // Puts the cursor after the filled-in text.
                    usernameView.setSelection(usernameView.getEditableText().toString().length());
                }
            }

            // Focus and keyboard are applied whether or not a number was found.
            usernameView.requestFocus();
            ViewUtility.showSoftKeyboard(this);
        } catch (Exception ex) {
            // Any failure during the lookup is only logged, and the form stays usable for manual
            // entry.
            MASCLog.print(this, ex);
        }
    }

    /**
     * Checks run in order and the first failure shows one dialog: phone validity, then password
     * length under password_minimum, then network. Only when all pass is the backend called.
     */
    private void send() {
        phoneNumber = usernameView.getEditableText().toString().trim();
        password = passwordView.getEditableText().toString().trim();
        MASCLog.w(this, (new StringBuilder("send phoneNumber:")).append(phoneNumber).append("***").toString());

        if (!FormatUtility.isValid(phoneNumber)) {
            CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string),
                (getString(R.string.invalid_username_password_message_1)), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_USERNAME_PASSWORD,
                    getString(R.string.ok_string), null);
        } else if (password != null &&  password.length() < getResources().getInteger(R.integer.password_minimum)) {
            CustomModalFragment.show(this, getString(R.string.invalid_password_string),
                getString(R.string.minimum_characters_message), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_USERNAME_PASSWORD, getString(R.string.ok_string),
                    null);
        } else if (!HardwareUtility.isInternetAvailable(this)) {
            // Type -1 matches no case in onAlertboxPositiveButtonClick, so dismissing this dialog
            // leaves the fields untouched.
            CustomModalFragment.show(this, getString(R.string.error_string),
                getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            // This activity is passed as the listener, so the reply returns through
            // onBackendResponse.
            APIRequest.checkCreateAccountPhoneNumber(this, this, "", phoneNumber);
        }
    }

    /**
     * Empties both fields and puts focus and the keyboard back on the phone field.
     */
    private void clearViews() {
        MASCLog.w(this, "clearViews");
        usernameView.setText("");
        passwordView.setText("");
        usernameView.requestFocus();
        ViewUtility.showSoftKeyboard(this);
    }

    private void focusInvalidView() {
        MASCLog.w(this, "focusInvalidView");
        // An empty phone field takes focus first; otherwise a password shorter than
        // password_minimum gets focus with the cursor at its end. If neither holds, focus is
        // unchanged, but the keyboard is still shown.
        if (usernameView.getEditableText().toString().contentEquals("")) {
            usernameView.requestFocus();
        } else if (passwordView.getEditableText().toString().length() <
                getResources().getInteger(R.integer.password_minimum)) {
            passwordView.requestFocus();
            passwordView.setSelection(passwordView.getEditableText().toString().length());
        }
        ViewUtility.showSoftKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbarIconPrevious:
                ViewUtility.hideSoftKeyboard(this);
                onBackPressed();
                break;
            case R.id.createAccountShowPasswordButton:
                passwordShown = !passwordShown;
                MASCLog.w(this, (new StringBuilder("passwordShown:")).append(passwordShown).append("***").
                    toString());
                if (passwordShown) {
                    showPasswordView.setText(R.string.hide_string);
                    // A null transformation shows the password as plain text.
                    passwordView.setTransformationMethod(null);
                } else {
                    showPasswordView.setText(R.string.show_string);
                    // Masking replaces each character with '-', so "secret" shows as "------"
                    // while the real text stays in the field.
                    passwordView.setTransformationMethod(new TransformationMethod()
                    {
                        @Override
                        public CharSequence getTransformation(CharSequence source, View view) {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < source.length(); i++) {
                                builder.append('-');
                            }

                            return builder.toString();
                        }

                        @Override
                        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                Rect previouslyFocusedRect) {
                        }
                    });
                }
                break;
            case R.id.createAccountSendConfirmationButton:
                ViewUtility.hideSoftKeyboard(this);
                send();
                break;
            case R.id.createAccountTermsConditions:
                ViewUtility.hideSoftKeyboard(this);

                // The terms HTML comes from shared preferences and is loaded with a null base URL,
                // then shown inside an alert box with a close button.
                WebView webView = Functions.initializeWebView(this);
                String contentTermsConditions = SharedPreferencesWrapper.getContentTermsString(this);
                webView.loadDataWithBaseURL(null, contentTermsConditions, "text/html", "UTF-8", null);

                ViewUtility.showAlertbox(this, getString(R.string.terms_of_use_all_caps_string), webView, -1,
                    getString(R.string.close_string), null, null).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The keyboard is hidden for any editor action, but only IME_ACTION_GO sends. Returning
        // true consumes every action.
        ViewUtility.hideSoftKeyboard(this);

        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                send();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackendResponse(int requestCode, String response) {
        MASCLog.e(this, (new StringBuilder("onBackendResponse requestCode:")).
            append(requestCode).
                append("|response:").
                    append((response != null) ? response : "NULL").
                        append("***").
                            toString());

        try {
            // A null or blank response leaves an empty wrapper, so the status and result are still
            // read and the request-code switch still runs.
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(response)) {
                jsonObject = new JSONObjectWrapper(response.trim());
            }

            int statusCode = APIResponse.getStatusCode(jsonObject);
            String result = APIResponse.getResult(jsonObject);
            MASCLog.w(this, (new StringBuilder("onBackendResponse requestCode:")).
                    append(requestCode).append("|statusCode:").append(statusCode).append("|result:").
                        append(result).append("***").toString());

            switch (requestCode) {
                // check create account phone number
                case Constants.API_CHECK_CREATE_ACCOUNT_PHONE:
                    // A 404 from the check goes on to the confirm call with the same stored
                    // phoneNumber; 409 and 400 show fixed messages whose OK clears the form.
                    if (statusCode == 404) {
                        APIRequest.confirmCreateAccountPhoneNumber(this, this, "", phoneNumber);
                    } else if (statusCode == 409) {
                        CustomModalFragment.show(this, getString(R.string.error_string),
                            ("Phone number is already MASCed."), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_PHONE,
                            getString(R.string.ok_string), null);
                    } else if (statusCode == 400) {
                        CustomModalFragment.show(this, getString(R.string.error_string),
                            getString(R.string.not_associated_to_cell_phone_message), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_PHONE,
                                        getString(R.string.ok_string), null);
                    } else {
                        // Any other status shows the "message" from a JSON result, and shows
                        // nothing if the result is blank or has no "message". A result that is not
                        // valid JSON throws JSONException, which the catch below logs.
                        if (FormatUtility.isValidTrim(result)) {
                            JSONObjectWrapper errorObject = new JSONObjectWrapper(result.trim());
                            if (errorObject != null && errorObject.has("message")) {
                                String message = errorObject.get("message", "");
                                CustomModalFragment.show(this, getString(R.string.error_string), message, Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_PHONE,
                                        getString(R.string.ok_string), null);
                            }
                        }
                    }
                    break;
                // confirm create account phone number
                case Constants.API_CONFIRM_CREATE_ACCOUNT_PHONE:
                    // On 200 the phone, the password and the application's registration id are
                    // stored under "Phone", "Password" and "deviceID" before the confirmation
                    // screen opens with code 605.
                    if (statusCode == 200) {
                        ((MascApplication)getApplication()).addCreateAccountObject("Phone", phoneNumber);
                        ((MascApplication)getApplication()).addCreateAccountObject("Password", password);
                        ((MascApplication)getApplication()).addCreateAccountObject(
                                "deviceID", ((MascApplication)getApplication()).
                                        getAzureGCMRegistrationId());
                        Intent intent = new Intent(this, CreateAccountConfirmationActivity.class);
                        intent.putExtra("intentUsername", phoneNumber);
                        intent.putExtra("intentPassword", password);
                        startActivityForResult(intent, 605);
                    } else {
                        // Any status other than 200 from the confirm call shows the invalid-phone
                        // dialog, whose OK clears both fields.
                        CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string),
                            getString(R.string.invalid_phone_number_message), Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_PHONE,
                                        getString(R.string.ok_string), null);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
            // Parse failures are only logged, so the user sees no dialog for them.
            MASCLog.print(this, ex);
        }
    }
}
