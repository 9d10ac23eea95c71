/*
 * Completes a password reset by sending the username, the reset code and the new password as a
 * JSON body with PUT to the credential problem endpoint, then passes the reply string to the
 * listener. No authorization header is set on this request.
 */
package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class RecoverPasswordFinalizationTask extends MASCBaseTask {

    private APIListener listener = null;

    public RecoverPasswordFinalizationTask(FragmentActivity activity, APIListener listener, String message) {

        super(activity, message, false);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be, in order, the username, the reset code and the new password; all three
        // go into the body as given.
        String username = params[0];
        String resetCode = params[1];
        String password = params[2];

        try {

            JSONObjectWrapper json = new JSONObjectWrapper();
            json.put("username", username);
            json.put("resetcode", resetCode);
            json.put("password", password);

            String uri = "https://api.backend.example/v2/account/credential/problem";
            HttpUtility httpUtility = new HttpUtility(json, "PUT");
            // This call passes false as a third argument, where the other tasks call the
            // two-argument connect.
            connection = httpUtility.connect(this.context, uri, false);

            return connection;
        }
        catch (JSONException je) {
            // On a JSON error the method returns null.
            MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
        }

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {

        // Cancellation reuses the completion path with the finalization constant.
        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {

        if (this.listener != null) {

            this.listener.onBackendResponse(Constants.API_PASSWORD_RECOVERY_FINALIZATION, result);
        }
    }
}
