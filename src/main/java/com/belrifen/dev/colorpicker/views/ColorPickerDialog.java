/*
 * Builds its layout in code: a preview strip above three 0–255 sliders. getColor reads the sliders
 * back to form both the shown colour and the returned colour. The OK button reports that colour.
 * The Cancel button calls cancel(), so it takes the same path as the back key into the cancel
 * listener.
 */
package com.belrifen.dev.colorpicker.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belrifen.dev.colorpicker.listeners.OnColorPickerListener;

/**
 * Picks an opaque colour with red, green and blue sliders over a preview, starting from the given
 * colour. OK answers onColorPicked, Cancel or the back key onCancel.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener
{
	private final View preview;
	private final SeekBar[] channels = new SeekBar[3];

	public ColorPickerDialog(Context context, int color, final OnColorPickerListener listener)
	{
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The padding and the preview height are raw pixels, so their size on screen depends on
		// the display density.
		layout.setPadding(32, 32, 32, 32);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		// Alpha is dropped: a start colour of 0x80FF8000 puts the sliders at 255, 128 and 0, and
		// OK then returns 0xFFFF8000.
		int[] values = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < channels.length; i++)
		{
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			// The listener is attached only after setProgress, so no callback fires while later
			// channels are still null; for that reason the preview is coloured once, explicitly,
			// after the loop.
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}
		preview.setBackgroundColor(getColor());
		setView(layout);

		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				listener.onColorPicked(ColorPickerDialog.this, getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				listener.onCancel(ColorPickerDialog.this);
			}
		});
	}

	private int getColor()
	{
		return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
