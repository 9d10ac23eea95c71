/*
 * Fetches the greeting entries of one account with an authorized call. The raw reply string goes
 * to the listener tagged Constants.API_FETCH_AUDIO_MESSAGES, whether the task completes or is
 * cancelled.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class FetchAudioMessagesTask extends MASCBaseTask {
    //region Fields
    private APIListener listener;
    //endregion

    //region Constructors
    public FetchAudioMessagesTask(Context context, APIListener apiListener, ProgressBarListener progressBarListener, boolean isShowProgressDialog) {
        super(context, progressBarListener, isShowProgressDialog, Constants.API_FETCH_AUDIO_MESSAGES);
        this.listener = apiListener;
    }
    //endregion

    //region Methods
    //region doInBackgroundMethod
    @Override
    public String doInBackgroundMethod(String... params) {
        // params hold account ID, token type and access token in that order; a shorter array
        // throws ArrayIndexOutOfBoundsException.
        String accountId = params[0];
        String tokenType = params[1];
        String accessToken = params[2];
        String url = "https://api.example/v2/account/" + accountId + "/greeting";
        HttpUtility utility = new HttpUtility();
        // Token type and token are joined with one space, e.g. "Bearer abc".
        utility.setAuthorization(tokenType + " " + accessToken);
        // The response is returned unchanged, with no parsing or checks here.
        String response = utility.connect(context, url);
        return response;
    }
    //endregion

    //region onCancelledMethod
    @Override
    public void onCancelledMethod(String result) {
        // Cancellation reuses the normal result path, so the listener gets whatever result exists,
        // possibly null.
        onPostExecuteMethod(result);
    }
    //endregion

    //region onPostExecuteMethod
    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null)
            listener.onBackendResponse(Constants.API_FETCH_AUDIO_MESSAGES, result);
    }
    //endregion
    //endregion
}
