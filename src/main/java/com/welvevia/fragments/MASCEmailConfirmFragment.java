/*
 * Lists candidate email addresses, passed in as JSON array text, and lets the user confirm one or
 * ask to change. newInstance stores the JSON string and a header/footer flag. onCreate parses the
 * string into a JSONArrayWrapper and, when the flag is set, casts the activity to HeaderListener.
 * onViewCreated uses the flag and the active number stored through SharedPreferencesWrapper to set
 * header and footer visibility, title and color. onStart binds the list adapter, and a tapped row
 * sends the first stored account address (or null) together with the chosen entry to
 * MASCEmailListener.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.MASCEmailAddressesAdapter;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.listeners.MASCEmailListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class MASCEmailConfirmFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    // Keys
    private static final String KEY_EMAIL_ADDRESSES = "mascEmailAddresses";
    private static final String KEY_SHOW_HEADER_FOOTER = "showHeaderFooter";

    // Views
    private SwipeRefreshLayout refreshLayout;

    private ListView listview;

    // Attributes
    private MASCEmailListener listener;
    private HeaderListener headerListener;

    /**
     * Read from the arguments in onCreate; it decides whether headerListener is obtained and
     * whether the title, header, footer and number color are shown.
     */
    private boolean showHeaderFooter;

    /**
     * Parsed in onCreate; it stays null when the arguments are missing or the JSON fails to parse,
     * because the catch only logs.
     */
    private JSONArrayWrapper emailAddresses;

    /**
     * Only the raw JSON text and the flag go into the Bundle; parsing is deferred to onCreate.
     */
    public static MASCEmailConfirmFragment newInstance(String emailAddresses, boolean showHeaderFooter) {
        MASCEmailConfirmFragment fragment = new MASCEmailConfirmFragment();

        Bundle args = new Bundle();

        args.putString(KEY_EMAIL_ADDRESSES, emailAddresses);
        args.putBoolean(KEY_SHOW_HEADER_FOOTER, showHeaderFooter);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        fragmentId = 132;
        MASCLog.w(MASCEmailConfirmFragment.this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    /**
     * setRefreshing(true) is queued with post instead of called directly, so the spinner turns on
     * when the view runs its queued work, while the method already returns true once onViewCreated
     * has assigned refreshLayout.
     */
    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(MASCEmailConfirmFragment.this, "showRefreshLayout");
        if (refreshLayout != null) {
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
        MASCLog.w(MASCEmailConfirmFragment.this, "dismissRefreshLayout");
        if (refreshLayout != null) {
            // Unlike the show path, hiding runs immediately without post.
            refreshLayout.setRefreshing(false);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException at attach time if the host does not implement
        // MASCEmailListener.
        listener = (MASCEmailListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments all three fields keep their defaults: emailAddresses null,
        // showHeaderFooter false, headerListener null.
        if (args != null) {
            try {
                emailAddresses = new JSONArrayWrapper(args.getString(KEY_EMAIL_ADDRESSES));
            } catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }

            showHeaderFooter = args.getBoolean(KEY_SHOW_HEADER_FOOTER);

            // headerListener is set only when the header is shown; otherwise it stays null and
            // onClick ignores header-button taps.
            if (showHeaderFooter) {
                headerListener = (HeaderListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_masc_email_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.mascEmailConfirmHeader);

        RelativeLayout footer = (RelativeLayout) view.findViewById(R.id.mascEmailConfirmFooter);

        RelativeLayout headerSubtitleButton = (RelativeLayout) view.findViewById(R.id.headerSubtitleButton);

        TextView headerSubtitleText = (TextView) view.findViewById(R.id.headerSubtitleText);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mascEmailConfirmRefreshLayout);

        listview = (ListView) view.findViewById(R.id.mascEmailConfirmListview);

        RelativeLayout changeButton = (RelativeLayout) view.findViewById(R.id.mascEmailConfirmChangeButton);

        // Null when no active number is stored, which leads to the header and footer being hidden
        // below.
        JSONObjectWrapper accountMascNumber = SharedPreferencesWrapper.getAccountMASCActiveNumber(getActivity());

        // Three cases: flag true with a stored number shows header and footer with title, subtitle
        // and number color; flag false with a number only paints the header in the default color;
        // no stored number hides both.
        if (showHeaderFooter && accountMascNumber != null) {
            try {
                ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.masc_email_string));
            } catch (ClassCastException e) {
                MASCLog.print(getActivity(), e);
            } catch (Exception e) {
                MASCLog.print(getActivity(), e);
            }

            header.setVisibility(View.VISIBLE);

            footer.setVisibility(View.VISIBLE);

            MASCNumber mascNumber = new MASCNumber(getActivity(), accountMascNumber);

            // Example: label "Work" with a stored number gives "Work " followed by the number as
            // formatted by Functions.formatCompletePhoneNumber.
            headerSubtitleText.setText(mascNumber.getLabel() + " " + Functions.formatCompletePhoneNumber(mascNumber.getNumber()));

            String color = mascNumber.getColor();

            int colorInt = mascNumber.getColorInt();

            // Color choice: the exact string "000000" uses the default profile color, any other
            // value uses colorInt if it is non-zero, and a colorInt of 0 also falls back to the
            // default.
            if (color.contentEquals("000000") && getActivity() != null && getActivity().getResources() != null) {
                header.setBackgroundColor(getActivity().getResources().getColor(R.color.default_profile_color));
            } else if (colorInt != 0) {
                header.setBackgroundColor(colorInt);
            } else {
                if (getActivity() != null && getActivity().getResources() != null) {
                    header.setBackgroundColor(getActivity().getResources().getColor(R.color.default_profile_color));
                }
            }
        } else {
            if (!showHeaderFooter && accountMascNumber != null && getActivity() != null && getActivity().getResources() != null) {
                header.setBackgroundColor(getActivity().getResources().getColor(R.color.default_profile_color));
            } else {
                header.setVisibility(View.GONE);

                footer.setVisibility(View.GONE);
            }
        }

        refreshLayout.setOnRefreshListener(this);

        // The same color resource is passed four times, so the spinner uses a single color.
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);

        refreshLayout.setEnabled(true);

        headerSubtitleButton.setOnClickListener(this);

        changeButton.setOnClickListener(this);

        listview.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new adapter is built from emailAddresses on every start.
        MASCEmailAddressesAdapter mascEmailAddressesAdapter = new MASCEmailAddressesAdapter(getActivity(), emailAddresses);

        listview.setAdapter(mascEmailAddressesAdapter);

        // ViewUtility.setListViewMaximumHeight returns the list view, which replaces the field.
        listview = ViewUtility.setListViewMaximumHeight(listview);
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

    @Override
    public void onRefresh() {
        MASCLog.w(MASCEmailConfirmFragment.this, "onRefresh");

        // Pulling down reloads nothing; it only hides the spinner again.
        dismissRefreshLayout();
    }

    @Override
    public void onClick(View view) {
        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {
            case R.id.headerSubtitleButton:
                if (headerListener != null) {
                    headerListener.onHeaderShowNumbers();
                }
                break;
            case R.id.mascEmailConfirmChangeButton:
                if (listener != null) {
                    listener.onMASCEmailConfirmChange();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewUtility.hideSoftKeyboard(getActivity());

        if (listener != null) {
            // If the account has stored addresses, the first one is passed along with the tapped
            // entry; otherwise null is passed in its place. The tapped entry is read by the same
            // position from emailAddresses.
            JSONArrayWrapper accountEmailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddresses(getActivity());

            if (accountEmailAddresses != null && accountEmailAddresses.length() > 0) {
                listener.onMASCEmailConfirm(accountEmailAddresses.getJSONObjectWrapper(0), emailAddresses.getJSONObjectWrapper(position));
            } else {
                listener.onMASCEmailConfirm(null, emailAddresses.getJSONObjectWrapper(position));
            }
        }
    }
}
