/*
 * Drives a SwipeDismissListViewTouchListener with synthetic touch events on a four-row ListView in
 * a 320 by 480 dp window. listen installs the listener with a SwipeListener that records each
 * position it is asked about and each finished swipe as ids and positions. drag sends a down, two
 * moves and an up along one row, then advances the looper so any slide animation ends before the
 * asserts run.
 */
package com.belrifen.dev.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Swiping rows of the hub, contacts and thread lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h480dp")
public class SwipeDismissListViewTouchListenerTest {
	private final List<String> finished = new ArrayList<>();
	private final List<Integer> asked = new ArrayList<>();
	private ListView listView;

	@Before
	public void showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("row 0", "row 1", "row 2", "row 3")));
		activity.setContentView(listView);
		// Idling runs layout, so the rows exist as children and getWidth is nonzero before any
		// test drags.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * notSwipeable is the one position that canSwipe refuses; -1 matches no row.
	 */
	private void listen(boolean dismissRows, boolean fadeRows, int choiceMode, final int notSwipeable) {
		listView.setOnTouchListener(new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.SwipeListener() {
			@Override
			public boolean canSwipe(int position) {
				asked.add(position);
				return position != notSwipeable;
			}

			@Override
			public void onSwipeFinish(ListView list, long[] ids, int[] positions) {
				finished.add(Arrays.toString(ids) + Arrays.toString(positions));
			}
		}, dismissRows, fadeRows, choiceMode));
	}

	/** Drags slowly from the left of a row to x, one second a step, and lets go. */
	private void drag(int row, float toX) {
		// Touches the vertical middle of the row's child view, so the list maps the touch to that
		// row. All four rows fit on screen, so the child index equals the position.
		float y = listView.getChildAt(row).getTop() + listView.getChildAt(row).getHeight() / 2f;
		// Example: a toX of 240 gives x values of 10, 125 and 240, which splits the move into two
		// equal halves.
		float[] xs = { 10, 10 + (toX - 10) / 2, toX };
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int step = 1; step < xs.length; step++)
			listView.dispatchTouchEvent(MotionEvent.obtain(0, step * 1000, MotionEvent.ACTION_MOVE, xs[step], y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, toX, y, 0));
		// One second of looper time lets the slide-back or slide-out animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aRowSwipedPastHalfItsWidthIsReportedAndSlidesBack() {
		listen(false, false, -1, -1);
		int width = listView.getWidth();

		// 30% of the width is short of half the width, so no swipe is reported.
		drag(2, width * 0.3f);
		assertEquals(0, finished.size());

		drag(1, width * 0.8f);
		// An ArrayAdapter's ids equal its positions, so row 1 is reported as id 1 at position 1.
		// Without dismissRows, the row then slides back to a translation of 0.
		assertEquals("[[1][1]]", finished.toString());
		assertEquals(0f, listView.getChildAt(1).getTranslationX(), 0f);
		assertEquals(ListView.CHOICE_MODE_NONE, listView.getChoiceMode());
	}

	@Test
	public void aRowThatCannotBeSwipedStaysAndIsNotReported() {
		listen(false, false, -1, 3);
		drag(3, listView.getWidth() * 0.8f);
		// canSwipe is asked once, for row 3, and its refusal stops the drag from moving or
		// reporting the row.
		assertEquals("[3]", asked.toString());
		assertEquals(0, finished.size());
		assertEquals(0f, listView.getChildAt(3).getTranslationX(), 0f);
	}

	@Test
	public void dismissedRowsSlideOutBeforeTheListenerRemovesThem() {
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The mode passed to the listener replaces the MULTIPLE mode set just before.
		listen(true, true, ListView.CHOICE_MODE_NONE, -1);
		assertEquals(ListView.CHOICE_MODE_NONE, listView.getChoiceMode());

		// A leftward drag past half the width counts as well, and the row is reported at position
		// 2.
		drag(2, -listView.getWidth() * 0.8f + 20);
		assertEquals("[[2][2]]", finished.toString());
	}
}
