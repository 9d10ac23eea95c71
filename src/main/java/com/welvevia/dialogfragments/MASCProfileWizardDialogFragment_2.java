/*
 * Shows a non-cancelable dialog for naming a chosen number. show turns the JSON object into a
 * string argument, and onCreate parses it back into mascNumberInstance. createDialogView shows the
 * formatted number and prefills the name field with its label. The okay button or the keyboard's
 * GO action runs next, which shows an error modal for a blank name or sets the label and passes
 * the number to the host's MASCNumbersListener. Cancel notifies the listener, and every button
 * click dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class MASCProfileWizardDialogFragment_2 extends MASCBaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	public static final String TAG = MASCProfileWizardDialogFragment_2.class.getSimpleName();
	/**
	 * Argument key holding the number as a JSON string.
	 */
	private static final String KEY_MASC_NUMBER_OBJECT = "mascNumberObject";
	
	private MASCNumbersListener listener;
	
	/**
	 * Built in onCreate; stays null when the argument is blank or fails to parse.
	 */
	private MASCNumber mascNumberInstance;
	
	private EditText profileNameInputView;
	
	public MASCProfileWizardDialogFragment_2() {
		super();
	}

	/**
	 * Null is stored as an empty string, so the argument key is always present.
	 */
	private static MASCProfileWizardDialogFragment_2 newInstance(String mascNumberObject) {
		MASCProfileWizardDialogFragment_2 fragment = new MASCProfileWizardDialogFragment_2();
		Bundle args = new Bundle();
		args.putString(KEY_MASC_NUMBER_OBJECT, (mascNumberObject!=null)?mascNumberObject:"");
		fragment.setArguments(args);
		return fragment;
	}
	
	public static void show(FragmentActivity fragmentActivity, JSONObjectWrapper mascNumberObject) {
		FragmentManager fragmentManager = showDialog(fragmentActivity, TAG);
		if(fragmentManager == null) {
			return;
		}
		
		// The object travels as its toString form, because a Bundle holds a String here.
		MASCProfileWizardDialogFragment_2 fragment = MASCProfileWizardDialogFragment_2.newInstance((mascNumberObject!=null)?mascNumberObject.toString():null);
		if(!fragment.isVisible()) {
			fragment.show(fragmentManager, TAG);
		}
		fragmentManager.popBackStack();
	}
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(MASCProfileWizardDialogFragment_2.this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must implement MASCNumbersListener, or this cast throws ClassCastException.
		listener = (MASCNumbersListener) activity;
	}

	/**
	 * The number is parsed here because createDialogView later reads mascNumberInstance to fill
	 * the views. A JSONException is logged and leaves the instance null, so the dialog then opens
	 * with an empty name field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Bundle args = getArguments();
			if(args!=null) {
				String mascNumberObjectString = args.getString(KEY_MASC_NUMBER_OBJECT, "");
				if(FormatUtility.isValidTrim(mascNumberObjectString) && (new JSONObjectWrapper(mascNumberObjectString.trim())!=null)) {
					
					JSONObjectWrapper mascNumberObject = new JSONObjectWrapper(mascNumberObjectString.trim());
					
					MASCLog.w(MASCProfileWizardDialogFragment_2.this, "mascNumberObject:"+((mascNumberObject!=null)?mascNumberObject:"NULL")+"***");
					
					if(mascNumberObject!=null) {
						mascNumberInstance = new MASCNumber(getActivity(), mascNumberObject);
					}
				}
			}
		} catch (JSONException exception) {
			MASCLog.print(MASCProfileWizardDialogFragment_2.this.getActivity(), exception);
		}
		
		
	}
	
	@Override
	protected View createDialogView(){
		View view = View.inflate(getActivity(), R.layout.dialog_masc_profile_wizard_2, null);
		
		TextView mascNumberMessageView = (TextView) view.findViewById(R.id.mascProfileWizard2Message);
		
		profileNameInputView = (EditText) view.findViewById(R.id.mascProfileWizard2Label);
		
		RelativeLayout okayButton = (RelativeLayout) view.findViewById(R.id.mascProfileWizard2OkayButton);
		RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.mascProfileWizard2CancelButton);
		
		okayButton.setOnClickListener(MASCProfileWizardDialogFragment_2.this);
		cancelButton.setOnClickListener(MASCProfileWizardDialogFragment_2.this);
		
		profileNameInputView.setOnEditorActionListener(MASCProfileWizardDialogFragment_2.this);
		
		// When the number is present, its formatted form goes in the message and its current label
		// is prefilled for editing.
		if(mascNumberInstance!=null) {
			String mascNumber = Functions.formatCompletePhoneNumber(mascNumberInstance.getNumber());
			String mascNumberLabel = mascNumberInstance.getLabel();
			
			MASCLog.w(MASCProfileWizardDialogFragment_2.this, "formattedNumber:"+((mascNumber!=null)?mascNumber:"NULL")+"|label:"+((mascNumberLabel!=null)?mascNumberLabel:"NULL")+"***");
			
			mascNumberMessageView.setText((mascNumber!=null)?mascNumber:"");
			setTextFocusInputView(mascNumberLabel);
		} else {
			setTextFocusInputView("");
		}
		
		// Back and outside touches can't close the dialog, which leaves closing to the buttons and
		// the GO action.
		setCancelable(false);
		
		return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	/**
	 * Setting the text, focusing the field and raising the keyboard let the user start typing the
	 * name at once.
	 */
	private void setTextFocusInputView(String text) {
		MASCLog.w(MASCProfileWizardDialogFragment_2.this, "setTextFocusInputView text"+((text!=null)?text:"NULL")+"***");
		profileNameInputView.setText(text);
		profileNameInputView.requestFocus();
		ViewUtility.showSoftKeyboard(getActivity());
	}
	
	/**
	 * The name is trimmed first, so a name made only of spaces counts as blank and shows the error
	 * modal.
	 */
	private void next() {
		String mascNumberLabel = profileNameInputView.getEditableText().toString().trim();
		if(mascNumberLabel.contentEquals("")) {
			CustomModalFragment.show(getActivity(), getActivity().getString(R.string.error_string), getActivity().getString(R.string.invalid_profile_name_message), -1, getActivity().getString(R.string.ok_string), null);
			
		} else if(listener!=null) {
			mascNumberInstance.setLabel(mascNumberLabel);
			listener.onMASCNumbersAddNumberStoreProfile(mascNumberInstance);
		}
	}

	@Override
	public void onClick(View view) {
		ViewUtility.hideSoftKeyboard(getActivity());
		
		// Cancel only notifies the listener; okay runs next.
		switch(view.getId()) {
			case R.id.mascProfileWizard2CancelButton: {
				if(listener!=null) {
					listener.onMASCNumbersAddNumberCancel();
				}
				break;
			}
			case R.id.mascProfileWizard2OkayButton: {
				next();
				break;
			}
		}
		
		// Runs after either button, including after next has shown the blank-name modal.
		dismiss();
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		ViewUtility.hideSoftKeyboard(getActivity());
		
		if(actionId == EditorInfo.IME_ACTION_GO) {
			
			next();
			dismiss();
		}
		return true;
	}
	
}
