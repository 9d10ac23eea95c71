/*
 * A plain ImageView with only the attribute constructor, so it is built by layout inflation.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the gallery cells and the send-image dialog inflate.
 */
public class ImageViewWrapper extends ImageView
{
	public ImageViewWrapper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
