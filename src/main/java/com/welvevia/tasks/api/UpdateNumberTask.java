/*
 * Saves an account number with a PUT request to the account's number path, sending the caller's
 * number JSON under "did". The raw response goes to the APIListener under API_NUMBER_UPDATE.
 * Params are account ID, number JSON, auth scheme and token, in that order. The body also holds
 * userID 0 and the account ID as an int, and a cancelled run reports through the same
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

public class UpdateNumberTask extends MASCBaseTask {

    private APIListener listener;


    public UpdateNumberTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_NUMBER_UPDATE);
        listener = passedListener;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        String networkNumberObjectString = params[1];
        String scheme = params[2];
        String token = params[3];
        try {
            JSONObjectWrapper networkNumberObject = null;
            // Null or blank number text skips parsing and puts null under "did". Malformed
            // non-blank text throws JSONException instead.
            if(FormatUtility.isValidTrim(networkNumberObjectString)) {
                networkNumberObject = new JSONObjectWrapper(networkNumberObjectString.trim());
            }
            requestObject = new JSONObjectWrapper();
            requestObject.put("userID", 0);
            // A non-numeric account ID throws NumberFormatException, which the catch below does
            // not handle.
            requestObject.put("accountID", Integer.valueOf(accountIDString));
            requestObject.put("did", networkNumberObject);
            String address = "https://api.backend.example/v2/account/" + accountIDString + "/did";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");
            // The header value is the scheme and token joined by one space, so "S" and "T" give "S
            // T".
            httpUtility.setAuthorization(scheme + " " + token);
            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        // The listener receives null when the number JSON fails to parse.
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_NUMBER_UPDATE, result);
        }
    }


}
