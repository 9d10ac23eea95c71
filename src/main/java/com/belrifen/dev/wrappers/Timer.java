/*
 * Runs as a Runnable posted to a main-looper Handler. startTimer clears pending posts, resets the
 * count and schedules the first run. When repeating, run posts itself again before calling the
 * listener, so a listener that calls stopTimer cancels the next run.
 */
package com.belrifen.dev.wrappers;

import android.os.Handler;
import android.os.Looper;

import com.belrifen.dev.listeners.TimerListener;

/**
 * Calls TimerListener.onTimeOut on the main thread once the period has elapsed, and again every
 * period when started to repeat. elapsedSeconds counts whole periods, so it stays a multiple of
 * the period in seconds.
 */
public class Timer implements Runnable
{
	private final int timerId;
	/**
	 * Milliseconds, as handed to postDelayed.
	 */
	private final int period;
	private final TimerListener listener;
	private final Handler handler;
	private boolean repeat;
	private long periodsElapsed;

	public Timer(int timerId, int period, TimerListener listener)
	{
		this.timerId = timerId;
		this.period = period;
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts the timer again from zero.
	 *
	 * @param repeat false fires once, true fires every period until stopTimer
	 */
	public void startTimer(boolean repeat)
	{
		stopTimer();
		this.repeat = repeat;
		periodsElapsed = 0;
		handler.postDelayed(this, period);
	}

	public void stopTimer()
	{
		// Removes only pending posts; the count is kept until the next start.
		handler.removeCallbacks(this);
	}

	@Override
	public void run()
	{
		periodsElapsed++;
		if (repeat)
			handler.postDelayed(this, period);
		if (listener != null)
			listener.onTimeOut(timerId, period, periodsElapsed * period / 1000);
	}
}
