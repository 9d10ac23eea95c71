/*
 * Draws a two-state switch from three images set at run time. onDraw stretches the back that
 * matches isChecked() over the whole view and places the thumb flush left or flush right.
 * onMeasure takes the size from the unchecked back, and setChecked forces a redraw on every
 * change.
 */
package com.belrifen.dev.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn from images: the checked or unchecked back, with the thumb at its right end
 * when checked and at its left end when not. A tap toggles it.
 */
public class SwitchButton extends CompoundButton
{
	private Drawable checkedBack;
	private Drawable uncheckedBack;
	private Drawable thumb;

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Lets taps reach CompoundButton's click handling, which toggles the checked state.
		setClickable(true);
	}

	public void setCheckedBackDrawable(int drawableRes)
	{
		checkedBack = ContextCompat.getDrawable(getContext(), drawableRes);
		invalidate();
	}

	public void setUncheckedBackDrawable(int drawableRes)
	{
		uncheckedBack = ContextCompat.getDrawable(getContext(), drawableRes);
		// Requests a layout, not just a redraw, because onMeasure takes the view's size from this
		// image.
		requestLayout();
	}

	public void setThumbDrawableRes(int drawableRes)
	{
		thumb = ContextCompat.getDrawable(getContext(), drawableRes);
		invalidate();
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		// The images are not state drawables, so nothing else redraws the switch.
		invalidate();
	}

	/**
	 * Wraps the unchecked back's size where the layout leaves the size open.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (uncheckedBack == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize keeps an exact size and caps the intrinsic size at an at-most limit.
		setMeasuredDimension(resolveSize(uncheckedBack.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(uncheckedBack.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Drawable back = isChecked() ? checkedBack : uncheckedBack;
		if (back != null)
		{
			back.setBounds(0, 0, getWidth(), getHeight());
			back.draw(canvas);
		}
		if (thumb != null)
		{
			// As high as the switch, with the image's proportions.
			int thumbWidth = thumb.getIntrinsicHeight() > 0 ? getHeight() * thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight() : getHeight();
			// Example: a 100x40 view with a 60x60 thumb gives a thumb 40 wide, drawn from 60 to
			// 100 when checked and from 0 to 40 when not.
			int left = isChecked() ? getWidth() - thumbWidth : 0;
			thumb.setBounds(left, 0, left + thumbWidth, getHeight());
			thumb.draw(canvas);
		}
	}
}
