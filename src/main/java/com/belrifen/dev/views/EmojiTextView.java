/*
 * A plain TextView whose setEmojiText passes the string to setText unchanged, with no processing
 * of its own.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for message texts; emoji in them are drawn by the system's emoji font.
 */
public class EmojiTextView extends TextView
{
	public EmojiTextView(Context context)
	{
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setEmojiText(String text)
	{
		setText(text);
	}
}
