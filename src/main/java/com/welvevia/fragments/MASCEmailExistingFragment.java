/*
 * Shows a list of existing email addresses, passed in as JSON array text, through
 * MASCEmailExistingAdapter. The adapter receives the MASCEmailListener, so actions on a row go
 * straight to the host activity. onCreate parses the argument, onViewCreated finds the views, sets
 * up pull-to-refresh and the action bar title, and onStart fills the list through refreshViews.
 * Pull-to-refresh only hides the spinner.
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
import com.welvevia.adapters.MASCEmailExistingAdapter;
import com.welvevia.listeners.MASCEmailListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class MASCEmailExistingFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    // Keys
    private static final String KEY_MASC_EMAIL_ADDRESSES = "mascEmailAddresses";

    // Views
    private SwipeRefreshLayout refreshLayout;

    /**
     * Assigned in onViewCreated; refreshViews uses it.
     */
    private ListView listView;

    // Attributes
    private MASCEmailListener listener;

    /**
     * Parsed once in onCreate and reused on every onStart; it stays null if the arguments are
     * missing or the JSON fails to parse.
     */
    private JSONArrayWrapper mascEmailAddresses;

    /**
     * The list travels as a JSON string in the Bundle and is only parsed in onCreate.
     */
    public static MASCEmailExistingFragment newInstance(String mascEmailAddresses) {
        MASCEmailExistingFragment fragment = new MASCEmailExistingFragment();

        Bundle args = new Bundle();

        args.putString(KEY_MASC_EMAIL_ADDRESSES, mascEmailAddresses);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        // Stores the fixed id 133 in the inherited fragmentId field and logs it.
        fragmentId = 133;
        MASCLog.w(MASCEmailExistingFragment.this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(MASCEmailExistingFragment.this, "showRefreshLayout");
        if (refreshLayout != null) {
            // Turning the spinner on is queued with post, while the method returns true as soon as
            // refreshLayout exists.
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

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(MASCEmailExistingFragment.this, "dismissRefreshLayout");
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement MASCEmailListener, which the
        // adapter also needs.
        listener = (MASCEmailListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            try {
                // Parse errors are only logged, leaving mascEmailAddresses null.
                mascEmailAddresses = new JSONArrayWrapper(args.getString(KEY_MASC_EMAIL_ADDRESSES));
            } catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_masc_email_existing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mascEmailExistingRefreshLayout);

        listView = (ListView) view.findViewById(R.id.mascEmailExistingList);

        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);

        refreshLayout.setEnabled(true);

        // The title is set after the refresh layout is wired, and both catches only log, so a host
        // that is not a TopActivity leaves the refresh setup intact.
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.masc_email_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start rebuilds the adapter from the argument array, so a list given to refreshViews
        // earlier is replaced by the original one on the next start.
        refreshViews(mascEmailAddresses);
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

    /**
     * Requires onViewCreated to have run, since listView is assigned there; each call builds a
     * fresh adapter rather than updating the old one.
     */
    public void refreshViews(JSONArrayWrapper mascEmails) {
        MASCEmailExistingAdapter mascEmailExistingAdapter = new MASCEmailExistingAdapter(getActivity(), mascEmails, listener);

        listView.setAdapter(mascEmailExistingAdapter);
    }

    @Override
    public void onRefresh() {
        MASCLog.w(MASCEmailExistingFragment.this, "onRefresh");

        // No data is reloaded; the pull gesture only clears the spinner.
        dismissRefreshLayout();
    }
}
