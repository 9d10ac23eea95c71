/*
 * Meant to be shown through show, which stores the initial date and the control id both in fields
 * and in the arguments bundle. onCreateDialog reads the bundle again because the framework can
 * recreate the fragment with its arguments but without the listener field. A listener that is a
 * Fragment is then found again through the target fragment.
 */
package com.belrifen.dev.dialogfragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import com.belrifen.dev.listeners.TimeDatePickerListener;

/**
 * Date picker that hands the picked date, with the control id it was shown for, to a
 * TimeDatePickerListener (monthOfYear 0-based).
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	private TimeDatePickerListener listener;
	private int controlId;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	public static void show(FragmentActivity activity, TimeDatePickerListener listener, int controlId, int year,
			int monthOfYear, int dayOfMonth)
	{
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		fragment.listener = listener;
		if (listener instanceof Fragment)
			fragment.setTargetFragment((Fragment) listener, 0);
		fragment.controlId = controlId;
		fragment.year = year;
		fragment.monthOfYear = monthOfYear;
		fragment.dayOfMonth = dayOfMonth;
		Bundle args = new Bundle();
		args.putInt("controlId", controlId);
		args.putInt("year", year);
		args.putInt("monthOfYear", monthOfYear);
		args.putInt("dayOfMonth", dayOfMonth);
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), "DatePickerDialogFragment");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// Without arguments, the field values set by show are used as they are.
		if (args != null)
		{
			controlId = args.getInt("controlId");
			year = args.getInt("year");
			monthOfYear = args.getInt("monthOfYear");
			dayOfMonth = args.getInt("dayOfMonth");
		}
		return new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// The parameters hide the fields, so the picked date is passed on rather than the starting
		// one; controlId is the field.
		TimeDatePickerListener target = listener;
		if (target == null && getTargetFragment() instanceof TimeDatePickerListener)
			target = (TimeDatePickerListener) getTargetFragment();
		// With no listener found at all, the picked date goes nowhere.
		if (target != null)
			target.onDatePicked(controlId, year, monthOfYear, dayOfMonth);
	}
}
