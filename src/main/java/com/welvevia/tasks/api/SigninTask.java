/*
 * Requests a token with the user's name and password in the background and passes the raw reply to
 * the listener under Constants.API_SIGN_IN. The constructor uses the base-class form that takes an
 * activity and a progress-wheel message, and onCancelledMethod routes to the same delivery.
 */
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
 * This task signs in the user to MASC
 */
public class SigninTask extends MASCBaseTask {
    private APIListener listener;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     */
    public SigninTask(FragmentActivity activityContext, APIListener listener, String progressWheelMessage) {
        super(activityContext, progressWheelMessage, false);

        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 2 items, first param is for username, second is for password
        String responseString=null;
        // Exactly this order is required, username then password; fewer than two params throws
        // ArrayIndexOutOfBoundsException.
        String username=params[0];
        String password=params[1];
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            // The body follows the OAuth 2 password grant, with grant_type, username, password,
            // client_id and client_secret fields.
            jsonObject.put("grant_type", "password");
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("client_id", "YOUR_CLIENT_ID");
            jsonObject.put("client_secret", "YOUR_CLIENT_SECRET");
            HttpUtility httpUtility = new HttpUtility(jsonObject);
            // The content type is set to an empty string here rather than left at HttpUtility's
            // setting.
            httpUtility.setRequestContentType("");
            String requestUrl = "https://api.service.example/token";
            responseString = httpUtility.connect(context, requestUrl);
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
        // The response, or null after a JSON error, goes to the listener unchanged.
        if(listener!=null) {
            listener.onBackendResponse(Constants.API_SIGN_IN, result);
        }
    }
}
