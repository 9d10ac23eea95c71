/*
 * Asks the server to remove a set of gallery images from an account and forwards the raw reply to
 * the listener. doInBackgroundMethod parses the caller's JSON array into the request's "images"
 * value and posts it with the token. Both completion and cancellation deliver the reply under
 * API_DELETE_GALLERY.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class DeleteGalleryImageTask extends MASCBaseTask {
    private APIListener listener;

    public DeleteGalleryImageTask(Context context, APIListener listener) {
        // No progress bar listener is passed to the base task.
        super(context, null, Constants.API_DELETE_GALLERY);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // The params order is account id, image array JSON, token type, access token.
        String accountId = params[0];
        String galleryRemoveObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONArrayWrapper galleryRemoveObject = null;
            // The gate is JSONArrayWrapper.isValid rather than FormatUtility.isValidTrim. When it
            // rejects the string, "images" is put as null.
            if(JSONArrayWrapper.isValid(galleryRemoveObjectString)) galleryRemoveObject = new JSONArrayWrapper(galleryRemoveObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            // The account id is parsed with Long.valueOf here, not Integer.valueOf as in most
            // sibling tasks.
            requestBody.put("accountID", Long.valueOf(accountId));
            requestBody.put("images", galleryRemoveObject);

            String request = "https://api.example/v2/account/" + accountId + "/gallery/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            return httpUtility.connect(context, request, false);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        // This is reached only after a logged JSONException, and the listener then gets null.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null) listener.onBackendResponse(Constants.API_DELETE_GALLERY, result);
    }
}
