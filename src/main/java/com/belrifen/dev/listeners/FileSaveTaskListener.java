/*
 * The success flag carries the outcome, so the same callback covers failed writes as well as good
 * ones.
 */
package com.belrifen.dev.listeners;

import android.content.Context;

import java.io.File;

/**
 * Fired by the file save tasks once the target file is written; controlId and type are the values
 * given to the task.
 */
public interface FileSaveTaskListener
{
	void onFileSaveCompleted(Context context, long controlId, int type, File targetFile, boolean success);
}
