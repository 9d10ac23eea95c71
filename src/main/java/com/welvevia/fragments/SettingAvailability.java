/*
 * Shows the signed-in account's saved availability entries as a list with pull-to-refresh. On each
 * onStart the array stored in preferences under the session account id goes to setList, which
 * either shows the no-records text or fills an AvailabilityAdapter, reusing that adapter on later
 * calls. A swipe asks the hosting activity, through SettingsListener, to refresh. The host drives
 * the spinner through showRefreshLayout and dismissRefreshLayout and can push new data by calling
 * setList. Views are looked up in onViewCreated, so setList and the refresh methods rely on that
 * having run first.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.AvailabilityAdapter;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.ArialTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class SettingAvailability extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity, set in onAttach; it receives refresh requests and is handed to each
     * AvailabilityAdapter.
     */
    private SettingsListener listener;

    private SwipeRefreshLayout refreshLayout;
    private ArialTextView noRecordsView;
    private ListView listView;

    /**
     * The arguments bundle is empty; the screen takes no parameters.
     */
    public static SettingAvailability newInstance() {
        SettingAvailability fragment = new SettingAvailability();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    } //end public static SettingAvailability newInstance()

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    } //end protected void sendGoogleAnalyticsTracker()

    @Override
    public void setFragmentId() {
        fragmentId = 138;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    } //end public void setFragmentId()

    /**
     * Returns false while the view does not exist yet, so the caller knows nothing was shown.
     * setRefreshing is posted to the view's queue rather than called directly so that it takes
     * effect after any layout pass still pending.
     */
    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                } //end public void run()
            });
            return true;
        } //end if (refreshLayout != null)
        return false;
    } //end public boolean showRefreshLayout()

    /**
     * Unlike showRefreshLayout this acts immediately; it also returns false before the view
     * exists.
     */
    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            return true;
        } //end if (refreshLayout != null)
        return false;
    } //end public boolean dismissRefreshLayout()

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement SettingsListener, otherwise this cast throws
        // ClassCastException and attaching fails.
        listener = (SettingsListener) context;
    } //end public void onAttach(Context context)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    } //end public void onCreate(Bundle savedInstanceState)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_availability, container, false);
    } //end public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noRecordsView = (ArialTextView) view.findViewById(R.id.settingAvailabilityNoRecords);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingAvailabilityRefreshLayout);
        listView = (ListView) view.findViewById(R.id.settingAvailabilityList);

        refreshLayout.setOnRefreshListener(this);
        // The same colour is given four times so every segment of the spinner animation uses the
        // primary colour.
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);

        // The title is set only when the host is a TopActivity; any failure is only logged so view
        // setup still completes.
        try { ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.availability_string)); }
        catch (ClassCastException cce) { MASCLog.print(getActivity(), cce); }
        catch (Exception e) { MASCLog.print(getActivity(), e); }
    } //end public void onViewCreated(View view, Bundle savedInstanceState)

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so the list is reloaded from the stored copy each time the screen
        // becomes visible again, picking up whatever was saved meanwhile.
        JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()));
        setList(availabilityArray);
    } //end public void onStart()

    @Override
    public void onResume() {
        super.onResume();
    } //end public void onResume()

    @Override
    public void onDetach() {
        super.onDetach();
    } //end public void onDetach()

    @Override
    public void onDestroy() {
        super.onDestroy();
    } //end public void onDestroy()

    /**
     * A null array and an empty one are treated alike as no records. noRecordsView and listView
     * are used directly, so this must not be called before onViewCreated.
     */
    public void setList(JSONArrayWrapper availabilityArray) {
        MASCLog.w(this, "setList availabilityArray:" + availabilityArray + "***");

        if ((availabilityArray == null) || (availabilityArray.length() <= 0)) {
            noRecordsView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } //end if ((availabilityArray == null) || (availabilityArray.length() <= 0))
        else {
            noRecordsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The cast holds because this method is the only shown place that sets an adapter on
            // the list; reusing it avoids building a new adapter on every reload.
            if (listView.getAdapter() != null) {
                AvailabilityAdapter availabilityAdapter = (AvailabilityAdapter) listView.getAdapter();
                availabilityAdapter.setList(availabilityArray);
                availabilityAdapter.notifyDataSetChanged();
            } //end if (listView.getAdapter() != null)
            else listView.setAdapter(new AvailabilityAdapter(getActivity(), availabilityArray, listener));
        } //end else
    } //end public void setList(JSONArrayWrapper availabilityArray)

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");

        // The spinner keeps turning until the host calls dismissRefreshLayout; with no listener
        // the swipe has no further effect.
        if (listener != null) listener.onSettingsAvailabilityRefresh();
    } //end public void onRefresh()
}
