/*
 * Shows the top-level settings menu as a ListView filled by SettingsAdapter and forwards the
 * tapped row's position to the host through SettingsListener. The host is cast to SettingsListener
 * in onAttach, the list is bound and wired in onViewCreated, and a new adapter is set on every
 * onStart. The screen has no refresh layout, so both refresh hooks report false.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.SettingsAdapter;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class SettingsFragment extends MASCBaseFragment implements AdapterView.OnItemClickListener {

    //variables
    private SettingsListener listener;

    //views
    private ListView listview;

    /************************************************************
     /* static methods
     /***********************************************************/

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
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
        // Writes 108 into the inherited fragmentId field for this screen and logs it.
        this.fragmentId = 108;
        MASCLog.w(this, "setFragmentId fragmentId:" + this.fragmentId + "***");
    }

    //show refresh layout
    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        // There is no swipe layout on this screen, so both refresh hooks only log and return
        // false.
        return false;
    }

    //dismiss refresh layout
    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
        return false;
    }

    /************************************************************
     /* super class overrides
     /***********************************************************/

    //on attach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement SettingsListener, so
        // this fragment can only live in such an activity.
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
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    //on viewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The actionbar title is set only when the host is a TopActivity; any exception from the
        // cast or the call is logged rather than thrown.
        super.onViewCreated(view, savedInstanceState);

        //hook views
        listview = (ListView) view.findViewById(R.id.settingsList);

        //set top activity actionbar title
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.settings_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        //setup listview
        listview.setOnItemClickListener(this);
    }

    //on start
    @Override
    public void onStart() {
        super.onStart();

        //setup listview adapter
        SettingsAdapter adapter = new SettingsAdapter(getActivity());
        // A new adapter is created on each onStart, so the rows are rebuilt from SettingsAdapter
        // whenever the fragment becomes visible again.
        listview.setAdapter(adapter);
    }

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
     /* interface methods
     /***********************************************************/

    //on item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is used; the id and view arguments are ignored.
        MASCLog.w(this, "onItemClick position:" + position + "***");

        if (listener != null) {
            // The position alone identifies the chosen item, so the host's handling must follow
            // the row order that SettingsAdapter produces.
            listener.onSettingsItemClicked(position);
        }
    }
}
