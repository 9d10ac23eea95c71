/*
 * SectionAdapter starts a new header whenever this result changes between neighbouring rows; text
 * may be null.
 */
package com.belrifen.dev.listeners;

/**
 * Maps a row's text to the title of the section it belongs to.
 */
public interface SectionizerListener
{
	String getSectionTitle(String text);
}
