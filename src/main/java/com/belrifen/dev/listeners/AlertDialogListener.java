/*
 * Every callback carries requestCode and data, so one implementer can serve several boxes by
 * switching on requestCode.
 */
package com.belrifen.dev.listeners;

/**
 * Answers of an alert box or modal: requestCode is the id the box was shown with, data the object
 * handed with it.
 */
public interface AlertDialogListener
{
	void onAlertboxPositiveButtonClick(int requestCode, Object data);
	void onAlertboxNegativeButtonClick(int requestCode, Object data);
	void onAlertboxNeutralButtonClick(int requestCode, Object data);
	void onAlertboxMultiChoiceClick(int requestCode, int which, boolean isChecked, Object data);
}
