/*
 * Adds nothing to EditText; the two-argument constructor is the one layout inflation uses, so the
 * view can be declared in XML.
 */
package com.belrifen.dev.emojicon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Message field that the emoji keyboard types into; emoji are drawn by the system's emoji font.
 */
public class EmojiconEditText extends EditText
{
	public EmojiconEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
