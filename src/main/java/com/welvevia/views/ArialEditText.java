/*
 * EditText that applies the font named by the font_arial string resource in each of its
 * constructors, overriding any typeface from XML or styles.
 */
package com.welvevia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.R;

/**
 * Arial edittext class definition
 */
public class ArialEditText extends EditText {
    public ArialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The font name comes from a string resource, so changing that resource changes the font
        // for every instance.
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialEditText(Context context, AttributeSet attrs) {
        // Layout inflation uses this form, so fields declared in XML receive the font here.
        super(context, attrs);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialEditText(Context context) {
        // Instances created in code, with no attributes, get the same font as inflated ones.
        super(context);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }
}
