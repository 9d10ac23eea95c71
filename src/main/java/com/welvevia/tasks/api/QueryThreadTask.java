/*
 * Fetches a page of one hub's threads with an authorized request that has no JSON body. The reply
 * string goes to the listener under the hub-thread constant, on completion or cancellation alike.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class QueryThreadTask extends MASCBaseTask {

    private APIListener listener = null;

    public QueryThreadTask(Context context, APIListener listener, ProgressBarListener progressBarListener, boolean isProgressBarVisible) {

        super(context, progressBarListener, isProgressBarVisible, Constants.API_QUERY_HUB_THREAD);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be, in order, the hub ID, the page, the account ID, the authorization type
        // and the token.
        String hubId = params[0];
        String page = params[1];
        String accountId = params[2];
        String authorizationType = params[3];
        String authorizationToken = params[4];

        // The page query is added only for an all-digit value above zero: page "3" with hub 5
        // gives ".../hub/5?page=3", while null, "0" or "x" leave the URI ending in "?".
        String uri = "https://api.backend.example/v2/account/" + accountId + "/hub/" + hubId + "?" + (page != null && page.matches("[0-9]+") && Integer.valueOf(page) > 0 ? "page=" + page : "");
        HttpUtility httpUtility = new HttpUtility();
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

            this.listener.onBackendResponse(Constants.API_QUERY_HUB_THREAD, result);
        }
    }
}
