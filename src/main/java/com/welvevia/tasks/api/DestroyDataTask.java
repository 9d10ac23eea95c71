/*
 * Sends a PUT request that destroys an account's data, with a small JSON body naming the account.
 * The raw reply goes to the listener tagged Constants.API_DESTROY_DATA. A cancelled run reports
 * through the same callback.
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

public class DestroyDataTask extends MASCBaseTask {
    //region Fields
    private APIListener listener;
    //endregion

    //region Constructors
    public DestroyDataTask(Context context, APIListener apiListener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_DESTROY_DATA);
        this.listener = apiListener;
    }
    //endregion

    //region Methods
    //region doInBackgroundMethod
    @Override
    public String doInBackgroundMethod(String... params) {
        // params hold account ID, token type and access token in that order; the account ID goes
        // into both the URL path and the body.
        String accountId = params[0];
        String tokenType = params[1];
        String accessToken = params[2];
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            // userID is sent as the string "0", not as a number.
            jsonObject.put("userID", String.valueOf(0));
            jsonObject.put("accountID", accountId);
            String url = "https://api.example/v2/account/" + accountId + "/destroy";
            HttpUtility httpUtility = new HttpUtility(jsonObject, "PUT");
            // The value is token type, a space, then the token, e.g. "Bearer abc".
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            return httpUtility.connect(context, url);
        } catch (JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        // Returned only when building the body throws JSONException; the listener then receives
        // null.
        return null;
    }
    //endregion

    //region onCancelledMethod
    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }
    //endregion

    //region onPostExecuteMethod
    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null)
            listener.onBackendResponse(Constants.API_DESTROY_DATA, result);
    }
    //endregion
    //endregion
}
