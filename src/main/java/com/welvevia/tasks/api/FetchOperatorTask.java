/*
 * Fetches the operator settings of one account with an authorized call and relays the raw reply to
 * the listener tagged Constants.API_FETCH_OPERATOR, on completion or cancellation.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class FetchOperatorTask extends MASCBaseTask {
    private APIListener listener;
    public FetchOperatorTask(Context context, APIListener apiListener, ProgressBarListener progressBarListener, boolean isShowProgressDialog) {
        super(context, progressBarListener, isShowProgressDialog, Constants.API_FETCH_OPERATOR);
        this.listener = apiListener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // params hold account ID, token type and access token in that order.
        String accountId = params[0];
        String tokenType = params[1];
        String accessToken = params[2];
        String url = "https://api.example/v2/account/" + accountId + "/operator";
        HttpUtility utility = new HttpUtility();
        // Joins token type and token with a space, e.g. "Bearer abc".
        utility.setAuthorization(tokenType + " " + accessToken);
        return utility.connect(context, url);
    }

    @Override
    public void onCancelledMethod(String result) {
        // Cancellation reports through the same callback, possibly with null.
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        // Without a listener the reply is discarded.
        if (listener != null)
            listener.onBackendResponse(Constants.API_FETCH_OPERATOR, result);
    }
}
