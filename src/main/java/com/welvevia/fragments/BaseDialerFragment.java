/*
 * Abstract fragment that wires a shared dialpad layout to a small set of callbacks and routes
 * fragment lifecycle calls to dialer-prefixed hooks. onAttach calls dialerOnAttach after super,
 * and onCreateView returns dialerOnCreateView's view. onViewCreated binds one click listener to
 * all seventeen dialpad buttons and then calls dialerOnViewCreated, so a subclass layout must
 * contain every one of those ids or the binding fails on a null view. The listener hides the soft
 * keyboard and maps each button id to a digit character or to a delete, call or cancel callback.
 * Unknown ids are passed to dialerOtherButtonsClicked.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

/**
 * This is the base dialer fragment to handle all dialer callbacks.
 * 
 */
public abstract class BaseDialerFragment extends MASCBaseFragment {

	/**
	 * One listener instance is shared by every dialpad button and tells them apart by view id.
	 */
	protected View.OnClickListener baseDialerOnClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
		
			// Hide soft keyboard
			ViewUtility.hideSoftKeyboard(getActivity());
		
			int id = view.getId();
		
			switch (id) {
			
			// 48 is the character code of '0', so 48 + n yields the digit character n. For
			// example, 48 + 1 gives '1'.
			case R.id.dialpadButton1:	dialerDigitButtonClicked((char) (48 + 1)); break;
			case R.id.dialpadButton2:	dialerDigitButtonClicked((char) (48 + 2)); break;
			case R.id.dialpadButton3:	dialerDigitButtonClicked((char) (48 + 3)); break;
			case R.id.dialpadButton4:	dialerDigitButtonClicked((char) (48 + 4)); break;
			case R.id.dialpadButton5:	dialerDigitButtonClicked((char) (48 + 5)); break;
			case R.id.dialpadButton6:	dialerDigitButtonClicked((char) (48 + 6)); break;
			case R.id.dialpadButton7:	dialerDigitButtonClicked((char) (48 + 7)); break;
			case R.id.dialpadButton8:	dialerDigitButtonClicked((char) (48 + 8)); break;
			case R.id.dialpadButton9:	dialerDigitButtonClicked((char) (48 + 9)); break;
			case R.id.dialpadButton0:	dialerDigitButtonClicked((char) (48 + 0)); break;
			// 42 is '*' and 35 is '#', matching the star and pound buttons.
			case R.id.dialpadButtonStar:	dialerDigitButtonClicked((char) 42);	 break;
			case R.id.dialpadButtonPound:	dialerDigitButtonClicked((char) 35);	 break;			
			
			// The extra zero and extra delete buttons produce the same callbacks as their standard
			// counterparts.
			case R.id.dialpadButton0Extra:	dialerDigitButtonClicked((char) (48 + 0)); break;
			case R.id.dialpadButtonDelete:			dialerDeleteButtonClicked();	break;
			case R.id.dialpadButtonDeleteExtra:		dialerDeleteButtonClicked();	break;
			case R.id.dialpadButtonCall:			dialerCallButtonClicked();		break;
			case R.id.dialpadButtonCancel:			dialerCancelButtonClicked();	break;

			// Any id not listed above, including clicks from views a subclass wires to this
			// listener itself, goes to dialerOtherButtonsClicked.
			default: dialerOtherButtonsClicked(id); break;
			}
		}
	};

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void setFragmentId() {

		// Lets each subclass supply its own id through dialerSetFragmentId.
		dialerSetFragmentId();
	}

	@Override
	public boolean showRefreshLayout() {

		MASCLog.w(this, "showRefreshLayout");
		// Both refresh-layout queries always return false for dialer screens.
		return false;
	}

	@Override
	public boolean dismissRefreshLayout() {

		MASCLog.w(this, "dismissRefreshLayout");
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	
		// Runs after super.onAttach, so the subclass hook sees an attached fragment.
		dialerOnAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// The subclass hook supplies the whole view. No layout from the base class is used.
		return dialerOnCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageButton	dialpadButton1		= (ImageButton) view.findViewById(R.id.dialpadButton1);
		ImageButton	dialpadButton2		= (ImageButton) view.findViewById(R.id.dialpadButton2);
		ImageButton	dialpadButton3		= (ImageButton) view.findViewById(R.id.dialpadButton3);

		ImageButton	dialpadButton4		= (ImageButton) view.findViewById(R.id.dialpadButton4);
		ImageButton	dialpadButton5		= (ImageButton) view.findViewById(R.id.dialpadButton5);
		ImageButton	dialpadButton6		= (ImageButton) view.findViewById(R.id.dialpadButton6);

		ImageButton	dialpadButton7		= (ImageButton) view.findViewById(R.id.dialpadButton7);
		ImageButton	dialpadButton8		= (ImageButton) view.findViewById(R.id.dialpadButton8);
		ImageButton	dialpadButton9		= (ImageButton) view.findViewById(R.id.dialpadButton9);

		ImageButton	dialpadButtonStar	= (ImageButton) view.findViewById(R.id.dialpadButtonStar);
		ImageButton	dialpadButton0		= (ImageButton) view.findViewById(R.id.dialpadButton0);
		ImageButton	dialpadButtonPound	= (ImageButton) view.findViewById(R.id.dialpadButtonPound);

		ImageButton	dialpadButtonDelete	= (ImageButton) view.findViewById(R.id.dialpadButtonDelete);
		ImageButton	dialpadButtonCall	= (ImageButton) view.findViewById(R.id.dialpadButtonCall);
		ImageButton	dialpadButtonCancel	= (ImageButton) view.findViewById(R.id.dialpadButtonCancel);

		ImageButton	dialpadButton0Extra			= (ImageButton) view.findViewById(R.id.dialpadButton0Extra);
		ImageButton	dialpadButtonDeleteExtra	= (ImageButton) view.findViewById(R.id.dialpadButtonDeleteExtra);

		// A missing button id in the subclass layout makes findViewById return null, and the
		// matching setOnClickListener call throws.
		dialpadButton1.setOnClickListener(baseDialerOnClickListener);
		dialpadButton2.setOnClickListener(baseDialerOnClickListener);
		dialpadButton3.setOnClickListener(baseDialerOnClickListener);

		dialpadButton4.setOnClickListener(baseDialerOnClickListener);
		dialpadButton5.setOnClickListener(baseDialerOnClickListener);
		dialpadButton6.setOnClickListener(baseDialerOnClickListener);

		dialpadButton7.setOnClickListener(baseDialerOnClickListener);
		dialpadButton8.setOnClickListener(baseDialerOnClickListener);
		dialpadButton9.setOnClickListener(baseDialerOnClickListener);

		dialpadButtonStar.setOnClickListener(baseDialerOnClickListener);
		dialpadButton0.setOnClickListener(baseDialerOnClickListener);
		dialpadButtonPound.setOnClickListener(baseDialerOnClickListener);

		dialpadButtonDelete.setOnClickListener(baseDialerOnClickListener);
		dialpadButtonCall.setOnClickListener(baseDialerOnClickListener);
		dialpadButtonCancel.setOnClickListener(baseDialerOnClickListener);

		dialpadButton0Extra.setOnClickListener(baseDialerOnClickListener);
		dialpadButtonDeleteExtra.setOnClickListener(baseDialerOnClickListener);

		// Runs after all listeners are set, so a subclass can hide or show rows without losing
		// click wiring.
		dialerOnViewCreated(view, savedInstanceState);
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

	// Abstract Methods

	protected abstract void dialerSetFragmentId();

	/**
	 * Called from onAttach with the context, typically to capture the host as a listener.
	 */
	protected abstract void dialerOnAttach(Context context);

	/**
	 * Must return the inflated layout containing all the dialpad button ids used in onViewCreated.
	 */
	protected abstract View dialerOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * Called last in onViewCreated, after the dialpad buttons are wired.
	 */
	protected abstract void dialerOnViewCreated(View view, Bundle savedInstanceState);

	// Callbacks

	protected abstract void dialerDigitButtonClicked(char digit);

	/**
	 * Called for both the standard and the extra delete button.
	 */
	protected abstract void dialerDeleteButtonClicked();

	protected abstract void dialerCallButtonClicked();

	protected abstract void dialerCancelButtonClicked();

	/**
	 * Receives the view id of any clicked view that is not one of the known dialpad buttons.
	 */
	protected abstract void dialerOtherButtonsClicked(int id);
}
