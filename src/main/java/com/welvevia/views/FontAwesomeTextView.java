/*
 * TextView whose three constructors each draw its text with the font named by the
 * font_awesome_filename string resource, overriding typefaces from XML or styles.
 */
package com.welvevia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.R;

/**
 * FontAwesomeTextView class definition
 */
public class FontAwesomeTextView extends TextView {
    public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The font file name comes from a resource, so changing that resource changes the font for
        // every instance.
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_awesome_filename));

        setTypeface(typeface);
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument form, so views declared in XML get the font
        // here.
        super(context, attrs);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_awesome_filename));

        setTypeface(typeface);
    }

    public FontAwesomeTextView(Context context) {
        // Views created in code, without attributes, get the same font.
        super(context);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_awesome_filename));

        setTypeface(typeface);
    }
}
