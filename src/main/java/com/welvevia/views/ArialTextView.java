/*
 * TextView whose three constructors each set the typeface to the font named by the font_arial
 * string resource.
 */
package com.welvevia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.R;

public class ArialTextView extends TextView {

    public ArialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super so that it replaces any typeface from the style or the attributes.
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialTextView(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument form, so views declared in XML get the font
        // here.
        super(context, attrs);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialTextView(Context context) {
        // Views created in code receive the same font as inflated ones.
        super(context);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }
}
