/*
 * Immutable value that EmojiconsPopup creates for each tapped emoji string.
 */
package com.belrifen.dev.emojicon.models;

/**
 * One emoji of the emoji keyboard.
 */
public class Emojicon
{
	private final String emoji;

	public Emojicon(String emoji)
	{
		this.emoji = emoji;
	}

	public String getEmoji()
	{
		return emoji;
	}
}
