/*
 * Sends a request to remove one audio greeting from an account and passes the server's raw reply
 * to the listener. doInBackgroundMethod builds a JSON body from the greeting JSON string and posts
 * it with the caller's token. onPostExecuteMethod and onCancelledMethod both forward that reply,
 * unchanged, under the API_DELETE_AUDIO_MESSAGE key.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class DeleteAudioMessageTask extends MASCBaseTask {
    private APIListener listener;

    public DeleteAudioMessageTask(Context context, APIListener listener, ProgressBarListener progressBar) {
        super(context, progressBar, Constants.API_DELETE_AUDIO_MESSAGE);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // Four params are expected in this order: account id, greeting JSON, token type, access
        // token. The account id must parse with Integer.valueOf.
        String accountId = params[0];
        String audioMessageObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper audioMessageObject = null;
            // A blank or whitespace-only greeting string leaves audioMessageObject null, and that
            // null is what gets put under "greeting".
            if (FormatUtility.isValidTrim(audioMessageObjectString))
                audioMessageObject = new JSONObjectWrapper(audioMessageObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            requestBody.put("accountID", Integer.valueOf(accountId));
            requestBody.put("greeting", audioMessageObject);

            String request = "https://api.example/v2/account/" + accountId + "/greeting/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            // The header value is the token type and the token joined by one space, for example
            // "Bearer abc".
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            return httpUtility.connect(context, request, false);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        // This is reached only after a JSONException has been logged, so the listener then
        // receives null.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) { if (listener != null) listener.onBackendResponse(Constants.API_DELETE_AUDIO_MESSAGE, result); }
}
