/*
 * Streams content-provider data into a local file as an AsyncTask, in the same order as
 * FileSaveFromBitmapTask. An optional dialog opens first and the copy runs on the worker thread.
 * Back on the main thread the dialog closes, then the progress listener's onComplete runs, and
 * last the save listener receives the file and the result.
 */
package com.belrifen.dev.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content at a Uri to the file given to execute, off the main thread, and reports the
 * result through FileSaveTaskListener with the controlId and type given here. The optional
 * ProgressListener hears the bytes copied.
 */
public class FileSaveFromUriTask extends AsyncTask<File, Void, Boolean>
{
	private final Context context;
	private final FileSaveTaskListener listener;
	private final ProgressListener progressListener;
	private final long controlId;
	private final int type;
	private final boolean showProgress;
	private final String progressMessage;
	private final Uri source;
	private ProgressDialog progressDialog;
	private File targetFile;

	public FileSaveFromUriTask(Context context, FileSaveTaskListener listener, ProgressListener progressListener, long controlId, int type, boolean showProgress, String progressMessage, Uri source)
	{
		this.context = context;
		this.listener = listener;
		this.progressListener = progressListener;
		this.controlId = controlId;
		this.type = type;
		this.showProgress = showProgress;
		this.progressMessage = progressMessage;
		this.source = source;
	}

	@Override
	protected void onPreExecute()
	{
		// Only an activity context can host the dialog; it is indeterminate and cannot be
		// cancelled.
		if (showProgress && context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
		}
	}

	@Override
	protected Boolean doInBackground(File... files)
	{
		targetFile = files[0];
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(source);
			// openInputStream returns null when the provider has no stream; this is reported as a
			// failure before the target file is created.
			if (inputStream == null)
				return false;
			outputStream = new FileOutputStream(targetFile);
			byte[] buffer = new byte[8192];
			// A running byte count. onProgress runs on the worker thread after every read of up to
			// 8192 bytes, always with -1 as its second value.
			float copied = 0;
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
				copied += read;
				if (progressListener != null)
					progressListener.onProgress(copied, -1);
			}
			return true;
		}
		catch (IOException | SecurityException e) {
			Log.e("FileSaveFromUriTask", "copy failed", e);
			return false;
		}
		finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			}
			catch (IOException ignored) { }
		}
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
		// The dialog closes before either listener runs, and onComplete runs before
		// onFileSaveCompleted.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (progressListener != null)
			progressListener.onComplete(context, success);
		if (listener != null)
			listener.onFileSaveCompleted(context, controlId, type, targetFile, success);
	}
}
