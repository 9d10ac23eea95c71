/*
 * Lets the user pick one of a contact's stored email addresses from a spinner and passes the
 * choice to the hosting activity's onEmail. show puts the contact id in the arguments, and
 * onCreate reads it back. createDialogView queries the ContentManager for that contact's addresses
 * to fill the spinner and closes the cursor. onItemSelected records the spinner position, and the
 * select button runs the same query again to turn that position into an address. The host must
 * implement ContactDialogFragmentListener, and the dialog is not cancelable, so only its buttons
 * close it.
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
 * Dialog fragment that displays select email address dialog.
 */

public class ContactDetailSelectEmailDialogFragment extends MASCBaseDialogFragment
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	public static final String TAG = "ContactDetailSelectEmailDialogFragment";

	/**
	 * Constant
	 */

	private static final String ARG_CONTACT_ID = "contactId";

	/*
	 * Instances
	 */

	private ContactDialogFragmentListener listener;

	private ArrayAdapter<String> emailAddressesAdapter;

	private long contactId;
	/**
	 * Starts at 0 so the first entry is used when the user never changes the spinner.
	 */
	private int emailAddressPosition = 0;

	/*
	 * Constructors
	 */

	public ContactDetailSelectEmailDialogFragment() {
	}

	/*
	 * Initialize fragment
	 */

	private static ContactDetailSelectEmailDialogFragment newInstance(long contactId) {
		ContactDetailSelectEmailDialogFragment fragment = new ContactDetailSelectEmailDialogFragment();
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
		ContactDetailSelectEmailDialogFragment fragment = newInstance(contactId);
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
			// Without arguments contactId stays 0 and the queries run for that id.
			contactId = args.getLong(ARG_CONTACT_ID);
		}
	}

	@Override
	protected View createDialogView() {
		// assign variables
		View rootView = View.inflate(getActivity(), R.layout.dialog_contact_detail_select_email_phone, null);
		Spinner emailAddressSpinner = (Spinner) rootView.findViewById(R.id.contactDetailDialogSelectEmailPhoneSpinner);
		RelativeLayout selectButton = (RelativeLayout) rootView
				.findViewById(R.id.contactDetailDialogSelectEmailPhoneSelectButton);
		RelativeLayout cancelButton = (RelativeLayout) rootView
				.findViewById(R.id.contactDetailDialogSelectEmailPhoneCancelButton);
		// initialize view
		emailAddressSpinner.setOnItemSelectedListener(this);
		selectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		emailAddressesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		emailAddressesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		emailAddressesAdapter.setNotifyOnChange(true);
		emailAddressSpinner.setAdapter(emailAddressesAdapter);
		// open content manager
		ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
		Cursor emailAddresses = contentManager == null ? null : contentManager.selectEmailAddresses(contactId);
		// The spinner is filled only when the contact has more than one address. With a single
		// address it stays empty, and the click handler reads the only cursor row instead.
		if (emailAddresses != null && emailAddresses.getCount() > 1) {
			for (int position = 0; position < emailAddresses.getCount(); position++) {
				emailAddresses.moveToPosition(position);
				String emailAddress = emailAddresses
						.getString(emailAddresses.getColumnIndex("emailAddress"));
				// Addresses that fail FormatUtility.isValid are skipped, so a spinner position can
				// be lower than the cursor row it came from.
				if (FormatUtility.isValid(emailAddress)) {
					MASCLog.w(getActivity(), "emailAddress:" + emailAddress + "***");
					emailAddressesAdapter.add(emailAddress);
				}
			}
		}
		// The cursor is closed whether or not it was used, because the click handler runs its own
		// query.
		if (emailAddresses != null && !emailAddresses.isClosed()) {
			emailAddresses.close();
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
		// This is the spinner position. The click handler reads the address at this position from
		// the adapter when the spinner is filled, and uses it as a cursor row index otherwise.
		emailAddressPosition = position;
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
			Cursor emailAddresses = contentManager == null ? null : contentManager.selectEmailAddresses(contactId);
			// The position must also fall inside the fresh cursor, or no address is sent. For
			// example, with one stored address the adapter is empty and the position is 0; the
			// cursor count of 1 passes this check, and the adapter count of 0 sends the code to
			// row 0 of the cursor.
			if (emailAddresses != null && emailAddresses.getCount() > emailAddressPosition) {
				// When the spinner was filled, the address shown at the chosen position is used as
				// it appears.
				String emailAddress = emailAddressesAdapter.getCount() > emailAddressPosition
						? emailAddressesAdapter.getItem(emailAddressPosition) : null;
				if (emailAddress == null) {
					emailAddresses.moveToPosition(emailAddressPosition);
					emailAddress = emailAddresses
							.getString(emailAddresses.getColumnIndex("emailAddress"));
				}
				listener.onEmail(emailAddress);
			}
			// This second cursor is closed here on both paths, whether or not an address was sent.
			if (emailAddresses != null && !emailAddresses.isClosed()) {
				emailAddresses.close();
			}
		}
		// Select and cancel both close the dialog, as does a select that found no address.
		dismiss();
	}

}
