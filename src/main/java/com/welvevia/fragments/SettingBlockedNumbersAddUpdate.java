/*
 * Lets the user type a phone number to block, or change one already blocked, with suggestions
 * drawn from stored contacts, and hands the result to the host activity. The existing entry
 * arrives as a JSON string in the arguments. onCreate parses it into blockedNumber, and whether
 * that object is valid picks edit mode or add mode in both onStart and save. The header check
 * button and the keyboard's Go action both end in save, which builds a JSON object and calls the
 * matching SettingsListener method. Typing drives the AutoCompleteAdapter, which calls back into
 * onFilter for matching phone numbers.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.adapters.AutoCompleteAdapter;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Needs a host activity that implements SettingsListener, since onAttach casts the context to it.
 */
public class SettingBlockedNumbersAddUpdate extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    TextView.OnEditorActionListener, AutoCompleteAdapter.AutoCompleteAdapterListener{
    // region CONSTANTS
    private static final String KEY_BLOCKED_NUMBER = "blockedNumber";
    // endregion CONSTANTS

    //region VARIABLES
    private SwipeRefreshLayout refreshLayout;
    /**
     * The host activity, set in onAttach; save does nothing while it is null.
     */
    private SettingsListener listener;
    /**
     * Entry being edited, parsed from the arguments; it stays null when the argument is blank or
     * not valid JSON, which puts the screen in add mode.
     */
    private JSONObjectWrapper blockedNumber;
    /**
     * The number field; its trimmed text becomes the phone value that save sends.
     */
    private AutoCompleteTextView numberView;
    /**
     * Built in onViewCreated with this fragment as its listener, so every filter request goes
     * through onFilter.
     */
    private AutoCompleteAdapter adapter;
    // endregion VARIABLES

    public static SettingBlockedNumbersAddUpdate newInstance(String blockedNumber) {
        // The entry travels as a JSON string in the arguments bundle, which the fragment manager
        // keeps across recreation; pass null or a blank string to open in add mode.
        SettingBlockedNumbersAddUpdate fragment = new SettingBlockedNumbersAddUpdate();
        Bundle bundle = new Bundle ();
        bundle.putString(KEY_BLOCKED_NUMBER, blockedNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        this.fragmentId = 135;
        MASCLog.w(this, "setFragmentId fragmentId:"+ fragmentId +"***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        if (this.refreshLayout != null) {
            // Posting runs setRefreshing(true) later on the UI thread rather than at once, so a
            // true result only means a layout exists, not that the spinner is already showing.
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
        if (this.refreshLayout != null){
            this.refreshLayout.setRefreshing(false);
            return true;
        }
        return false;
    }

    //region ANDROID CALL BACKS
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement SettingsListener.
        listener = (SettingsListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            try {
                // A missing key yields the empty default, which is treated like blank input and
                // leaves blockedNumber null.
                String data = bundle.getString(KEY_BLOCKED_NUMBER, "");
                if (FormatUtility.isValidTrim(data)) {
                    blockedNumber =  new JSONObjectWrapper(data.trim());
                }
            }catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_blocked_numbers_add_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.settingBlockedNumbersAddUpdateRefreshLayout);

        RelativeLayout buttonRight = (RelativeLayout)view.findViewById(R.id.headerRightButton1);
        FontAwesomeTextView textRight = (FontAwesomeTextView)view.findViewById(R.id.headerRightText1);

        numberView = (AutoCompleteTextView)view.findViewById(R.id.settingBlockedNumbersAddLabel);

        // The add title is set in both modes; any failure, including a host that is not a
        // TopActivity, is only logged so the rest of the view still gets wired up.
        try {
            TopActivity activity = (TopActivity) this.getActivity();
            activity.setActionbarTitle(this.getActivity().getString(R.string.add_blocked_number_string));
        }catch(ClassCastException e) {
            MASCLog.print(getActivity(), e);
        }catch(Exception e) {
            MASCLog.print(getActivity(), e);
        }

        // The header's right button gets the check glyph and acts as the save button through
        // onClick.
        buttonRight.setVisibility(View.VISIBLE);
        textRight.setText(R.string.fa_check);

        // pull to refresh listener
        refreshLayout.setOnRefreshListener(this);
        // Color scheme of the refresh spinner
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        // Enables the pull to refresh gesture
        refreshLayout.setEnabled(true);

        buttonRight.setOnClickListener(this);

        // Passing this fragment as the adapter's listener routes each filter request to onFilter.
        adapter = new AutoCompleteAdapter (getActivity(), android.R.layout.select_dialog_item, this);
        adapter.setNotifyOnChange(true);

        // A threshold of 1 starts suggestions after the first typed character.
        numberView.setThreshold(1);
        numberView.setAdapter(adapter);
        numberView.setOnEditorActionListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning to this screen replaces any typed
        // text with the stored phone in edit mode, or empties the field in add mode.
        if (JSONObjectWrapper.isValid(blockedNumber)) {
            numberView.setText(blockedNumber.get("phone",""));
            numberView.requestFocus();
            // Puts the cursor after the last character so typing continues at the end of the
            // number.
            numberView.setSelection(numberView.length());
            ViewUtility.showSoftKeyboard(getActivity());
        } else {
            clearFocusInputView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //endregion ANDROID CALL BACKS

    //region HELPERS
    private void save () {
        // With no listener the call does nothing; nothing is stored locally here.
        if (listener != null) {
            long accountID = SharedPreferencesWrapper.getSessionAccountId(getActivity());
            String number = numberView.getEditableText().toString().trim();
            // Looks up the stored contact for this account and the typed number, so that contact
            // travels with the entry.
            JSONObjectWrapper contact = SharedPreferencesWrapper.getContactObject(getActivity(), accountID, number);
            try {
                JSONObjectWrapper object = new JSONObjectWrapper();
                // Edit mode keeps id, accountID and blockType from the original entry, each
                // defaulting to -1 when absent, and only replaces the phone with the typed text.
                if (JSONObjectWrapper.isValid(blockedNumber)) {
                    object.put("id", blockedNumber.get("id", -1));
                    object.put("accountID", blockedNumber.get("accountID", -1));
                    object.put("phone", number);
                    object.put("blockType", blockedNumber.get("blockType", -1));
                    object.put("contact", contact);
                    listener.onSettingsBlockedNumbersSaveUpdateNumber(object);
                } else {
                    // Add mode sends id 0 with the session account and blockType 2. For example,
                    // typing 5551234 sends id 0, that account, phone 5551234 and blockType 2.
                    object.put("id", 0);
                    object.put("accountID", accountID);
                    object.put("phone", number);
                    object.put("blockType", 2);
                    object.put("contact", contact);
                    listener.onSettingsBlockedNumbersSaveAddNumber(object);
                }
            } catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }
        }
    }
    //endregion HELPERS

    //region Setter / Getter
    public boolean isDataChanged() {
        // True whenever the field holds any text, spaces included, even when it equals the number
        // the screen opened with; it tests the raw text, not the trimmed value that save uses.
        return !numberView.getEditableText().toString().contentEquals("");
    }
    public void clearFocusInputView() {
        // Empties the field, focuses it and opens the keyboard; onStart uses this for add mode.
        numberView.setText("");
        numberView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }
    //endregion Setter / Getter

    //region SwipelRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");
        // A pull loads nothing here; the spinner is turned straight off.
        dismissRefreshLayout();
    }
    // endregion SwipelRefreshLayout.OnRefreshListener

    //region View.OnClickListener
    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before checking which view was tapped.
        ViewUtility.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.headerRightButton1:
                save();
                break;
            default:
                break;
        }
    }
    //endregion View.OnClickListener

    //region TextView.OnEditorActionListener
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action hides the keyboard and is reported as handled by returning true, but
        // only IME_ACTION_GO saves.
        ViewUtility.hideSoftKeyboard(getActivity());
        if(actionId == EditorInfo.IME_ACTION_GO){
            save();
        }
        return true;
    }
    //endregion TextView.OnEditorActionListener

    //region AutoCompleteAdapterListener
    @Override
    public ArrayList<String> onFilter(String constraint) {
        ArrayList<String> list = new ArrayList<>();
        long accountID = SharedPreferencesWrapper.getSessionAccountId(getActivity());
        String input = constraint;
        // Without a content manager the cursor stays null and the method returns an empty list, so
        // no suggestions appear.
        ContentManager cm = ((MascApplication)getActivity().getApplication()).openContentManager();
        Cursor cursor = (cm == null ? null : cm.searchContactPhone (getActivity(), accountID, input, 310, false));
        MASCLog.w(this, "onFilter input:|cursorCount:"+ (cursor != null ? cursor.getCount() : "NULL") +"***");
        if (cursor != null && cursor.getCount() > 0) {
            // Each row's phoneNumber value is formatted before being offered, and rows with a null
            // number are skipped, so the list can be shorter than the cursor count.
            for (int i=0; i< cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String number = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                MASCLog.w(this, i + " number:" + (number != null ? number : "NULL") + "***");
                if (number != null) {
                    number = Functions.formatCompletePhoneNumber(number);
                    list.add (number);
                }
            }
        }
        // The cursor is closed whether or not it had rows, since the returned list no longer needs
        // it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    //endregion AutoCompleteAdapterListener
}
