/*
 * Button that, in every constructor, sets its typeface to the font named by the font_arial string
 * resource, so it shows that font however it is created.
 */
package com.welvevia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.R;

public class ArialButton extends Button {

    /**
     * The typeface is set after super, so it replaces any typeface applied by the style or XML
     * attributes.
     */
    public ArialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialButton(Context context, AttributeSet attrs) {
        // Layout inflation uses this two-argument form, so buttons declared in XML get the font
        // here.
        super(context, attrs);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }

    public ArialButton(Context context) {
        super(context);
        Typeface typeface = FormatUtility.getTypeface(context, context.getResources().getString(R.string.font_arial));

        setTypeface(typeface);
    }
}
