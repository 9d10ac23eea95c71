/*
 * Lets a screen show that work is going on, in one of three modes chosen by the constructor. The
 * spinner and views constructors set onScreen. In those modes show, dismiss and isShowing never
 * open the dialog window; they animate the spinner or toggle the enabled state, and track
 * visibility in showing. The message constructor leaves onScreen false and builds a rounded dark
 * box that acts as an ordinary Dialog.
 */
package com.belrifen.dev.progresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows that work is going on, in one of three ways: by turning a spinner image of the screen,
 * by disabling the inputs and views of the screen, or as a modal box with a spinner and a message.
 */
public class ProgressHUD extends Dialog
{
	private ImageView spinnerView;
	private EditText[] editTexts;
	private View[] views;
	/** Shown by spinner image or by disabled views rather than as a box. */
	private boolean onScreen;
	private boolean showing;

	/**
	 * @param spinnerView turns, and is visible, while the HUD shows
	 */
	public ProgressHUD(Context context, ImageView spinnerView)
	{
		super(context);
		this.spinnerView = spinnerView;
		onScreen = true;
	}

	/**
	 * @param disable false leaves the inputs and views enabled while the HUD shows
	 */
	public ProgressHUD(Context context, EditText[] editTexts, View[] views, boolean disable)
	{
		super(context);
		// With disable false both arrays stay null, so show and dismiss change nothing but the
		// showing flag.
		if (disable)
		{
			this.editTexts = editTexts;
			this.views = views;
		}
		onScreen = true;
	}

	public ProgressHUD(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window itself is transparent, so only the rounded 0xCC000000 box shows; 0xCC is
		// about 80% opacity.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(24);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(48, 48, 48, 48);
		layout.setBackground(background);
		layout.addView(new ProgressBar(context));
		TextView messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setText(message);
		layout.addView(messageView);
		setContentView(layout);

		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	@Override
	public void show()
	{
		if (!onScreen)
		{
			super.show();
			return;
		}
		showing = true;
		if (spinnerView != null)
		{
			// Pivots at the image's centre and turns 360 degrees each second at a constant speed,
			// repeating until dismiss clears it.
			RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotation.setDuration(1000);
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setInterpolator(new LinearInterpolator());
			spinnerView.setVisibility(View.VISIBLE);
			spinnerView.startAnimation(rotation);
		}
		setEnabled(false);
	}

	@Override
	public void dismiss()
	{
		if (!onScreen)
		{
			super.dismiss();
			return;
		}
		showing = false;
		if (spinnerView != null)
		{
			spinnerView.clearAnimation();
			// INVISIBLE rather than GONE keeps the spinner's space in the layout.
			spinnerView.setVisibility(View.INVISIBLE);
		}
		setEnabled(true);
	}

	@Override
	public boolean isShowing()
	{
		// In the on-screen modes the flag is reported, because the dialog window is never shown
		// there.
		return onScreen ? showing : super.isShowing();
	}

	/**
	 * Either array may be null, but each element is dereferenced and so must be non-null.
	 */
	private void setEnabled(boolean enabled)
	{
		if (editTexts != null)
			for (EditText editText : editTexts)
				editText.setEnabled(enabled);
		if (views != null)
			for (View view : views)
				view.setEnabled(enabled);
	}
}
