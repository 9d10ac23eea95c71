/*
 * Loads an image file into a bitmap on a background thread and shows it in an ImageView. While it
 * works, the image and any extra views are swapped for a progress indicator. onPreExecute hides
 * the image and extra views and shows either the listener's progress bar or the plain progress
 * view. doInBackground decodes the path passed to execute. onPostExecute restores visibility,
 * caches any decoded bitmap in the application, then sets it (optionally cropped square) or an
 * error icon.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.utilities.Utilities;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;

public class LoadBitmapFromFile extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private ProgressBarListener progressBarListener;
    private ImageView imageView;
    private View progressBar;
    private View[] views;
    /**
     * Used as the cache key and progress key only; the file actually read is the path given to
     * execute, so the two can differ.
     */
    private String imageUrl;
    /**
     * Target decode size, and also part of the progress key: "a.jpg" with 300 gives "a.jpg300",
     * which must match between show and hide.
     */
    private int requiredWidthHeight;
    private boolean squareImage;

    public LoadBitmapFromFile(Context context, ProgressBarListener progressBarListener, ImageView imageView, View progressBar, View[] views,
                              String imageUrl, int requiredWidthHeight, boolean squareImage) {
        this.context = context;
        this.progressBarListener = progressBarListener;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.views = views;
        this.imageUrl = imageUrl;
        this.requiredWidthHeight = requiredWidthHeight;
        this.squareImage = squareImage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        if (progressBarListener != null) {
            // The listener takes priority, so the plain progress view is shown only when no
            // listener is set.
            progressBarListener.onShowProgressBar(imageUrl + requiredWidthHeight);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (views != null) {
            for (View view : views) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // Only the first argument is read, so execute must be given at least one path.
        String imagePath = params[0];
        File imageFile = new File(imagePath);

        // A missing file leaves bitmap null, which onPostExecute turns into the error icon.
        if (imageFile != null && imageFile.exists()) {
            // 1080 loads the file as is, any other size is sampled down
            if (requiredWidthHeight == 1080) {
                bitmap = Utilities.getBitmapFromFile(imageFile);
            } else {
                bitmap = Utilities.bitmapDecodeSampled(imageFile, requiredWidthHeight);
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        if (progressBarListener != null) {
            progressBarListener.onHideProgressBar(imageUrl + requiredWidthHeight);
        }

        // Unlike onPreExecute, both the listener and the plain progress view are hidden here, so
        // either setup is cleared.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (views != null) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }

        if (bitmap != null) {
            // The cast requires the application object to be a MascApplication.
            MascApplication mascApplication = (MascApplication) context.getApplicationContext();
            // Caching happens before cropping, so the cache keeps the full decoded bitmap even
            // when squareImage is set.
            mascApplication.addCachedBitmap(imageUrl, requiredWidthHeight, bitmap);
            MASCLog.w(context, "LoadBitmapFromFile requiredWidthHeight:" + requiredWidthHeight +
                    "|bitmapWidth:" + bitmap.getWidth() +
                    "|bitmapHeight:" + bitmap.getHeight() +
                    "|imageUrl:" + imageUrl + "***");
        }

        if (bitmap != null && imageView != null) {
            if (squareImage) {
                bitmap = Functions.cropSquareBitmap(bitmap);
            }

            imageView.setImageBitmap(bitmap);
        } else if (imageView != null) {
            imageView.setImageResource(R.mipmap.ic_action_error);
        }
    }
}
