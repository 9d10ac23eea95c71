/*
 * Sends an account's availability object under the "dnd" key with a PUT request, then reports back
 * with the sent object attached. doInBackgroundMethod stores the availability JSON string in a
 * field. onPostExecuteMethod parses that string again and adds it as "returnObject" to the parsed
 * response. As a result, the listener receives, under API_UPDATE_AVAILABILITY, both the server's
 * reply and the data that was sent. Params are account ID, availability JSON, auth scheme and
 * token.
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

public class UpdateAvailabilityTask extends MASCBaseTask {

    private APIListener listener;
    /**
     * This field is shared between the background step and the result step. It stays null if the
     * result step runs before doInBackgroundMethod has set it, and an empty object is then
     * attached.
     */
    private String availabilityObjectString;


    public UpdateAvailabilityTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_UPDATE_AVAILABILITY);
        listener = passedListener;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        availabilityObjectString = params[1];
        String scheme = params[2];
        String token = params[3];
        try {
            JSONObjectWrapper availabilityObject = null;
            // Null or blank text skips parsing, so null is put under "dnd". Malformed text throws
            // JSONException, and the listener later receives only returnObject.
            if(FormatUtility.isValidTrim(availabilityObjectString)) {
                availabilityObject = new JSONObjectWrapper(availabilityObjectString.trim());
            }
            requestObject = new JSONObjectWrapper();
            requestObject.put("userID", 0);
            requestObject.put("accountID", Integer.valueOf(accountIDString));
            requestObject.put("dnd", availabilityObject);
            String address = "https://api.backend.example/v2/account/" + accountIDString + "/dnd";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");
            httpUtility.setAuthorization(scheme + " " + token);
            // This task uses the two-argument connect, while most sibling tasks pass false.
            String response = httpUtility.connect(context, address);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            try {
                // Attach the sent availability object to the response
                JSONObjectWrapper availabilityObject = new JSONObjectWrapper();
                if(FormatUtility.isValidTrim(availabilityObjectString)) {
                    availabilityObject = new JSONObjectWrapper(availabilityObjectString.trim());
                }
                JSONObjectWrapper json;
                json = new JSONObjectWrapper();
                // A blank or null result becomes an empty object, so the listener still receives
                // JSON that holds only returnObject.
                if (FormatUtility.isValidTrim(result)) {
                    json = new JSONObjectWrapper(result.trim());
                }
                // For example, a response {"ok":1} and a sent object {"a":2} give the listener one
                // object containing "ok":1 and "returnObject":{"a":2}.
                json.put("returnObject", availabilityObject);
                listener.onBackendResponse(Constants.API_UPDATE_AVAILABILITY, json.toString());
            }
            catch (JSONException exception) {
                MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
            }
        }
    }


}
