/*
 * Set on EmojiconsPopup; called once per open or close transition, not once per layout.
 */
package com.belrifen.dev.emojicon.listeners;

/**
 * The soft keyboard came up, keyBoardHeight pixels high, or went down.
 */
public interface OnSoftKeyboardOpenCloseListener
{
	void onKeyboardOpen(int keyBoardHeight);
	void onKeyboardClose();
}
