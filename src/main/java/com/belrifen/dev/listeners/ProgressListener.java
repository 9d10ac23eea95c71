/*
 * The fraction done is progress / total; onComplete carries whether the operation succeeded.
 */
package com.belrifen.dev.listeners;

import android.content.Context;

/**
 * Progress of a copy, read or download (progress of total), and its end.
 */
public interface ProgressListener
{
	void onProgress(float progress, float total);
	void onComplete(Context context, boolean success);
}
