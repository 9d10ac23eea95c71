/*
 * timerId tells apart several timers that share one listener; period is the interval that has just
 * elapsed.
 */
package com.belrifen.dev.listeners;

/**
 * Fired on the main thread by com.belrifen.dev.wrappers.Timer each time its period has elapsed;
 * elapsedSeconds is the total running time of the timer.
 */
public interface TimerListener
{
	void onTimeOut(int timerId, int period, long elapsedSeconds);
}
