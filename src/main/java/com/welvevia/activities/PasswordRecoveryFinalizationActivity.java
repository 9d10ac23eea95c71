/*
 * Lets a user set a new password once a reset code has been accepted, then signs in with it.
 * onCreate reads the username and reset code from the launching intent's extras. send() checks the
 * two password fields in a fixed order before calling APIRequest.recoverPasswordFinalization.
 * onBackendResponse chains the two network steps: a 200 for the finalization request triggers
 * APIRequest.signin with the same username and the password kept by send(), and a 200 for sign-in
 * stores the credentials and finishes with RESULT_OK. Each alert's request code decides, in
 * onAlertboxPositiveButtonClick, whether dismissing it clears the fields or moves focus to the
 * field that failed.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.app.Activity;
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

/**
 * Registered as its own listener for clicks, the confirm field's IME action, alert buttons and API
 * callbacks, so every event is routed through the methods below.
 */
public class PasswordRecoveryFinalizationActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener, TextView.OnEditorActionListener, APIListener {

    /**
     * Reset code from the "intentRecoveryResetCode" extra, passed unchanged to the finalization
     * request; stays null when the intent has no extras and becomes "" when the extras lack the
     * key.
     */
    private String recoveryResetCode                            = null;
    /**
     * Read from the "intentRecoveryIsViaSms" extra and used as the username for both finalization
     * and sign-in, with the same null and "" rules as recoveryResetCode.
     */
    private String recoveryUsername                             = null;

    /**
     * Trimmed password captured by the last send(); it is a field because sign-in and the stored
     * credentials in onBackendResponse need it after the first request has returned.
     */
    private String password                                     = null;
    private EditText passwordView                               = null;
    private EditText passwordConfirmView                        = null;


    //---------------------- BASE ACTIVITY ---------------------//

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(PasswordRecoveryFinalizationActivity.this);
    }

    //---------------------- ANDROID ---------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        View view = View.inflate(this, R.layout.password_recovery_finalization, null);
        passwordView = (EditText)view.findViewById(R.id.passwordRecoveryFinalizationNewPassword);
        passwordConfirmView = (EditText)view.findViewById(R.id.passwordRecoveryFinalizationNewPasswordConfirm);
        RelativeLayout sendButton = (RelativeLayout)view.findViewById(R.id.passwordRecoveryFinalizationSendButton);

        setContentView(view);

        // getActionBar() may return null, and then the custom bar and its back-button listener are
        // never set up.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);

            View actionBarLayout = View.inflate(this, R.layout.actionbar, null);
            RelativeLayout drawerButton = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconDrawer);
            RelativeLayout previousButton = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconPrevious);
            RelativeLayout ellipsisButton = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconEllipsis);
            RelativeLayout newButton = (RelativeLayout)actionBarLayout.findViewById(R.id.actionbarIconNew);
            ImageView actionbarTitleImage = (ImageView)actionBarLayout.findViewById(R.id.actionbarTitleImage);
            TextView actionbarTitle = (TextView)actionBarLayout.findViewById(R.id.actionbarTitle);

            actionBar.setCustomView(actionBarLayout);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));

            // Only the previous button is shown and wired; its clicks reach onClick with the id
            // actionbarIconPrevious.
            drawerButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
            ellipsisButton.setVisibility(View.GONE);
            newButton.setVisibility(View.GONE);

            previousButton.setOnClickListener(this);

            actionbarTitleImage.setVisibility(View.VISIBLE);
            actionbarTitle.setText(Functions.getAppName(PasswordRecoveryFinalizationActivity.this));
        }

        // Only the confirm field gets the editor listener, so the keyboard's send action submits
        // from there and not from the first field.
        passwordConfirmView.setOnEditorActionListener(this);
        sendButton.setOnClickListener(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            recoveryUsername = bundle.getString("intentRecoveryIsViaSms", "");
            recoveryResetCode = bundle.getString("intentRecoveryResetCode", "");
        }
        // The reset code is kept out of the log; only the username is written.
        MASCLog.w(this, "recoveryUsername:" + recoveryUsername + "|" + "recoveryResetCode:[hidden]" + "***");

        Functions.beginTestFairy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceBundle) {
        super.onRestoreInstanceState(savedInstanceBundle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceBundle) {
        super.onPostCreate(savedInstanceBundle);

        // Runs after onCreate and onStart, so the first field takes focus and the keyboard opens
        // once the content view is in place.
        passwordView.requestFocus();
        ViewUtility.showSoftKeyboard(PasswordRecoveryFinalizationActivity.this);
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

    //---------------------- INITIALIZE ------------------------//

    @Override
    protected void dataServiceStarted() {
    }

    //---------------------- LISTENER --------------------------//

    @Override
    public void onAlertboxPositiveButtonClick(int requestCode, Object passObject) {
        // Only these two request codes have a follow-up; alerts shown with -1 (mismatch, no
        // internet, connection failure) just close.
        switch (requestCode) {
            case Constants.ALERTBOX_RECOVERY_FINALIZATION_ERROR: {
                // A server rejection wipes both fields so the user retypes the password from the
                // start.
                clearViews();
                break;
            }
            case Constants.ALERTBOX_RECOVERY_FINALIZATION_BLANK_PASSWORD: {
                focusInvalidView();
                break;
            }
        }
    }

    @Override
    public void onAlertboxNegativeButtonClick(int requestCode, Object passObject) {
    }

    @Override
    public void onAlertboxNeutralButtonClick(int requestCode, Object passObject) {
    }

    @Override
    public void onAlertboxMultiChoiceClick(int requestCode, int position, boolean isChecked, Object passObject) {
    }

    //---------------------- METHODS ---------------------------//

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent();
        intent.putExtra("intentRecoveryIsFinalized", false);
        // The caller is told the reset was not finalized through RESULT_CANCELED and
        // intentRecoveryIsFinalized=false.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void send() {
        // Both values are trimmed, so surrounding spaces count toward neither the match nor the
        // minimum length: "  secret " and "secret" compare as equal.
        password = passwordView.getEditableText().toString().trim();
        String passwordConfirm = passwordConfirmView.getEditableText().toString().trim();

        // Checks run in a fixed order and only the first failure is shown: blank password, blank
        // confirmation, mismatch, too short, no network. The length test looks only at the first
        // field, which is enough once the two are known to be equal.
        if (!FormatUtility.isValid(password)) {
            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.invalid_password_string), "Password is blank.", Constants.ALERTBOX_RECOVERY_FINALIZATION_BLANK_PASSWORD, getString(R.string.ok_string), null);
        }
        else if (!FormatUtility.isValid(passwordConfirm)) {
            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.invalid_password_string), "Second password is blank.", Constants.ALERTBOX_RECOVERY_FINALIZATION_BLANK_PASSWORD, getString(R.string.ok_string), null);
        }
        else if (!password.contentEquals(passwordConfirm)) {
            // Shown with -1, so dismissing it neither clears nor refocuses anything.
            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.error_string), "Passwords don't match.", -1, getString(R.string.ok_string), null);
        }
        else if (password.length() < getResources().getInteger(R.integer.password_minimum)) {
            // Reuses the BLANK_PASSWORD request code so that dismissing it runs focusInvalidView,
            // which puts the cursor at the end of the short field.
            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.invalid_password_string), getString(R.string.minimum_characters_message), Constants.ALERTBOX_RECOVERY_FINALIZATION_BLANK_PASSWORD, getString(R.string.ok_string), null);
        }
        else if (!HardwareUtility.isInternetAvailable(PasswordRecoveryFinalizationActivity.this)) {
            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        }
        else {
            // The reply arrives in onBackendResponse with
            // Constants.API_PASSWORD_RECOVERY_FINALIZATION.
            APIRequest.recoverPasswordFinalization(PasswordRecoveryFinalizationActivity.this, PasswordRecoveryFinalizationActivity.this, recoveryUsername, recoveryResetCode, password);
        }
    }

    /**
     * Empties both fields and returns focus to the first; runs when a server rejection is
     * dismissed.
     */
    private void clearViews() {
        MASCLog.w(this, "clearViews");

        passwordView.setText("");
        passwordConfirmView.setText("");
        passwordView.requestFocus();

        ViewUtility.showSoftKeyboard(PasswordRecoveryFinalizationActivity.this);
    }

    /**
     * Chooses the field to focus by repeating the blank and length tests on the untrimmed text,
     * and the first match wins. A field of only spaces, which send() treated as blank, is not
     * blank here and can only be caught by the length tests; if nothing matches, focus stays put
     * and only the keyboard is shown.
     */
    private void focusInvalidView() {
        MASCLog.w(this, "focusInvalidView");

        if (passwordView.getEditableText().toString().contentEquals("")) {
            passwordView.requestFocus();
        }
        else if (passwordConfirmView.getEditableText().toString().contentEquals("")) {
            passwordConfirmView.requestFocus();
        }
        else if (passwordView.getEditableText().toString().length() < getResources().getInteger(R.integer.password_minimum)) {
            passwordView.requestFocus();
            // Puts the cursor after the existing text so the user can keep typing.
            passwordView.setSelection(passwordView.getEditableText().toString().length());
        }
        else if (passwordConfirmView.getEditableText().toString().length() < getResources().getInteger(R.integer.password_minimum)) {
            passwordConfirmView.requestFocus();
            passwordConfirmView.setSelection(passwordConfirmView.getEditableText().toString().length());
        }

        ViewUtility.showSoftKeyboard(PasswordRecoveryFinalizationActivity.this);
    }

    //---------------------- EVENTS ----------------------------//

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before dispatch; send() may open an alert whose dismissal shows
        // it again.
        ViewUtility.hideSoftKeyboard(PasswordRecoveryFinalizationActivity.this);

        switch (view.getId()) {
            case R.id.passwordRecoveryFinalizationSendButton: {
                send();
                break;
            }
            case R.id.actionbarIconPrevious: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionID, KeyEvent keyEvent) {
        ViewUtility.hideSoftKeyboard(PasswordRecoveryFinalizationActivity.this);

        if (actionID == EditorInfo.IME_ACTION_SEND) {
            send();
        }
        // Always returns true, so every editor action on the confirm field is consumed, though
        // only IME_ACTION_SEND submits.
        return true;
    }

    @Override
    public void onBackendResponse(int requestCode, String response) {
        MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|" + "response:" + ((response != null) ? response : "NULL") + "***");

        try {
            // A null or blank response is not parsed; the accessors below then read an empty
            // object.
            JSONObjectWrapper responseJSONObject = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(response))
                responseJSONObject = new JSONObjectWrapper(response.trim());

            int statusCode = APIResponse.getStatusCode(responseJSONObject);
            String statusMessage = APIResponse.getStatusMessage(responseJSONObject);
            String error = APIResponse.getError(responseJSONObject);
            String result = APIResponse.getResult(responseJSONObject);
            MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|" + "statusCode:" + statusCode + "|" + "reason:" + statusMessage + "|" + "error:" + error + "***");
            MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|" + "result:" + result + "***");

            switch (requestCode) {
                //PASSWORD RECOVERY FINALIZATION
                case Constants.API_PASSWORD_RECOVERY_FINALIZATION: {
                    // A successful reset does not finish the screen; it signs in at once with the
                    // new password, and that reply comes back as Constants.API_SIGN_IN.
                    if (statusCode == 200) {
                        APIRequest.signin(PasswordRecoveryFinalizationActivity.this, PasswordRecoveryFinalizationActivity.this, recoveryUsername, password);
                    }
                    else {
                        // On failure the "message" inside the result is shown; a blank result, or
                        // one without that key, falls back to a fixed text. Either alert clears
                        // the fields when dismissed.
                        JSONObjectWrapper resultJSONObject = null;
                        if (FormatUtility.isValidTrim(result))
                            resultJSONObject = new JSONObjectWrapper(result.trim());
                        if (resultJSONObject != null && resultJSONObject.has("message")) {
                            String message = resultJSONObject.get("message", "");
                            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.error_string), message, Constants.ALERTBOX_RECOVERY_FINALIZATION_ERROR, getString(R.string.ok_string), null);
                        }
                        else
                            CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.error_string), "Change password failed.", Constants.ALERTBOX_RECOVERY_FINALIZATION_ERROR, getString(R.string.ok_string), null);
                    }
                    break;
                }
                //SIGNIN
                case Constants.API_SIGN_IN: {
                    if (statusCode == 200) {
                        // If parseToken returns false nothing follows: no alert is shown and the
                        // screen stays open.
                        if (APIResponse.parseToken(PasswordRecoveryFinalizationActivity.this, result)) {
                            JSONObjectWrapper credentialsJSONObject = new JSONObjectWrapper();
                            credentialsJSONObject.put("username", recoveryUsername);
                            credentialsJSONObject.put("password", password);
                            // The username and new password are saved together as the account
                            // credentials.
                            SharedPreferencesWrapper.setAccountCredentials(PasswordRecoveryFinalizationActivity.this, credentialsJSONObject);

                            ((MascApplication)getApplication()).setFreshLogin(true);

                            Intent intent = new Intent();
                            // The caller gets RESULT_OK with intentBoolean=true; sign-in statuses
                            // other than 200 and 404 give no feedback.
                            intent.putExtra("intentBoolean", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                    else if (statusCode == 404) {
                        // A 404 from sign-in is reported as a connection failure, with no
                        // follow-up when it is dismissed.
                        CustomModalFragment.show(PasswordRecoveryFinalizationActivity.this, getString(R.string.error_string), getString(R.string.connection_failed_or_timed_out_string), -1, getString(R.string.ok_string), null);
                    }
                    break;
                }
            }
        }
        catch (JSONException e) {
            // A malformed response or result is only logged; no alert is shown and the user can
            // press send again.
            MASCLog.print(this, e);
        }
    }
}
