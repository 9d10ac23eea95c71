/*
 * Decodes an image file at a 1080 sample size, turns it upright from its EXIF orientation and
 * hands the result to a listener. An optional progress dialog surrounds the work. onPreExecute
 * always creates the dialog and onPostExecute dismisses it if it is showing, so the dialog field
 * must be set by onPreExecute before onPostExecute reads it.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.welvevia.wrappers.MASCLog;

import java.io.File;

public class ProcessBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private ProcessBitmapTaskListener listener;
    private ProgressDialogWrapper progressDialog;
    private boolean showProgressBar;
    private File imageFile;

    public ProcessBitmapTask(Context context, ProcessBitmapTaskListener listener,
                             boolean showProgressBar, File imageFile) {
        this.context = context;
        this.listener = listener;
        this.showProgressBar = showProgressBar;
        this.imageFile = imageFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created even when showProgressBar is false, because onPostExecute calls isShowing on it
        // unconditionally.
        progressDialog = new ProgressDialogWrapper(context, "Processing image...");
        if (showProgressBar && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = Utilities.bitmapDecodeSampled(this.imageFile, 1080);
        Bitmap rotatedBitmap = null;

        int imageRotation = Utilities.getImageOrientation(context, this.imageFile);
        MASCLog.w(context, "ProcessBitmapTask orientation:" + imageRotation + "***");
        // EXIF orientation values
        switch (imageRotation) {
            // EXIF value 3 is upside down, 6 needs a 90-degree turn and 8 a 270-degree turn; any
            // other value, including the mirrored ones, keeps the decoded bitmap as is.
            case 3:
                rotatedBitmap = Utilities.rotateBitmap(bitmap, 180);
                break;
            case 8:
                rotatedBitmap = Utilities.rotateBitmap(bitmap, 270);
                break;
            case 6:
                rotatedBitmap = Utilities.rotateBitmap(bitmap, 90);
                break;
        }

        // No matching case leaves rotatedBitmap null, so the unrotated decode is returned instead.
        if (rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }

        return rotatedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            listener.onProcessBitmapCompleted(bitmap);
        }
    }

    public interface ProcessBitmapTaskListener {
        void onProcessBitmapCompleted(Bitmap bitmap);
    }
}
