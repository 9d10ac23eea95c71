/*
 * Carries whether the keyboard is showing, the current visible height and the change in height
 * that triggered the call.
 */
package com.belrifen.dev.listeners;

/**
 * Fired when the visible height of a root view changes by more than a threshold (soft keyboard
 * shown or hidden).
 */
public interface SoftKeyboardListener
{
	void onSoftKeyboardShown(boolean isShowing, int currentHeight, int differenceHeight);
}
