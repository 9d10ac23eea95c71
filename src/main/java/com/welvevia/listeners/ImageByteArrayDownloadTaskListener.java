/*
 * Declares a completion callback for an image downloaded as a byte array. It passes both a plain
 * and a GIF image view, plus the contact id, position and title.
 */
package com.welvevia.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifImageView;

public interface ImageByteArrayDownloadTaskListener {

    void onImageByteArrayDownloadCompleted(Context context, ImageView imageView, GifImageView gifImageView, View[] layout, ProgressBarListener progressBarListener, long contactId, int position, boolean icon, String title, byte[] imageByteArray);

}
