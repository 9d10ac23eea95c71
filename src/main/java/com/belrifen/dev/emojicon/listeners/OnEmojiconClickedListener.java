/*
 * Set on EmojiconsPopup; called with a new Emojicon on every tap in the grid.
 */
package com.belrifen.dev.emojicon.listeners;

import com.belrifen.dev.emojicon.models.Emojicon;

/**
 * An emoji of the emoji keyboard was tapped.
 */
public interface OnEmojiconClickedListener
{
	void onEmojiconClicked(Emojicon emojicon);
}
