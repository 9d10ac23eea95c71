/*
 * Shows a non-cancelable dialog with a rating bar and a send button, and reports the chosen rating
 * to the hosting activity. The host is taken as the RatingListener when the fragment attaches.
 * onRatingChanged keeps the latest value as an int, and onClick hands that value to the listener
 * and then dismisses. show() gets a FragmentManager from the base class's showDialog and returns
 * early if none comes back.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.listeners.RatingListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

/**
 * This class will show a rating dialog box.
 *
 */
public class ShowRatingDialogFragment extends MASCBaseDialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    public static final String TAG = "ShowRatingDialogFragment";
    /**
     * Starts at -1, so pressing send before the bar ever changes reports -1. After a change it
     * holds the bar value cast to int.
     */
    private int rating = -1;
    private RatingListener listener;

    private static ShowRatingDialogFragment newInstance() {
        ShowRatingDialogFragment fragment = new ShowRatingDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Static entry point for callers. A null manager from showDialog means nothing is created or
     * shown.
     */
    public static void show(FragmentActivity fragmentActivity) {

        final FragmentManager fm = showDialog(fragmentActivity, TAG);

        if (fm == null) {
            return;
        }

        // Create and show the dialog.
        final ShowRatingDialogFragment showRatingDialogFragment = newInstance();

        // If the dialog is already visible then don't re-show it.
        if (!showRatingDialogFragment.isVisible()) {
            showRatingDialogFragment.show(fm, TAG);
        }
        // Pops the manager's back stack after show() has been requested on it.
        fm.popBackStack();
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements RatingListener, so every
        // host of this dialog must implement it.
        listener = (RatingListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createDialogView() {

        View view = View.inflate(getActivity(), R.layout.dialog_rating, null);

        TextView ratingTitle = (TextView) view.findViewById(R.id.dialogRatingTitle);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialogRatingBar);
        Button sendButton = (Button) view.findViewById(R.id.dialogRatingSendButton);

        sendButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);

        ratingTitle.setText("Rating Review");
        // With the dialog not cancelable, back and outside touches do not close it. In this class
        // only the send button dismisses it.
        setCancelable(false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Clicks from any other view are ignored and leave the dialog open.
        if (id == R.id.dialogRatingSendButton) {

            if(listener!=null){

                // Sends whatever was last stored, which is -1 if the user never touched the bar.
                listener.sendRateResult(rating);

            }

            dismiss();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        MASCLog.w(this, "onRatingChanged rating:" + rating + "|fromUser:" + fromUser + "***");
        // The cast truncates toward zero. For example, 3.5 becomes 3 and 0.5 becomes 0.
        this.rating = (int)(rating);
    }
}
