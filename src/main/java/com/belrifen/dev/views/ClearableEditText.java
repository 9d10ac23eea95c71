/*
 * Shows a clear control as the right compound drawable of an EditText while the field holds text.
 * init loads the drawable and sizes it to one line's height. onTextChanged adds or removes it as
 * text comes and goes. onTouchEvent takes every touch that lands on the right padding while the
 * control shows, and empties the field when the finger lifts. The control counts as visible only
 * when the right drawable is this exact clearDrawable instance.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear control at its right end while it holds text; tapping the control empties
 * the field.
 */
public class ClearableEditText extends EditText
{
	private Drawable clearDrawable;

	public ClearableEditText(Context context)
	{
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables draws a drawable with the bounds it already has, so they are set
		// here to a square of one line's height.
		clearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
		showClearControl(length() > 0);
	}

	private void showClearControl(boolean show)
	{
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; the left, top and bottom drawables are passed back as they
		// are.
		setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called while the super constructor runs, before init.
		if (clearDrawable != null)
			showClearControl(text.length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The identity check means a right drawable set elsewhere does not act as the control. The
		// down and move events in the area are consumed too, so the release reaches this branch
		// instead of the EditText.
		if (getCompoundDrawables()[2] == clearDrawable && event.getX() >= getWidth() - getCompoundPaddingRight())
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
				setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
