/*
 * Edits app launch security: a security code typed twice and a switch that turns launch security
 * on or off. onStart fills both fields with the stored PIN and sets the switch from the stored
 * flag, forcing it off when no valid PIN is stored. The header check button or the Go action on
 * the confirm field sends both trimmed codes to onSettingsSecurityUpdateSecurityCode. A toggle is
 * forwarded to onSettingsSecurityEnableLaunchSecurity only when a PIN is already stored; otherwise
 * an error dialog is shown and the switch goes back off. Public helpers let the host move focus,
 * read, clear or reload the codes, and check whether the screen differs from what is stored.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class SettingSecurityAppLaunch extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener
{
    private SwipeRefreshLayout refreshLayout;
    private SettingsListener listener;
    private SwitchButton switchButton;
    private EditText securityCodeView;
    private EditText confirmSecurityCodeView;
    /**
     * Assigned only in refreshSecuritySwitchButton, from preferences; onCheckedChanged never
     * updates it, so it holds the stored flag as of the last refresh, not the switch position.
     */
    private boolean launchSecurity = false;

    public SettingSecurityAppLaunch()
    {
        // Required empty public constructor
    }

    public static SettingSecurityAppLaunch newInstance()
    {
        SettingSecurityAppLaunch fragment = new SettingSecurityAppLaunch();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker()
    {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId()
    {
        // Fixed id for this screen.
        fragmentId = 128;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout()
    {
        MASCLog.w(this, "showRefreshLayout");

        if (refreshLayout != null)
        {
            // Queued with post rather than set directly; true only means the layout exists.
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(true);
                }
            });

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean dismissRefreshLayout()
    {
        MASCLog.w(this, "dismissRefreshLayout");

        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host must implement SettingsListener, or this cast throws ClassCastException.
        listener = (SettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_security_app_launch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingSecurityAppLaunchRefreshLayout);
        RelativeLayout headerRightButton = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
        FontAwesomeTextView headerRightText = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
        switchButton = (SwitchButton) view.findViewById(R.id.settingSecurityAppLaunchCustomSwitchButton);
        securityCodeView = (EditText) view.findViewById(R.id.settingSecurityAppLaunchSecurityCode);
        confirmSecurityCodeView = (EditText) view.findViewById(R.id.settingSecurityAppLaunchConfirmSecurityCode);
        RelativeLayout securityQuestionButton = (RelativeLayout) view.findViewById(R.id.settingSecurityQuestionButton);

        // Only a TopActivity host gets the title; exceptions are logged and setup goes on.
        try
        {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.app_launch_security_string));
        }
        catch (ClassCastException ex)
        {
            MASCLog.print(getActivity(), ex);
        }
        catch (Exception ex)
        {
            MASCLog.print(getActivity(), ex);
        }

        // The shared header button is made visible and shows a check icon; on this screen it acts
        // as the save button.
        headerRightButton.setVisibility(View.VISIBLE);
        headerRightText.setText(R.string.fa_check);

        switchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        switchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        switchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);

        headerRightButton.setOnClickListener(this);
        securityQuestionButton.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(this);
        // Only the confirm field gets the editor listener, so Go in the first field is not handled
        // by this class.
        confirmSecurityCodeView.setOnEditorActionListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Both calls read preferences again on each start, so values typed but not saved are
        // replaced with the stored ones when the fragment restarts.
        refreshSecurityCodes();
        refreshSecuritySwitchButton();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void saveSettings()
    {
        ViewUtility.hideSoftKeyboard(getActivity());

        if (listener != null)
        {
            // Both entries are trimmed and passed on as they are; checking that they match, and
            // any format rules, are left to the listener.
            String securityCode = securityCodeView.getEditableText().toString().trim();
            String confirmSecurityCode = confirmSecurityCodeView.getEditableText().toString().trim();

            listener.onSettingsSecurityUpdateSecurityCode(securityCode, confirmSecurityCode);
        }
    }

    public void focusOnSecurityCodeView()
    {
        // Public, so the host can put the cursor in the field it rejects and open the keyboard
        // there.
        securityCodeView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }

    public void focusOnConfirmSecurityCodeView()
    {
        confirmSecurityCodeView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }

    public String getSecurityCode()
    {
        // Trimmed like the values in saveSettings, so the host sees the same strings that were
        // sent.
        return securityCodeView.getEditableText().toString().trim();
    }

    public String getConfirmSecurityCode()
    {
        return confirmSecurityCodeView.getEditableText().toString().trim();
    }

    public void refreshSecurityCodes()
    {
        String accountPin = SharedPreferencesWrapper.getAccountPIN(getActivity());

        // Both fields receive the same stored PIN, so on a fresh load they match and isDataChanged
        // finds no difference in the codes.
        securityCodeView.setText(accountPin);
        confirmSecurityCodeView.setText(accountPin);
    }

    public void clearSecurityCodes()
    {
        securityCodeView.setText("");
        confirmSecurityCodeView.setText("");
    }

    public void refreshSecuritySwitchButton()
    {
        launchSecurity = SharedPreferencesWrapper.isAccountLaunchSecurity(getActivity());

        String pin = SharedPreferencesWrapper.getAccountPIN(getActivity());
        MASCLog.w(this, "refreshSecuritySwitchButton launchSecurity:" + launchSecurity + "|pinSet:" + FormatUtility.isValid(pin) + "***");

        // Detached so the setChecked calls below do not reach onCheckedChanged, which would show a
        // dialog or report a change for a state that was only just read.
        switchButton.setOnCheckedChangeListener(null);

        // A PIN that fails FormatUtility.isValid wins over the flag. Example: stored flag true but
        // no valid PIN, so the switch shows off while launchSecurity stays true.
        if (!FormatUtility.isValid(pin))
        {
            switchButton.setChecked(false);
        }
        else
        {
            if (launchSecurity)
            {
                switchButton.setChecked(true);
            }
            else
            {
                switchButton.setChecked(false);
            }
        }

        switchButton.setOnCheckedChangeListener(this);
    }

    public boolean getLaunchSecurity()
    {
        return launchSecurity;
    }

    public boolean isDataChanged()
    {
        // Both stored values are read again here and compared with the cached flag and the raw
        // field text.
        boolean storeLaunchSecurity = SharedPreferencesWrapper.isAccountLaunchSecurity(getActivity());
        String storePIN = SharedPreferencesWrapper.getAccountPIN(getActivity());

        // Since launchSecurity only changes on refresh, this catches stored changes made after the
        // last refresh, not the switch position on screen.
        if (launchSecurity != storeLaunchSecurity)
        {
            return true;
        }

        // The field text is compared without trimming, unlike getSecurityCode. Example: stored
        // "1234" and field "1234 " counts as changed.
        if (!securityCodeView.getEditableText().toString().contentEquals(storePIN))
        {
            return true;
        }

        if (!confirmSecurityCodeView.getEditableText().toString().contentEquals(storePIN))
        {
            return true;
        }

        return false;
    }

    @Override
    public void onRefresh()
    {
        MASCLog.w(this, "onRefresh");

        // A pull gesture only stops the spinner; the fields and switch are not reloaded.
        dismissRefreshLayout();
    }

    @Override
    public void onClick(View v)
    {
        // Hides the keyboard for every click, before dispatching on the view id.
        ViewUtility.hideSoftKeyboard(getActivity());

        int viewId = v.getId();

        if (viewId == R.id.headerRightButton1)
        {
            saveSettings();
        }
        else if (viewId == R.id.settingSecurityQuestionButton)
        {
            // Only an information dialog with an OK button; nothing is reset or sent.
            CustomModalFragment.show(getActivity(), "", getActivity().getString(R.string.forgotten_codes_question), -1, getActivity().getString(R.string.ok_string), null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // the checked argument represents the new state of the switch
        MASCLog.w(this, "onCheckedChanged isChecked:" + isChecked + "***");

        // The check uses the stored PIN, not the fields, so a code typed but not yet saved does
        // not allow the switch to be turned on.
        String pin = SharedPreferencesWrapper.getAccountPIN(getActivity());

        // A PIN that is null, empty or only spaces counts as not set.
        if ((pin == null) || (pin.trim().contentEquals("")))
        {
            CustomModalFragment.show(getActivity(), getActivity().getString(R.string.error_string), "Please send your security code first.", -1, getActivity().getString(R.string.ok_string), null);

            // Called with this fragment still attached as change listener, so turning the switch
            // back off can call onCheckedChanged again.
            buttonView.setChecked(false);
        }
        else
        {
            if (listener != null)
            {
                // Receives the new switch state; storing it is left to the listener.
                listener.onSettingsSecurityEnableLaunchSecurity(isChecked);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        ViewUtility.hideSoftKeyboard(getActivity());

        // Only Go saves; other actions just hide the keyboard, and true consumes every action.
        if (actionId == EditorInfo.IME_ACTION_GO)
        {
            saveSettings();
        }

        return true;
    }
}
