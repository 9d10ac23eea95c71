/*
 * Lets the user pick one of the session account's stored contacts from a spinner, then passes that
 * contact's database id and a phone number to the host activity as a HubListener. The phone number
 * travels through the fragment arguments and is read back in onCreate. createDialogView fills the
 * spinner with "first last" names from a contacts query, and onItemSelected records the chosen
 * position. On select, onClick runs the same query again and moves to that position to read the id
 * column. Spinner index and cursor row therefore line up only while both queries return the same
 * rows in the same order.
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

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.HubListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class UpdateContactSelectDialogFragment extends MASCBaseDialogFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public static final String TAG = "UpdateContactSelectDialogFragment";

    /**
     * Bundle key used to carry the phone number from newInstance to onCreate.
     */
    private static final String ARG_PHONE_NUMBER_TO_ADD = "phoneNumberToAdd";

    private ArrayAdapter<String> contactsAdapter;

    /**
     * Index of the selected spinner entry, which is also used as the cursor row. It defaults to 0,
     * the first contact.
     */
    private int contactPosition = 0;
    /**
     * Read from the arguments in onCreate. It stays null if no arguments were set, and is then
     * passed on as null.
     */
    private String phoneNumberToAdd;

    private HubListener listener;

    private static UpdateContactSelectDialogFragment newInstance(String phoneNumberToAdd) {

        UpdateContactSelectDialogFragment fragment = new UpdateContactSelectDialogFragment();
        Bundle args = new Bundle();

        // Stored in the arguments rather than a field so the value is still available after the
        // fragment is recreated from its saved state.
        args.putString(ARG_PHONE_NUMBER_TO_ADD, phoneNumberToAdd);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentActivity fragmentActivity, String phoneNumberToAdd) {

        final FragmentManager fm = showDialog(fragmentActivity, TAG);

        if (fm == null) {
            return;
        }

        // Create and show the dialog.
        final UpdateContactSelectDialogFragment updateContactSelectDialogFragment = newInstance(phoneNumberToAdd);

        // If the dialog is already visible then don't re-show it.
        if (!updateContactSelectDialogFragment.isVisible()) {
            updateContactSelectDialogFragment.show(fm, TAG);
        }

        fm.popBackStack();
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements HubListener.
        listener = (HubListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            phoneNumberToAdd = args.getString(ARG_PHONE_NUMBER_TO_ADD);
        }
    }

    @Override
    protected View createDialogView() {

        Cursor cursor = null;
        View view = View.inflate(getActivity(), R.layout.dialog_update_contact_select, null);
        Spinner contactSpinner = (Spinner) view.findViewById(R.id.updateContactSelectDialogSpinner);
        RelativeLayout selectButton = (RelativeLayout) view.findViewById(R.id.updateContactSelectDialogSelectButton);
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.updateContactSelectDialogCancelButton);

        contactSpinner.setOnItemSelectedListener(this);
        selectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The adapter starts empty. With notifyOnChange set, each add() below refreshes the
        // spinner.
        contactsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        contactsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contactsAdapter.setNotifyOnChange(true);
        contactSpinner.setAdapter(contactsAdapter);

        // When no ContentManager is returned, the cursor stays null and the spinner is left empty.
        ContentManager dbContentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

        if (dbContentManager != null) {

            cursor = dbContentManager.selectAllContacts(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()), -1, false, false);
        }

        if ((cursor != null) && (cursor.getCount() > 0)) {

            // Adds one entry per row in cursor order, so spinner position n corresponds to row n.
            // A null name part is concatenated as the text "null".
            for (int loop = 0; loop < cursor.getCount(); loop++) {

                cursor.moveToPosition(loop);

                String contactFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String contactLastName = cursor.getString(cursor.getColumnIndex("lastName"));

                contactsAdapter.add(contactFirstName + " " + contactLastName);
            }
        }

        // The cursor is closed whether or not it had rows. For that reason onClick runs a fresh
        // query instead of reusing this one.
        if ((cursor != null) && (cursor.isClosed() == false)) {
            cursor.close();
        }

        // Not cancelable, so the dialog closes only through the select or cancel buttons in
        // onClick.
        setCancelable(false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    // Listeners

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

        MASCLog.w(this, "onItemSelected contactPosition:" + position + "***");
        // Only the position is kept, not the row id. The id is looked up again on select.
        contactPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onClick(View view) {
        // Hide soft keyboard
        ViewUtility.hideSoftKeyboard(getActivity());

        int id = view.getId();

        // Any other id, including the cancel button, skips straight to dismiss().
        if (id == R.id.updateContactSelectDialogSelectButton) {

            if (listener != null) {

                ContentManager dbContentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
                Cursor cursor = null;

                if (dbContentManager != null) {

                    cursor = dbContentManager.selectAllContacts(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()), -1, false, false);
                }

                // If the query returns nothing, the listener is not called but the dialog is still
                // dismissed.
                if ((cursor != null) && (cursor.getCount() > 0)) {

                    // Moves to the row matching the spinner index recorded in onItemSelected, then
                    // reads its "id" column.
                    cursor.moveToPosition(contactPosition);

                    long dbId = cursor.getLong(cursor.getColumnIndex("id"));

                    listener.onContactUpdate(dbId, phoneNumberToAdd);
                }

                if ((cursor != null) && (cursor.isClosed() == false)) {
                    cursor.close();
                }
            }
        }

        // Reached for both buttons, after the listener call when select was pressed.
        dismiss();
    }
}
