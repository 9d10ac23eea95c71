/*
 * Shows the colour step of the profile wizard for one MASC number and reports the user's button
 * choice to the hosting activity. show turns the number's JSON into text and stores it in the
 * fragment arguments. onCreate parses that text back into a MASCNumber, and createDialogView uses
 * it to paint the colour button. Each tap hides the keyboard, calls one MASCNumbersListener method
 * on the activity and then dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class MASCProfileWizardDialogFragment_3 extends MASCBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = MASCProfileWizardDialogFragment_3.class.getSimpleName();
    /**
     * Argument key shared by newInstance, which writes the serialized number, and onCreate, which
     * reads it back.
     */
    private static final String KEY_MASC_NUMBER_OBJECT = "mascNumberObject";

    private MASCNumbersListener listener;
    /**
     * Passed unchanged to onMASCNumbersItemEditColor. Nothing in this class writes it after
     * initialization, so the colour button always sends white.
     */
    private int color = Color.WHITE;

    private RelativeLayout colorButton;
    /**
     * Built in onCreate from the argument JSON. It stays null when the argument is empty or
     * parsing fails, and createDialogView passes it to setProfileBarColor in either case.
     */
    private MASCNumber mascNumberInstance;

    /**
     * A null string is stored as "", so the argument key is always present when onCreate reads it.
     */
    private static MASCProfileWizardDialogFragment_3 newInstance(String strMASCNumberInstance) {

        MASCProfileWizardDialogFragment_3 frag = new MASCProfileWizardDialogFragment_3();
        Bundle args = new Bundle();
        if (strMASCNumberInstance == null) {
            strMASCNumberInstance = "";
        }
        args.putString(KEY_MASC_NUMBER_OBJECT, strMASCNumberInstance);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns without showing anything when showDialog yields null. The JSON travels in the
     * arguments as its toString text and is parsed again in onCreate. A freshly built fragment is
     * not yet added, so the isVisible check passes here.
     */
    public static void show(FragmentActivity activity, JSONObjectWrapper jsonMASCNumberInstance) {
        FragmentManager fm = showDialog(activity, TAG);
        if (fm == null) {
            return;
        }

        String strMASCNumberInstance = null;
        if (jsonMASCNumberInstance != null) {
            strMASCNumberInstance = jsonMASCNumberInstance.toString();
        }
        MASCProfileWizardDialogFragment_3 frag = newInstance(strMASCNumberInstance);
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
        // The cast throws ClassCastException if the host activity does not implement
        // MASCNumbersListener, so every activity that shows this dialog must implement it.
        this.listener = (MASCNumbersListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // get mascNumberInstance
            Bundle args = getArguments();
            if (args != null) {
                // The "" default also covers arguments that lack the key.
                String strMASCNumberInstance = args.getString(KEY_MASC_NUMBER_OBJECT, "");
                // A new expression is never null, so the second operand only runs an extra parse
                // of the trimmed text. If that parse throws, control goes straight to the catch.
                if (FormatUtility.isValidTrim(strMASCNumberInstance) &&
                        new JSONObjectWrapper(strMASCNumberInstance.trim()) != null) {

                    JSONObjectWrapper jsonMASCNumberInstance =
                            new JSONObjectWrapper(strMASCNumberInstance.trim());
                    MASCLog.w(this, "mascNumberObject:" +
                            (jsonMASCNumberInstance != null ? jsonMASCNumberInstance : "NULL") + "***");

                    if (jsonMASCNumberInstance != null) {
                        mascNumberInstance = new MASCNumber(getActivity(), jsonMASCNumberInstance);
                    }
                }
            }

        } catch (JSONException e) {

            // A JSONException from either parse or from building the MASCNumber is logged here. It
            // leaves mascNumberInstance null, and the dialog still opens.
            MASCLog.print(getActivity(), e);
        }
    }

    @Override
    protected View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_masc_profile_wizard_3, null);

        // get views
        colorButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard3ColorButton);
        RelativeLayout selectButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard3SelectButton);
        final RelativeLayout cancelButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard3CancelButton);

        // set listeners
        colorButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // init views
        // color button
        Functions.setProfileBarColor(getActivity(), colorButton, mascNumberInstance);
        // With cancelable off, back presses and outside taps leave the dialog open, so the user
        // closes it through the three buttons and each of them reports to the listener.
        setCancelable(false);


        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the listener runs, so any screen the listener opens next
        // does not start with it showing.
        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {

            case R.id.mascProfileWizard3ColorButton:
                if(listener != null) {
                    listener.onMASCNumbersItemEditColor(color);
                }
                break;

            case R.id.mascProfileWizard3SelectButton:
                if(listener != null) {
                    listener.onMASCNumbersAddNumberStoreColor();
                }
                break;

            case R.id.mascProfileWizard3CancelButton:
                if(listener != null) {
                    listener.onMASCNumbersAddNumberCancel();
                }
                break;
        }
        // Dismissal follows the listener call for every click, including a view id the switch does
        // not match.
        this.dismiss();
    }

}
