/*
 * Asks the user to type the account PIN twice and checks it against the PIN stored by
 * SharedPreferencesWrapper before reporting success to the host's AlertDialogListener with dialog
 * id 213. Cancel reports a negative click. Confirm runs four checks in order, which are PIN given,
 * confirmation given, both equal and equal to the stored PIN, and shows a CustomModalFragment
 * error on the first failure. This fragment is the listener for that error modal; its positive
 * callback repeats the checks to refocus the right field and clears both fields after a mismatch.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class ConfirmAppLaunchSecurityDialogFragment extends MASCBaseDialogFragment implements
		View.OnClickListener, AlertDialogListener {

	public static final String TAG = "ConfirmAppLaunchSecurityDialogFragment";

	/**
	 * The host activity, set in onAttach; it receives the final result under dialog id 213.
	 */
	private AlertDialogListener listener;

	private EditText securityCodeView;
	private EditText confirmSecurityCodeView;

	private static ConfirmAppLaunchSecurityDialogFragment newInstance() {
		ConfirmAppLaunchSecurityDialogFragment confirmPinDialogFragment = new ConfirmAppLaunchSecurityDialogFragment();
		Bundle args = new Bundle();
		confirmPinDialogFragment.setArguments(args);
		return confirmPinDialogFragment;
	}

	public static void show(FragmentActivity activity) {

		FragmentManager fragmentManager = showDialog(activity, TAG);

		if (fragmentManager == null) {
			return;
		}

		ConfirmAppLaunchSecurityDialogFragment confirmPinDialogFragment = newInstance();
		if (!confirmPinDialogFragment.isVisible()) {
			confirmPinDialogFragment.show(fragmentManager, TAG);
		}

		fragmentManager.popBackStack();
	}

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// AlertDialogListener.
		listener = (AlertDialogListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createDialogView() {
		View dialogView = View
				.inflate(getActivity(), R.layout.dialog_confirm_pin, null);

		securityCodeView = (EditText) dialogView
				.findViewById(R.id.confirmPinSecurityCode);

		confirmSecurityCodeView = (EditText) dialogView
				.findViewById(R.id.confirmPinConfirmSecurityCode);

		RelativeLayout negativeButton = (RelativeLayout) dialogView
				.findViewById(R.id.confirmPinButtonNegative);
		RelativeLayout positiveButton = (RelativeLayout) dialogView
				.findViewById(R.id.confirmPinButtonPositive);

		TextView negativeText = (TextView) dialogView
				.findViewById(R.id.confirmPinButtonTextNegative);
		TextView positiveText = (TextView) dialogView
				.findViewById(R.id.confirmPinButtonTextPositive);

		negativeText.setText(getActivity().getString(R.string.cancel_string)
				.toUpperCase());
		positiveText.setText(getActivity().getString(R.string.confirm_string)
				.toUpperCase());

		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);

		// Focuses the first PIN field and opens the keyboard as soon as the view is built.
		securityCodeView.requestFocus();
		ViewUtility.showSoftKeyboard(getActivity());

		// Back presses and outside touches are ignored, so the button handlers below are the only
		// way this dialog is dismissed.
		setCancelable(false);

		return dialogView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View view) {

		// The keyboard is hidden before either branch runs, including when an error modal follows.
		ViewUtility.hideSoftKeyboard(getActivity());

		switch (view.getId()) {

			case R.id.confirmPinButtonNegative:
				// dismiss() runs only when a listener is present; without one the dialog stays
				// open.
				if (listener != null) {
					listener.onAlertboxNegativeButtonClick(213, null);
					dismiss();
				}
				break;

			case R.id.confirmPinButtonPositive:

				String currentPin = SharedPreferencesWrapper.getAccountPIN(getActivity());
				String pin = securityCodeView.getEditableText().toString();
				String confirmPin = confirmSecurityCodeView.getEditableText().toString();

				// Each failing check shows a modal that calls back into this fragment, then breaks
				// out so the later checks and the success report are skipped.
				if (!FormatUtility.isValid(pin)) {
					CustomModalFragment
							.show(getActivity(),
									this,
									getActivity().getString(R.string.error_string),
									"Please enter you current PIN.",
									-1,
									getActivity().getString(R.string.ok_string),
									null);
					break;
				}

				if (!FormatUtility.isValid(confirmPin)) {
					CustomModalFragment
							.show(getActivity(),
									this,
									getActivity().getString(R.string.error_string),
									"Please confirm you current PIN.",
									-1,
									getActivity().getString(R.string.ok_string),
									null);
					break;
				}

				// The comparison is exact, character by character; for example "1234" and "1234 "
				// do not match.
				if (!pin.contentEquals(confirmPin)) {
					CustomModalFragment
							.show(getActivity(),
									this,
									getActivity().getString(R.string.error_string),
									"PINs don't match.",
									-1,
									getActivity().getString(R.string.ok_string),
									null);
					break;
				}

				// The stored PIN is compared only after both entries agree, so a typo in one field
				// is reported as a mismatch rather than as a wrong PIN.
				if (!pin.contentEquals(currentPin)) {
					CustomModalFragment
							.show(getActivity(),
									this,
									getActivity().getString(R.string.error_string),
									"The PIN provided is incorrect. Try again or reset your PIN.",
									-1,
									getActivity().getString(R.string.ok_string),
									null);
					break;
				}

				if (listener != null) {
					// Success: reports dialog id 213 to the host as a positive click, then closes.
					listener.onAlertboxPositiveButtonClick(213, null);
					dismiss();
				}

				break;
		}
	}

	@Override
	public void onAlertboxNegativeButtonClick(int dialogId, Object returnObject) {
		// The negative and neutral callbacks from the error modal are only logged.
		MASCLog.w(this, "onAlertboxNegativeButtonClick:" + dialogId + "|returnObject:"
				+ (returnObject == null ? "NULL" : returnObject) + "***");
	}

	@Override
	public void onAlertboxNeutralButtonClick(int dialogId, Object returnObject) {
		MASCLog.w(this, "onAlertboxNeutralButtonClick:" + dialogId + "|returnObject:"
				+ (returnObject == null ? "NULL" : returnObject) + "***");
	}

	@Override
	public void onAlertboxPositiveButtonClick(int dialogId, Object returnObject) {

		// Runs when the user acknowledges an error modal and repeats the Confirm checks only to
		// decide which field to focus. It never reports to the host or dismisses, so the user must
		// press Confirm again.
		String currentPin = SharedPreferencesWrapper.getAccountPIN(getActivity());
		String pin = securityCodeView.getEditableText().toString();
		String confirmPin = confirmSecurityCodeView.getEditableText().toString();

		MASCLog.w(this, "onAlertboxPositiveButtonClick dialogId:" + dialogId + "***");

		// An invalid first entry puts focus back on that field and keeps any typed text.
		if (!FormatUtility.isValid(pin)) {
			securityCodeView.requestFocus();
			ViewUtility.showSoftKeyboard(getActivity());
			return;
		}

		if (!FormatUtility.isValid(confirmPin)) {
			confirmSecurityCodeView.requestFocus();
			ViewUtility.showSoftKeyboard(getActivity());
			return;
		}

		if (!pin.contentEquals(confirmPin)) {
			// After a mismatch both fields are cleared, so the user re-enters the pair starting
			// from the first field.
			securityCodeView.setText("");
			confirmSecurityCodeView.setText("");
			securityCodeView.requestFocus();
			ViewUtility.showSoftKeyboard(getActivity());
			return;
		}

		if (!pin.contentEquals(currentPin)) {
			securityCodeView.setText("");
			confirmSecurityCodeView.setText("");
			securityCodeView.requestFocus();
			ViewUtility.showSoftKeyboard(getActivity());
			return;
		}
	}

	@Override
	public void onAlertboxMultiChoiceClick(int dialogId, int which,
			boolean isChecked, Object returnObject) {
	}
}
