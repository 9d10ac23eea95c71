/*
 * Sends a blocked-number entry for an account with a PUT request. The caller's block JSON goes
 * under "block" next to userID 0 and the account ID as an int. Params are account ID, block JSON,
 * auth scheme and token, in that order. The raw response, or null when building the body throws
 * JSONException, goes to the APIListener under API_UPDATE_BLOCKED_NUMBER. A cancelled run follows
 * the same path through onCancelledMethod.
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

public class UpdateBlockedNumberTask extends MASCBaseTask {

    private APIListener listener;


    public UpdateBlockedNumberTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_UPDATE_BLOCKED_NUMBER);
        listener = passedListener;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        String blockedNumberObjectString = params[1];
        String scheme = params[2];
        String token = params[3];

        try {
            JSONObjectWrapper blockedNumberObject = null;
            // Null or blank block text skips parsing and puts null under "block". Malformed
            // non-blank text throws JSONException instead.
            if(FormatUtility.isValidTrim(blockedNumberObjectString)) {
                blockedNumberObject = new JSONObjectWrapper(blockedNumberObjectString.trim());
            }
            requestObject = new JSONObjectWrapper();
            requestObject.put("userID", 0);
            // A non-numeric account ID throws NumberFormatException here, which is outside what
            // the catch below handles.
            requestObject.put("accountID", Integer.valueOf(accountIDString));
            requestObject.put("block", blockedNumberObject);

            String address = "https://api.backend.example/v2/account/" +
                    accountIDString +
                    "/block/phone";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");

            // The header value is the scheme, one space, then the token.
            httpUtility.setAuthorization(scheme + " " + token);

            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        // The listener receives null when the block JSON cannot be parsed.
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        // Forwarding to onPostExecuteMethod means cancellation reports to the listener exactly
        // like completion.
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_UPDATE_BLOCKED_NUMBER, result);
        }
    }


}
