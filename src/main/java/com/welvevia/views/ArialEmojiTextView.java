/*
 * EmojiTextView subclass whose three constructors each apply the font named by the font_arial
 * string resource, so every instance, whether inflated or created in code, uses it.
 */
package com.welvevia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.views.EmojiTextView;
import com.welvevia.R;

/**
 * ArialEmojiTextView class definition
 */
public class ArialEmojiTextView extends EmojiTextView {

    public ArialEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The typeface is set after super, so it overrides whatever typeface the parent view or
        // the XML attributes applied.
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialEmojiTextView(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument form, so views declared in XML get the font
        // here.
        super(context, attrs);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialEmojiTextView(Context context) {
        // Views built in code get the same font.
        super(context);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }
}
