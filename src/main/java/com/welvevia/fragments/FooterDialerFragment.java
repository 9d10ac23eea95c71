/*
 * A phone dial pad screen. The digit, delete and cancel callbacks rewrite the number field around
 * its current selection. Every change to that text runs a contact phone search through the
 * application's ContentManager and shows the result cursor in the list. Tapping a result loads
 * that contact's number into the field, which starts a new search. The call button hands the
 * number and its profile form to the FooterListener, and the header subtitle button asks the
 * HeaderListener to show the numbers.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.DialerNewMessageAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.FooterListener;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class FooterDialerFragment extends BaseDialerFragment implements TextWatcher, AdapterView.OnItemClickListener {

    private HeaderListener headerListener;
    private FooterListener listener;

    private RelativeLayout header;
    private TextView headerSubtitle;

    private EditText contactNumberView;
    private ListView listview;

    public FooterDialerFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty argument Bundle; this fragment reads no arguments.
     */
    public static FooterDialerFragment newInstance() {

        FooterDialerFragment fragment = new FooterDialerFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Abstract method override
     */

    @Override
    public void dialerSetFragmentId() {
        fragmentId = 121;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    /**
     * Lifecycle override
     */

    @Override
    public void dialerOnAttach(Context context) {
        // The hosting context must implement both HeaderListener and FooterListener, or these
        // casts throw ClassCastException when the fragment attaches.
        headerListener = (HeaderListener)context;
        listener = (FooterListener)context;
    }

    @Override
    public View dialerOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_footer_dialer, container, false);
    }

    @Override
    public void dialerOnViewCreated(View view, Bundle savedInstanceState) {

        header = (RelativeLayout)view.findViewById(R.id.footerDialerHeader);
        RelativeLayout headerSubtitleButton = (RelativeLayout)view.findViewById(R.id.headerSubtitleButton);
        headerSubtitle = (TextView)view.findViewById(R.id.headerSubtitleText);

        contactNumberView = (EditText)view.findViewById(R.id.footerContactNumberView);
        listview = (ListView)view.findViewById(R.id.footerDialerList);

        // Both catch blocks only log the error, so a host that is not a TopActivity keeps its old
        // title and the view setup goes on.
        try {
            ((TopActivity)getActivity()).setActionbarTitle(getActivity().getString(R.string.dialer_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        setProfileBar();

        // The listeners are attached last, after all views are looked up and the header is styled.
        headerSubtitleButton.setOnClickListener(baseDialerOnClickListener);
        contactNumberView.addTextChangedListener(this);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void dialerDigitButtonClicked(char digit) {

        // Replaces the selected range with the digit, or inserts it at the caret when nothing is
        // selected. For example, "123" with the caret at 1 and digit 9 gives "1923" with the caret
        // at 2. "1234" with 1..3 selected gives "194" with the caret at 2.
        Editable editable = contactNumberView.getText();
        int start = contactNumberView.getSelectionStart();
        int end = contactNumberView.getSelectionEnd();
        int length = editable.length();
        MASCLog.w(this, "dialerDigitButtonClicked digit:" + digit + "|characterSequence:" + editable + "|start:" + start + "|end:" + end + "|length:" + length + "***");

        // Prevent visible cursor (blinking)
        if (length == 0) {
            contactNumberView.setCursorVisible(false);
        }

        // start must not be greater than end and both must lie within 0..length, or subSequence
        // throws.
        CharSequence left = editable.subSequence(0, start);
        CharSequence right = editable.subSequence(end, length);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(left.toString()).append(digit).append(right.toString());

        String updatedString = stringBuilder.toString();
        // setText fires onTextChanged, so each key press runs a new contact search.
        contactNumberView.setText(updatedString);
        contactNumberView.setSelection(start + 1);
    }

    @Override
    public void dialerDeleteButtonClicked() {

        Editable editable = contactNumberView.getText();
        int start = contactNumberView.getSelectionStart();
        int end = contactNumberView.getSelectionEnd();
        int length = editable.length();
        MASCLog.w(this, "dialerDeleteButtonClicked characterSequence:" + editable + "|start:" + start + "|end:" + end + "|length:" + length + "***");

        // A plain caret deletes the one character before it; a selection deletes the whole range.
        if (start == end) {

            // Nothing lies before a caret at position 0, so the field stays as it is.
            if (start == 0) {
                return;
            }

            // For "1234" with the caret at 3, left is "12" and right is "4", which gives "124"
            // with the caret at 2.
            CharSequence left = editable.subSequence(0, start - 1);
            CharSequence right = editable.subSequence(start, length);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(left.toString()).append(right.toString());

            String updatedString = stringBuilder.toString();
            contactNumberView.setText(updatedString);
            contactNumberView.setSelection(start - 1);

            // Prevent visible cursor (blinking)
            if (length == 0) {
                contactNumberView.setCursorVisible(false);
            }

        } else {

            // For "1234" with 1..3 selected, this keeps "1" and "4", giving "14".
            CharSequence left = editable.subSequence(0, start);
            CharSequence right = editable.subSequence(end, length);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(left.toString()).append(right.toString());

            String updatedString = stringBuilder.toString();
            contactNumberView.setText(updatedString);
            // end - (end - start) reduces to start, so the caret goes to where the deleted range
            // began.
            contactNumberView.setSelection(end - (end - start));

            // Prevent visible cursor (blinking)
            if (length == 0) {
                contactNumberView.setCursorVisible(false);
            }
        }
    }

    @Override
    public void dialerCallButtonClicked() {

        // Nothing happens without a listener or when FormatUtility rejects the text. Otherwise the
        // profile form from Functions.getProfileNumber is passed along with the raw typed number.
        String phoneNumber = contactNumberView.getEditableText().toString();
        MASCLog.w(this, "dialerCallButtonClicked number:" + phoneNumber + "***");

        if (listener == null || !FormatUtility.isValid(phoneNumber)) {
            return;
        }

        String profilePhoneNumber = Functions.getProfileNumber(getActivity(), phoneNumber);
        listener.onDialerCall(profilePhoneNumber, phoneNumber);
    }

    @Override
    public void dialerCancelButtonClicked() {
        MASCLog.w(this, "dialerCancelButtonClicked");

        // Clearing the text also fires onTextChanged with an empty search term.
        contactNumberView.setText("");
        contactNumberView.setSelection(0);
    }

    @Override
    public void dialerOtherButtonsClicked(int id) {
        MASCLog.w(this, "dialerOtherButtonsClicked");

        // Only the header subtitle button is handled here. Other ids fall through with no effect.
        switch (id) {

            case R.id.headerSubtitleButton:
                if (headerListener != null) {
                    headerListener.onHeaderShowNumbers();
                }
                break;
        }
    }

    /**
     * Method to set header layout
     */

    public void setProfileBar() {
        MASCLog.w(this, "setProfileBar");

        // Set layout
        Functions.setProfileBarColorText(getActivity(), header, headerSubtitle, null);
    }

    /**
     * Callback methods override
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // The trimmed text is the search term. The cursor stays null when the application has no
        // ContentManager open.
        String searchTerm = charSequence.toString().trim();
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
        Cursor cursor = null;

        MascApplication application = ((MascApplication)getActivity().getApplication());
        ContentManager contentManager = application.openContentManager();

        if (contentManager != null) {

            cursor = contentManager.searchContactPhone(getActivity(), accountId, searchTerm, Constants.CONTACT_SORT_FIRST_LAST_NICK, false);
        }

        Object cursorCount = (cursor != null ? Integer.valueOf(cursor.getCount()) : "NULL");
        MASCLog.w(this, "onTextChanged charSequenceLength:" + charSequence.length() + "|charSequence:" + charSequence + "|cursorCount:" + cursorCount + "***");

        // When an adapter already exists, an empty term clears its rows by setting a null cursor.
        // The first change instead creates the adapter with whatever cursor the search returned.
        if (listview.getAdapter() != null) {
            DialerNewMessageAdapter adapter = (DialerNewMessageAdapter) listview.getAdapter();
            adapter.setCursor(searchTerm.contentEquals("") ? null : cursor);
            adapter.notifyDataSetChanged();

        } else {
            listview.setAdapter(new DialerNewMessageAdapter(getActivity(), cursor));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Rows with an id of 0 or below have no phone record to look up, so the tap is ignored.
        if (id <= 0) {
            return;
        }

        MascApplication application = ((MascApplication)getActivity().getApplication());
        ContentManager contentManager = application.openContentManager();
        Cursor cursor = null;

        if (contentManager != null) {
            // The list row id is the key for selectPhoneNumber. Only the first row's "phoneNumber"
            // column is used.
            cursor = contentManager.selectPhoneNumber(id);
        }

        Object cursorCount = (cursor != null ? Integer.valueOf(cursor.getCount()) : "NULL");
        MASCLog.w(this, "onItemClick position:" + position + "|cursorCount:" + cursorCount + "***");

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            int phoneNumberIndex = cursor.getColumnIndex("phoneNumber");
            String phoneNumber = cursor.getString(phoneNumberIndex);

            if (phoneNumber != null) {
                // Setting the text starts another search with the chosen number as the term.
                contactNumberView.setText(phoneNumber);
            }
        }

        // The lookup cursor is closed here whether or not a number was found.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
