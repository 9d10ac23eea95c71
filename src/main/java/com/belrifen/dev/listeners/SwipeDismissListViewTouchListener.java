/*
 * Attached as a ListView's touch listener, it decides for each gesture whether a row is dragged
 * sideways or the touch is left to the list. The down* fields, swiping and velocityTracker hold
 * the state of one gesture. They are set on ACTION_DOWN and reset in release, so only one row
 * moves at a time. Events this listener does not consume still reach the list, which keeps
 * scrolling and clicks working.
 */
package com.belrifen.dev.listeners;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lets the rows of a ListView be swiped sideways. A row that is dragged past half its width, or
 * flung, counts as swiped: it slides out (dismissRows) or back into place, and then
 * SwipeListener.onSwipeFinish gets its id and list position. A row that is let go earlier slides
 * back with no call. Rows for which canSwipe is false don't move.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
	public interface SwipeListener
	{
		boolean canSwipe(int position);
		void onSwipeFinish(ListView listView, long[] ids, int[] positions);
	}

	private final ListView listView;
	private final SwipeListener listener;
	private final boolean dismissRows;
	private final boolean fadeRows;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final long animationTime;

	/**
	 * Null when the current gesture did not start on a swipeable row; every later event of that
	 * gesture is then ignored.
	 */
	private View downView;
	private int downPosition;
	private long downId;
	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;

	/**
	 * @param dismissRows true: a swiped row slides out of the list, for the listener to remove it;
	 *                    false: it slides back into place
	 * @param fadeRows    true: a row fades as it is dragged away
	 * @param choiceMode  a ListView choice mode given to the list, or -1 to leave it as it is
	 */
	public SwipeDismissListViewTouchListener(ListView listView, SwipeListener listener, boolean dismissRows,
			boolean fadeRows, int choiceMode)
	{
		this.listView = listView;
		this.listener = listener;
		this.dismissRows = dismissRows;
		this.fadeRows = fadeRows;
		ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
		if (choiceMode >= 0)
			listView.setChoiceMode(choiceMode);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downView = null;
			downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (downPosition != AdapterView.INVALID_POSITION && listener.canSwipe(downPosition))
			{
				// Children are indexed from the first visible row, so position 12 with first
				// visible 10 is child 2.
				downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
				downId = listView.getItemIdAtPosition(downPosition);
				downX = event.getX();
				downY = event.getY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Not consumed, so the list can still scroll or register a click if no swipe follows.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (downView == null)
				return false;
			velocityTracker.addMovement(event);
			float deltaX = event.getX() - downX;
			// A swipe starts once the drag passes the touch slop and is more than twice as wide as
			// tall: with slop 16, dx 30 and dy 10 start it, while dx 30 and dy 20 do not.
			if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > 2 * Math.abs(event.getY() - downY))
			{
				swiping = true;
				// The list stops scrolling and forgets the press, so the row is not clicked.
				listView.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (!swiping)
				return false;
			downView.setTranslationX(deltaX);
			if (fadeRows)
				downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (downView == null)
				return false;
			boolean wasSwiping = swiping;
			boolean swiped = false;
			float releaseX = event.getX() - downX;
			// A cancel never counts as a swipe, so the row only slides back.
			if (swiping && event.getActionMasked() == MotionEvent.ACTION_UP)
			{
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				// A 400 px row counts as swiped past 200 px, or on a fling that is fast enough,
				// goes in the direction of the drag and is mainly horizontal.
				swiped = Math.abs(releaseX) > downView.getWidth() / 2
						|| (Math.abs(velocityX) >= minFlingVelocity && velocityX * releaseX > 0
								&& Math.abs(velocityX) > 2 * Math.abs(velocityTracker.getYVelocity()));
			}
			release(swiped, releaseX);
			// An up without swiping is not consumed, so a plain tap still reaches the list as a
			// click.
			return wasSwiping;
		}
		return false;
	}

	private void release(final boolean swiped, float releaseX)
	{
		// Copied before the fields are reset, because the end action runs later, possibly after a
		// new gesture has started.
		final View view = downView;
		final int position = downPosition;
		final long id = downId;
		downView = null;
		swiping = false;
		velocityTracker.recycle();
		velocityTracker = null;

		boolean slideOut = swiped && dismissRows;
		view.animate()
				.translationX(slideOut ? Math.signum(releaseX) * view.getWidth() : 0)
				.alpha(slideOut && fadeRows ? 0 : 1)
				.setDuration(animationTime)
				.withEndAction(new Runnable()
				{
					@Override
					public void run()
					{
						if (!swiped)
							return;
						// Also called when rows are not dismissed, so a swiped row is reported
						// even though it slid back.
						listener.onSwipeFinish(listView, new long[] { id }, new int[] { position });
						// The row's view is recycled for other rows, so it is put back in place.
						view.setTranslationX(0);
						view.setAlpha(1);
					}
				});
	}
}
