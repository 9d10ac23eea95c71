/*
 * Collects a confirmation code tied to a phone number and reports the user's choice to the host
 * activity. The number comes in through the arguments, is read in onCreate and is appended to the
 * message text in onViewCreated. The header's first left button and the keyboard's Next action
 * both run send, which passes the trimmed code to onSettingsMyInformationConfirmation. The second
 * left button goes back, and the resend button asks the host for a new code. clearConfirmationCode
 * lets the host empty the field once the view exists.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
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
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class SettingMyInformationConfirmation extends MASCBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    //region CONSTANTS
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    //endregion CONSTANTS

    //region VARIABLES
    private SettingsListener listener;
    /**
     * Its layout text is the start of the message; onViewCreated appends the formatted number to
     * it.
     */
    private TextView messageView;
    /**
     * Source of the code that send reports; null until onViewCreated runs.
     */
    private EditText confirmationCodeView;
    /**
     * Raw number from the arguments, formatted only when shown.
     */
    private String phoneNumber;
    //endregion VARIABLES

    public static SettingMyInformationConfirmation newInstance(String phoneNumber) {
        SettingMyInformationConfirmation fragment = new SettingMyInformationConfirmation();

        Bundle bundle = new Bundle ();

        // A null number is stored as is and later leaves the message unchanged.
        bundle.putString (KEY_PHONE_NUMBER, phoneNumber);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        this.fragmentId = 126;
        MASCLog.w(this, "setFragmentId fragmentId:"+ fragmentId +"***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        // There is no refresh layout here, so both refresh calls report false.
        return false;
    }

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
        return false;
    }

    //region ANDROID CALL BACKS
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement SettingsListener.
        listener = (SettingsListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key leaves phoneNumber null, and onViewCreated then leaves the message as
            // it is.
            phoneNumber = bundle.getString(KEY_PHONE_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_my_information_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout buttonLeft1 = (RelativeLayout)view.findViewById(R.id.headerLeftButton1);
        RelativeLayout buttonLeft2 = (RelativeLayout)view.findViewById(R.id.headerLeftButton2);

        FontAwesomeTextView textLeft1 = (FontAwesomeTextView)view.findViewById(R.id.headerLeftText1);
        FontAwesomeTextView textLeft2 = (FontAwesomeTextView)view.findViewById(R.id.headerLeftText2);

        messageView = (TextView)view.findViewById(R.id.settingMyInformationConfirmationMessage);
        confirmationCodeView = (EditText)view.findViewById(R.id.settingMyInformationConfirmation);
        RelativeLayout resendButton = (RelativeLayout)view.findViewById(R.id.settingMyInformationConfirmationResendButton);

        // Both left header buttons are shown: the first with a check glyph for sending the code,
        // the second with a close glyph for going back.
        buttonLeft1.setVisibility(View.VISIBLE);
        buttonLeft2.setVisibility(View.VISIBLE);
        textLeft1.setText(R.string.fa_check);
        textLeft2.setText(R.string.fa_close_remove);

        buttonLeft1.setOnClickListener(this);
        buttonLeft2.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        confirmationCodeView.setOnEditorActionListener(this);
        // Appends a space and the formatted number to the text the message view already holds,
        // once for each view, so a return to the screen does not add it again.
        if (FormatUtility.isValid(phoneNumber)) {
            messageView.setText(messageView.getText() +" "+ Functions.formatCompletePhoneNumber(phoneNumber));
        }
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
    //endregion ANDROID CALL BACKS

    //region HELPERS
    public void clearConfirmationCode() {
        MASCLog.w(this, "clearConfirmationCode");
        // Assumes onViewCreated has run, since the field is null before that.
        confirmationCodeView.setText ("");
    }
    //endregion HELPERS

    /**
     * Private method that sends the entered confirmation code to the listener.
     */
    private void send () {
        // Without a listener the code is neither read nor sent.
        if (listener != null) {
            ViewUtility.hideSoftKeyboard(getActivity());
            String value = "";
            // A missing view or missing editable text falls back to the empty string, so the
            // listener always gets a non-null value, possibly empty. Surrounding spaces are
            // trimmed, so " 1234 " arrives as "1234".
            if (confirmationCodeView != null) {
                value = (confirmationCodeView.getEditableText() != null ?
                    confirmationCodeView.getEditableText().toString().trim() :
                    "");
            }
            listener.onSettingsMyInformationConfirmation(value);
        }
    }

    //region View.OnClickListener
    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before checking which view was tapped.
        ViewUtility.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.headerLeftButton1:
                send();
                break;
            case R.id.headerLeftButton2:
                // The close button leaves through the host's back handling without sending the
                // code.
                if (listener != null) {
                    listener.onCommonBackPressed();
                }
                break;
            case R.id.settingMyInformationConfirmationResendButton:
                if (listener != null) {
                    // Resend only notifies the host; the typed code stays in the field.
                    listener.onSettingsMyInformationConfirmationResend();
                }
                break;
            default:
                break;
        }
    }
    //endregion View.OnClickListener

    //region TextView.OnEditorActionListener
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ViewUtility.hideSoftKeyboard(getActivity());
        // Every editor action hides the keyboard and is consumed by returning true, but only
        // IME_ACTION_NEXT sends the code, so the Next key acts as submit.
        if(actionId == EditorInfo.IME_ACTION_NEXT){
            send();
        }
        return true;
    }
    //endregion TextView.OnEditorActionListener
}
