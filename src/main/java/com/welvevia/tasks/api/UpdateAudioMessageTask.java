/*
 * Saves an account's greeting settings with a PUT request and passes the raw response to the
 * APIListener under API_UPDATE_AUDIO_MESSAGE. Params are account ID, greeting JSON, auth scheme
 * and token, in that order. The body holds userID 0, the account ID as an int and the parsed
 * greeting under "greeting". A cancelled run reaches the listener through the same
 * onPostExecuteMethod path.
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

public class UpdateAudioMessageTask extends MASCBaseTask {

    private APIListener listener;


    public UpdateAudioMessageTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_UPDATE_AUDIO_MESSAGE);
        listener = passedListener;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        String audioObjectString = params[1];
        String scheme = params[2];
        String token = params[3];
        try {
            JSONObjectWrapper audioObject = null;
            // A null or blank greeting string skips parsing and leaves audioObject null. Non-blank
            // text that is not a JSON object throws JSONException, which ends in the catch below.
            if(FormatUtility.isValidTrim(audioObjectString)) {
                audioObject = new JSONObjectWrapper(audioObjectString.trim());
            }
            requestObject = new JSONObjectWrapper();
            requestObject.put("userID", 0);
            // Integer.valueOf rejects surrounding spaces and non-digits with
            // NumberFormatException, which the catch does not handle.
            requestObject.put("accountID", Integer.valueOf(accountIDString));
            requestObject.put("greeting", audioObject);
            // The path uses the raw account ID string, while the body uses its parsed int value.
            String address = "https://api.backend.example/v2/account/" + accountIDString + "/greeting";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");
            httpUtility.setAuthorization(scheme + " " + token);
            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        // The listener receives null when the greeting JSON fails to parse.
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_UPDATE_AUDIO_MESSAGE, result);
        }
    }


}
