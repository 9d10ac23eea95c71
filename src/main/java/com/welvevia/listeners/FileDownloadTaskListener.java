/*
 * Declares a file download completion callback. It carries the views to update, the message id,
 * the list position, the resulting file and a success flag.
 */
package com.welvevia.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public interface FileDownloadTaskListener {

    void onFileDownloadCompleted(Context context, ImageView imageView, View progressBar, View[] layout, ProgressBarListener progressBarListener, long messageId, int position, String fileName, File file, boolean success);

}
