/*
 * Sends an empty JSON body to the account's Android activity endpoint. The reply string goes to
 * the listener under the log-usage constant, on completion or cancellation alike.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;

public class LogUsageTask extends MASCBaseTask {

    private APIListener listener = null;

    public LogUsageTask(Context context, APIListener listener) {

        super(context, null, false, Constants.API_LOG_USAGE);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be the account ID, the authorization type and the token, in that order;
        // fewer than three throws ArrayIndexOutOfBoundsException.
        String accountId = params[0];
        String authorizationType = params[1];
        String authorizationToken = params[2];

        String uri = "https://api.backend.example/v2/account/" + accountId + "/activity/android";
        // The body is an empty JSON object; the request carries nothing beyond the URI and the
        // authorization header.
        HttpUtility httpUtility = new HttpUtility(new JSONObjectWrapper());
        httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
        connection = httpUtility.connect(this.context, uri);

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {
        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (this.listener != null) {
            this.listener.onBackendResponse(Constants.API_LOG_USAGE, result);
        }
    }
}
