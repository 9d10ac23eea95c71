/*
 * Sends a PUT request that sets a new PIN for one account, with the account ID and PIN in a JSON
 * body and an authorization header built from the caller's scheme and token. The response string,
 * or null when the body cannot be built, goes to the listener tagged with the update-PIN constant,
 * both on completion and on cancellation.
 */
package com.welvevia.tasks.api;

import android.content.Context;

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
 * AsyncTask to update the account PIN
 */
public class UpdatePINTask extends MASCBaseTask {
    private APIListener listener;

    public UpdatePINTask(Context context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_UPDATE_PIN);

        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // params must hold, in order, the account number, the new PIN, the auth scheme and the
        // token; fewer than four throws ArrayIndexOutOfBoundsException.
        String accountNumber = params[0];
        String pin = params[1];
        String authType = params[2];
        String authToken = params[3];

        try {
            JSONObjectWrapper requestJSON = new JSONObjectWrapper();
            requestJSON.put("userID",0);
            // accountNumber must parse as an int, because only JSONException is caught below.
            requestJSON.put("accountID", Integer.valueOf(accountNumber));
            requestJSON.put("pin", pin);

            String url = "https://service.example" + "/v2/account/" + accountNumber + "/security/pin";
            HttpUtility httpUtility = new HttpUtility(requestJSON, "PUT");
            // The header value is the scheme and token joined by one space, for example "Bearer
            // abc".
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
        if (listener != null)
            listener.onBackendResponse(Constants.API_UPDATE_PIN, result);
    }
}
