/*
 * Asks the server to remove one availability entry, sent under the "dnd" key, and reports the
 * reply together with the entry that was removed. doInBackgroundMethod keeps the entry JSON in a
 * field and posts it. onPostExecuteMethod later reparses that field and attaches it to the parsed
 * reply, so doInBackgroundMethod must run first for the listener to see the entry.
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

public class DeleteAvailabilityTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * doInBackgroundMethod sets this and onPostExecuteMethod reads it, carrying the caller's entry
     * across to the callback.
     */
    private String availabilityObjectString;

    public DeleteAvailabilityTask(Context context, APIListener listener, ProgressBarListener progressBar) {
        super(context, progressBar, Constants.API_DELETE_AVAILABILITY);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String accountId = params[0];
        // The params order is account id, entry JSON, token type, access token. The account id
        // must parse with Integer.valueOf.
        availabilityObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper availabilityObject = null;
            // A blank entry string leaves the request's "dnd" value null.
            if (FormatUtility.isValidTrim(availabilityObjectString))
                availabilityObject = new JSONObjectWrapper(availabilityObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            requestBody.put("accountID", Integer.valueOf(accountId));
            requestBody.put("dnd", availabilityObject);

            String request = "https://api.example/v2/account/" + accountId + "/dnd/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            // This task uses the two-argument connect, where most sibling tasks pass an extra
            // false.
            return httpUtility.connect(context, request);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null) {
            try {
                JSONObjectWrapper availabilityObject = new JSONObjectWrapper();
                // Here a blank entry gives an empty object rather than null, so "returnObject"
                // always holds an object.
                if (FormatUtility.isValidTrim(availabilityObjectString))
                    availabilityObject = new JSONObjectWrapper(availabilityObjectString.trim());

                JSONObjectWrapper returnObject = new JSONObjectWrapper();
                // When isValidTrim rejects the reply, the envelope starts as an empty object. For
                // example, reply {"statusCode":200} and entry {"id":7} reach the listener as one
                // object holding statusCode 200 and returnObject {"id":7}.
                if (FormatUtility.isValidTrim(result))
                    returnObject = new JSONObjectWrapper(result.trim());

                returnObject.put("returnObject", availabilityObject);

                // If either string fails to parse, the catch logs it and the listener is not
                // called at all.
                listener.onBackendResponse(Constants.API_DELETE_AVAILABILITY, returnObject.toString());
            }
            catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }
        }
    }
}
