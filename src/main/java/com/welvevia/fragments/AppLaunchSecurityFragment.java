/*
 * A PIN entry screen built on the dialer base. Digit and delete presses edit the text of a hidden
 * EditText at its cursor. Each text change redraws four lock or check icons and forwards the
 * trimmed text to the host as an AppLaunchSecurityListener. On setup it hides the standard bottom
 * dialpad rows and shows the extra row. It also clears the action bar title when the host is a
 * TopActivity, and hides the soft keyboard after 250 ms so input comes from the on-screen pad.
 * Call, cancel and other button presses are only logged. clear() empties the field, which goes
 * through the same text-change path.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.AppLaunchSecurityListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.MASCLog;

public class AppLaunchSecurityFragment extends BaseDialerFragment implements TextWatcher {
	
	/**
	 * Holds the actual entered text and cursor. The four icon views below only mirror its length.
	 */
	private EditText 				pinInvisibleView;
	private FontAwesomeTextView 	pinText1;
	private FontAwesomeTextView 	pinText2;
	private FontAwesomeTextView 	pinText3;
	private FontAwesomeTextView 	pinText4;

	private AppLaunchSecurityListener listener;

	public static AppLaunchSecurityFragment newInstance() {
		
		AppLaunchSecurityFragment fragment = new AppLaunchSecurityFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void dialerSetFragmentId() {
		
		// Fixed id handed to the base class when it calls setFragmentId.
		fragmentId = 101;
		
		MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
	}

	@Override
	public void dialerOnAttach(Context context) {

		// Throws ClassCastException unless the context implements AppLaunchSecurityListener. It is
		// called by the base onAttach after super.
		listener = (AppLaunchSecurityListener) context;
	}

	@Override
	public View dialerOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_app_launch_security, container, false);

		return view;
	}

	@Override
	public void dialerOnViewCreated(View view, Bundle savedInstanceState) {

		LinearLayout dialpadRow4 		= (LinearLayout) view.findViewById(R.id.dialpadRow4);
		LinearLayout dialpadRow5 		= (LinearLayout) view.findViewById(R.id.dialpadRow5);
		LinearLayout dialpadRow4Extra 	= (LinearLayout) view.findViewById(R.id.dialpadRow4Extra);

		pinInvisibleView 	= (EditText) view.findViewById(R.id.appLaunchSecurityInvisibleView);

		pinText1 			= (FontAwesomeTextView) view.findViewById(R.id.appLaunchSecurityNumberText1);
		pinText2 			= (FontAwesomeTextView) view.findViewById(R.id.appLaunchSecurityNumberText2);
		pinText3 			= (FontAwesomeTextView) view.findViewById(R.id.appLaunchSecurityNumberText3);
		pinText4 			= (FontAwesomeTextView) view.findViewById(R.id.appLaunchSecurityNumberText4);

		// If the host is not a TopActivity, the cast fails, the exception is logged, and setup
		// continues with the title unchanged.
		try {

			((TopActivity) getActivity()).setActionbarTitle("");

		} catch (ClassCastException classCastException) {
			MASCLog.print(getActivity(), classCastException);
		} catch (Exception except) {
			MASCLog.print(getActivity(), except);
		}

		// Hides rows 4 and 5 and shows the extra row in their place. The base class has already
		// attached click handling to buttons in all of these rows.
		dialpadRow4.setVisibility(View.GONE);
		dialpadRow5.setVisibility(View.GONE);

		dialpadRow4Extra.setVisibility(View.VISIBLE);

		pinInvisibleView.addTextChangedListener(this);

		// The Handler is created here on the calling thread. The keyboard is hidden 250 ms later
		// rather than immediately.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	ViewUtility.hideSoftKeyboard(getActivity());
		    }
		}, 250);
	}

	// Interface Implementations

	@Override
	public void dialerDigitButtonClicked(char digit) {

		// Selection start and end both equal the cursor position when nothing is selected.
		CharSequence charSequence = pinInvisibleView.getText();
		int start = pinInvisibleView.getSelectionStart();
		int end = pinInvisibleView.getSelectionEnd();
		int length = charSequence.length();

		MASCLog.w(this, "dialerDigitButtonClicked start:" + start + "|end:" + end + "|length:" + length + "***");

		// Hides the cursor when the first digit is about to be typed into an empty field.
		if (length == 0) {

			pinInvisibleView.setCursorVisible(false);
		}

		// Replaces the selection with the digit. For example, text "12" with the cursor at 2 gives
		// "12" + "3" + "" = "123". Text "1234" with 1..3 selected gives "1" + "5" + "4" = "154".
		charSequence = charSequence.subSequence(0, start) + String.valueOf(digit) + charSequence.subSequence(end, length);

		pinInvisibleView.setText(charSequence);
		// Places the cursor just after the inserted digit, at start + 1.
		pinInvisibleView.setSelection(start + 1);
	}

	@Override
	public void dialerDeleteButtonClicked() {

		CharSequence charSequence = pinInvisibleView.getText();
		int start = pinInvisibleView.getSelectionStart();
		int end = pinInvisibleView.getSelectionEnd();
		int length = charSequence.length();

		MASCLog.w(this, "dialerDeleteButtonClicked start:" + start + "|end:" + end + "|length:" + length + "***");

		// With no selection, the character before the cursor is deleted. At position 0 nothing
		// changes.
		if (start == end) {

			if (start != 0) {

				// For example, "123" with the cursor at 3 becomes "12" with the cursor at 2.
				charSequence = charSequence.subSequence(0, start - 1).toString() + charSequence.subSequence(start, length);

				pinInvisibleView.setText(charSequence);
				pinInvisibleView.setSelection(start - 1);

				if (length == 0) {

					pinInvisibleView.setCursorVisible(false);
				}
			}
		} else {

			// With a selection, the selected range is removed. For example, "1234" with 1..3
			// selected becomes "14".
			charSequence = charSequence.subSequence(0, start).toString() + charSequence.subSequence(end, length);

			pinInvisibleView.setText(charSequence);
			// This evaluates to start, so the cursor lands where the removed range began.
			pinInvisibleView.setSelection(end - (end - start));

			if (length == 0) {

				pinInvisibleView.setCursorVisible(false);
			}
		}
	}

	@Override
	public void dialerCallButtonClicked() {
		MASCLog.w(this, "dialerCallButtonClicked");
	}

	@Override
	public void dialerCancelButtonClicked() {
		MASCLog.w(this, "dialerCancelButtonClicked");
	}

	@Override
	public void dialerOtherButtonsClicked(int id) {
		MASCLog.w(this, "dialerOtherButtonsClicked");
	}

	/**
	 * setText("") goes through onTextChanged, which turns every icon back to a lock and reports an
	 * empty code to the listener.
	 */
	public void clear() {

		MASCLog.w(this, "clear");

		pinInvisibleView.setText("");
	}

	// Listeners

	@Override
	public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {

		MASCLog.w(this, "onTextChanged charSequenceLength:" + charSequence.length() + "***");

		// Without an attached activity there are no resources for colours. The method returns
		// before updating icons or notifying the listener.
		if (getActivity() == null) {
			return;
		}

		String securityCode = charSequence.toString().trim();

		// arg3 is the count of inserted characters. Every edit here replaces the whole text
		// through setText, so it equals the new length. For example, a third digit gives 3, so
		// icons 1–3 show a check and icon 4 shows a lock. Any count above 3 turns all four into
		// checks.
		if (arg3 > 0) {

			pinText1.setTextColor(getActivity().getResources().getColor(R.color.check_font_color));

			pinText1.setText(R.string.fa_check);

		} else {

			pinText1.setTextColor(getActivity().getResources().getColor(R.color.black));

			pinText1.setText(R.string.fa_lock);
		}

		if (arg3 > 1) {

			pinText2.setTextColor(getActivity().getResources().getColor(R.color.check_font_color));

			pinText2.setText(R.string.fa_check);

		} else {

			pinText2.setTextColor(getActivity().getResources().getColor(R.color.black));

			pinText2.setText(R.string.fa_lock);
		}

		if (arg3 > 2) {

			pinText3.setTextColor(getActivity().getResources().getColor(R.color.check_font_color));

			pinText3.setText(R.string.fa_check);

		} else {

			pinText3.setTextColor(getActivity().getResources().getColor(R.color.black));

			pinText3.setText(R.string.fa_lock);
		}

		if (arg3 > 3) {

			pinText4.setTextColor(getActivity().getResources().getColor(R.color.check_font_color));

			pinText4.setText(R.string.fa_check);

		} else {

			pinText4.setTextColor(getActivity().getResources().getColor(R.color.black));

			pinText4.setText(R.string.fa_lock);
		}

		// The listener is told on every change, including partial and empty codes. It is left to
		// the listener to decide when the code is complete.
		if (listener != null) {

			listener.onSecurityCodeEntered(securityCode);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}
}
