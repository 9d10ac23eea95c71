/*
 * Fetches the shared list of states with no parameters and no authorization. The raw reply goes to
 * the listener tagged Constants.API_FETCH_STATES. The two constructors differ only in the
 * arguments passed to the base task.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.widget.ImageView;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;

public class FetchStatesTask extends MASCBaseTask {
    //region Fields
    private APIListener listener;
    //endregion

    //region Constructors
    public FetchStatesTask(Context context, APIListener apiListener) {
        super(context, null, false);
        this.listener = apiListener;
    }

    public FetchStatesTask(Context context, APIListener apiListener, ImageView imageView) {
        super(context, imageView);
        this.listener = apiListener;
    }
    //endregion

    //region Methods
    //region doInBackgroundMethod
    @Override
    public String doInBackgroundMethod(String... params) {
        // params are ignored, so callers may pass none; the URL is fixed.
        String url = "https://api.example/v2/misc/state";
        HttpUtility utility = new HttpUtility();
        // No authorization is set, unlike the account-scoped tasks.
        return utility.connect(context, url);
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
        // The reply is forwarded unparsed.
        if (listener != null)
            listener.onBackendResponse(Constants.API_FETCH_STATES, result);
    }
    //endregion
    //endregion
}
