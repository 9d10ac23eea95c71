/*
 * Runs one JPEG encode as an AsyncTask. onPreExecute may open a blocking progress dialog on the
 * main thread, and doInBackground compresses the bitmap into the first File argument.
 * onPostExecute then closes the dialog and hands the file and the outcome to the listener.
 * targetFile is written on the worker thread and read on the main thread, and AsyncTask orders the
 * two.
 */
package com.belrifen.dev.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.belrifen.dev.listeners.FileSaveTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG to the file given to execute, off the main thread, and reports the
 * result through FileSaveTaskListener with the controlId and type given here.
 */
public class FileSaveFromBitmapTask extends AsyncTask<File, Void, Boolean>
{
	private final Context context;
	private final FileSaveTaskListener listener;
	private final long controlId;
	private final int type;
	private final boolean showProgress;
	private final String progressMessage;
	private final Bitmap bitmap;
	private final int quality;
	private ProgressDialog progressDialog;
	private File targetFile;

	public FileSaveFromBitmapTask(Context context, FileSaveTaskListener listener, long controlId, int type, boolean showProgress, String progressMessage, Bitmap bitmap, int quality)
	{
		this.context = context;
		this.listener = listener;
		this.controlId = controlId;
		this.type = type;
		this.showProgress = showProgress;
		this.progressMessage = progressMessage;
		this.bitmap = bitmap;
		this.quality = quality;
	}

	@Override
	protected void onPreExecute()
	{
		// A ProgressDialog needs an activity window, so other contexts get no dialog; this one is
		// indeterminate and cannot be cancelled.
		if (showProgress && context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
		}
	}

	@Override
	protected Boolean doInBackground(File... files)
	{
		// Only the first file is used, so execute needs at least one.
		targetFile = files[0];
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(targetFile);
			// compress returns false when encoding fails, and that becomes the reported result;
			// quality runs from 0 to 100.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		}
		catch (IOException ioe) {
			Log.e("FileSaveFromBitmapTask", "save failed", ioe);
			return false;
		}
		finally {
			if (outputStream != null) {
				try { outputStream.close(); } catch (IOException ignored) { }
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (listener != null)
			listener.onFileSaveCompleted(context, controlId, type, targetFile, success);
	}
}
