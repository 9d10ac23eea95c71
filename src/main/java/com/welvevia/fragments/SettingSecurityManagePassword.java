/*
 * Shows a form with a new-password field and a confirmation field, and hands both values, trimmed,
 * to the hosting activity through SettingsListener when the header check button is tapped or the
 * GO key is pressed on the confirmation field. The host is cast to SettingsListener in onAttach,
 * and the views are bound in onViewCreated. The public helpers for focusing, reading, clearing and
 * change detection all dereference those view fields, so they may only be called after
 * onViewCreated has run. The swipe refresh layout has nothing to reload here, so a pull only stops
 * its own spinner.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class SettingSecurityManagePassword extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextView.OnEditorActionListener {

    //variables
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * SettingsListener fails there with ClassCastException; saveSettings still checks for null
     * before using it.
     */
    private SettingsListener listener;

    //views
    private EditText newPasswordView;
    private EditText confirmPasswordView;

    /************************************************************
     /* static methods
     /***********************************************************/

    public static SettingSecurityManagePassword newInstance() {
        // Each call builds a fresh instance with an empty argument Bundle, so no per-instance
        // configuration is carried in arguments.
        SettingSecurityManagePassword fragment = new SettingSecurityManagePassword();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /************************************************************
     /* override methods
     /***********************************************************/

    //send google analytics info
    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        // The number is written into the inherited fragmentId field and logged; this screen uses
        // 127, and other fragments in this package set their own values.
        this.fragmentId = 127;
        MASCLog.w(this, "setFragmentId fragmentId:" + this.fragmentId + "***");
    }

    //show refresh layout
    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");

        if (refreshLayout != null) {
            // Posting defers setRefreshing(true) to a later pass of the UI thread's queue, so a
            // true return means the spinner was requested, not that it is already showing.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    //dismiss refresh layout
    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");

        if (refreshLayout != null) {
            // Unlike showRefreshLayout this acts immediately; both return false before
            // onViewCreated has bound the layout.
            refreshLayout.setRefreshing(false);
            return true;
        } else {
            return false;
        }
    }

    /************************************************************
     /* super class overrides
     /***********************************************************/

    //on attach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to hosts implementing SettingsListener; the reference is
        // kept for the fragment's lifetime because onDetach does not clear it.
        this.listener = (SettingsListener) context;
    }

    //on create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //on create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_security_manage_password, container, false);
    }

    //on viewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //hook views
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingSecurityManagePasswordRefreshLayout);
        RelativeLayout headerRightButton1 = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
        FontAwesomeTextView headerRightText1 = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
        newPasswordView = (EditText) view.findViewById(R.id.settingSecurityManagePasswordNewPassword);
        confirmPasswordView = (EditText) view.findViewById(R.id.settingSecurityManagePasswordConfirmPassword);

        //set top activity actionbar title
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.manage_password_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        //setup header save button and refresh layout
        headerRightButton1.setVisibility(View.VISIBLE);
        // The header button shows a check icon from the icon font string resource and acts as the
        // save button.
        headerRightText1.setText(R.string.fa_check);

        refreshLayout.setOnRefreshListener(this);
        // The same colour is passed four times, so the spinner cycles through a single colour.
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);

        headerRightButton1.setOnClickListener(this);

        // Only the confirmation field gets the editor listener, so the IME action on the
        // new-password field never triggers a save.
        confirmPasswordView.setOnEditorActionListener(this);
    }

    //on start
    @Override
    public void onStart() {
        super.onStart();
    }

    //on resume
    @Override
    public void onResume() {
        super.onResume();
    }

    //on detach
    @Override
    public void onDetach() {
        super.onDetach();
    }

    //on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /************************************************************
     /* regular methods
     /***********************************************************/

    private void saveSettings() {
        // The keyboard is hidden even when listener is null, in which case nothing is sent and the
        // input stays in place.
        ViewUtility.hideSoftKeyboard(getActivity());
        if (listener != null) {
            // Both values are trimmed before sending, so "  abc " arrives as "abc"; matching and
            // validation of the pair are left to the listener.
            String newPassword = newPasswordView.getEditableText().toString().trim();
            String confirmPassword = confirmPasswordView.getEditableText().toString().trim();
            listener.onSettingsSecurityManagePasswordSave(newPassword, confirmPassword);
        }
    }

    /**
     * Moves the cursor into the field and raises the keyboard; the host can call this to send the
     * user back to a field.
     */
    public void focusOnNewPasswordView() {
        newPasswordView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }

    public void focusOnConfirmPasswordView() {
        confirmPasswordView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }

    public String getNewPassword() {
        return newPasswordView.getEditableText().toString().trim();
    }

    public String getConfirmPassword() {
        return confirmPasswordView.getEditableText().toString().trim();
    }

    /**
     * After clearing, both fields are empty, so isDataChanged returns false until the user types
     * again.
     */
    public void clearPasswords() {
        newPasswordView.setText("");
        confirmPasswordView.setText("");
    }

    public boolean isDataChanged() {
        // Returns true if either trimmed field has text; a field holding only spaces counts as
        // unchanged.
        if (!newPasswordView.getEditableText().toString().trim().contentEquals("")) {
            return true;
        } else if (!confirmPasswordView.getEditableText().toString().trim().contentEquals("")) {
            return true;
        }
        return false;
    }

    /************************************************************
     /* interface methods
     /***********************************************************/

    //on refresh
    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");

        // With nothing to reload, a pull-to-refresh just stops the spinner straight away.
        dismissRefreshLayout();
    }

    //on click
    @Override
    public void onClick(View v) {
        ViewUtility.hideSoftKeyboard(getActivity());
        // The keyboard is hidden for every click, but only the header button's id leads to a save.
        if (v.getId() == R.id.headerRightButton1) {
            saveSettings();
        }
    }

    //on editor action
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        ViewUtility.hideSoftKeyboard(getActivity());
        // Only IME_ACTION_GO saves; returning true for every action id marks every action as
        // handled, including ones that are not GO.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            saveSettings();
        }
        return true;
    }
}
