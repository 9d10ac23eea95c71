/*
 * Checks that the date and time picker fragments show a platform picker dialog with the given
 * starting values. It also checks that they pass the picked values, together with the control id,
 * to a TimeDatePickerListener. The listener appends one line per call to picked, so the asserts
 * can confirm both what was reported and that a cancel reported nothing. Each show goes through
 * the fragment manager, so the main looper is idled before the latest dialog is read and after
 * each button click.
 */
package com.belrifen.dev.dialogfragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.listeners.TimeDatePickerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The birthday and availability pickers hand back what was picked, with the control id they were shown for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerDialogFragmentTest {
	private final List<String> picked = new ArrayList<>();
	private final TimeDatePickerListener listener = new TimeDatePickerListener() {
		@Override
		public void onDatePicked(int controlId, int year, int monthOfYear, int dayOfMonth) {
			// The month is zero-based as the platform picker gives it, so January is 0.
			picked.add("date " + controlId + ":" + year + "-" + monthOfYear + "-" + dayOfMonth);
		}

		@Override
		public void onTimePicked(int controlId, int hourOfDay, int minute) {
			picked.add("time " + controlId + ":" + hourOfDay + ":" + minute);
		}
	};
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void datePickerStartsAtTheGivenDateAndHandsBackThePickedOne() {
		DatePickerDialogFragment.show(activity, listener, 17, 1990, 6, 4);
		idle();
		// The latest dialog is the one this fragment shows, since the test opens no other dialog.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, dialog.getDatePicker().getYear());
		// The month index 6 handed to show is kept as it is, with no shift.
		assertEquals(6, dialog.getDatePicker().getMonth());
		assertEquals(4, dialog.getDatePicker().getDayOfMonth());

		// Pressing cancel must not call the listener.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, picked.size());

		DatePickerDialogFragment.show(activity, listener, 17, 1990, 6, 4);
		idle();
		dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Changes the picker as a user would, so the positive button reports 1985, month 0, day 31
		// instead of the starting date.
		dialog.updateDate(1985, 0, 31);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[date 17:1985-0-31]", picked.toString());
	}

	@Test
	public void timePickerHandsBackThePickedTime() {
		TimePickerDialogFragment.show(activity, listener, 23, 9, 30);
		idle();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 17:45 in 24-hour form; the listener receives the hour and minute as set, along with
		// control id 23.
		dialog.updateTime(17, 45);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[time 23:17:45]", picked.toString());
	}
}
