/*
 * Collects a reset code typed across four EditTexts and submits it as soon as all four hold text.
 * Every change in any box calls send(), which moves focus to the next empty box. Once all four are
 * filled, send() joins them, checks the result is digits only and that the network is up, then
 * calls APIRequest.recoverPasswordValidation. onBackendResponse either shows the server's message
 * for a 400 or finishes with RESULT_OK, handing back the username and the code for the
 * finalization step. Invalid-code alerts clear all four boxes when dismissed.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.welvevia.MASCBaseActivity;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

/**
 * Acts as the TextWatcher for all four boxes, so a change in any of them reaches the same
 * onTextChanged.
 */
public class PasswordRecoveryValidationActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener, TextWatcher, APIListener {

    /**
     * The four code boxes, read left to right in send() and joined in that order.
     */
    private EditText char1                  = null;
    private EditText char2                  = null;
    private EditText char3                  = null;
    private EditText char4                  = null;


    //---------------------- BASE ACTIVITY ---------------------//

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(PasswordRecoveryValidationActivity.this);
    }

    //---------------------- ANDROID ---------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        View view = View.inflate(this, R.layout.password_recovery_validation, null);
        TextView messageTextView = (TextView)view.findViewById(R.id.passwordRecoveryValidationMessage);
        char1 = (EditText)view.findViewById(R.id.passwordRecoveryValidationChar1);
        char2 = (EditText)view.findViewById(R.id.passwordRecoveryValidationChar2);
        char3 = (EditText)view.findViewById(R.id.passwordRecoveryValidationChar3);
        char4 = (EditText)view.findViewById(R.id.passwordRecoveryValidationChar4);

        setContentView(view);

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

            drawerButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
            ellipsisButton.setVisibility(View.GONE);
            newButton.setVisibility(View.GONE);

            previousButton.setOnClickListener(this);

            actionbarTitleImage.setVisibility(View.VISIBLE);
            actionbarTitle.setText(Functions.getAppName(PasswordRecoveryValidationActivity.this));
        }

        // One watcher instance serves all four fields; onTextChanged does not check which box
        // changed and re-reads all of them.
        char1.addTextChangedListener(this);
        char2.addTextChangedListener(this);
        char3.addTextChangedListener(this);
        char4.addTextChangedListener(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The boolean under "intentRecoveryUsername" picks the instruction text; a missing key
            // defaults to true and so to the SMS message. With no extras at all, the layout's own
            // text stays.
            boolean isSMS = bundle.getBoolean("intentRecoveryUsername", true);

            if (isSMS)
                messageTextView.setText(R.string.password_recovery_validation_sms_message);
            else
                messageTextView.setText(R.string.password_recovery_validation_email_message);
        }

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

        // Starts with empty boxes, focus on the first and the keyboard open. Each setText("")
        // fires onTextChanged, but send() does nothing while all boxes are empty.
        clearViews();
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
        switch (requestCode) {
            // Only invalid-code alerts reset the boxes; the no-internet alert uses -1 and leaves
            // the typed code in place.
            case Constants.ALERTBOX_RECOVERY_INVALID_CODE: {
                clearViews();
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
        // The caller is told the code was not validated through RESULT_CANCELED and
        // intentRecoveryIsValidated=false.
        intent.putExtra("intentRecoveryIsValidated", false);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void send() {
        String char1String = char1.getEditableText().toString().trim();
        String char2String = char2.getEditableText().toString().trim();
        String char3String = char3.getEditableText().toString().trim();
        String char4String = char4.getEditableText().toString().trim();

        // Focus goes to an empty box that follows a filled one, and when several conditions hold,
        // the last requestFocus wins. With "1", "", "5", "" in the boxes, box 2 and then box 4 are
        // focused, leaving focus on box 4.
        if (char1String != null && char1String.length() > 0 && char2String != null && char2String.length() == 0)
            char2.requestFocus();
        if (char2String != null && char2String.length() > 0 && char3String != null && char3String.length() == 0)
            char3.requestFocus();
        if (char3String != null && char3String.length() > 0 && char4String != null && char4String.length() == 0)
            char4.requestFocus();

        // Submission happens only when all four boxes are non-blank after trimming; a box holding
        // just a space counts as empty.
        if (char1String != null && char1String.length() > 0 && char2String != null && char2String.length() > 0 && char3String != null && char3String.length() > 0 && char4String != null && char4String.length() > 0) {
            ViewUtility.hideSoftKeyboard(PasswordRecoveryValidationActivity.this);

            // With "1", "2", "3", "4" the code is "1234", which passes the digit test below; "1",
            // "a", "3", "4" gives "1a34" and the not-valid alert.
            String resetCode = (char1String + char2String + char3String + char4String).trim();
            MASCLog.w(this, "send resetCodeString:[hidden]" + "***");

            if (resetCode.contentEquals("")) {
                CustomModalFragment.show(PasswordRecoveryValidationActivity.this, getString(R.string.invalid_code_string), "Reset code is blank.", Constants.ALERTBOX_RECOVERY_INVALID_CODE, getString(R.string.ok_string), null);
            }
            else if (!resetCode.matches("[0-9]+")) {
                CustomModalFragment.show(PasswordRecoveryValidationActivity.this, getString(R.string.invalid_code_string), "Reset code is not valid.", Constants.ALERTBOX_RECOVERY_INVALID_CODE, getString(R.string.ok_string), null);
            }
            else if (!HardwareUtility.isInternetAvailable(PasswordRecoveryValidationActivity.this)) {
                CustomModalFragment.show(PasswordRecoveryValidationActivity.this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
            }
            else {
                // The reply arrives in onBackendResponse with
                // Constants.API_PASSWORD_RECOVERY_VALIDATION.
                APIRequest.recoverPasswordValidation(PasswordRecoveryValidationActivity.this, PasswordRecoveryValidationActivity.this, resetCode);
            }
        }
    }

    /**
     * Resets the whole code so the user starts again at the first box; runs at start-up and when
     * an invalid-code alert is dismissed.
     */
    private void clearViews() {
        MASCLog.w(this, "clearViews");

        char1.setText("");
        char2.setText("");
        char3.setText("");
        char4.setText("");
        char1.requestFocus();

        ViewUtility.showSoftKeyboard(PasswordRecoveryValidationActivity.this);
    }

    //---------------------- EVENTS ----------------------------//

    @Override
    public void onClick(View view) {
        // Hides the keyboard for any click; only the action bar's previous button is handled.
        ViewUtility.hideSoftKeyboard(PasswordRecoveryValidationActivity.this);

        switch (view.getId()) {
            case R.id.actionbarIconPrevious: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Every change, including the clears in clearViews, runs send(). A full code is therefore
        // submitted by the change that fills the last empty box, and again by any later edit that
        // leaves all four filled.
        MASCLog.w(this, "onTextChanged charSequence:" + charSequence + "|" + "count:" + count + "***");

        send();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBackendResponse(int requestCode, String response) {
        MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|" + "response:" + ((response != null) ? response : "NULL") + "***");

        // The keyboard is hidden on every reply; clearViews shows it again when an invalid-code
        // alert is dismissed.
        ViewUtility.hideSoftKeyboard(PasswordRecoveryValidationActivity.this);

        try {
            String returnString = null;

            // A null or blank response is not parsed; status and result are then read from an
            // empty object.
            JSONObjectWrapper responseJSONObject = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(response))
                responseJSONObject = new JSONObjectWrapper(response.trim());

            int statusCode = APIResponse.getStatusCode(responseJSONObject);
            String result = APIResponse.getResult(responseJSONObject);
            MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|" + "statusCode:" + statusCode + "|" + "result:" + result + "***");

            switch (requestCode) {
                //PASSWORD RECOVERY VALIDATION
                case Constants.API_PASSWORD_RECOVERY_VALIDATION: {
                    // A 400 means the code was rejected. The "message" inside the result is shown
                    // when present and a fixed text otherwise; both alerts clear the boxes when
                    // dismissed.
                    if (statusCode == 400) {
                        if (FormatUtility.isValidTrim(result.trim()) && new JSONObjectWrapper(result.trim()) != null && new JSONObjectWrapper(result.trim()).has("message")) {
                            String message = new JSONObjectWrapper(result.trim()).get("message", "");
                            CustomModalFragment.show(PasswordRecoveryValidationActivity.this, getString(R.string.invalid_code_string), message, Constants.ALERTBOX_RECOVERY_INVALID_CODE, getString(R.string.ok_string), null);
                        }
                        else
                            CustomModalFragment.show(PasswordRecoveryValidationActivity.this, getString(R.string.error_string), "Validate reset code failed.", Constants.ALERTBOX_RECOVERY_INVALID_CODE, getString(R.string.ok_string), null);
                    }
                    else if (FormatUtility.isValidTrim(result)) {
                        // Any status other than 400 with a non-blank result is taken as
                        // acceptance; a non-400 reply with a blank result does nothing and leaves
                        // the boxes filled.
                        returnString = APIResponse.getReturnString(responseJSONObject);
                        JSONObjectWrapper resultJSONObject = new JSONObjectWrapper(result.trim());

                        Intent intent = new Intent();
                        if (resultJSONObject != null) {
                            // The username from the result goes back under
                            // "intentRecoveryIsViaSms", the key
                            // PasswordRecoveryFinalizationActivity reads its username from; a
                            // missing username becomes "".
                            String username = resultJSONObject.get("username", "");
                            intent.putExtra("intentRecoveryIsViaSms", username);
                        }
                        // The code handed back is APIResponse.getReturnString of the whole
                        // response, not the digits typed here.
                        intent.putExtra("intentRecoveryResetCode", returnString);
                        intent.putExtra("intentRecoveryIsValidated", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                }
            }
        }
        catch (JSONException e) {
            // Parse errors are only logged; no alert appears and the boxes keep their contents, so
            // the next edit submits again.
            MASCLog.print(this, e);
        }
    }
}
