/*
 * Sends a PUT request to the toggle path of one availability entry of an account in the background
 * and reports the result under Constants.API_TOGGLE_AVAILABILITY. doInBackgroundMethod saves the
 * entry ID in availabilityId and builds the path from it. onPostExecuteMethod, also used on
 * cancel, adds that ID to the response JSON as "returnLong".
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
 * This task toggles the availability of the user
 */
public class ToggleAvailabilityTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * Parsed from params[1]; it stays 0 if the result step runs before the background step sets
     * it.
     */
    private long availabilityId;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     */
    public ToggleAvailabilityTask(Context activityContext, APIListener listener, ProgressBarListener progressBarListener) {
        super(activityContext, progressBarListener, Constants.API_TOGGLE_AVAILABILITY);

        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 4 items, first one is for accountID, second is for availability id, third is for authorization type
        //and forth is for authorization
        String responseString=null;
        String accountID=params[0];
        // Long.valueOf throws NumberFormatException on a non-numeric ID, and with no catch here
        // the exception leaves the method.
        availabilityId=Long.valueOf(params[1]);
        String authorizationType = params[2];
        String authorizationToken = params[3];

        // An empty JSON body is sent, since the entry ID travels in the path.
        JSONObjectWrapper jsonObject = new JSONObjectWrapper();
        String requestUrl = "https://api.service.example/v2/account/"+accountID+"/dnd/"+availabilityId+"/toggle";
        HttpUtility httpUtility=new HttpUtility(jsonObject, "PUT");

        httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
        responseString= httpUtility.connect(context, requestUrl);
        return responseString;
    }

    @Override
    public void onCancelledMethod(String response) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(response);
    }

    @Override
    public void onPostExecuteMethod(String response) {
        // Every response here, including null or blank, is turned into a JSON object; a blank one
        // gives just the ID, e.g. {"returnLong":42}.
        if(listener!=null) {
            try {
                JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
                if (FormatUtility.isValidTrim(response)) {
                    response = response.trim();
                    jsonObjectWrapper = new JSONObjectWrapper(response.toString());
                }
                jsonObjectWrapper.put("returnLong", availabilityId);
                listener.onBackendResponse(Constants.API_TOGGLE_AVAILABILITY, jsonObjectWrapper.toString());
            }catch (JSONException e){
                // A response that is not valid JSON is logged, and the listener is not called.
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }
    }
}
