/*
 * Downloads an image URL into a byte array on a background thread and hands the bytes, or null, to
 * an ImageByteArrayDownloadTaskListener, along with the views, IDs, type and flag given to the
 * constructor. Execute it with the URL as the only param it reads. Before starting, it can show a
 * placeholder resource in the image view and a cancelable progress dialog. Cancelling the dialog
 * cancels the task, and onCancelled then reports null bytes. Progress goes to the supplied
 * ProgressListener if present, otherwise to this task's onProgress, which turns byte counts into a
 * percentage for the dialog.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.welvevia.listeners.ImageByteArrayDownloadTaskListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.MASCLog;

import pl.droidsonroids.gif.GifImageView;

public class ImageByteArrayDownloadTask extends AsyncTask<String, String, byte[]> implements
        ProgressListener {

    private Context context;
    private ImageView imageView;
    private GifImageView progressBar;
    private View[] views;
    private String url;
    private ImageByteArrayDownloadTaskListener listener;
    private ProgressBarListener progressBarListener;
    private ProgressListener progressListener;
    private long controlId;
    private int type;
    private boolean flag;
    private boolean showProgressDialog;
    private String message;
    private ProgressDialogWrapper progressDialog;
    /**
     * Zero unless the longer constructor sets it; only positive values are applied as a
     * placeholder.
     */
    private int defaultImageResId;

    public ImageByteArrayDownloadTask(Context context, ImageView imageView,
                                      GifImageView progressBar, View[] views,
                                      ImageByteArrayDownloadTaskListener listener,
                                      ProgressBarListener progressBarListener,
                                      ProgressListener progressListener, long controlId, int type,
                                      boolean flag, boolean showProgressDialog, String message,
                                      int defaultImageResId) {
        // Delegates all shared setup to the shorter constructor, then adds the placeholder
        // resource.
        this(context, imageView, progressBar, views, listener, progressBarListener,
                progressListener, controlId, type, flag, showProgressDialog, message);
        this.defaultImageResId = defaultImageResId;
    }

    public ImageByteArrayDownloadTask(Context context, ImageView imageView,
                                      GifImageView progressBar, View[] views,
                                      ImageByteArrayDownloadTaskListener listener,
                                      ProgressBarListener progressBarListener,
                                      ProgressListener progressListener, long controlId, int type,
                                      boolean flag, boolean showProgressDialog, String message) {
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.views = views;
        this.listener = listener;
        this.progressBarListener = progressBarListener;
        this.progressListener = progressListener;
        this.controlId = controlId;
        this.type = type;
        this.flag = flag;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        // Built even when showProgressDialog is false; a message rejected by
        // FormatUtility.isValidTrim is replaced by the default downloading-image text.
        this.progressDialog = new ProgressDialogWrapper(context,
                !FormatUtility.isValidTrim(message) ? "Downloading image..." : message, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the placeholder while the download runs; this task itself never sets the
        // downloaded image, leaving that to the listener's bytes.
        if (defaultImageResId > 0 && imageView != null) {
            imageView.setImageResource(defaultImageResId);
        }
        if (showProgressDialog) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    ImageByteArrayDownloadTask.this.cancel(true);
                }
            });
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }
    }

    @Override
    protected byte[] doInBackground(String... params) {
        url = params[0];
        // First shows the URL itself as progress text until byte counts arrive.
        publishProgress(url);
        if (progressListener != null) {
            return Utilities.readStreamByteArrayFromUrl(context, url,
                    progressListener);
        }
        return Utilities.readStreamByteArrayFromUrl(context, url,
                ImageByteArrayDownloadTask.this);

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (showProgressDialog) {
            // Message and value are joined with no separator, unlike FileDownloadTask, which
            // inserts a space, so the text runs straight into the URL or percentage.
            progressDialog.setMessage((FormatUtility.isValidTrim(message) ?
                    message : "Downloading image...") + values[0]);
        }
    }

    @Override
    protected void onCancelled(byte[] result) {
        super.onCancelled();
        if (showProgressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (listener != null) {
            // Cancellation reports null in place of the bytes.
            listener.onImageByteArrayDownloadCompleted(context, imageView,
                    progressBar, views, progressBarListener, controlId,
                    type, flag, url, null);
        }
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        MASCLog.i(context, "onPostExecute controlId:" + controlId + "|type:" + type + "|flag:" + flag +
                "|result:" + result + "***");
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onImageByteArrayDownloadCompleted(context, imageView,
                    progressBar, views, progressBarListener, controlId,
                    type, flag, url, result);
        }

    }

    @Override
    public void onProgress(float current, float total) {
        MASCLog.i(context, "onProgress dividend:" + current + "|divisor:" + total + "***");
        // With no known total, shows the URL again; this also keeps float division from yielding
        // NaN or Infinity.
        if (total == 0) {
            publishProgress(url);
        } else {
            // Example: current 300 and total 1200 give 300 * 100 / 1200 = 25, passed to
            // getFormattedNumber with two decimals and shown as a bare percentage without the URL.
            publishProgress(FormatUtility.getFormattedNumber((current * 100)
                    / total, 2) + "%");
        }
    }

    @Override
    public void onComplete(Context context, boolean success) {
        MASCLog.w(context, "onComplete success:" + success + "***");
    }
}
