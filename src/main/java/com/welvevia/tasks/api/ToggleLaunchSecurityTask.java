/*
 * Sends a PUT request that switches an account's launch PIN setting on or off, then passes the raw
 * response to the APIListener under API_TOGGLE_APP_LAUNCH_SECURITY. The caller supplies four
 * strings in this order: account ID, status, auth scheme and token. doInBackgroundMethod builds
 * the JSON body and calls HttpUtility, and its result goes to onPostExecuteMethod.
 * onCancelledMethod forwards to onPostExecuteMethod, so a cancelled run also reaches the listener.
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

public class ToggleLaunchSecurityTask extends MASCBaseTask {

    private APIListener listener;


    public ToggleLaunchSecurityTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_TOGGLE_APP_LAUNCH_SECURITY);
        listener = passedListener;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        String status = params[1];
        String scheme = params[2];
        String token = params[3];

        try {

            requestObject = new JSONObjectWrapper();
            requestObject.put("userID", 0);
            // The account ID must parse as an int. Integer.valueOf throws NumberFormatException
            // for text like "abc", and the JSONException handler below does not catch it.
            requestObject.put("accountID", Integer.valueOf(accountIDString));
            // Boolean.valueOf returns true only for "true" in any letter case, so "TRUE" gives
            // true while "1", "yes" or null give false.
            requestObject.put("status", Boolean.valueOf(status));

            String address = "https://api.backend.example/v2/account/" +
                    accountIDString +
                    "/security/pin/toggle";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");

            // The header value is the scheme and token joined by one space, so scheme "S" and
            // token "T" give "S T".
            httpUtility.setAuthorization(scheme + " " + token);

            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        // This line is reached only when building the body throws JSONException, and the listener
        // then receives null.
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_TOGGLE_APP_LAUNCH_SECURITY, result);
        }
    }


}
