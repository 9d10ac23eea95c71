/*
 * Fetches a random ad with an authorized call that needs no account. The raw reply goes to the
 * listener tagged Constants.API_FETCH_AD, on completion and on cancellation alike.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class FetchAdTask extends MASCBaseTask {
    //region Fields
    private APIListener listener;
    //endregion

    //region Constructors
    public FetchAdTask(Context context, APIListener apiListener, ProgressBarListener progressBarListener, boolean isShowProgressDialog) {
        super(context, progressBarListener, isShowProgressDialog, Constants.API_FETCH_AD);
        this.listener = apiListener;
    }
    //endregion

    //region Methods
    //region doInBackgroundMethod
    @Override
    public String doInBackgroundMethod(String... params) {
        // Unlike the account tasks, params start with the token type at index 0 and the access
        // token at index 1; there is no account ID.
        String tokenType = params[0];
        String accessToken = params[1];
        String url = "https://api.example/v2/ad/random";
        HttpUtility utility = new HttpUtility();
        utility.setAuthorization(tokenType + " " + accessToken);
        // The reply string from connect is returned as is, and onPostExecuteMethod relays it
        // unchanged.
        return utility.connect(context, url);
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
        // With no listener set, the reply is dropped.
        if (listener != null)
            listener.onBackendResponse(Constants.API_FETCH_AD, result);
    }
    //endregion
    //endregion
}
