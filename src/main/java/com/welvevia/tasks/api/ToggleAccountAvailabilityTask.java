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
 * This task toggles the availability of the account/company based on the switch
 */
public class ToggleAccountAvailabilityTask extends MASCBaseTask {
    private APIListener listener;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     * @param progressBarListener
     * @param showProgressBar
     */
    public ToggleAccountAvailabilityTask(Context activityContext, APIListener listener, ProgressBarListener progressBarListener, boolean showProgressBar) {
        super(activityContext, progressBarListener, showProgressBar, Constants.API_TOGGLE_ACCOUNT_AVAILABILITY);

        this.listener = listener;
    }

    /**
     * Returns the raw server response, or null on a JSON error.
     */
    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 4 items, first one is for accountID, second one is for switch, third one is for authorization type
        //and fourth one is for authorization
        String responseString=null;
        String accountID=params[0];
        String availabilitySwitch=params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            // userID is always sent as 0; the server is left to identify the user from the token.
            jsonObject.put("userID", 0);
            jsonObject.put("accountID", Integer.valueOf(accountID));
            // Boolean.valueOf yields true only for "true" in any letter case; every other value,
            // including null, sends false.
            jsonObject.put("switch", Boolean.valueOf(availabilitySwitch));
            String requestUrl = "https://api.service.example/v2/account/"+accountID+"/dnd/toggle";
            HttpUtility httpUtility=new HttpUtility(jsonObject);

            httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
            responseString= httpUtility.connect(context,requestUrl);
        } catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        return responseString;
    }

    @Override
    public void onCancelledMethod(String response) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(response);
    }

    @Override
    public void onPostExecuteMethod(String response) {
        if(listener!=null) {
            listener.onBackendResponse(Constants.API_TOGGLE_ACCOUNT_AVAILABILITY, response);
        }
    }
}
