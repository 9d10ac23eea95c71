/*
 * Collects a four-character confirmation code typed one character per field, sends it with the
 * phone number from the "intentUsername" extra, and moves on to the next sign-up screen when the
 * backend accepts it. Every field reports text changes and key presses to this activity.
 * onTextChanged compares the fresh character total with the stored inputCode to decide between
 * advancing (send) and stepping back (focusOnPreviousCharacter). onKey handles delete with the
 * watchers detached. Backend replies arrive in onBackendResponse, and a resend counter kept in
 * shared preferences caps how often a new code can be requested.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

import java.net.HttpURLConnection;

/**
 * Acts as its own listener for dialogs, clicks, text watching, key events and API replies, so each
 * handler tells its source apart by request code or view id.
 */
public class CreateAccountConfirmationActivity extends MASCBaseActivity implements AlertDialogListener, View.OnClickListener, TextWatcher, View.OnKeyListener, APIListener {
	//private variables
	private EditText char1;
	private EditText char2;
	private EditText char3;
	private EditText char4;
	/**
	 * Concatenation of the four fields as last recorded; onTextChanged uses its length to tell an
	 * added character from a removed one, so send, focusOnPreviousCharacter and onKey each refresh
	 * it after reading the fields.
	 */
	private String inputCode;
	/**
	 * Set only when the launching intent carries extras; it is shown formatted, sent for
	 * validation and resend, and forwarded to the next screen.
	 */
	private String phoneNumber;

	//protected methods
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be non-null before the watchers are attached below, because onTextChanged reads its
		// length on the first change.
		inputCode = "";

		final View view = View.inflate(this, R.layout.create_account_confirmation, null);
		final TextView phoneNumberView = (TextView)view.findViewById(R.id.createAccountConfirmationPhoneNumber);
		char1 = (EditText)view.findViewById(R.id.createAccountConfirmationChar1);
		char2 = (EditText)view.findViewById(R.id.createAccountConfirmationChar2);
		char3 = (EditText)view.findViewById(R.id.createAccountConfirmationChar3);
		char4 = (EditText)view.findViewById(R.id.createAccountConfirmationChar4);
		final TextView resendButton = (TextView)view.findViewById(R.id.createAccountConfirmationResendButton);
		setContentView(view);

		// The custom action bar shows only the previous icon, whose click goes through onClick to
		// onBackPressed.
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			final View actionBarView = View.inflate(this, R.layout.actionbar, null);
			final RelativeLayout drawerIcon = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconDrawer);
			final RelativeLayout previousIcon = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconPrevious);
			final RelativeLayout ellipsisIcon = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconEllipsis);
			final RelativeLayout newIcon = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconNew);
			final TextView titleView = (TextView)actionBarView.findViewById(R.id.actionbarTitle);
			actionBar.setCustomView(actionBarView);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
			drawerIcon.setVisibility(View.GONE);
			previousIcon.setVisibility(View.VISIBLE);
			ellipsisIcon.setVisibility(View.GONE);
			newIcon.setVisibility(View.GONE);
			previousIcon.setOnClickListener(this);
			titleView.setText(getString(R.string.confirmation_string));
		}

		// All four fields share this activity's watcher and key listener; the text handlers reread
		// every field on each event rather than trusting which one changed.
		resendButton.setOnClickListener(this);
		char1.addTextChangedListener(this);
		char2.addTextChangedListener(this);
		char3.addTextChangedListener(this);
		char4.addTextChangedListener(this);
		char1.setOnKeyListener(this);
		char2.setOnKeyListener(this);
		char3.setOnKeyListener(this);
		char4.setOnKeyListener(this);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			phoneNumber = extras.getString("intentUsername");
			MASCLog.w(this, "phoneNumber:" + phoneNumber + "***");

			phoneNumberView.setText(Functions.formatCompletePhoneNumber(phoneNumber));
		}

		Functions.beginTestFairy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 605 is the one used when starting CreateAccountSelectPhoneActivity after a
		// successful validation.
		switch (requestCode) {
			// result of CreateAccountSelectPhoneActivity
			case 605: {
				if (resultCode == Activity.RESULT_OK) {
					// The next screen's boolean is copied into this screen's result before
					// finishing, so the caller sees that outcome directly; other result codes
					// leave this screen open.
					final Bundle extras = data.getExtras();
					if (extras != null) {
						final boolean intentBoolean = extras.getBoolean("intentBoolean");

						final Intent intent = new Intent();
						intent.putExtra("intentBoolean", intentBoolean);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
			break;
		}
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

		// Checked after creation so a user already at the limit gets the modal at once, and its OK
		// button finishes the screen; otherwise the fields are emptied and the first one gets
		// focus and the keyboard.
		if (SharedPreferencesWrapper.getResetCodeAttemptCount(this) >= getResources().getInteger(R.integer.reset_code_attempt_limit)) {
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.max_attempts_reached_message), Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_MAX_ATTEMPT_REACHED, getString(R.string.ok_string), null);
		}
		else {
			clearViews();
		}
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
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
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
	protected void dataServiceStarted() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//private methods
	private void focusOnPreviousCharacter() {
		// Rebuilds inputCode, then focuses the filled field just before the first empty one. The
		// three checks are independent and later matches win; for example with "1","","3","" both
		// the first and third match and char3 ends with focus.
		final String character1 = char1.getEditableText().toString().trim();
		final String character2 = char2.getEditableText().toString().trim();
		final String character3 = char3.getEditableText().toString().trim();
		final String character4 = char4.getEditableText().toString().trim();

		inputCode = (character1 + character2 + character3 + character4).trim();

		MASCLog.w(this, "focusOnPreviousCharacter inputCode:" + ((inputCode != null) ? inputCode : "NULL") + "|character1:" + character1 + "|character2:" + character2 + "|character3:" + character3 + "|character4:" + character4 + "***");

		if ((character1 != null) && (character1.length() > 0) && (character2 != null) && (character2.length() == 0)) {
			char1.requestFocus();
		}
		if ((character2 != null) && (character2.length() > 0) && (character3 != null) && (character3.length() == 0)) {
			char2.requestFocus();
		}
		if ((character3 != null) && (character3.length() > 0) && (character4 != null) && (character4.length() == 0)) {
			char3.requestFocus();
		}
	}

	/**
	 * Same scan as focusOnPreviousCharacter but focuses the empty field after a filled one; for
	 * example "1","2","","" sends focus to char3. The request goes out only once all four fields
	 * hold text.
	 */
	private void send() {
		final String character1 = char1.getEditableText().toString().trim();
		final String character2 = char2.getEditableText().toString().trim();
		final String character3 = char3.getEditableText().toString().trim();
		final String character4 = char4.getEditableText().toString().trim();

		inputCode = (character1 + character2 + character3 + character4).trim();

		MASCLog.w(this, "send inputCode:" + ((inputCode != null) ? inputCode : "NULL") + "|character1:" + character1 + "|character2:" + character2 + "|character3:" + character3 + "|character4:" + character4 + "***");

		if ((character1 != null) && (character1.length() > 0) && (character2 != null) && (character2.length() == 0)) {
			char2.requestFocus();
		}
		if ((character2 != null) && (character2.length() > 0) && (character3 != null) && (character3.length() == 0)) {
			char3.requestFocus();
		}
		if ((character3 != null) && (character3.length() > 0) && (character4 != null) && (character4.length() == 0)) {
			char4.requestFocus();
		}

		if ((character1 != null) && (character1.length() > 0) && (character2 != null) && (character2.length() > 0) && (character3 != null) && (character3.length() > 0) && (character4 != null) && (character4.length() > 0)) {
			ViewUtility.hideSoftKeyboard(this);

			// With no connection a plain modal (request code -1) is shown and the typed code stays
			// in place for another try.
			if (!HardwareUtility.isInternetAvailable(this)) {
				CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
			}
			else {
				// Parentheses are stripped from the number for validation; the resend request in
				// onClick passes phoneNumber unchanged.
				APIRequest.validateCreateAccountConfirmation(this, this, "", phoneNumber.replace("(", "").replace(")", ""), inputCode);
			}
		}
	}

	private void clearViews() {
		MASCLog.w(this, "clearViews");

		// Each setText fires onTextChanged; since the total never grows, focusOnPreviousCharacter
		// runs each time and inputCode ends up empty.
		char1.setText("");
		char2.setText("");
		char3.setText("");
		char4.setText("");
		char1.requestFocus();

		ViewUtility.showSoftKeyboard(this);
	}

	//public methods
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onAlertboxMultiChoiceClick(int requestCode, int which, boolean isChecked, Object data) {
	}

	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object data) {
	}

	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object data) {
	}

	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object data) {
		// Only the two request codes below have follow-up actions; modals shown with -1 simply
		// close.
		switch (requestCode) {
			// attempt limit reached: leave the screen
			case Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_MAX_ATTEMPT_REACHED: {
				final Intent intent = new Intent();
				// Leaving after the attempt limit reports RESULT_CANCELED with a false boolean,
				// unlike the forwarded RESULT_OK path in onActivityResult.
				intent.putExtra("intentBoolean", false);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
			break;

			// code resent or invalid: let the user type it again
			case Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_PHONE: {
				clearViews();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Hidden for every click, including the back icon.
		ViewUtility.hideSoftKeyboard(this);

		final int viewId = view.getId();

		switch (viewId) {
			case R.id.actionbarIconPrevious: {
				onBackPressed();
			}
			break;

			case R.id.createAccountConfirmationResendButton: {
				// The counter is incremented only when a resend request is actually made, before
				// any reply, and reset only by a successful validation in onBackendResponse. For
				// example, with a limit of 3, the fourth tap shows the limit modal.
				if (SharedPreferencesWrapper.getResetCodeAttemptCount(this) >= getResources().getInteger(R.integer.reset_code_attempt_limit)) {
					CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.max_attempts_reached_message), Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_MAX_ATTEMPT_REACHED, getString(R.string.ok_string), null);
				}
				else if (!HardwareUtility.isInternetAvailable(this)) {
					CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
				}
				else {
					SharedPreferencesWrapper.incrementResetCodeAttemptCount(this);

					APIRequest.confirmResendCreateAccountPhoneNumber(this, this, "", phoneNumber);
				}
			}
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Trimmed lengths are summed, so spaces never count as input.
		final String character1 = char1.getEditableText().toString().trim();
		final String character2 = char2.getEditableText().toString().trim();
		final String character3 = char3.getEditableText().toString().trim();
		final String character4 = char4.getEditableText().toString().trim();
		final int newCount = character1.length() + character2.length() + character3.length() + character4.length();

		MASCLog.w(this, "onTextChanged charSequence:" + ((charSequence == null) ? "NULL" : charSequence) + "|newCount:" + newCount + "|inputCodeLength:" + inputCode.length() + "***");

		// a character was added: move forward, otherwise move back
		if (newCount > inputCode.length()) {
			send();
		}
		else {
			focusOnPreviousCharacter();
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		MASCLog.w(this, "onKey keyCode:" + keyCode + "|KeyEvent.KEYCODE_DEL:" + KeyEvent.KEYCODE_DEL + "***");

		// Watchers are removed first so the setText calls below do not re-enter onTextChanged and
		// change focus a second time; inputCode is then rebuilt by hand and the watchers restored.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			char1.removeTextChangedListener(this);
			char2.removeTextChangedListener(this);
			char3.removeTextChangedListener(this);
			char4.removeTextChangedListener(this);

			final int viewId = view.getId();

			final String character1 = char1.getEditableText().toString().trim();
			final String character2 = char2.getEditableText().toString().trim();
			final String character3 = char3.getEditableText().toString().trim();
			final String character4 = char4.getEditableText().toString().trim();

			MASCLog.w(this, "onKey viewId:" + viewId + "|inputCode:" + ((inputCode != null) ? inputCode : "NULL") + "|character1:" + character1 + "|character2:" + character2 + "|character3:" + character3 + "|character4:" + character4 + "***");

			// Delete in an empty field clears the field before it and moves focus there; for
			// example with "4","","","" and focus on char2, char1 is emptied and focused.
			if ((character1 != null) && (character1.length() > 0) && (character2 != null) && (character2.length() == 0) && (viewId == R.id.createAccountConfirmationChar2)) {
				char1.setText("");
				char1.requestFocus();
			}
			if ((character2 != null) && (character2.length() > 0) && (character3 != null) && (character3.length() == 0) && (viewId == R.id.createAccountConfirmationChar3)) {
				char2.setText("");
				char2.requestFocus();
			}
			if ((character3 != null) && (character3.length() > 0) && (character4 != null) && (character4.length() == 0) && (viewId == R.id.createAccountConfirmationChar4)) {
				char3.setText("");
				char3.requestFocus();
			}

			inputCode = (char1.getEditableText().toString().trim() + char2.getEditableText().toString().trim() + char3.getEditableText().toString().trim() + char4.getEditableText().toString().trim()).trim();

			char1.addTextChangedListener(this);
			char2.addTextChangedListener(this);
			char3.addTextChangedListener(this);
			char4.addTextChangedListener(this);
		}

		// Returning false leaves the key event to the field's default handling as well.
		return false;
	}

	@Override
	public void onBackendResponse(int requestCode, String response) {
		MASCLog.e(this, "onBackendResponse requestCode:" + requestCode + "|response:" + ((response != null) ? response : "NULL") + "***");

		ViewUtility.hideSoftKeyboard(this);

		try {
			// A blank or null response becomes an empty wrapper, so the status lookup still runs;
			// a parse failure is only logged and no dialog appears.
			final JSONObjectWrapper jsonResponse = FormatUtility.isValidTrim(response) ? new JSONObjectWrapper(response.trim()) : new JSONObjectWrapper();
			final int responseCode = APIResponse.getStatusCode(jsonResponse);

			MASCLog.w(this, "onBackendResponse requestCode:" + requestCode + "|statusCode:" + responseCode + "***");

			switch (requestCode) {
				// confirmation code resent
				case Constants.API_CONFIRM_AGAIN_SIGNUP_PHONE: {
					// The success modal uses the confirm-phone request code, so its OK empties the
					// fields for the new code; failure uses -1 and leaves them as typed.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						CustomModalFragment.show(this, getString(R.string.confirmation_string), "Confirmation code has been resent.", Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_PHONE, getString(R.string.ok_string), null);
					}
					else {
						CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), -1, getString(R.string.ok_string), null);
					}
				}
				break;

				// confirmation code validated
				case Constants.API_VALIDATE_CREATE_ACCOUNT_CONFIRMATION: {
					// Validation success is signalled by HTTP 302, not 200; the resend counter is
					// cleared and the next screen is started with request code 605, whose result
					// onActivityResult forwards.
					if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
						SharedPreferencesWrapper.clearResetCodeAttemptCount(this);

						final Intent intent = new Intent(this, CreateAccountSelectPhoneActivity.class);
						intent.putExtra("intentUsername", phoneNumber);
						startActivityForResult(intent, 605);
					}
					else {
						// Any other status is treated as a wrong code, and the modal's OK clears
						// the fields through onAlertboxPositiveButtonClick.
						CustomModalFragment.show(this, getString(R.string.invalid_code_string), getString(R.string.invalid_code_message), Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_PHONE, getString(R.string.ok_string), null);
					}
				}
				break;
			}
		}
		catch (JSONException e) {
			MASCLog.print(this, e);
		}
	}
}
