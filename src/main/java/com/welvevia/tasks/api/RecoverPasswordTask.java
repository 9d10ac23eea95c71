/*
 * Starts password recovery by requesting the credential problem phone endpoint with the phone
 * number in the query string and no authorization header. The reply string goes to the listener
 * under the recover-password constant.
 */
package com.welvevia.tasks.api;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;

public class RecoverPasswordTask extends MASCBaseTask {

    private APIListener listener = null;

    public RecoverPasswordTask(FragmentActivity activity, APIListener listener, String message) {

        super(activity, message, false);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        // Only params[0], the phone number, is read.
        String phoneNumber = params[0];
        // The phone number is URL encoded, so characters such as '+' or spaces
        // reach the server as written.
        String uri = "https://api.backend.example/v2/account/credential/problem/phone?phone=" + Uri.encode(phoneNumber);
        HttpUtility httpUtility = new HttpUtility();
        String connection = httpUtility.connect(this.context, uri);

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

            this.listener.onBackendResponse(Constants.API_RECOVER_PASSWORD, result);
        }
    }
}
