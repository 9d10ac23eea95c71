/*
 * Final cancel-service step: a checkbox chooses whether the account's numbers are kept, and the
 * proceed button sends the host activity the list of IDs to keep. When the box is checked, the IDs
 * come from the account numbers in shared preferences, each read through MASCNumber. When it is
 * unchecked, an empty array is sent. The swipe-refresh layout is wired up, but a pull only clears
 * its spinner.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class SettingCancelServiceConfirm extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    //region VARIABLES
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set in onAttach; the proceed button does nothing while it is null.
     */
    private SettingsListener listener;
    /**
     * Its checked state at the moment of the tap decides whether any IDs are sent.
     */
    private CheckBox keepMUSEView;
    //endregion VARIABLES

    public static SettingCancelServiceConfirm newInstance() {
        SettingCancelServiceConfirm fragment = new SettingCancelServiceConfirm();

        Bundle bundle = new Bundle ();
        // No arguments are stored; the bundle is attached empty.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        this.fragmentId = 146;
        MASCLog.w(this, "setFragmentId fragmentId:"+ fragmentId +"***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        if (this.refreshLayout != null) {
            // Posting runs setRefreshing(true) later on the UI thread, so a true result only means
            // the layout exists.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_cancel_service_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.settingCancelServiceConfirmRefreshLayout);
        keepMUSEView = (CheckBox)view.findViewById(R.id.settingCancelServiceConfirmCheckKeep);
        RelativeLayout cancelMUSE= (RelativeLayout)view.findViewById(R.id.settingCancelServiceConfirmProceedButton);

        // Any failure setting the title, including a host that is not a TopActivity, is only
        // logged so the refresh layout and button are still wired up.
        try {
            TopActivity activity = (TopActivity) this.getActivity();
            activity.setActionbarTitle(this.getActivity().getString(R.string.cancel_service_string));
        }catch(ClassCastException e) {
            MASCLog.print(getActivity(), e);
        }catch(Exception e) {
            MASCLog.print(getActivity(), e);
        }

        // pull to refresh listener
        refreshLayout.setOnRefreshListener(this);
        // Color scheme of the refresh spinner
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        // Enables the pull to refresh gesture
        refreshLayout.setEnabled(true);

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

    //region SwipelRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");
        // A pull loads nothing; the spinner is switched off at once.
        dismissRefreshLayout();
    }
    // endregion SwipelRefreshLayout.OnRefreshListener

    //region View.OnClickListener
    @Override
    public void onClick(View v) {
        ViewUtility.hideSoftKeyboard(getActivity());
        int viewID = v.getId();
        switch (viewID) {
            case R.id.settingCancelServiceConfirmProceedButton:
                if (listener != null) {
                    // Starts empty, so an unchecked box and an account with no stored numbers both
                    // send an empty array rather than null.
                    JSONArrayWrapper array = new JSONArrayWrapper();
                    if (keepMUSEView.isChecked()) {
                        JSONArrayWrapper accountNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
                        if (accountNumbers != null && accountNumbers.length() > 0) {
                            // Each stored account number adds its ID in stored order; for example,
                            // three stored numbers give a three-element array of their IDs.
                            for (int i = 0; i < accountNumbers.length(); i++) {
                                MASCNumber number = new MASCNumber(getActivity(), accountNumbers.getJSONObjectWrapper(i));
                                array.put(number.getId());
                            }
                        }
                    }
                    // Reached on every proceed tap while a listener is set, whatever the checkbox
                    // says.
                    listener.onSettingsCancelService(array);
                }
                break;
            default:
                break;
        }
    }
    //endregion View.OnClickListener
}
