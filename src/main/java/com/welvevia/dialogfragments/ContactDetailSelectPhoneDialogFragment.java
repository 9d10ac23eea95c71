/*
 * Lets the user pick one of a contact's stored phone numbers and asks the hosting activity to
 * place a call with it through onDialerCall. show passes the contact id in the arguments and
 * onCreate reads it back. createDialogView fills a spinner with formatted numbers from a
 * ContentManager query, and onItemSelected records the chosen spinner position. On select, onClick
 * runs the query again, maps the position back to the raw stored number, and sends it together
 * with the contact's profile MASC number. The host must implement ContactDialogFragmentListener,
 * and the dialog is not cancelable, so only its buttons close it.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.ContactDialogFragmentListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

/**
 * Dialog fragment that displays select phone number dialog.
 */

public class ContactDetailSelectPhoneDialogFragment extends MASCBaseDialogFragment
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	public static final String TAG = "ContactDetailSelectPhoneDialogFragment";

	/**
	 * Constant
	 */

	private static final String ARG_CONTACT_ID = "contactId";

	/*
	 * Instances
	 */

	private ContactDialogFragmentListener listener;

	private ArrayAdapter<String> phoneNumbersAdapter;

	private long contactId;
	/**
	 * Starts at 0 so the first listed number is used when the selection is never changed.
	 */
	private int phoneNumberPosition = 0;

	/*
	 * Constructors
	 */

	public ContactDetailSelectPhoneDialogFragment() {
	}

	/*
	 * Initialize fragment
	 */

	private static ContactDetailSelectPhoneDialogFragment newInstance(long contactId) {
		ContactDetailSelectPhoneDialogFragment fragment = new ContactDetailSelectPhoneDialogFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_CONTACT_ID, contactId);
		fragment.setArguments(args);
		return fragment;
	}

	public static void show(FragmentActivity fragmentActivity, long contactId) {
		FragmentManager fragmentManager = showDialog(fragmentActivity, TAG);
		if (fragmentManager == null) {
			return;
		}
		ContactDetailSelectPhoneDialogFragment fragment = newInstance(contactId);
		if (!fragment.isVisible()) {
			fragment.show(fragmentManager, TAG);
		}
		fragmentManager.popBackStack();
	}

	/*
	 * MASCBaseDialogFragment
	 */

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	/*
	 * Lifecycle
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (ContactDialogFragmentListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments contactId stays 0 and both queries run for that id.
			contactId = args.getLong(ARG_CONTACT_ID);
		}
	}

	@Override
	protected View createDialogView() {
		// assign variables
		View rootView = View.inflate(getActivity(), R.layout.dialog_contact_detail_select_email_phone, null);
		TextView titleTextView = (TextView) rootView.findViewById(R.id.contactDetailDialogSelectEmailPhoneTitle);
		Spinner phoneNumberSpinner = (Spinner) rootView.findViewById(R.id.contactDetailDialogSelectEmailPhoneSpinner);
		RelativeLayout selectButton = (RelativeLayout) rootView
				.findViewById(R.id.contactDetailDialogSelectEmailPhoneSelectButton);
		RelativeLayout cancelButton = (RelativeLayout) rootView
				.findViewById(R.id.contactDetailDialogSelectEmailPhoneCancelButton);
		// initialize view
		titleTextView.setText(R.string.select_phone_number_string);
		phoneNumberSpinner.setOnItemSelectedListener(this);
		selectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		phoneNumbersAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		phoneNumbersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		phoneNumbersAdapter.setNotifyOnChange(true);
		phoneNumberSpinner.setAdapter(phoneNumbersAdapter);
		// open content manager
		ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
		Cursor phoneNumbers = contentManager == null ? null : contentManager.selectPhoneNumbers(contactId);
		// The spinner is filled only when there is more than one row. With a single row it stays
		// empty, position 0 stays in place, and the click handler still finds that row.
		if (phoneNumbers != null && phoneNumbers.getCount() > 1) {
			for (int position = 0; position < phoneNumbers.getCount(); position++) {
				phoneNumbers.moveToPosition(position);
				String phoneNumber = phoneNumbers.getString(phoneNumbers.getColumnIndex("phoneNumber"));
				if (FormatUtility.isValid(phoneNumber)) {
					MASCLog.w(getActivity(), "phoneNumber:" + phoneNumber + "***");
					// The spinner shows the formatted form, but the number sent on select is the
					// raw stored value read from the cursor.
					phoneNumbersAdapter.add(Functions.formatCompletePhoneNumber(phoneNumber));
				}
			}
		}
		// The cursor is closed right away, because the click handler runs its own query.
		if (phoneNumbers != null && !phoneNumbers.isClosed()) {
			phoneNumbers.close();
		}
		// display dialog
		setCancelable(false);
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
	}

	/*
	 * Callbacks
	 */

	/*
	 * OnItemSelectedListener
	 */

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long resourceId) {
		MASCLog.w(this, "onItemSelected position:" + position + "***");
		// This is the spinner position. The click handler maps it back to a cursor row by skipping
		// the same invalid numbers that were skipped when filling the spinner.
		phoneNumberPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/*
	 * OnClickListener
	 */

	@Override
	public void onClick(View view) {
		ViewUtility.hideSoftKeyboard(getActivity());
		if (view.getId() == R.id.contactDetailDialogSelectEmailPhoneSelectButton && listener != null) {
			// open content manager
			ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
			Cursor phoneNumbers = contentManager == null ? null : contentManager.selectPhoneNumbers(contactId);
			String phoneNumber = null;
			// Counts only the rows that pass isValid, the same rule used when filling the spinner,
			// so the count lines up with spinner positions. For example, with rows A, B and C
			// where A fails, B is at position 0 and C at 1; choosing 1 skips A, compares 0 for B
			// with no match, then matches 1 for C.
			int validPosition = 0;
			for (int position = 0; phoneNumbers != null && phoneNumber == null
					&& position < phoneNumbers.getCount(); position++) {
				phoneNumbers.moveToPosition(position);
				String candidate = phoneNumbers.getString(phoneNumbers.getColumnIndex("phoneNumber"));
				// The post-increment compares the count before this row is added, and an invalid
				// row never reaches the increment because of the short-circuit.
				if (FormatUtility.isValid(candidate) && validPosition++ == phoneNumberPosition) {
					phoneNumber = candidate;
				}
			}
			// With no matching row no call is requested, but the dialog still closes.
			if (phoneNumber != null) {
				// The profile number is looked up for this contact and passed first, with the
				// chosen number second.
				String profilePhoneNumber = Functions.getProfileMASCNumber(getActivity(), contactId);
				listener.onDialerCall(profilePhoneNumber, phoneNumber);
			}
			// The second cursor is closed whether or not a call was requested.
			if (phoneNumbers != null && !phoneNumbers.isClosed()) {
				phoneNumbers.close();
			}
		}
		dismiss();
	}

}
