/*
 * Shows the wizard step that asks whether to customize the greeting and hands the answer to the
 * hosting activity. show builds the fragment with empty arguments. createDialogView wires the yes,
 * no and cancel buttons to onClick. onClick hides the keyboard, calls the matching
 * MASCNumbersListener method and dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.wrappers.Functions;

public class MASCProfileWizardDialogFragment_4 extends MASCBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = MASCProfileWizardDialogFragment_4.class.getSimpleName();

    private MASCNumbersListener listener;

    /**
     * The arguments Bundle is empty; the step needs no data from its caller.
     */
    private static MASCProfileWizardDialogFragment_4 newInstance() {

        MASCProfileWizardDialogFragment_4 frag = new MASCProfileWizardDialogFragment_4();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Nothing is shown when showDialog yields null. A freshly built fragment is not yet added, so
     * the isVisible check passes.
     */
    public static void show(FragmentActivity activity) {
        FragmentManager fm = showDialog(activity, TAG);
        if (fm == null) {
            return;
        }

        MASCProfileWizardDialogFragment_4 frag = newInstance();
        if (!frag.isVisible()) {

            frag.show(fm, TAG);
        }
        fm.popBackStack();
    }

    @Override
    protected void sendGoogleAnalyticsTracker()
    {
        Functions.sendGoogleAnalyticsTracker(this);
    }
    @Override
    public void onAttach(android.app.Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // MASCNumbersListener.
        this.listener = (MASCNumbersListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, routes all three buttons to onClick and turns off cancelation. Back
     * presses and outside taps therefore leave the dialog open, and it closes through a button.
     */
    @Override
    protected View createDialogView()
    {
        View view = View.inflate(getActivity(), R.layout.dialog_masc_profile_wizard_4, null);

        // get views
        RelativeLayout yesButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard4YesButton);
        RelativeLayout noButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard4NoButton);
        final RelativeLayout cancelButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard4CancelButton);

        // set listeners
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // init views
        setCancelable(false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden before the listener is told which answer was picked.
        ViewUtility.hideSoftKeyboard(getActivity());

        // Yes and no map to the two greeting callbacks, and cancel maps to the shared add-number
        // cancel callback. With no listener attached, the click only closes the dialog.
        switch (view.getId()) {
            case R.id.mascProfileWizard4YesButton:
                if(listener != null) {
                    listener.onMASCNumbersAddNumberCustomizeGreetingYes();
                }
                break;

            case R.id.mascProfileWizard4NoButton:
                if(listener != null) {
                    listener.onMASCNumbersAddNumberCustomizeGreetingNo();
                }
                break;

            case R.id.mascProfileWizard4CancelButton:
                if(listener != null) {
                    listener.onMASCNumbersAddNumberCancel();
                }
                break;
        }
        // Runs after every click, whatever the view id, so each button press closes this step.
        this.dismiss();

    }
}
