/*
 * Uploads one image file to an account's gallery. The file's processed bytes are Base64-encoded
 * into a request model, serialized with Gson, re-parsed into a JSON wrapper and sent to the
 * gallery endpoint. When the response is valid text, a returnString field holding the local file
 * path is added before it reaches the listener. Any other result is passed on unchanged, on
 * completion and on cancellation alike.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.util.Base64;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Image;
import com.welvevia.models.UploadGalleryRequest;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;

import org.json.JSONException;

/**
 * AsyncTask to upload a photo to the account gallery
 */
public class UploadGalleryTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * May be null; the upload is then named "image.jpg" and the response's returnString is empty.
     */
    private File file;

    public UploadGalleryTask(Context context, APIListener listener, ProgressBarListener progressBarListener,
                             boolean showProgressDialog, File file) {
        super(context, progressBarListener, showProgressDialog, Constants.API_UPLOAD_GALLERY);
        this.listener = listener;
        this.file = file;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // params must hold, in order, the account number, the auth scheme and the token.
        String accountNumberSelected = params[0];
        String authType = params[1];
        String authToken = params[2];

        try {
            // The uploaded bytes come from the shared image helper rather than straight from the
            // file, and those bytes are what gets encoded below.
            byte[] imageBuffer = Functions.processImageDataForUpload(context, file, true);
            String fileName = "image.jpg";

            if (file != null)
                fileName = file.getName();

            // Base64.DEFAULT breaks the encoded output into lines of 76 characters. The account
            // number must parse as an int.
            UploadGalleryRequest requestObject = new UploadGalleryRequest(0, Integer.valueOf(accountNumberSelected), new Image(fileName, "", Base64.encodeToString(imageBuffer, Base64.DEFAULT)));
            String requestString = new Gson().toJson(requestObject);

            JSONObjectWrapper requestJSON = new JSONObjectWrapper();

            // The Gson output is re-parsed because HttpUtility is given a JSONObjectWrapper; blank
            // output leaves the empty object created above.
            if (FormatUtility.isValidTrim(requestString))
                requestJSON = new JSONObjectWrapper(requestString.trim());

            // The logged line holds the whole request body, including the Base64 image data, so
            // its size grows with the image.
            DebugLog.w(context, Functions.getAppName(context), "UploadGalleryTask imageName:" + fileName + "|requestObject:" + ((requestJSON != null) ? requestJSON.toString() : "NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "UploadGalleryRequestObject");

            String url = "https://service.example" + "/v2/account/" + accountNumberSelected + "/gallery/encoded";
            HttpUtility httpUtility = new HttpUtility(requestJSON);
            httpUtility.setAuthorization(authType + " " + authToken);

            return httpUtility.connect(context, url, false);
        }
        catch (JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }

        return null;
    }

    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        // FormatUtility.isValid picks the path: a valid result is parsed and enriched, and
        // anything else, null included, is forwarded as is.
        if (listener != null && FormatUtility.isValid(result)) {
            try {
                JSONObjectWrapper requestJSON = new JSONObjectWrapper();

                if (FormatUtility.isValidTrim(result))
                    requestJSON = new JSONObjectWrapper(result.trim());

                // For example, a response {"id":5} for /sdcard/a.jpg becomes
                // {"id":5,"returnString":"/sdcard/a.jpg"}. A missing file gives "", and any
                // returnString already in the response is overwritten.
                requestJSON.put("returnString", (file != null && file.exists()) ? file.getPath() : "");

                listener.onBackendResponse(Constants.API_UPLOAD_GALLERY, requestJSON.toString());
            }
            catch (JSONException e) {
                // If the result does not parse as a JSON object, the error is logged and the
                // listener is not called.
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }
        else if (listener != null) {
            listener.onBackendResponse(Constants.API_UPLOAD_GALLERY, result);
        }
    }
}
