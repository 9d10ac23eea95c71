/*
 * Before the ImageView draws, onDraw clips the canvas to a rounded rectangle the size of the view,
 * using the radius from setCornerRadius. A radius of zero or below draws without clipping.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is cut to rounded corners; a radius of half the side makes a circle.
 */
public class RoundedImageView extends ImageView
{
	private final Path clipPath = new Path();
	private float cornerRadius;

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCornerRadius(float cornerRadius)
	{
		this.cornerRadius = cornerRadius;
		// invalidate redraws at once with the new radius.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (cornerRadius > 0)
		{
			clipPath.reset();
			// The path is rebuilt on every draw from the current width and height, so a resize
			// needs no extra step.
			clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
