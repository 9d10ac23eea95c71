/*
 * Asks for the account password before a data reset and hands the trimmed entry to the host
 * through onSettingsResetDataConfirm. The Next button or the keyboard Go action submits, and
 * Cancel calls onCommonBackPressed on the host. Each time the view is created, the password field
 * is emptied and focused and the soft keyboard is opened. The screen has no refresh layout, so its
 * refresh hooks only log and return false.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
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
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class SettingResetData extends MASCBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener
{
    private SettingsListener listener;
    private TextView warningView;
    private EditText passwordView;

    public SettingResetData()
    {
        // Required empty public constructor
    }

    public static SettingResetData newInstance()
    {
        SettingResetData fragment = new SettingResetData();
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
        fragmentId = 143;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout()
    {
        MASCLog.w(this, "showRefreshLayout");

        // No swipe refresh layout exists in this screen, so both refresh hooks report that nothing
        // was shown or dismissed.
        return false;
    }

    @Override
    public boolean dismissRefreshLayout()
    {
        MASCLog.w(this, "dismissRefreshLayout");

        return false;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Casting the host context fails with ClassCastException when the activity does not
        // implement SettingsListener.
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
        return inflater.inflate(R.layout.fragment_setting_reset_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        warningView = (TextView) view.findViewById(R.id.settingResetDataWarning);
        passwordView = (EditText) view.findViewById(R.id.settingResetDataPassword);
        RelativeLayout nextButton = (RelativeLayout) view.findViewById(R.id.settingResetDataNextButton);
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.settingResetDataCancelButton);

        // Only a TopActivity host gets its title set; any exception here is logged and setup
        // carries on.
        try
        {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.reset_data_string));
        }
        catch (ClassCastException ex)
        {
            MASCLog.print(getActivity(), ex);
        }
        catch (Exception ex)
        {
            MASCLog.print(getActivity(), ex);
        }

        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        passwordView.setOnEditorActionListener(this);

        // Called after the listeners are wired, so the screen opens with an empty, focused field
        // and the keyboard shown.
        clearViews();
    }

    @Override
    public void onStart()
    {
        super.onStart();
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

    private void send()
    {
        // With no host listener, submitting does nothing.
        if (listener != null)
        {
            // Leading and trailing spaces are removed, but an empty entry is still passed on; this
            // class does no checks of its own.
            String password = passwordView.getEditableText().toString().trim();

            listener.onSettingsResetDataConfirm(password);
        }
    }

    /**
     * Public, so callers holding the fragment can also blank the field and reopen the keyboard,
     * not only onViewCreated.
     */
    public void clearViews()
    {
        MASCLog.w(this, "clearViews");

        passwordView.setText("");
        passwordView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden on every click, before the button is identified.
        ViewUtility.hideSoftKeyboard(getActivity());

        int viewId = v.getId();

        if (viewId == R.id.settingResetDataNextButton)
        {
            send();
        }
        else if (viewId == R.id.settingResetDataCancelButton)
        {
            if (listener != null)
            {
                listener.onCommonBackPressed();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        ViewUtility.hideSoftKeyboard(getActivity());

        // Only the Go action submits; any other editor action just hides the keyboard, and true is
        // returned for all of them, so every action is treated as consumed.
        if (actionId == EditorInfo.IME_ACTION_GO)
        {
            send();
        }

        return true;
    }
}
