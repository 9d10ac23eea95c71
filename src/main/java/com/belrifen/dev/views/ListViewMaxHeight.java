/*
 * onMeasure replaces the parent's height spec with AT_MOST the smaller of the given size and a
 * third of the display height. The list therefore wraps its rows below that cap and scrolls above
 * it.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes the height of its rows, up to a third of the screen height, and scrolls
 * beyond that.
 */
public class ListViewMaxHeight extends ListView
{
	public ListViewMaxHeight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Example: a display 1920 pixels high gives a cap of 640. A parent spec of 500, whether
		// EXACTLY or AT_MOST, lowers it to 500; an UNSPECIFIED spec keeps 640.
		int maxHeight = getResources().getDisplayMetrics().heightPixels / 3;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			maxHeight = Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}

	/**
	 * Measures the list again, so that it grows to its rows, or to its maximum height.
	 */
	public void requestMaxHeight()
	{
		requestLayout();
	}
}
