/*
 * Creates or edits one phone-number entry held as a JSON object with "description", "number" and
 * "default" keys, and reports the result to the hosting activity. show serializes the object into
 * the arguments as a string, and onCreate parses it back, deciding whether this is a new entry and
 * keeping a copy of the original when it is an edit. The spinner, checkbox and text watcher write
 * into the working object as the user interacts. The save button copies the typed number in and
 * calls the add or edit callback. The dialog is not cancelable, so its two buttons are the way to
 * close it, and each click dismisses it.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.listeners.ContactDialogFragmentListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

/**
 * Dialog fragment that displays contact detail phone number creator/viewer.
 */

public class ContactDetailPhoneDialogFragment extends MASCBaseDialogFragment
		implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		TextWatcher {

	public static final String TAG = "ContactDetailPhoneDialogFragment";

	/**
	 * Constant
	 */

	private static final String ARG_PHONE_NUMBER_OBJECT = "phoneNumberObject";

	/*
	 * Instances
	 */

	private ContactDialogFragmentListener listener;

	private ArrayAdapter<String> descriptionAdapter;
	private EditText phoneNumberView;

	/**
	 * Working copy that the spinner, checkbox and save handler write into, and that is handed to
	 * the listener on save.
	 */
	private JSONObjectWrapper phoneNumberObject;
	/**
	 * Snapshot taken in onCreate before any change, passed with the edited object so the listener
	 * can tell which entry is being replaced; it stays null for a new entry.
	 */
	private JSONObjectWrapper oldPhoneNumberObject;

	/**
	 * Chooses between the add and edit callbacks in onClick.
	 */
	private boolean isNewPhoneNumber = false;

	/*
	 * Constructors
	 */

	public ContactDetailPhoneDialogFragment() {
	}

	/*
	 * Initialize fragment
	 */

	private static ContactDetailPhoneDialogFragment newInstance(JSONObjectWrapper phoneNumberObject) {
		ContactDetailPhoneDialogFragment fragment = new ContactDetailPhoneDialogFragment();
		Bundle args = new Bundle();
		// A null object is stored as an empty string rather than left out, so onCreate always
		// finds the key.
		args.putString(ARG_PHONE_NUMBER_OBJECT, phoneNumberObject != null ? phoneNumberObject.toString() : "");
		fragment.setArguments(args);
		return fragment;
	}

	public static void show(FragmentActivity fragmentActivity, JSONObjectWrapper phoneNumberObject) {
		FragmentManager fragmentManager = showDialog(fragmentActivity, TAG);
		if (fragmentManager == null) {
			return;
		}
		ContactDetailPhoneDialogFragment fragment = newInstance(phoneNumberObject);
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
			try {
				String phoneNumberObjectString = args.getString(ARG_PHONE_NUMBER_OBJECT);
				// The string is trimmed before parsing so surrounding whitespace does not break
				// the JSON parse.
				if (JSONObjectWrapper.isValid(phoneNumberObjectString)) {
					phoneNumberObject = new JSONObjectWrapper(phoneNumberObjectString.trim());
					isNewPhoneNumber = false;
				}
				// Any object that fails isValid here is replaced by an empty wrapper and marked
				// new. Otherwise it is an edit, and a separate copy is kept so later puts on the
				// working object do not change the snapshot.
				if (!JSONObjectWrapper.isValid(phoneNumberObject)) {
					phoneNumberObject = new JSONObjectWrapper();
					isNewPhoneNumber = true;
				} else {
					oldPhoneNumberObject = new JSONObjectWrapper(phoneNumberObject);
				}
			} catch (JSONException e) {
				// A parse failure is only logged, and the fields keep whatever values they had.
				MASCLog.print(getActivity(), e);
			}
		}
	}

	@Override
	protected View createDialogView() {
		// assign variables
		View rootView = View.inflate(getActivity(), R.layout.dialog_contact_detail_phone, null);
		Spinner descriptionSpinner = (Spinner) rootView.findViewById(R.id.contactDetailDialogPhoneDescriptionSpinner);
		phoneNumberView = (EditText) rootView.findViewById(R.id.contactDetailDialogPhoneContent);
		CheckBox setPrimaryCheckBox = (CheckBox) rootView.findViewById(R.id.contactDetailDialogPhoneSetPrimary);
		RelativeLayout saveButton = (RelativeLayout) rootView.findViewById(R.id.contactDetailDialogPhoneSaveButton);
		RelativeLayout cancelButton = (RelativeLayout) rootView.findViewById(R.id.contactDetailDialogPhoneCancelButton);
		TextView saveTextView = (TextView) rootView.findViewById(R.id.contactDetailDialogPhoneSave);
		// initialize view
		descriptionSpinner.setOnItemSelectedListener(this);
		setPrimaryCheckBox.setOnCheckedChangeListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		phoneNumberView.addTextChangedListener(this);
		descriptionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		descriptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		descriptionAdapter.setNotifyOnChange(true);
		descriptionSpinner.setAdapter(descriptionAdapter);
		// An object that passes isValid prefills the form, and the save button then reads as Save
		// instead of Add.
		if (JSONObjectWrapper.isValid(phoneNumberObject)) {
			String description = phoneNumberObject.get("description", "");
			String number = phoneNumberObject.get("number", "");
			boolean selected = phoneNumberObject.get("default", Boolean.valueOf(false));
			// The text watcher is already attached, so a stored number that fits the formatting
			// pattern is cleaned up right away by onTextChanged.
			phoneNumberView.setText(number);
			// The change listener is already attached, so checking the box here writes "default"
			// back into the object; leaving it unchecked causes no state change and so no
			// callback.
			setPrimaryCheckBox.setChecked(selected);
			// A stored description that is not in the list yet is added before the defaults, so it
			// takes index 0 and the defaults shift down by one.
			if (FormatUtility.isValid(description) && descriptionAdapter.getPosition(description) < 0) {
				descriptionAdapter.add(description);
			}
			saveTextView.setText(R.string.save_string);
		} else {
			saveTextView.setText(R.string.add_string);
		}
		// Each default is added only when missing, so a stored description equal to one of them is
		// not listed twice. For a new entry the order is Home, Work, Mobile, Travel, Wearable,
		// MASC, Other.
		if (descriptionAdapter.getPosition("Home") < 0) {
			descriptionAdapter.add("Home");
		}
		if (descriptionAdapter.getPosition("Work") < 0) {
			descriptionAdapter.add("Work");
		}
		if (descriptionAdapter.getPosition("Mobile") < 0) {
			descriptionAdapter.add("Mobile");
		}
		if (descriptionAdapter.getPosition("Travel") < 0) {
			descriptionAdapter.add("Travel");
		}
		if (descriptionAdapter.getPosition("Wearable") < 0) {
			descriptionAdapter.add("Wearable");
		}
		if (descriptionAdapter.getPosition("MASC") < 0) {
			descriptionAdapter.add("MASC");
		}
		if (descriptionAdapter.getPosition("Other") < 0) {
			descriptionAdapter.add("Other");
		}
		// Selects the stored description when there is one in the list, otherwise index 2 ("Mobile").
		// Selecting also fires onItemSelected, which writes the selected entry into the object's
		// description.
		int storedPosition = JSONObjectWrapper.isValid(phoneNumberObject)
				? descriptionAdapter.getPosition(phoneNumberObject.get("description", "")) : -1;
		if (storedPosition >= 0) {
			descriptionSpinner.setSelection(storedPosition);
		} else if (descriptionAdapter.getCount() >= 3) {
			descriptionSpinner.setSelection(2);
		}
		// display view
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
		// The chosen label replaces the object's description, and this also runs for the selection
		// made in createDialogView.
		String selectedDescription = descriptionAdapter.getItem(position);
		MASCLog.w(this, "onItemSelected selectedDescription:" + selectedDescription + "***");
		try {
			phoneNumberObject.put("description", selectedDescription);
		} catch (JSONException e) {
			MASCLog.print(getActivity(), e);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/*
	 * OnCheckedChangeListener
	 */

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		MASCLog.w(this, "onCheckedChanged isChecked:" + isChecked + "***");
		try {
			// Toggling the checkbox updates the object's "default" flag immediately, not at save
			// time.
			phoneNumberObject.put("default", isChecked);
		} catch (JSONException e) {
			MASCLog.print(getActivity(), e);
		}
	}

	/*
	 * OnClickListener
	 */

	@Override
	public void onClick(View view) {
		// The keyboard is hidden first, because the dialog is about to close for either button.
		ViewUtility.hideSoftKeyboard(getActivity());
		if (view.getId() == R.id.contactDetailDialogPhoneSaveButton && listener != null) {
			try {
				// The number is read from the field only at save time, trimmed, after any
				// rewriting onTextChanged has done.
				phoneNumberObject.put("number", phoneNumberView.getEditableText().toString().trim());
			} catch (JSONException e) {
				MASCLog.print(getActivity(), e);
			}
			// A new entry goes to the add callback. An edit sends both the snapshot and the
			// changed object.
			if (isNewPhoneNumber) {
				listener.onContactDialogAddPhoneNumber(phoneNumberObject);
			} else {
				listener.onContactDialogEditPhoneNumber(oldPhoneNumberObject, phoneNumberObject);
			}
		}
		// Cancel, or save with no listener, only closes the dialog and discards the working
		// object's changes.
		dismiss();
	}

	/*
	 * TextWatcher
	 */

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		MASCLog.w(this, "onTextChanged charSequence:" + charSequence + "***");
		String phoneNumber = charSequence.toString();
		// The whole text must be 10 to 16 characters drawn from space, digits, plus and the range
		// '(' to '.', which spans ( ) * + , - . For example, "(555) 123-4567" has 14 characters,
		// matches, and becomes "5551234567". Text shorter than 10 characters is left as typed.
		if (phoneNumber.matches("[ +0-9)(-.]{10,16}")) {
			// replace formatting characters such as () - . and spaces (preserve + sign)
			phoneNumber = phoneNumber.replaceAll("[-.() ]", "");
			// The watcher is detached around setText so that rewriting the text does not call
			// onTextChanged again from inside itself.
			phoneNumberView.removeTextChangedListener(this);
			phoneNumberView.setText(phoneNumber);
			phoneNumberView.addTextChangedListener(this);
			// only set the selection if the phone number is not empty
			if (phoneNumber.length() > 0) {
				// setText puts the cursor back at the start, so it is moved to the end to let
				// typing continue where it was.
				phoneNumberView.setSelection(phoneNumber.length());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

}
