/*
 * Lets the user type an email username and submit it for an availability check. In onStart, the
 * emailUsername argument fills the field with the part before "@" if it is a well-formed address;
 * otherwise the field is cleared and focused. Tapping the check button or pressing the keyboard's
 * send action runs send, which trims the text and calls
 * MASCEmailListener.onMASCEmailCheckAvailability. showHeaderFooter decides whether the action bar
 * title is set and whether the activity is cast to HeaderListener. The soft keyboard is hidden on
 * detach and destroy.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.listeners.MASCEmailListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class MASCEmailFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextView.OnEditorActionListener {

    // Keys
    private static final String KEY_EMAIL_USERNAME = "emailUsername";
    private static final String KEY_SHOW_HEADER_FOOTER = "showHeaderFooter";

    // Views
    private SwipeRefreshLayout refreshLayout;

    private EditText emailUsernameView;

    // Attributes
    private MASCEmailListener listener;
    private HeaderListener headerListener;

    /**
     * May hold a full address; only its part before "@" is shown in the field.
     */
    private String emailUsername;

    private boolean showHeaderFooter;

    /**
     * emailUsername may be null; onStart then treats it like an invalid address and clears the
     * field.
     */
    public static MASCEmailFragment newInstance(String emailUsername, boolean showHeaderFooter) {
        MASCEmailFragment fragment = new MASCEmailFragment();

        Bundle args = new Bundle();

        args.putString(KEY_EMAIL_USERNAME, emailUsername);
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
        fragmentId = 131;
        MASCLog.w(MASCEmailFragment.this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(MASCEmailFragment.this, "showRefreshLayout");
        if (refreshLayout != null) {
            // The spinner is turned on through post, so the true result only means refreshLayout
            // exists.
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
        MASCLog.w(MASCEmailFragment.this, "dismissRefreshLayout");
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

        // Throws ClassCastException at attach time if the host does not implement
        // MASCEmailListener.
        listener = (MASCEmailListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            emailUsername = args.getString(KEY_EMAIL_USERNAME);

            showHeaderFooter = args.getBoolean(KEY_SHOW_HEADER_FOOTER);

            // headerListener stays null unless the header is requested, and onClick then skips
            // header taps.
            if (showHeaderFooter) {
                headerListener = (HeaderListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_masc_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mascEmailRefreshLayout);

        emailUsernameView = (EditText) view.findViewById(R.id.mascEmailUsername);

        RelativeLayout checkButton = (RelativeLayout) view.findViewById(R.id.mascEmailCheckButton);

        // The title is set only when showHeaderFooter is true; failures are logged and setup
        // continues.
        try {
            if (showHeaderFooter) {
                ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.masc_email_string));
            }
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);

        refreshLayout.setEnabled(true);

        checkButton.setOnClickListener(this);

        // The editor listener lets the keyboard's send action submit the same way the check button
        // does.
        emailUsernameView.setOnEditorActionListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        MASCLog.w(MASCEmailFragment.this, "onStart emailUsername:" + (emailUsername != null ? emailUsername : "NULL") + "***");

        if (FormatUtility.isValid(emailUsername) && emailUsername.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
            String username = emailUsername.split("@")[0];

            emailUsernameView.setText(username);

            emailUsernameView.requestFocus();

            // Places the cursor after the last character, so the user can keep typing.
            emailUsernameView.setSelection(emailUsernameView.length());

            ViewUtility.showSoftKeyboard(getActivity());
        } else {
            // Covers null, empty and malformed values.
            clearFocusInputView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The keyboard is hidden on both detach and destroy, so it does not stay open after the
        // screen goes away.
        ViewUtility.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ViewUtility.hideSoftKeyboard(getActivity());
    }

    /**
     * Does nothing when no listener is attached. The field text is trimmed, so "  user.name " is
     * sent as "user.name", and no domain is added.
     */
    private void send() {
        if (listener != null) {
            ViewUtility.hideSoftKeyboard(getActivity());

            String username = emailUsernameView.getEditableText().toString().trim();

            listener.onMASCEmailCheckAvailability(username);
        }
    }

    /**
     * Empties the field, focuses it and shows the keyboard; it is also called from onStart when
     * the argument is not a valid address.
     */
    public void clearFocusInputView() {
        emailUsernameView.setText("");

        emailUsernameView.requestFocus();

        ViewUtility.showSoftKeyboard(getActivity());
    }

    @Override
    public void onRefresh() {
        MASCLog.w(MASCEmailFragment.this, "onRefresh");

        // Pulling down only hides the spinner.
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
            case R.id.mascEmailCheckButton:
                send();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ViewUtility.hideSoftKeyboard(getActivity());

        // Only the send action submits; other editor actions just hide the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            send();
        }

        // Returns true for every action, so the editor's default handling never runs.
        return true;
    }
}
