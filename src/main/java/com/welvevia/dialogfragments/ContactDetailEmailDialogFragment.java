/*
 * Edits or adds one email address of a contact, held as a JSON object with "description" and
 * "emailAddress" keys. The caller's object travels as a string argument. onCreate parses it,
 * keeping a copy as the old value, or starts an empty object flagged as new. createDialogView
 * fills the address field and the description spinner. Each spinner selection writes "description"
 * into the object at once; Save writes the typed address and reports an add or an edit to the
 * host's ContactDialogFragmentListener. Every button click dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class ContactDetailEmailDialogFragment extends MASCBaseDialogFragment
    implements AdapterView.OnItemSelectedListener, View.OnClickListener {
  public final static String TAG = "ContactDetailEmailDialogFragment";
  private final static String ARG_EMAIL_ADDRESS_OBJECT = "emailAddressObject";

  private ArrayAdapter<String>          descriptionAdapter;
  private JSONObjectWrapper             emailAddressObject;
  private JSONObjectWrapper             oldEmailAddressObject;
  private ContactDialogFragmentListener listener;

  private EditText                      emailAddressView;
  private boolean                       isNewEmailAddress = false;


  private static ContactDetailEmailDialogFragment newInstance(JSONObjectWrapper emailAddressObject) {
    ContactDetailEmailDialogFragment fragment = new ContactDetailEmailDialogFragment();
    Bundle args = new Bundle();
    // A null object is stored as an empty string; onCreate then starts a new object if the string
    // does not pass isValid.
    args.putString(ARG_EMAIL_ADDRESS_OBJECT, (emailAddressObject == null ? "" : emailAddressObject.toString()));
    fragment.setArguments(args);
    return fragment;
  }

  public static void show(FragmentActivity activity, JSONObjectWrapper emailAddressObject) {
    FragmentManager fragmentManager = showDialog(activity, TAG);
    if (fragmentManager == null) return;

    // create a new instance
    ContactDetailEmailDialogFragment fragment = newInstance(emailAddressObject);

    // show the fragment if it isn't already showing
    if (!fragment.isVisible())
      fragment.show(fragmentManager, TAG);

    // remove the previous fragment from the stack (if needed)
    fragmentManager.popBackStack();
  }

  @Override
  protected void sendGoogleAnalyticsTracker() {
    Functions.sendGoogleAnalyticsTracker(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement
    // ContactDialogFragmentListener.
    listener = (ContactDialogFragmentListener)activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      Bundle args = getArguments();
      if (args != null) {
        String emailAddressString = args.getString(ARG_EMAIL_ADDRESS_OBJECT);

        if (JSONObjectWrapper.isValid(emailAddressString)) {
          emailAddressObject = new JSONObjectWrapper(emailAddressString.trim());
          isNewEmailAddress = false;
        }
        // Catches both a missing argument and a parsed object that fails isValid, and falls back
        // to an empty new object. The copy in oldEmailAddressObject is taken before any edits, so
        // the edit callback receives the prior values.
        if (emailAddressObject == null || !JSONObjectWrapper.isValid(emailAddressObject.toString())) {
          emailAddressObject = new JSONObjectWrapper();
          isNewEmailAddress = true;
        } else {
          oldEmailAddressObject = new JSONObjectWrapper(emailAddressObject);
        }
      }
    } catch (JSONException e) {
      MASCLog.print(getActivity(), e);
    }
  }

  @Override
  protected View createDialogView() {
    View view = View.inflate(getActivity(), R.layout.dialog_contact_detail_email, null);

    final Spinner descriptionSpinner = (Spinner)view.findViewById(R.id.contactDetailDialogEmailDescriptionSpinner);
    emailAddressView = (EditText)view.findViewById(R.id.contactDetailDialogEmailContent);
    RelativeLayout saveButton = (RelativeLayout)view.findViewById(R.id.contactDetailDialogEmailSaveButton);
    RelativeLayout cancelButton = (RelativeLayout)view.findViewById(R.id.contactDetailDialogEmailCancelButton);
    final TextView saveText = (TextView)view.findViewById(R.id.contactDetailDialogEmailSave);

    descriptionSpinner.setOnItemSelectedListener(this);
    saveButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    // this handles the email address description spinner (ie: Work, Play, etc.)
    descriptionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
    descriptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    descriptionAdapter.setNotifyOnChange(true);
    descriptionSpinner.setAdapter(descriptionAdapter);

    // fill in previous information (if needed)
    if (emailAddressObject != null && JSONObjectWrapper.isValid(emailAddressObject)) {
      String description = emailAddressObject.get("description", "");
      String emailAddress = emailAddressObject.get("emailAddress", "");
      emailAddressView.setText(emailAddress);

      // The stored description goes in first, so it sits at position 0 and is the initial
      // selection. The defaults follow only if absent, so there are no duplicates. Example: "Home"
      // gives Home, Work, Play, Casual; "Play" gives Play, Work, Casual.
      if (FormatUtility.isValid(description)) {
        if (descriptionAdapter.getPosition(description) < 0)
          descriptionAdapter.add(description);
      }

      saveText.setText(R.string.edit_string);
    } else {
      saveText.setText(R.string.add_string);
    }

    if (descriptionAdapter.getPosition("Work") < 0) descriptionAdapter.add("Work");
    if (descriptionAdapter.getPosition("Play") < 0) descriptionAdapter.add("Play");
    if (descriptionAdapter.getPosition("Casual") < 0) descriptionAdapter.add("Casual");

    setCancelable(false);
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  /**
   * Also runs for the spinner's initial selection, so a new address gets the first item (for
   * example "Work") as its description without any user action.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    final String  selectedDescription = descriptionAdapter.getItem(position);
    MASCLog.w(this, "onItemSelected selectedDescription:" + selectedDescription + "***");

    try {
      emailAddressObject.put("description", selectedDescription);
    } catch (JSONException e) {
      MASCLog.print(getActivity(), e);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onClick(View v) {
    ViewUtility.hideSoftKeyboard(getActivity());

    switch (v.getId()) {
      // The address is trimmed but not validated. With no listener, nothing is reported, but the
      // dialog still closes.
      case R.id.contactDetailDialogEmailSaveButton: {
        if (listener != null) {
          try {
            emailAddressObject.put("emailAddress", emailAddressView.getEditableText().toString().trim());
          } catch (JSONException e) {
            MASCLog.print(getActivity(), e);
          }
          if (isNewEmailAddress) {
            listener.onContactDialogAddEmailAddress(emailAddressObject);
          } else {
            listener.onContactDialogEditEmailAddress(oldEmailAddressObject, emailAddressObject);
          }
        }
        break;
      }
      case R.id.contactDetailDialogEmailCancelButton: {
        break;
      }
      default: {
        break;
      }
    }

    // Reached for every click, so Save and Cancel both close the dialog.
    dismiss();
  }
}
