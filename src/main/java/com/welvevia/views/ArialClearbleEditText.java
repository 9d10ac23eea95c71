/*
 * ClearableEditText subclass whose three constructors each look up the font named by font_arial
 * and apply it after the parent constructor has run.
 */
package com.welvevia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.views.ClearableEditText;
import com.welvevia.R;

/**
 * Class definition for ArialClearbleEditText
 */
public class ArialClearbleEditText extends ClearableEditText {
    public ArialClearbleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Applied after super so that it overrides any typeface set by XML attributes or a style.
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));
        setTypeface(typeface);
    }

    public ArialClearbleEditText(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument form, so fields declared in XML get the font
        // here.
        super(context, attrs);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));
        setTypeface(typeface);
    }

    public ArialClearbleEditText(Context context) {
        super(context);
        // Instances created in code, without attributes, end up with the same font as inflated
        // ones.
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));
        setTypeface(typeface);
    }
}
