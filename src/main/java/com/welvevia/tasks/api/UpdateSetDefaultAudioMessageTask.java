/*
 * Sets an account's default greeting with a PUT whose JSON body carries the account ID and a
 * greeting object parsed from JSON text supplied by the caller. When the greeting text is null or
 * blank, the greeting field is given null instead of an object. The server's response, or null
 * when the body cannot be built, reaches the listener on completion and also on cancellation.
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

/**
 * AsyncTask to set a specified default greeting. If no greeting is passed, then the greeting will be set to null.
 */
public class UpdateSetDefaultAudioMessageTask extends MASCBaseTask {
    private APIListener listener;

    public UpdateSetDefaultAudioMessageTask(Context context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_SET_DEFAULT_AUDIO_MESSAGE);

        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // params must hold, in order, the account number, the greeting JSON text, the auth scheme
        // and the token.
        String accountNumber = params[0];
        String greeting = params[1];
        String authType = params[2];
        String authToken = params[3];

        try {
            JSONObjectWrapper greetingJSON = null;

            // Non-blank greeting text is trimmed and then parsed as a JSON object; a parse error
            // raised as JSONException is logged and makes the task return null without sending
            // anything.
            if (FormatUtility.isValidTrim(greeting))
                greetingJSON = new JSONObjectWrapper(greeting.trim());

            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            jsonObject.put("userID", 0);
            // accountNumber must parse as an int; a NumberFormatException is not caught by the
            // JSONException handler.
            jsonObject.put("accountID", Integer.valueOf(accountNumber));
            jsonObject.put("greeting", greetingJSON);

            String url = "https://service.example" + "/v2/account/" + accountNumber + "/greeting/default";
            HttpUtility httpUtility = new HttpUtility(jsonObject, "PUT");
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
        // Cancellation forwards whatever result exists to the same callback, so the listener is
        // told in both cases.
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null)
            listener.onBackendResponse(Constants.API_SET_DEFAULT_AUDIO_MESSAGE, result);
    }
}
