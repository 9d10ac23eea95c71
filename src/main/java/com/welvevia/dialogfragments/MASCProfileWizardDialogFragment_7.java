/*
 * Shows the wizard's summary of a MASC number and lets the user confirm or cancel adding it. show
 * passes the number's JSON as text in the fragment arguments. onCreate parses that text into a
 * MASCNumber. createDialogView fills the number, profile name, call setting, greeting and colour
 * bar from that MASCNumber. onClick checks for an internet connection before reporting a confirm
 * to the hosting activity, and every tap then dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.AudioMessageGreeting;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class MASCProfileWizardDialogFragment_7 extends MASCBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = MASCProfileWizardDialogFragment_7.class.getSimpleName();
    /**
     * Argument key shared by newInstance, which writes the serialized number, and onCreate, which
     * reads it back.
     */
    private static final String KEY_MASC_NUMBER_OBJECT = "mascNumberObject";

    private MASCNumbersListener listener;

    /**
     * Null when the argument is empty or parsing fails. createDialogView then leaves every summary
     * view as the layout defines it.
     */
    private MASCNumber mascNumberInstance;

    /**
     * A null string is stored as "", so the argument key is always present when onCreate reads it.
     */
    private static MASCProfileWizardDialogFragment_7 newInstance(String strMASCNumberInstance) {

        MASCProfileWizardDialogFragment_7 frag = new MASCProfileWizardDialogFragment_7();
        Bundle args = new Bundle();
        if (strMASCNumberInstance == null) {
            strMASCNumberInstance = "";
        }
        args.putString(KEY_MASC_NUMBER_OBJECT, strMASCNumberInstance);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Nothing is shown when showDialog yields null. The JSON is carried as its toString text and
     * parsed again in onCreate. A freshly built fragment is not yet added, so the isVisible check
     * passes.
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
        MASCProfileWizardDialogFragment_7 frag = newInstance(strMASCNumberInstance);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // get mascNumberInstance
            Bundle args = getArguments();
            if (args != null) {
                String strMASCNumberInstance = args.getString(KEY_MASC_NUMBER_OBJECT, "");
                // A new expression is never null, so the second operand only runs an extra parse
                // of the trimmed text. A JSONException from it skips straight to the catch.
                if (FormatUtility.isValidTrim(strMASCNumberInstance) &&
                        new JSONObjectWrapper(strMASCNumberInstance.trim()) != null) {

                    JSONObjectWrapper jsonMASCNumberInstance = new JSONObjectWrapper(strMASCNumberInstance.trim());
                    MASCLog.w(this, "mascNumberObject:" + (jsonMASCNumberInstance != null ?
                            jsonMASCNumberInstance : "NULL") + "***");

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
        View view = View.inflate(getActivity(), R.layout.dialog_masc_profile_wizard_7, null);

        // get views
        final TextView number = (TextView)view.findViewById(R.id.mascProfileWizard7Number);
        final TextView profileName = (TextView)view.findViewById(R.id.mascProfileWizard7ProfileName);
        final TextView callSetting = (TextView)view.findViewById(R.id.mascProfileWizard7CallSetting);
        final TextView greeting = (TextView)view.findViewById(R.id.mascProfileWizard7Greeting);
        RelativeLayout color = (RelativeLayout)view.findViewById(R.id.mascProfileWizard7Color);
        final RelativeLayout confirmButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard7ConfirmButton);
        final RelativeLayout cancelButton = (RelativeLayout)view.findViewById(R.id.mascProfileWizard7CancelButton);

        // set listeners
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // init views
        if (mascNumberInstance != null) {
            // The raw number goes through formatCompletePhoneNumber before display, while the
            // label is shown as stored.
            String strNumber = Functions.formatCompletePhoneNumber(mascNumberInstance.getNumber());
            String strProfileName = mascNumberInstance.getLabel();
            int iCallSetting = mascNumberInstance.getCallSetting();
            AudioMessageGreeting greetingInstance = mascNumberInstance.getGreeting();

            number.setText(strNumber);
            profileName.setText(strProfileName);
            // Only settings 2, 3 and 4 have their own label: 2 shows CALL_SETTING_OPTIONS[0], 3
            // shows [1] and 4 shows [2]. Any other value, such as 0 or 7, falls back to [0], the
            // same label as 2.
            switch (iCallSetting) {
                case 2 :
                    callSetting.setText(Constants.CALL_SETTING_OPTIONS[0]);
                    break;
                case 3 :
                    callSetting.setText(Constants.CALL_SETTING_OPTIONS[1]);
                    break;
                case 4 :
                    callSetting.setText(Constants.CALL_SETTING_OPTIONS[2]);
                    break;
                default:
                    callSetting.setText(Constants.CALL_SETTING_OPTIONS[0]);
            }

            // "MASC Default" is set first and kept unless a greeting exists whose name is
            // non-empty after trimming. For example, a name of "  " keeps the default, while
            // "Work" replaces it.
            greeting.setText("MASC Default");
            if (greetingInstance != null && !greetingInstance.getName().trim().
                    contentEquals("")) {
                greeting.setText(greetingInstance.getName());
            }
            // Paints the colour bar with the same helper the colour step uses, so both steps show
            // the same colour for this number.
            Functions.setProfileBarColor(getActivity(), color, mascNumberInstance);
        }

        // Back presses and outside taps leave the dialog open, so it closes through the confirm or
        // cancel button.
        setCancelable(false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {

        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {
            case R.id.mascProfileWizard7ConfirmButton:
                // Without a connection an error modal opens and the listener is not told of the
                // confirm. The dismiss below still closes this summary, so the wizard step ends
                // with no confirm or cancel callback.
                if (!HardwareUtility.isInternetAvailable(getActivity())) {

                    CustomModalFragment.show(
                            getActivity(),
                            getActivity().getString(R.string.error_string),
                            getActivity().getString(R.string.no_internet_connection_available_string),
                            -1,
                            getActivity().getString(R.string.ok_string),
                            null);

                } else if (listener != null) {

                    // Confirm reaches the listener only when a connection is available.
                    listener.onMASCNumbersAddNumberConfirm();
                }
                break;

            case R.id.mascProfileWizard7CancelButton:
                if (listener != null) {
                    listener.onMASCNumbersAddNumberCancel();
                }
                break;
        }
        // Runs after every click, including a confirm blocked by the connection check.
        this.dismiss();
    }

}
