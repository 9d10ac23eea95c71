/*
 * Adds a blocked phone number for an account. The caller's JSON is parsed and placed under "block"
 * in a body with userID 0 and the int account id. The body is posted with an authorization header
 * to the account's block/phone endpoint. The response, or null on a JSON parse error, goes to the
 * listener under API_ADD_BLOCKED_NUMBER after completion or cancellation.
 */
package com.welvevia.tasks.api;

import android.content.Context;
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

public class AddBlockNumberTask extends MASCBaseTask {

    private APIListener listener;

    public AddBlockNumberTask(Context context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_ADD_BLOCKED_NUMBER);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String response;
        String phoneNumber = params[0];
        // The second argument holds the blocked number as a JSON object string, not a bare number;
        // it is placed under the "block" key.
        String blockPhoneNumberData = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper phoneNumberJsonObject = null;

            // Blank data leaves the "block" value null rather than an empty object.
            if (FormatUtility.isValidTrim(blockPhoneNumberData)) {
                phoneNumberJsonObject = new JSONObjectWrapper(blockPhoneNumberData.trim());
            }

            JSONObjectWrapper params1 = new JSONObjectWrapper();
            params1.put("userID", 0);
            params1.put("accountID", Integer.valueOf(phoneNumber));
            params1.put("block", phoneNumberJsonObject);
            String url = "https://backend.example/v2/account/" + phoneNumber + "/block/phone";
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
            listener.onBackendResponse(Constants.API_ADD_BLOCKED_NUMBER, result);
        }
    }
}
