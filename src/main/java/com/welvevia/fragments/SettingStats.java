/*
 * Shows usage statistics for the current session account: a start-to-end period plus inbound and
 * outbound counts for calls, SMS, MMS and email, all read from SharedPreferencesWrapper.
 * refreshViews runs on every onStart and is public so the host can repaint after new figures are
 * stored. A swipe refresh asks the host, through SettingsListener, to refresh the stats. Nothing
 * in this fragment stops the spinner after that request, so the host must call
 * dismissRefreshLayout when it is done.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class SettingStats extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    //variables
    private SwipeRefreshLayout refreshLayout;

    /**
     * Assigned in onAttach by casting the host context, so the host must implement
     * SettingsListener; onRefresh checks it for null before use.
     */
    private SettingsListener listener;

    //views
    private TextView currentPeriodUsage;
    /**
     * These labels and the others below are bound in onViewCreated, and refreshViews writes to all
     * of them, so refreshViews must not run before the view exists.
     */
    private TextView inboundMinutes;
    private TextView outboundMinutes;
    private TextView incomingSMS;
    private TextView outgoingSMS;
    private TextView incomingMMS;
    private TextView outgoingMMS;
    private TextView incomingEmail;
    private TextView outgoingEmail;

    /************************************************************
     /* static methods
     /***********************************************************/

    public static SettingStats newInstance() {
        SettingStats fragment = new SettingStats();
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
        // Writes 141 into the inherited fragmentId field for this screen and logs it.
        this.fragmentId = 141;
        MASCLog.w(this, "setFragmentId fragmentId:" + this.fragmentId + "***");
    }

    //show refresh layout
    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");

        if (refreshLayout != null) {
            // The request is posted, so a true return only means the spinner will be set on a
            // later pass of the UI thread's queue.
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

        // Acts immediately; returns false when no layout has been bound yet.
        if (refreshLayout != null) {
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
        // A host that does not implement SettingsListener makes this cast throw
        // ClassCastException.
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
        return inflater.inflate(R.layout.fragment_setting_stats, container, false);
    }

    //on viewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //hook views
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingStatsRefreshLayout);
        currentPeriodUsage = (TextView) view.findViewById(R.id.settingStatsCurrentPeriodUsage);
        inboundMinutes = (TextView) view.findViewById(R.id.settingStatsInboundMinutes);
        outboundMinutes = (TextView) view.findViewById(R.id.settingStatsOutboundMinutes);
        incomingSMS = (TextView) view.findViewById(R.id.settingStatsIncomingSMS);
        outgoingSMS = (TextView) view.findViewById(R.id.settingStatsOutgoingSMS);
        incomingMMS = (TextView) view.findViewById(R.id.settingStatsIncomingMMS);
        outgoingMMS = (TextView) view.findViewById(R.id.settingStatsOutgoingMMS);
        incomingEmail = (TextView) view.findViewById(R.id.settingStatsIncomingEmail);
        outgoingEmail = (TextView) view.findViewById(R.id.settingStatsOutgoingEmail);

        //setup refresh layout
        refreshLayout.setOnRefreshListener(this);
        // Passing the same colour four times keeps the spinner a single colour.
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);

        //set top activity actionbar title
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.usage_statistics_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }
    }

    //on start
    @Override
    public void onStart() {
        super.onStart();

        // onStart follows onViewCreated, so the labels are bound here, and the numbers are reread
        // each time the fragment comes back into view.
        refreshViews();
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

    public void refreshViews() {
        // Every statistic below is read using this session account id, so switching the session
        // account changes which stored figures appear.
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

        final String period;
        final String inboundCallStats;
        final String outboundCallStats;
        final String incomingSmsStats;
        final String outgoingSmsStats;
        final String incomingMmsStats;
        final String outgoingMmsStats;
        final String incomingEmailStats;
        final String outgoingEmailStats;

        String startDate = SharedPreferencesWrapper.getStatisticsStartDate(getActivity(), accountId);
        String endDate = SharedPreferencesWrapper.getStatisticsEndDate(getActivity(), accountId);

        // Both stored dates go through Functions.formatTime with the pattern "MMM d yyyy"
        // (abbreviated month, day without padding, four-digit year) and are joined with " to ".
        period = Functions.formatTime(startDate, "MMM d yyyy") + " to " + Functions.formatTime(endDate, "MMM d yyyy");
        // String.valueOf turns each stored count into its decimal text; no units or thousands
        // separators are added.
        inboundCallStats = String.valueOf(SharedPreferencesWrapper.getStatisticsCallInbound(getActivity(), accountId));
        outboundCallStats = String.valueOf(SharedPreferencesWrapper.getStatisticsCallOutbound(getActivity(), accountId));
        incomingSmsStats = String.valueOf(SharedPreferencesWrapper.getStatisticsSmsInbound(getActivity(), accountId));
        outgoingSmsStats = String.valueOf(SharedPreferencesWrapper.getStatisticsSmsOutbound(getActivity(), accountId));
        incomingMmsStats = String.valueOf(SharedPreferencesWrapper.getStatisticsMmsInbound(getActivity(), accountId));
        outgoingMmsStats = String.valueOf(SharedPreferencesWrapper.getStatisticsMmsOutbound(getActivity(), accountId));
        incomingEmailStats = String.valueOf(SharedPreferencesWrapper.getStatisticsEmailInbound(getActivity(), accountId));
        outgoingEmailStats = String.valueOf(SharedPreferencesWrapper.getStatisticsEmailOutbound(getActivity(), accountId));

        MASCLog.w(getActivity(), "refreshViews period:" + period + "|inboundCallStats:" + inboundCallStats + "|outboundCallStats:" + outboundCallStats + "|incomingSmsStats:" + incomingSmsStats + "|outgoingSmsStats:" + outgoingSmsStats + "|incomingMmsStats:" + incomingMmsStats + "|outgoingMmsStats:" + outgoingMmsStats + "|incomingEmailStats:" + incomingEmailStats + "|outgoingEmailStats:" + outgoingEmailStats + "***");

        // new Handler() binds to the calling thread's Looper, so refreshViews must run on a looper
        // thread such as the UI thread. The final locals let the posted Runnable read the values
        // when it later sets the texts.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentPeriodUsage.setText(period);
                inboundMinutes.setText(inboundCallStats);
                outboundMinutes.setText(outboundCallStats);
                incomingSMS.setText(incomingSmsStats);
                outgoingSMS.setText(outgoingSmsStats);
                incomingMMS.setText(incomingMmsStats);
                outgoingMMS.setText(outgoingMmsStats);
                incomingEmail.setText(incomingEmailStats);
                outgoingEmail.setText(outgoingEmailStats);
            }
        });
    }

    /************************************************************
     /* interface methods
     /***********************************************************/

    //on refresh
    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");

        if (listener != null) {
            // Only forwards the request to the host; the spinner keeps turning until something
            // calls dismissRefreshLayout.
            listener.onSettingsRefreshUsageStats();
        }
    }
}
