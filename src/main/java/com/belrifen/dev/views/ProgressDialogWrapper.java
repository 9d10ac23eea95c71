/*
 * A ProgressDialog created with its message already set. The second constructor also sets whether
 * the user can cancel it.
 */
package com.belrifen.dev.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning progress dialog preset with its message.
 */
public class ProgressDialogWrapper extends ProgressDialog
{
	public ProgressDialogWrapper(Context context, String message)
	{
		super(context);
		setMessage(message);
	}

	public ProgressDialogWrapper(Context context, String message, boolean cancelable)
	{
		this(context, message);
		setCancelable(cancelable);
	}
}
