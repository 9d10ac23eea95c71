/*
 * Set on EmojiconsPopup; v is the backspace TextView that was tapped.
 */
package com.belrifen.dev.emojicon.listeners;

import android.view.View;

/**
 * The backspace key of the emoji keyboard was tapped.
 */
public interface OnEmojiconBackspaceClickedListener
{
	void onEmojiconBackspaceClicked(View v);
}
