/*
 * Fetches one account's record from the backend with an authorized request that has no JSON body,
 * and gives the reply string to the listener under the query-account constant. One constructor
 * takes an activity and a message, the other a context, a progress bar listener and a visibility
 * flag; both store the listener the same way.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class QueryAccountTask extends MASCBaseTask {

    private APIListener listener = null;

    public QueryAccountTask(FragmentActivity activity, APIListener listener, String message) {

        super(activity, message, false);
        this.listener = listener;
    }

    public QueryAccountTask(Context context, APIListener listener, ProgressBarListener progressBarListener, boolean isProgressBarVisible) {

        super(context, progressBarListener, isProgressBarVisible, Constants.API_QUERY_ACCOUNT);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be the account ID, the authorization type and the token, in that order; the
        // account ID goes into the path exactly as given.
        String accountId = params[0];
        String authorizationType = params[1];
        String authorizationToken = params[2];

        String uri = "https://api.backend.example/v2/account/" + accountId;
        HttpUtility httpUtility = new HttpUtility();
        httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
        connection = httpUtility.connect(this.context, uri);

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {

        // Cancellation reuses the completion path, so the listener gets the same call either way.
        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {

        if (this.listener != null) {

            this.listener.onBackendResponse(Constants.API_QUERY_ACCOUNT, result);
        }
    }
}
