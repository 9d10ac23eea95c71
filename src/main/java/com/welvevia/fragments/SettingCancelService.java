/*
 * Shows the cancel-service screen and turns a cancel request into a two-tap confirmation before
 * telling the host activity. The keep button goes back through onCommonBackPressed. The cancel
 * button first swaps the message text, and only a later tap calls onSettingsCancelServiceConfirm.
 * The step reached is read from the message view's text, so no other state is kept.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class SettingCancelService extends MASCBaseFragment implements View.OnClickListener {

    //region VARIABLES
    private TextView messageView;
    /**
     * Set in onAttach; both buttons do nothing while it is null.
     */
    private SettingsListener listener;
    //endregion VARIABLES

    public static SettingCancelService newInstance() {
        SettingCancelService fragment = new SettingCancelService();

        // No arguments are stored; the bundle is attached empty.
        Bundle bundle = new Bundle ();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        this.fragmentId = 145;
        MASCLog.w(this, "setFragmentId fragmentId:"+ fragmentId +"***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        // This screen has no refresh layout, so both refresh calls report false.
        return false;
    }

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_cancel_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView)view.findViewById(R.id.settingCancelServiceMessage);

        RelativeLayout keepMUSE = (RelativeLayout)view.findViewById(R.id.settingCancelServiceKeepMUSEButton);
        RelativeLayout cancelMUSE = (RelativeLayout)view.findViewById(R.id.settingCancelServiceCancelMUSEButton);

        // Any failure setting the title, including a host that is not a TopActivity, is only
        // logged so the buttons still get their listeners.
        try {
            TopActivity activity = (TopActivity) this.getActivity();
            activity.setActionbarTitle(this.getActivity().getString(R.string.cancel_service_string));
        }catch(ClassCastException e) {
            MASCLog.print(getActivity(), e);
        }catch(Exception e) {
            MASCLog.print(getActivity(), e);
        }

        keepMUSE.setOnClickListener(this);
        cancelMUSE.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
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

    //region View.OnClickListener
    @Override
    public void onClick(View v) {
        ViewUtility.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.settingCancelServiceKeepMUSEButton:
                if (listener != null) {
                    listener.onCommonBackPressed();
                }
                break;
            case R.id.settingCancelServiceCancelMUSEButton:
                // The first tap finds the text equal to cancel_service_message and replaces it
                // with cancel_service_message_2; any other text, including that second message,
                // sends the confirmation. Because the step lives in the view, a new view starts
                // again from the layout's text, and if that text is not cancel_service_message the
                // first tap confirms at once.
                if (messageView.getText().toString().contentEquals(getActivity().getString(R.string.cancel_service_message))) {
                    messageView.setText(R.string.cancel_service_message_2);
                } else {
                    if (listener != null) {
                        listener.onSettingsCancelServiceConfirm();
                    }
                }
                break;
        }
    }
    //endregion View.OnClickListener
}
