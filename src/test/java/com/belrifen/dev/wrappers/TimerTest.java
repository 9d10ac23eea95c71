/*
 * Drives Timer on Robolectric's paused main looper, advancing looper time with idleFor instead of
 * waiting in real time. A shared listener records every onTimeOut as
 * timerId/period/elapsedSeconds, so a test compares the whole firing history as one string. A
 * one-shot timer reports its period in seconds. A repeating one reports the running total since it
 * started.
 */
package com.belrifen.dev.wrappers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrifen.dev.listeners.TimerListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The task time-out (one shot) and the hub polling timer (repeating) on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerTest {
	private final List<String> fired = new ArrayList<>();
	private final TimerListener listener = new TimerListener() {
		@Override
		public void onTimeOut(int timerId, int period, long elapsedSeconds) {
			fired.add(timerId + "/" + period + "/" + elapsedSeconds);
		}
	};

	/**
	 * idleFor moves the looper clock forward and runs everything that falls due in that span.
	 */
	private static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void oneShotFiresOnceAfterItsPeriodAndRestartsFromZero() {
		Timer timer = new Timer(-1, 5000, listener);
		timer.startTimer(false);
		// At 4999 ms nothing fires; the extra 1 ms reaches 5000 ms, the period.
		advance(4999);
		assertEquals(0, fired.size());
		advance(1);
		// A further 20000 ms, four more periods, adds nothing, so the timer fires once only.
		advance(20000);
		assertEquals("[-1/5000/5]", fired.toString());

		timer.startTimer(false);
		advance(3000);
		// Restarting 3000 ms in resets the count. The next firing is due 5000 ms after this call,
		// not 2000 ms from now.
		timer.startTimer(false);
		advance(3000);
		assertEquals(1, fired.size());
		// This makes 3000 + 2000 = 5000 ms since the restart, and elapsed again reads 5, not 8.
		advance(2000);
		assertEquals("[-1/5000/5, -1/5000/5]", fired.toString());
	}

	@Test
	public void repeatingFiresEveryPeriodWithTheTotalSecondsUntilStopped() {
		Timer timer = new Timer(771, 15000, listener);
		timer.startTimer(true);
		// 45000 ms is three periods of 15000, so it fires at 15, 30 and 45 seconds.
		advance(45000);
		timer.stopTimer();
		// After stopTimer, another 60000 ms adds no firings.
		advance(60000);
		assertEquals("[771/15000/15, 771/15000/30, 771/15000/45]", fired.toString());
	}
}
