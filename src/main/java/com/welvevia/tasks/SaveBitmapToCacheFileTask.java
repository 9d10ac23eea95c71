/*
 * Writes either raw image bytes or a bitmap to a cache file off the main thread, and returns
 * whether the write succeeded. The file is named by the first execute argument, and each
 * constructor sets exactly one source.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welvevia.wrappers.Functions;

public class SaveBitmapToCacheFileTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private byte[] imageData;
    private Bitmap bitmap;

    public SaveBitmapToCacheFileTask(Context context, byte[] imageData) {
        this.context = context;
        this.imageData = imageData;
    }

    public SaveBitmapToCacheFileTask(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String fileName = params[0];

        // Byte data is checked first; with neither source set, the task returns false without
        // writing anything.
        if (imageData != null) {
            return Functions.saveImageToCacheFile(context, imageData, fileName);
        } else if (bitmap != null) {
            return Functions.saveImageToCacheFile(context, bitmap, fileName);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
