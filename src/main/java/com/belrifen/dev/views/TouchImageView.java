/*
 * The view keeps its own zoom level and image matrix, and feeds every touch to a scale detector
 * and a gesture detector. Pinches and double taps go through zoomBy, which switches to
 * ScaleType.MATRIX on first use, scales the matrix around the focus point and then calls moveBy to
 * keep the image against the edges. Drags call moveBy only while zoomed. Returning to zoom 1, or
 * setting a new drawable while zoomed, hands the image back to the original scale type through
 * resetZoom.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image can be zoomed by pinching (up to 4 times) or double tapping, and moved
 * while zoomed. Unzoomed it shows the image with its own scale type. Taps are handed on to the
 * OnDoubleTapListener.
 */
public class TouchImageView extends ImageView
{
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image. At 1 the scale type from XML places the image; above 1
	 * the view uses MATRIX with the matrix field.
	 */
	private float zoom = 1f;
	/**
	 * The scale type read after inflation, restored on every reset. It is still null while the
	 * super constructor runs.
	 */
	private ScaleType fitScaleType;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private GestureDetector.OnDoubleTapListener onDoubleTapListener;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		fitScaleType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Returning true on down lets the detector go on to report the scroll, taps and
				// double taps that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// distanceX and distanceY are the old position minus the new one, so they are
				// negated to move the image with the finger.
				if (zoom > 1f)
					moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return onDoubleTapListener != null && onDoubleTapListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// Toggles the zoom: a zoomed image resets, and an unzoomed one zooms to 2 at the
				// tap point.
				if (zoom > 1f)
					resetZoom();
				else
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				// Returns true when no listener is set, because the zoom has already handled the
				// double tap.
				return onDoubleTapListener == null || onDoubleTapListener.onDoubleTap(e);
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return onDoubleTapListener != null && onDoubleTapListener.onDoubleTapEvent(e);
			}
		});
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener)
	{
		this.onDoubleTapListener = onDoubleTapListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Called by the super constructor too, before the fields are set.
		if (fitScaleType != null && zoom > 1f)
			resetZoom();
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The scale detector runs first, so a pinch updates zoom before the gesture detector's
		// scroll checks it.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, a pager around the image must not take the drag.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
		// Always true, so this view receives the whole gesture, including events the detectors
		// ignore.
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY)
	{
		if (getDrawable() == null)
			return;
		if (getScaleType() != ScaleType.MATRIX)
		{
			// Zooming starts from the image as the scale type shows it.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Clamps the zoom to the range 1 to 4. Example: zoom 3 with factor 2 becomes 4, so the
		// matrix scales by 4/3. A result of 1 resets instead of scaling.
		float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		if (newZoom == 1f)
		{
			resetZoom();
			return;
		}
		// Scaling by the ratio to the current zoom keeps the matrix's total scale in step with
		// zoom.
		matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
		zoom = newZoom;
		// A zero move pulls the scaled image back so its edges stay at or beyond the view's edges.
		moveBy(0, 0);
	}

	private void resetZoom()
	{
		zoom = 1f;
		// Restoring the scale type lets ImageView compute its own matrix again. The matrix field
		// is copied afresh from getImageMatrix on the next zoom.
		setScaleType(fitScaleType);
	}

	/**
	 * Moves the image, but no edge of it into the view, and centres a side of it that fits.
	 */
	private void moveBy(float dx, float dy)
	{
		// The image's current on-screen bounds: its intrinsic size mapped through the matrix.
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(limit(dx, rect.left, rect.right, getWidth()), limit(dy, rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float limit(float delta, float start, float end, float size)
	{
		// A side no larger than the view is moved to the centre. Example: a view of 1000 and an
		// image from 100 to 700 give (1000-100-700)/2 = 100, so the image ends at 200 to 800.
		if (end - start <= size)
			return (size - start - end) / 2;
		// A larger side may move only between size-end and -start, so no gap opens at either edge.
		// Example: a view of 1000, an image from -200 to 1300 and a delta of 300 give min(200,
		// 300) = 200, then max(-300, 200) = 200.
		return Math.max(size - end, Math.min(-start, delta));
	}
}
