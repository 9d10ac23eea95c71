/*
 * Shows a screen with four share buttons (Facebook, Twitter, email and text) and passes each tap
 * on to the hosting activity. The activity must implement InviteFriendsListener, because onAttach
 * casts the context to it. onViewCreated sets the action bar title through TopActivity and
 * registers this fragment as the click handler for all four buttons. onClick hides the soft
 * keyboard and then picks the listener method by view id. The screen has no refresh indicator, so
 * both refresh hooks do nothing and report false.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.InviteFriendsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class InviteFriendsFragment extends MASCBaseFragment implements View.OnClickListener {

    // Attributes
    private InviteFriendsListener listener;

    /**
     * The arguments Bundle is attached but left empty, and nothing in this class reads it back.
     */
    public static InviteFriendsFragment newInstance() {
        InviteFriendsFragment fragment = new InviteFriendsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No refresh layout exists on this screen, so this method and showRefreshLayout below do
     * nothing and return false.
     */
    @Override
    public boolean dismissRefreshLayout() {
        return false;
    }

    @Override
    public boolean showRefreshLayout() {
        return false;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    /**
     * Stores the fixed id 110 in the inherited fragmentId field and logs the value at warning
     * level.
     */
    @Override
    public void setFragmentId() {
        fragmentId = 110;
        MASCLog.w(InviteFriendsFragment.this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement InviteFriendsListener,
        // so attaching fails at once instead of taps being dropped later.
        listener = (InviteFriendsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout facebookButton = (RelativeLayout) view.findViewById(R.id.inviteFriendsFacebookShareButton);

        RelativeLayout twitterButton = (RelativeLayout) view.findViewById(R.id.inviteFriendsTwitterShareButton);

        RelativeLayout emailButton = (RelativeLayout) view.findViewById(R.id.inviteFriendsEmailShareButton);

        RelativeLayout textButton = (RelativeLayout) view.findViewById(R.id.inviteFriendsTextShareButton);

        // Both catch blocks only log, so a host that is not a TopActivity, or a missing activity,
        // still leaves the buttons below wired.
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.invite_friends_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        // All four buttons share this fragment as their handler, and onClick tells them apart by
        // view id.
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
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

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the id is checked, even for ids that match
        // no case.
        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {
            case R.id.inviteFriendsFacebookShareButton:
                // Each branch calls the listener only if onAttach has assigned it.
                if (listener != null) {
                    listener.onFacebookShare();
                }
                break;
            case R.id.inviteFriendsTwitterShareButton:
                if (listener != null) {
                    listener.onTwitterShare();
                }
                break;
            case R.id.inviteFriendsEmailShareButton:
                if (listener != null) {
                    listener.onEmailShare();
                }
                break;
            case R.id.inviteFriendsTextShareButton:
                if (listener != null) {
                    listener.onTextShare();
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
