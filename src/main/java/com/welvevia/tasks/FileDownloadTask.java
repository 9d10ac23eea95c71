/*
 * Downloads a URL to a local file on a background thread and reports the outcome to a
 * FileDownloadTaskListener, passing back the views, IDs and type given to the constructor
 * unchanged. Execute it with the URL and the target path. When showProgressDialog is set, a
 * cancelable dialog shows the file name and percentage. Cancelling it cancels the task, and
 * onCancelled then reports a null file and false in place of onPostExecute's real result. Progress
 * callbacks go to the supplied ProgressListener if there is one, otherwise to this task's own
 * onProgress.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.MASCLog;

import java.io.File;

public class FileDownloadTask extends AsyncTask<String, String, Boolean> implements
        ProgressListener {

    private Context context;
    private ImageView imageView;
    private View progressBar;
    private View[] views;
    private String url;
    private File downloadFile;
    private FileDownloadTaskListener listener;
    private ProgressBarListener progressBarlistener;
    private ProgressListener progressListener;
    private long controlId;
    private int type;
    private boolean showProgressDialog;
    private String message;
    private ProgressDialogWrapper progressDialog;

    public FileDownloadTask(Context context, ImageView imageView, View progressBar, View[] views,
                            FileDownloadTaskListener listener,
                            ProgressBarListener progressBarlistener,
                            ProgressListener progressListener, long controlId, int type,
                            boolean showProgressDialog, String message){
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.views = views;
        this.listener = listener;
        this.progressBarlistener = progressBarlistener;
        this.progressListener = progressListener;
        this.controlId = controlId;
        this.type = type;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        // The dialog is built even when it will not be shown; a message that
        // FormatUtility.isValidTrim rejects is replaced by the default text.
        this.progressDialog = new ProgressDialogWrapper(context,
                !FormatUtility.isValidTrim(message) ? "Downloading file..." : message, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgressDialog){
            // cancel(true) may interrupt the download thread, and AsyncTask then calls onCancelled
            // rather than onPostExecute.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    FileDownloadTask.this.cancel(true);
                }
            });
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // url and downloadFile are kept in fields because onPostExecute, onCancelled and
        // onProgress read them later.
        url = params[0];
        String fileName = params[1];
        downloadFile = new File(fileName);
        // Shows the bare file name at once, before any byte counts arrive.
        publishProgress(downloadFile.getName());
        // An external listener is handed to HttpUtility in place of this task, so this task's
        // onProgress drives the dialog only when none is given.
        if(progressListener != null){
            return HttpUtility.downloadFile(context, url, downloadFile, progressListener);
        }
        return HttpUtility.downloadFile(context, url, downloadFile, FileDownloadTask.this);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if(showProgressDialog){
            // With a blank message and the first published value report.pdf, the dialog reads
            // Downloading file... report.pdf.
            progressDialog.setMessage((FormatUtility.isValidTrim(message) ? message :
                    "Downloading file...") + " " + values[0]);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        if(showProgressDialog){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        if(listener != null){
            // Cancellation passes a null file and false in place of a real result.
            listener.onFileDownloadCompleted(context, imageView, progressBar, views,
                    progressBarlistener, controlId, type, url, null, false);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        MASCLog.w(context, "onPostExecute controlId:" + controlId + "|type:" + type + "|downloadFile:" + downloadFile +
                "|result:" + result + "***");
        if(showProgressDialog){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        if(listener != null){
            listener.onFileDownloadCompleted(context, imageView, progressBar, views,
                    progressBarlistener, controlId, type, url, downloadFile, result);
        }
    }

    @Override
    public void onProgress(float current, float total) {
        MASCLog.i(context, "onProgress dividend:" + current + "|divisor:" + total + "***");
        // A zero total means no size is known; showing only the name also keeps float division
        // from yielding NaN or Infinity.
        if(total == 0){
            publishProgress(downloadFile.getName());
        }
        else{
            // Example: current 512 and total 2048 give 512 * 100 / 2048 = 25, formatted with two
            // decimals and appended after the file name, or after --- while the file does not
            // exist yet.
            publishProgress((downloadFile != null && downloadFile.exists() ? downloadFile.getName()
                    : "---")
                    + ": " + FormatUtility.getFormattedNumber(((current * 100) / total), 2) + "%");
        }
    }

    @Override
    public void onComplete(Context context, boolean success) {
        MASCLog.w(context, "onComplete success:" + success + "***");
    }
}
