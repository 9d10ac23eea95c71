/*
 * Implemented by callers of ColorPickerDialog; both methods receive the dialog itself, so one
 * listener can tell several dialogs apart.
 */
package com.belrifen.dev.colorpicker.listeners;

import com.belrifen.dev.colorpicker.views.ColorPickerDialog;

/**
 * Answers of a ColorPickerDialog: the confirmed colour, or that it was closed without one.
 */
public interface OnColorPickerListener
{
	void onCancel(ColorPickerDialog dialog);
	void onColorPicked(ColorPickerDialog dialog, int color);
}
