package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

/**
 * This task switches the user to a new account/company
 */
public class SwitchAccountTask extends MASCBaseTask {
    private APIListener listener;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     * @param progressWheelMessage
     */
    public SwitchAccountTask(FragmentActivity activityContext, APIListener listener, String progressWheelMessage) {
        super(activityContext, progressWheelMessage, false);

        this.listener = listener;
    }

    /**
     * Returns the raw server response, or null on a JSON error.
     */
    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 6 items, first param is for accountID, second is for client type, third is for device ID, forth is for platform, fifth is for authorization type and sixth is for authorization token
        String responseString=null;
        // The account id goes only into the URL path. Only type, deviceID and platform go in the
        // body.
        String accountID=params[0];
        String clientType=params[1];
        String deviceID=params[2];
        String platform=params[3];
        String authorizationType = params[4];
        String authorizationToken = params[5];
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            // clientType and platform must be integer strings; a NumberFormatException escapes
            // this catch.
            jsonObject.put("type", Integer.valueOf(clientType));
            jsonObject.put("deviceID", deviceID);
            jsonObject.put("platform", Integer.valueOf(platform));
            String requestUrl = "https://api.service.example/v2/account/"+accountID+"/switch";
            HttpUtility httpUtility = new HttpUtility(jsonObject);
            httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
            responseString = httpUtility.connect(context, requestUrl, false);
        } catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        return responseString;
    }

    @Override
    public void onCancelledMethod(String result) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        // The task reports with request code 501, which differs from the 521 used for sending
        // mail.
        if(listener!=null) {
            listener.onBackendResponse(Constants.API_SWITCH_ACCOUNT, result);
        }
    }
}
