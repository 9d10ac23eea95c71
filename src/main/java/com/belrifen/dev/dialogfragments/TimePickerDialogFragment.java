/*
 * Follows the same flow as the date picker, with two differences: the initial values live only in
 * the arguments bundle, and the listener is resolved once in onCreateDialog rather than on each
 * answer.
 */
package com.belrifen.dev.dialogfragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.belrifen.dev.listeners.TimeDatePickerListener;

/**
 * Time picker, in the device's 12/24-hour format, that hands the picked time, with the control id
 * it was shown for, to a TimeDatePickerListener.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
	private TimeDatePickerListener listener;
	private int controlId;
	private int hourOfDay;
	private int minute;

	public static void show(FragmentActivity activity, TimeDatePickerListener listener, int controlId, int hourOfDay,
			int minute)
	{
		TimePickerDialogFragment fragment = new TimePickerDialogFragment();
		fragment.listener = listener;
		if (listener instanceof Fragment)
			fragment.setTargetFragment((Fragment) listener, 0);
		Bundle args = new Bundle();
		args.putInt("controlId", controlId);
		args.putInt("hourOfDay", hourOfDay);
		args.putInt("minute", minute);
		fragment.setArguments(args);
		fragment.show(activity.getSupportFragmentManager(), "TimePickerDialogFragment");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// show always sets the arguments, so they are present when the dialog is built from there.
		controlId = args.getInt("controlId");
		hourOfDay = args.getInt("hourOfDay");
		minute = args.getInt("minute");
		// After recreation the listener field is empty, so a listener that is a Fragment is
		// recovered through the target fragment set in show.
		if (listener == null && getTargetFragment() instanceof TimeDatePickerListener)
			listener = (TimeDatePickerListener) getTargetFragment();
		// The 12- or 24-hour display follows the device setting; hourOfDay is 0–23 either way.
		return new TimePickerDialog(getActivity(), this, hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		if (listener != null)
			listener.onTimePicked(controlId, hourOfDay, minute);
	}
}
