/*
 * Fetches a single thread item within a hub with an authorized request that has no JSON body. The
 * reply string goes to the listener under the thread-item constant, on completion or cancellation
 * alike.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class QueryThreadItemTask extends MASCBaseTask {

    private APIListener listener = null;

    public QueryThreadItemTask(Context context, APIListener listener, ProgressBarListener progressBarListener, boolean isProgressBarVisible) {

        super(context, progressBarListener, isProgressBarVisible, Constants.API_QUERY_HUB_THREAD_ITEM);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be, in order, the hub ID, the thread ID, the account ID, the authorization
        // type and the token. The three IDs go into the path as given: hub 7, thread 9 and account
        // 3 give ".../account/3/hub/7/thread/9".
        String hubId = params[0];
        String threadId = params[1];
        String accountId = params[2];
        String authorizationType = params[3];
        String authorizationToken = params[4];

        String uri = "https://api.backend.example/v2/account/" + accountId + "/hub/" + hubId + "/thread/" + threadId;
        HttpUtility httpUtility = new HttpUtility();
        httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
        connection = httpUtility.connect(this.context, uri);

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {

        // Cancellation reuses the completion path.
        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {

        if (this.listener != null) {

            this.listener.onBackendResponse(Constants.API_QUERY_HUB_THREAD_ITEM, result);
        }
    }
}
