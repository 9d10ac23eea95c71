/*
 * Final step of the data reset flow: a single Next button that calls onSettingsResetData on the
 * host activity. No input is collected here; what the reset does is left to the listener. A swipe
 * refresh layout is present, but a pull gesture only stops its spinner, and showRefreshLayout and
 * dismissRefreshLayout let other code drive that spinner once the view exists.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class SettingResetDataConfirm extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    private SwipeRefreshLayout refreshLayout;
    private SettingsListener listener;

    public SettingResetDataConfirm()
    {
        // Required empty public constructor
    }

    public static SettingResetDataConfirm newInstance()
    {
        SettingResetDataConfirm fragment = new SettingResetDataConfirm();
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
        fragmentId = 144;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout()
    {
        MASCLog.w(this, "showRefreshLayout");

        if (refreshLayout != null)
        {
            // Queued with post rather than called directly; true only says the layout exists, not
            // that the spinner is visible yet.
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

        // Returns false before onViewCreated has assigned refreshLayout.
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
        return inflater.inflate(R.layout.fragment_setting_reset_data_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingResetDataConfirmRefreshLayout);
        RelativeLayout nextButton = (RelativeLayout) view.findViewById(R.id.settingResetDataConfirmNextButton);

        // The title is set only for a TopActivity host; failures are logged and setup continues.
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

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        // Pulling is allowed, but onRefresh dismisses the spinner straight away.
        refreshLayout.setEnabled(true);

        nextButton.setOnClickListener(this);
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

    @Override
    public void onRefresh()
    {
        MASCLog.w(this, "onRefresh");

        dismissRefreshLayout();
    }

    @Override
    public void onClick(View v)
    {
        // Hides the keyboard on any click before checking which view was tapped.
        ViewUtility.hideSoftKeyboard(getActivity());

        int viewId = v.getId();

        if (viewId == R.id.settingResetDataConfirmNextButton)
        {
            // Without a listener, tapping Next has no effect.
            if (listener != null)
            {
                listener.onSettingsResetData();
            }
        }
    }
}
