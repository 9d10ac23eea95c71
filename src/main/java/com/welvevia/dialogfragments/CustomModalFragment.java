/*
 * Shows a modal dialog with a title, a message, an optional text input and one, two or three
 * buttons, and reports which button was pressed. Every static show overload funnels into one of
 * three core show methods for one, two or three buttons. Each core method packs the settings into
 * the fragment's arguments through newInstance. onCreate unpacks them and createDialogView builds
 * the matching layout. onClick reports the press, with the dialog id and the return object, to the
 * static newListener when one is set, otherwise to the host activity captured in onAttach.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.views.ArialClearbleEditText;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

/**
 * Displays a custom modal box
 */
public class CustomModalFragment extends MASCBaseDialogFragment
		implements View.OnClickListener
{
	/**
	 * Constant tag for displaying dialog fragments
	 */
	public static final String TAG = CustomModalFragment.class.getSimpleName();
	/**
	 * The bundle argument title for displaying to the user
	 */
	private static final String ARG_TITLE = "customModalTitle";
	/**
	 * The bundle argument message for displaying to the user
	 */
	private static final String ARG_MESSAGE = "customModalMessage";
	/**
	 * The bundle argument label for input edittext
	 */
	private static final String ARG_INPUT_LABEL = "customModalInputLabel";
	/**
	 * The bundle argument unique alert id for managing unique alert visibility
	 */
	private static final String ARG_DIALOG_ID = "customModalDialogId";
	/**
	 * The bundle argument separateLine for if negative button should be separated
	 */
	private static final String ARG_SEPARATE_LINE = "customSeparateLine";
	/**
	 * The bundle argument button negative text for displaying button text
	 */
	private static final String ARG_BUTTON_TEXT_NEGATIVE = "customModalButtonTextNegative";
	/**
	 * The bundle argument button neutral text for displaying button text
	 */
	private static final String ARG_BUTTON_TEXT_NEUTRAL = "customModalButtonTextNeutral";
	/**
	 * The bundle argument button positive text for displaying button text
	 */
	private static final String ARG_BUTTON_TEXT_POSITIVE = "customModalButtonTextPositive";
	/**
	 * The bundle argument string return object for returning an object to identify function
	 */
	private static final String ARG_RETURN_OBJECT = "customModalReturnObject";
	/**
	 * The bundle argument for whether the dialog is centered
	 */
	private static final String ARG_CENTER_ALIGNED = "customModalCenterAligned";
	/**
	 * The bundle property name of the input value
	 */
	public static final String INPUT_VALUE = "customModalInputValue";
	/**
	 * The title, message and input label texts
	 */
	private String title, message, inputLabel;
	/**
	 * The unique id of the dialog passed back to the listener
	 */
	private int dialogId;
	/**
	 * Whether the negative button should be separated
	 */
	private boolean separateLine;
	/**
	 * The listener from the hosting activity
	 */
	private AlertDialogListener listener;
	/**
	 * The listener set through the static setter
	 */
	private static AlertDialogListener newListener;
	/**
	 * The button texts and the object returned to the listener
	 */
	private String buttonTextNegative, buttonTextNeutral, buttonTextPositive,
			returnObject;
	/**
	 * The edittext for value capture
	 */
	private ArialClearbleEditText inputEditText;
	/**
	 * The linearlayout for displaying edittext or not
	 */
	private LinearLayout inputLayout;

	/**
	 * Whether the alert dialog is centered or not
	 */
	private boolean centerAligned;

	/**
	 * Default constructor
	 */
	public CustomModalFragment()
	{
	}

	/**
	 * Every setting travels in the arguments Bundle, so it survives the fragment being recreated;
	 * onCreate reads it back under the same keys, so both sides must change together.
	 */
	private static CustomModalFragment newInstance(String title, String message,
		String inputLabel, int dialogId, boolean separateLine,
		String buttonTextNegative, String buttonTextNeutral,
		String buttonTextPositive, String returnObject, boolean centerAligned)
	{
		CustomModalFragment alertDialogFragment = new CustomModalFragment();
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_INPUT_LABEL, inputLabel);
		args.putInt(ARG_DIALOG_ID, dialogId);
		args.putBoolean(ARG_SEPARATE_LINE, separateLine);
		args.putString(ARG_BUTTON_TEXT_NEGATIVE, buttonTextNegative);
		args.putString(ARG_BUTTON_TEXT_NEUTRAL, buttonTextNeutral);
		args.putString(ARG_BUTTON_TEXT_POSITIVE, buttonTextPositive);
		args.putString(ARG_RETURN_OBJECT, returnObject);
		args.putBoolean(ARG_CENTER_ALIGNED, centerAligned);
		alertDialogFragment.setArguments(args);
		return alertDialogFragment;
	}

	/**
	 * The simplest form shows one button and is center aligned by default; it ends at the
	 * one-button core show with an empty input label and separateLine false.
	 */
	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, String buttonTextPositive, String returnObject)
	{
		show(activity, title, message, dialogId, buttonTextPositive,
			returnObject, true);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, String buttonTextPositive, String returnObject, boolean centerAligned)
	{
		show(activity, title, message, "", dialogId, false, buttonTextPositive,
			returnObject, centerAligned);
	}

	public static void show(FragmentActivity activity, AlertDialogListener newListener,
		String title, String message, int dialogId, String buttonTextPositive,
		String returnObject)
	{
		show(activity, newListener, title, message, dialogId, buttonTextPositive,
			returnObject, true);
	}

	public static void show(FragmentActivity activity, AlertDialogListener newListener,
		String title, String message, int dialogId, String buttonTextPositive,
		String returnObject, boolean centerAligned)
	{
		show(activity, title, message, "", dialogId, false, buttonTextPositive,
			returnObject, centerAligned);
		// The listener is stored in a static field after show returns. It stays in force until the
		// next show call replaces or clears it, and it takes priority over the host activity.
		setListener(newListener);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, boolean separateLine, String buttonTextPositive,
		String returnObject)
	{
		show(activity, title, message, dialogId, separateLine, buttonTextPositive,
			returnObject, true);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, boolean separateLine, String buttonTextPositive,
		String returnObject, boolean centerAligned)
	{
		show(activity, title, message, "", dialogId, separateLine, buttonTextPositive,
			returnObject, centerAligned);
	}

	/**
	 * Core one-button path: negative and neutral texts are forced to "", so createDialogView
	 * always takes its single-button branch whatever separateLine is; for example show(a, "Error",
	 * "Failed", 5, "OK", null) gives one "OK" button reporting id 5.
	 */
	public static void show(FragmentActivity activity, String title, String message,
		String inputLabel, int notificationId, boolean separateLine,
		String buttonTextPositive, String returnObject, boolean centerAligned)
	{
		// Clearing the static listener first means a plain show call never reuses a listener left
		// by an earlier dialog; the listener overloads set theirs only after this method returns.
		setListener(null);
		FragmentManager manager = showDialog(activity, TAG);
		// With no manager nothing is shown, but the static listener has already been cleared.
		if (manager == null)
		{
			return;
		}
		// notificationId is stored as the dialog id and is what the listener receives back.
		CustomModalFragment alertDialogFragment = newInstance(title, message,
			inputLabel, notificationId, separateLine, "", "", buttonTextPositive,
			returnObject, centerAligned);
		if (!alertDialogFragment.isVisible())
		{
			alertDialogFragment.show(manager, TAG);
		}
		// Pops the top back-stack entry of the manager after the dialog show has been queued.
		manager.popBackStack();
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, String buttonTextNegative, String buttonTextPositive,
		String returnObject)
	{
		show(activity, title, message, dialogId, buttonTextNegative,
			buttonTextPositive, returnObject, true);
	}

	public static void show(FragmentActivity activity, AlertDialogListener newListener,
		String title, String message, int dialogId, String buttonTextNegative,
		String buttonTextPositive, String returnObject)
	{
		show(activity, title, message, dialogId, buttonTextNegative,
			buttonTextPositive, returnObject, true);
		setListener(newListener);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, String buttonTextNegative, String buttonTextPositive,
		String returnObject, boolean centerAligned)
	{
		show(activity, title, message, "", dialogId, false, buttonTextNegative,
			buttonTextPositive, returnObject, centerAligned);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, boolean separateLine, String buttonTextNegative,
		String buttonTextPositive, String returnObject)
	{
		show(activity, title, message, dialogId, separateLine, buttonTextNegative,
			buttonTextPositive, returnObject, true);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, boolean separateLine, String buttonTextNegative,
		String buttonTextPositive, String returnObject, boolean centerAligned)
	{
		show(activity, title, message, "", dialogId, separateLine, buttonTextNegative,
			buttonTextPositive, returnObject, centerAligned);
	}

	/**
	 * Core two-button path; the neutral text is forced to "", so createDialogView can never pick
	 * the three-button layout from here.
	 */
	public static void show(FragmentActivity activity, String title, String message,
		String inputLabel, int notificationId, boolean separateLine,
		String buttonTextNegative, String buttonTextPositive, String returnObject,
		boolean centerAligned)
	{
		setListener(null);
		FragmentManager manager = showDialog(activity, TAG);
		if (manager == null)
		{
			return;
		}
		// With neutral empty, a non-empty negative text gives the vertical pair when separateLine
		// is true and the side-by-side pair otherwise; an empty negative text falls back to a
		// single positive button.
		CustomModalFragment alertDialogFragment = newInstance(title, message,
			inputLabel, notificationId, separateLine, buttonTextNegative, "",
			buttonTextPositive, returnObject, centerAligned);
		if (!alertDialogFragment.isVisible())
		{
			alertDialogFragment.show(manager, TAG);
		}
		manager.popBackStack();
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, String buttonTextNegative, String buttonTextNeutral,
		String buttonTextPositive, String returnObject)
	{
		show(activity, title, message, dialogId, buttonTextNegative,
			buttonTextNeutral, buttonTextPositive, returnObject, true);
	}

	public static void show(FragmentActivity activity, AlertDialogListener newListener,
		String title, String message, int dialogId, String buttonTextNegative,
		String buttonTextNeutral, String buttonTextPositive, String returnObject)
	{
		show(activity, title, message, dialogId, buttonTextNegative,
			buttonTextNeutral, buttonTextPositive, returnObject, true);
		setListener(newListener);
	}

	public static void show(FragmentActivity activity, String title, String message,
		int dialogId, String buttonTextNegative, String buttonTextNeutral,
		String buttonTextPositive, String returnObject, boolean centerAligned)
	{
		show(activity, title, message, "", dialogId, false, buttonTextNegative,
			buttonTextNeutral, buttonTextPositive, returnObject, centerAligned);
	}

	/**
	 * Core three-button path; every other show overload ends in one of the three core methods.
	 */
	public static void show(FragmentActivity activity, String title, String message,
		String inputLabel, int notificationId, boolean separateLine,
		String buttonTextNegative, String buttonTextNeutral,
		String buttonTextPositive, String returnObject, boolean centerAligned)
	{
		setListener(null);
		FragmentManager manager = showDialog(activity, TAG);
		if (manager == null)
		{
			return;
		}
		// Any non-empty neutral text selects the vertical three-button layout, and separateLine is
		// then ignored.
		CustomModalFragment alertDialogFragment = newInstance(title, message,
			inputLabel, notificationId, separateLine, buttonTextNegative,
			buttonTextNeutral, buttonTextPositive, returnObject, centerAligned);
		if (!alertDialogFragment.isVisible())
		{
			alertDialogFragment.show(manager, TAG);
		}
		manager.popBackStack();
	}

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement AlertDialogListener or attaching throws
		// ClassCastException; it is only the fallback target when no static listener is set.
		listener = (AlertDialogListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			// Bundle.getString with a default returns that default for a missing key or an
			// explicit null, so title, message and the three button texts are never null here,
			// while inputLabel and returnObject have no default and may be null.
			title = args.getString(ARG_TITLE, "");
			message = args.getString(ARG_MESSAGE, "");
			inputLabel = args.getString(ARG_INPUT_LABEL);
			dialogId = args.getInt(ARG_DIALOG_ID);
			separateLine = args.getBoolean(ARG_SEPARATE_LINE, false);
			buttonTextNegative = args.getString(ARG_BUTTON_TEXT_NEGATIVE, "");
			buttonTextNeutral = args.getString(ARG_BUTTON_TEXT_NEUTRAL, "");
			buttonTextPositive = args.getString(ARG_BUTTON_TEXT_POSITIVE, "");
			returnObject = args.getString(ARG_RETURN_OBJECT);
			// Defaults to centered, the same default the show overloads without the flag pass.
			centerAligned = args.getBoolean(ARG_CENTER_ALIGNED, true);
		}
	}

	@Override
	protected View createDialogView()
	{
		// centerAligned only chooses between two layout files; both must contain every view id
		// looked up below, or the casts and setters fail.
		View view = View.inflate(getActivity(), centerAligned ?
			com.welvevia.R.layout.dialog_custom_modal_centered :
			com.welvevia.R.layout.dialog_custom_modal, null);
		TextView tvTitle = (TextView) view.findViewById(com.welvevia.R.id.customModalTitle);
		TextView tvMessage = (TextView) view.findViewById(com.welvevia.R.id.customModalMessage);
		inputLayout = (LinearLayout) view.findViewById(com.welvevia.R.id.customModalInputLayout);
		TextView tvInputLabel = (TextView) view.findViewById(com.welvevia.R.id.customModalInputLabel);
		inputEditText = (ArialClearbleEditText) view.findViewById(com.welvevia.R.id.customModalInputEditText);
		LinearLayout twoButtonLayout = (LinearLayout) view
			.findViewById(com.welvevia.R.id.customModalTwoButtonsLayout);
		LinearLayout verticalTwoButtonLayout = (LinearLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalTwoButtonsLayout);
		LinearLayout verticalThreeButtonLayout = (LinearLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonsLayout);
		RelativeLayout singleButton = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalButtonSingle);
		RelativeLayout buttonNegative = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalButtonNegative);
		RelativeLayout buttonPositive = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalButtonPositive);
		RelativeLayout verticalTwoButtonNegative = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalTwoButtonNegative);
		RelativeLayout verticalTwoButtonPositive = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalTwoButtonPositive);
		RelativeLayout verticalThreeButtonNegative = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonNegative);
		RelativeLayout verticalThreeButtonNeutral = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonNeutral);
		RelativeLayout verticalThreeButtonPositive = (RelativeLayout) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonPositive);
		TextView singleButtonText = (TextView) view
			.findViewById(com.welvevia.R.id.customModalButtonTextSingle);
		TextView buttonTextNegativeTV = (TextView) view
			.findViewById(com.welvevia.R.id.customModalButtonTextNegative);
		TextView buttonTextPositiveTV = (TextView) view
			.findViewById(com.welvevia.R.id.customModalButtonTextPositive);
		TextView verticalTwoButtonTextNegative = (TextView) view
			.findViewById(com.welvevia.R.id.customModalVerticalTwoButtonTextNegative);
		TextView verticalTwoButtonTextPositive = (TextView) view
			.findViewById(com.welvevia.R.id.customModalVerticalTwoButtonTextPositive);
		TextView verticalThreeButtonTextNegative = (TextView) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonTextNegative);
		TextView verticalThreeButtonTextNeutral = (TextView) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonTextNeutral);
		TextView verticalThreeButtonTextPositive = (TextView) view
			.findViewById(com.welvevia.R.id.customModalVerticalThreeButtonTextPositive);
		tvTitle.setVisibility(View.VISIBLE);
		// A blank or whitespace-only title hides the title row, but the text is still set, in
		// upper case.
		if ((title == null) || (title.trim().contentEquals("")))
		{
			tvTitle.setVisibility(View.GONE);
		}
		tvTitle.setText(title.toUpperCase());
		tvMessage.setText(message);
		// The input row is visible only when the label has non-whitespace text; getEditTextValue
		// relies on this visibility to decide whether any input exists.
		inputLayout.setVisibility(View.GONE);
		if (FormatUtility.isValidTrim(inputLabel))
		{
			inputLayout.setVisibility(View.VISIBLE);
			tvInputLabel.setText(inputLabel);
		}
		MASCLog.w(getActivity(), "CustomModalFragment"
			+ " separateLine:" + separateLine
			+ "|buttonTextPositive:" + buttonTextPositive
			+ "|buttonTextNegative:" + buttonTextNegative + "***");
		// The branch order decides the layout: neutral text wins first, then separateLine with a
		// negative text, then a negative text alone, else one button; for example negative "NO",
		// neutral "", separateLine false gives the side-by-side NO/YES pair.
		if (FormatUtility.isValid(buttonTextNeutral))
		{
			twoButtonLayout.setVisibility(View.GONE);
			verticalTwoButtonLayout.setVisibility(View.GONE);
			verticalThreeButtonLayout.setVisibility(View.VISIBLE);
			singleButton.setVisibility(View.GONE);
			verticalThreeButtonTextNegative.setText(buttonTextNegative.toUpperCase());
			verticalThreeButtonTextNeutral.setText(buttonTextNeutral.toUpperCase());
			verticalThreeButtonTextPositive.setText(buttonTextPositive.toUpperCase());
		}
		else if (separateLine && FormatUtility.isValid(buttonTextNegative))
		{
			twoButtonLayout.setVisibility(View.GONE);
			verticalTwoButtonLayout.setVisibility(View.VISIBLE);
			verticalThreeButtonLayout.setVisibility(View.GONE);
			singleButton.setVisibility(View.GONE);
			verticalTwoButtonTextNegative.setText(buttonTextNegative.toUpperCase());
			verticalTwoButtonTextPositive.setText(buttonTextPositive.toUpperCase());
		}
		else if (FormatUtility.isValid(buttonTextNegative))
		{
			twoButtonLayout.setVisibility(View.VISIBLE);
			verticalTwoButtonLayout.setVisibility(View.GONE);
			verticalThreeButtonLayout.setVisibility(View.GONE);
			singleButton.setVisibility(View.GONE);
			buttonTextNegativeTV.setText(buttonTextNegative.toUpperCase());
			buttonTextPositiveTV.setText(buttonTextPositive.toUpperCase());
		}
		else
		{
			twoButtonLayout.setVisibility(View.GONE);
			verticalTwoButtonLayout.setVisibility(View.GONE);
			verticalThreeButtonLayout.setVisibility(View.GONE);
			singleButton.setVisibility(View.VISIBLE);
			singleButtonText.setText(buttonTextPositive.toUpperCase());
		}
		// All eight buttons get the click handler, hidden ones too; onClick tells them apart only
		// by view id.
		singleButton.setOnClickListener(this);
		buttonNegative.setOnClickListener(this);
		buttonPositive.setOnClickListener(this);
		verticalTwoButtonNegative.setOnClickListener(this);
		verticalTwoButtonPositive.setOnClickListener(this);
		verticalThreeButtonNegative.setOnClickListener(this);
		verticalThreeButtonNeutral.setOnClickListener(this);
		verticalThreeButtonPositive.setOnClickListener(this);
		// Back presses and outside touches do not close the dialog, so a button click is the only
		// way out and the place where the listener learns the outcome.
		setCancelable(false);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	/**
	 * The listener is static, so it is shared by every instance and stays set until the next show
	 * call or setListener replaces it.
	 */
	public static void setListener(AlertDialogListener newListener)
	{
		CustomModalFragment.newListener = newListener;
	}

	/**
	 * Returns the typed text only while the input row is visible; otherwise it returns null, which
	 * onClick treats as no input.
	 */
	public String getEditTextValue()
	{
		if (inputLayout.getVisibility() == View.VISIBLE)
		{
			if (inputEditText != null)
			{
				return inputEditText.getEditableText().toString();
			}
		}
		return null;
	}

	@Override
	public void onClick(View view)
	{
		// The keyboard is hidden before reporting, so it does not stay open over the host once the
		// dialog closes.
		ViewUtility.hideSoftKeyboard(getActivity());
		try
		{
			String inputValue = getEditTextValue();
			// Typed input is sent back only when the caller gave no return object of its own; for
			// example input "1234" with returnObject null sets returnObject to a JSON string
			// mapping INPUT_VALUE to "1234", while a caller-supplied returnObject is passed
			// through unchanged and the input is dropped.
			if ((FormatUtility.isValidTrim(inputValue)))
			{
				JSONObjectWrapper returnWrapper = new JSONObjectWrapper();
				returnWrapper.put(INPUT_VALUE, inputValue);
				if ((returnObject == null) || (returnObject.trim().contentEquals("")))
				{
					returnObject = returnWrapper.toString();
				}
			}
			// Each case prefers the static newListener and falls back to the host listener; the
			// single and vertical buttons map to the same positive, negative or neutral callbacks
			// as the side-by-side pair, and with no listener nothing is reported but the dialog
			// still closes.
			switch (view.getId())
			{
				case com.welvevia.R.id.customModalButtonNegative:
					if (newListener != null)
					{
						newListener.onAlertboxNegativeButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxNegativeButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalButtonSingle:
					if (newListener != null)
					{
						newListener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalButtonPositive:
					if (newListener != null)
					{
						newListener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalVerticalTwoButtonNegative:
					if (newListener != null)
					{
						newListener.onAlertboxNegativeButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxNegativeButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalVerticalTwoButtonPositive:
					if (newListener != null)
					{
						newListener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalVerticalThreeButtonNegative:
					if (newListener != null)
					{
						newListener.onAlertboxNegativeButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxNegativeButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalVerticalThreeButtonNeutral:
					if (newListener != null)
					{
						newListener.onAlertboxNeutralButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxNeutralButtonClick(dialogId, returnObject);
					}
					break;
				case com.welvevia.R.id.customModalVerticalThreeButtonPositive:
					if (newListener != null)
					{
						newListener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					else if (listener != null)
					{
						listener.onAlertboxPositiveButtonClick(dialogId, returnObject);
					}
					break;
			}
			// The dismiss runs only after the listener call returns; if anything above throws, the
			// exception is only logged and the non-cancelable dialog stays open.
			dismiss();			
		}
		catch (IllegalStateException e)
		{
			MASCLog.print(getActivity(), e);
		}
		catch (JSONException e)
		{
			MASCLog.print(getActivity(), e);
		}
		catch (Exception e)
		{
			MASCLog.print(getActivity(), e);
		}
	}
}
