/*
 * Loads a contact's profile bitmap off the UI thread and shows it in a RoundedImageView, swapping
 * to a GIF progress view while a download is needed. Unless downloadOnly is set, doInBackground
 * first asks Functions.parseContactImage for a local image and falls back to
 * Functions.downloadContactImage only when that returns null. The fallback publishes true, so
 * onProgressUpdate hides the image and shows the spinner. onPostExecute then shows the result or
 * the contact_no_photo placeholder and hides the spinner. Either view may be null, and every UI
 * step checks for that.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.belrifen.dev.views.RoundedImageView;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;

import pl.droidsonroids.gif.GifImageView;

public class ApplyProfileImageTask extends AsyncTask<String, Boolean, Bitmap> {

    private Context context;

    private RoundedImageView roundedImageView;
    private GifImageView progressBar;
    private boolean downloadOnly;
    private int requiredWidthHeight;

    /**
     * Uses 192 as the requested width and height; the second constructor lets callers choose
     * another size.
     */
    public ApplyProfileImageTask(Context context, RoundedImageView roundedImageView,
                                 GifImageView progressBar, boolean downloadOnly){
        this.context = context;
        this.roundedImageView = roundedImageView;
        this.progressBar = progressBar;
        this.downloadOnly = downloadOnly;
        this.requiredWidthHeight = 192;
    }

    public ApplyProfileImageTask(Context context, RoundedImageView roundedImageView,
                                 GifImageView progressBar, boolean downloadOnly, int requiredWidthHeight){
        this.context = context;
        this.roundedImageView = roundedImageView;
        this.progressBar = progressBar;
        this.downloadOnly = downloadOnly;
        this.requiredWidthHeight = requiredWidthHeight;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Bitmap doInBackground(String... param) {
        // Expects at least three params in the order contact ID, lookup key, primary email; a
        // non-numeric ID makes Long.valueOf throw NumberFormatException.
        long contactID = Long.valueOf(param[0]);
        String lookupKey = param[1];
        String userPrimaryEmail = param[2];
        if(!downloadOnly){
            Bitmap image = Functions.parseContactImage(context, contactID, lookupKey, userPrimaryEmail
                    , requiredWidthHeight);
            if(image != null){
                return image;
            }
        }
        // Goes through onProgressUpdate on the UI thread before the slower download starts, so the
        // spinner is visible while it runs.
        publishProgress(true);
        return Functions.downloadContactImage(context, contactID, lookupKey, requiredWidthHeight);
    }

    @Override
    protected void onProgressUpdate(Boolean... values) {
        super.onProgressUpdate(values);
        boolean isProgress = values[0];
        if(isProgress){
            if(roundedImageView != null){
                roundedImageView.setVisibility(View.GONE);
            }
            if(progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(roundedImageView != null){
                roundedImageView.setVisibility(View.VISIBLE);
                roundedImageView.setImageResource(R.mipmap.contact_no_photo);
            }
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if(roundedImageView != null){
            // A null result from either path leaves the placeholder image in place.
            roundedImageView.setVisibility(View.VISIBLE);
            if(result != null){
                roundedImageView.setImageBitmap(result);
            }
            else{
                roundedImageView.setImageResource(R.mipmap.contact_no_photo);
            }
        }
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }
}
