/*
 * One listener can serve several fields by telling them apart through controlId; hourOfDay is 0–23
 * whatever the display format.
 */
package com.belrifen.dev.listeners;

/**
 * Answers of the date and time picker dialogs, with the controlId they were shown with
 * (monthOfYear is 0-based).
 */
public interface TimeDatePickerListener
{
	void onDatePicked(int controlId, int year, int monthOfYear, int dayOfMonth);
	void onTimePicked(int controlId, int hourOfDay, int minute);
}
