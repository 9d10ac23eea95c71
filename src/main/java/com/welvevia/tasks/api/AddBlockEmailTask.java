/*
 * Adds a blocked email address for an account. The caller's email JSON is parsed and placed under
 * "email" in a body with userID 0 and the int account id. The body is posted with an authorization
 * header to the account's block/email endpoint. The response string, or null if the JSON fails to
 * parse, is passed to the listener under API_ADD_BLOCKED_EMAIL; cancellation delivers the same
 * way.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class AddBlockEmailTask extends MASCBaseTask implements DialogInterface.OnCancelListener {

    private APIListener listener;

    public AddBlockEmailTask(Context context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_ADD_BLOCKED_EMAIL);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String response;
        // Arguments are account id, email JSON, token type and access token; the first is used for
        // both accountID and the URL path.
        String phoneNumber = params[0];
        String blockEmailData = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper emailJsonObject = null;

            // Blank data leaves emailJsonObject null, and that null is what is put under "email".
            if (FormatUtility.isValidTrim(blockEmailData)) {
                emailJsonObject = new JSONObjectWrapper(blockEmailData.trim());
            }

            JSONObjectWrapper params1 = new JSONObjectWrapper();
            params1.put("userID", 0);
            params1.put("accountID", Integer.valueOf(phoneNumber));
            params1.put("email", emailJsonObject);
            String url = "https://backend.example/v2/account/" + phoneNumber + "/block/email";
            HttpUtility httpUtility = new HttpUtility(params1);
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            response = httpUtility.connect(context, url, false);
        } catch (JSONException ex) {
            response = null;
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }

        return response;
    }

    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null) {
            listener.onBackendResponse(Constants.API_ADD_BLOCKED_EMAIL, result);
        }
    }
}
