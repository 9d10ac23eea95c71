/*
 * Lets the user type an email address, suggests matches from the session account's stored contact
 * emails, and hands a new blocked-email record to the host SettingsListener. The fragment
 * registers itself as the AutoCompleteAdapter's listener and supplies candidates through onFilter,
 * which queries the app's ContentManager. Tapping the header check button and pressing the
 * keyboard's Go action both call save. save builds a JSON object from the trimmed text and any
 * stored contact for it, then passes it to onSettingsBlockedEmailsSaveAddEmail, leaving storage to
 * the host. onStart clears and focuses the input each time, and a swipe only hides the spinner
 * because nothing is reloaded.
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

public class SettingBlockedEmailsAdd extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextView.OnEditorActionListener, AutoCompleteAdapter.AutoCompleteAdapterListener {

    /**
     * Cast from the host in onAttach; save sends nothing while this is null.
     */
    private SettingsListener listener;

    private SwipeRefreshLayout refreshLayout;
    private AutoCompleteTextView emailAddressView;
    /**
     * Created in onViewCreated with this fragment as its filter callback.
     */
    private AutoCompleteAdapter adapter;

    public static SettingBlockedEmailsAdd newInstance() {
        SettingBlockedEmailsAdd fragment = new SettingBlockedEmailsAdd();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        // A fixed identifier for this screen; the list screens use 136 and 134.
        fragmentId = 137;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        boolean result = false;
        if (refreshLayout != null) {
            result = true;
            // The setRefreshing call runs later from the view's message queue, so true only means
            // it was queued.
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        return result;
    }

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
        boolean result = false;
        if (refreshLayout != null) {
            result = true;
            // Returns false if called before onViewCreated has bound the layout.
            refreshLayout.setRefreshing(false);
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the host implements SettingsListener.
        listener = (SettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_blocked_emails_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //-[Instantiation]-
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingBlockedEmailsAddRefreshLayout);
        // The header button is looked up in this fragment's own layout, so it exists only while
        // this view does.
        RelativeLayout headerRightButton = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
        FontAwesomeTextView headerRightText = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
        emailAddressView = (AutoCompleteTextView) view.findViewById(R.id.settingBlockedEmailsAddLabel);
        //-[Data]-
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.add_blocked_email_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }
        headerRightButton.setVisibility(View.VISIBLE);
        // Sets the fa_check string as the button text, drawn by FontAwesomeTextView.
        headerRightText.setText(R.string.fa_check);
        //-[Declaration]-
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);
        headerRightButton.setOnClickListener(this);
        // Suggestion rows use the platform's select_dialog_item layout, and passing this makes the
        // fragment supply matches through onFilter.
        adapter = new AutoCompleteAdapter(getActivity(), android.R.layout.select_dialog_item, this);
        adapter.setNotifyOnChange(true);
        // A threshold of 1 starts suggestions after the first typed character, so onFilter can
        // receive a one-letter term such as "j".
        emailAddressView.setThreshold(1);
        emailAddressView.setAdapter(adapter);
        // Lets the keyboard's action key submit the address through onEditorAction.
        emailAddressView.setOnEditorActionListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a half-typed address is dropped when the user returns to this
        // screen.
        clearFocusInputView();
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

    //-[Method]-
    private void save() {
        // Without a host nothing is built or sent, and the typed text stays in the field.
        if (listener != null) {
            String email = emailAddressView.getEditableText().toString().trim();
            // Looks up a stored contact for this address under the session account, and whatever
            // comes back, including null, becomes the record's contact field.
            JSONObjectWrapper contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()), email);
            try {
                JSONObjectWrapper jsonObject = new JSONObjectWrapper();
                // The id 0 and blockType 2 are fixed values this screen sends for every new entry.
                jsonObject.put("id", 0);
                jsonObject.put("email", email);
                jsonObject.put("blockType", 2);
                jsonObject.put("contact", contactObject);
                listener.onSettingsBlockedEmailsSaveAddEmail(jsonObject);
            } catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }
        }
    }

    public boolean isDataChanged() {
        // Compares the raw text without trimming, so a field holding only spaces counts as
        // changed.
        return !emailAddressView.getEditableText().toString().contentEquals("");
    }

    public void clearFocusInputView() {
        // Empties the field, then focuses it and raises the keyboard so the user can type straight
        // away.
        emailAddressView.setText("");
        emailAddressView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");
        // This screen has nothing to reload, so a swipe just hides the spinner again.
        dismissRefreshLayout();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click before the view id is checked.
        ViewUtility.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.headerRightButton1:
                save();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ViewUtility.hideSoftKeyboard(getActivity());
        // Only IME_ACTION_GO saves; other actions just hide the keyboard, and returning true
        // reports every action as handled.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                save();
                break;
        }
        return true;
    }

    @Override
    public ArrayList<String> onFilter(String filterTerm) {
        ArrayList<String> result = new ArrayList<>();
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
        // If the content manager is unavailable, no cursor is opened and an empty list is
        // returned.
        ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
        Cursor contactEmailCursor = (contentManager == null) ? null : contentManager.searchContactEmail(getActivity(), accountId, filterTerm, 310, false);
        MASCLog.w(this, "onFilter input:" + filterTerm + "|cursorCount:" + ((contactEmailCursor != null) ? contactEmailCursor.getCount() : "NULL") + "***");
        if (contactEmailCursor != null && contactEmailCursor.getCount() > 0) {
            // Rows are read by absolute position and rows with a null emailAddress are skipped, so
            // a cursor of 3 rows with one null gives 2 suggestions.
            for (int i = 0; i < contactEmailCursor.getCount(); i += 1) {
                contactEmailCursor.moveToPosition(i);
                String email = contactEmailCursor.getString(contactEmailCursor.getColumnIndex("emailAddress"));
                MASCLog.w(this, i + " emailAddress:" + ((email != null) ? email : "NULL") + "***");
                if (email != null) {
                    result.add(email);
                }
            }
        }
        // The cursor is closed after reading, whether or not it had rows, because result already
        // holds the strings it needs.
        if (contactEmailCursor != null && !contactEmailCursor.isClosed()) {
            contactEmailCursor.close();
        }
        return result;
    }
}
