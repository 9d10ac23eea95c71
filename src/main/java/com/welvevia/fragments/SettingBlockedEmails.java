/*
 * Shows the blocked email addresses stored for the session account, read from shared preferences,
 * as a list, and shows a no-records text when the stored array is null or empty. The host context
 * must implement SettingsListener: onAttach casts it and keeps it, and the same reference goes
 * into the list adapter. onViewCreated binds the views and pull-to-refresh, and onStart calls
 * refreshViews to redraw from storage. A swipe only asks the listener to refresh, so the list
 * changes only when refreshViews is called again. showRefreshLayout and dismissRefreshLayout
 * switch the spinner and report whether the layout had been bound yet.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.BlockedNumbersEmailsAdapter;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class SettingBlockedEmails extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach and passed into the adapter, so row actions and swipe refreshes reach the
     * same host.
     */
    private SettingsListener listener;

    private TextView noRecordsView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * The arguments bundle is left empty and nothing in this class reads it back.
     */
    public static SettingBlockedEmails newInstance() {
        SettingBlockedEmails fragment = new SettingBlockedEmails();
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
        // A fixed identifier for this screen; the two sibling screens set 137 and 134.
        fragmentId = 136;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        boolean result = false;
        if (refreshLayout != null) {
            result = true;
            // setRefreshing is posted to run later from the view's message queue, so true is
            // returned as soon as the call is queued, before the spinner appears.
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
        // Unlike showRefreshLayout, this hides the spinner at once; it returns false when called
        // before onViewCreated has bound the layout.
        if (refreshLayout != null) {
            result = true;
            refreshLayout.setRefreshing(false);
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SettingsListener, so the
        // fragment can only be attached to such a host.
        listener = (SettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_blocked_emails, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //-[Instantiation]-
        noRecordsView = (TextView) view.findViewById(R.id.settingBlockedEmailsNoRecords);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingBlockedEmailsRefreshLayout);
        listView = (ListView) view.findViewById(R.id.settingBlockedEmailsList);
        //-[Declaration]-
        refreshLayout.setOnRefreshListener(this);
        // Passing the same color four times keeps the spinner one color through its whole
        // animation cycle.
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);
        // The title call is wrapped so that a host that is not a TopActivity, or a null activity,
        // is only logged and does not break view creation.
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.blocked_emails_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from preferences each time the fragment starts, so entries added on other
        // screens appear on return.
        refreshViews();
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
    public void refreshViews() {
        // Blocked emails are stored per account, so the session account id picks which array is
        // read.
        JSONArrayWrapper blockedEmails = SharedPreferencesWrapper.getBlockedEmails(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()));
        MASCLog.w(this, "refreshViews blockedEmails:" + ((blockedEmails != null) ? blockedEmails.toString() : "NULL") + "***");
        // A null array and a zero-length array are handled the same way: both show the no-records
        // text and hide the list, and any existing adapter is left as it was.
        if (blockedEmails != null && blockedEmails.length() > 0) {
            noRecordsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Reuses the current adapter by swapping its data and notifying it; the cast assumes
            // the list only ever holds a BlockedNumbersEmailsAdapter.
            if (listView.getAdapter() != null) {
                BlockedNumbersEmailsAdapter adapter = (BlockedNumbersEmailsAdapter) listView.getAdapter();
                adapter.setList(blockedEmails);
                adapter.notifyDataSetChanged();
            } else {
                // The last argument is false here, while the numbers screen passes true to the
                // same adapter.
                listView.setAdapter(new BlockedNumbersEmailsAdapter(getActivity(), blockedEmails, listener, false));
            }
        } else {
            noRecordsView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");
        // A swipe only notifies the host; the spinner stays on until dismissRefreshLayout runs,
        // and rows change only when refreshViews runs again.
        if (listener != null) {
            listener.onSettingsBlockedEmailsRefresh();
        }
    }
}
