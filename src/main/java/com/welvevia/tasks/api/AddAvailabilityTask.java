/*
 * Sends an account's do-not-disturb settings to the backend. The caller's JSON string is parsed
 * and wrapped in a body with userID 0 and the account id. The body is posted with an authorization
 * header to the account's dnd endpoint. The response, or null on a JSON parse error, reaches the
 * listener under API_ADD_AVAILABILITY after completion or cancellation.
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

public class AddAvailabilityTask extends MASCBaseTask {

    private APIListener listener;

    public AddAvailabilityTask(Context context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_ADD_AVAILABILITY);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String response;
        // The first argument fills both accountID, parsed as an int, and the URL path; for example
        // "1234" gives accountID 1234 and /account/1234/dnd.
        String phoneNumber = params[0];
        String dndData = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper dndJsonObject = null;

            // Blank dnd data leaves dndJsonObject null, and that null is what is put under "dnd".
            if (FormatUtility.isValidTrim(dndData)) {
                dndJsonObject = new JSONObjectWrapper(dndData.trim());
            }

            JSONObjectWrapper params1 = new JSONObjectWrapper();
            params1.put("userID", 0);
            params1.put("accountID", Integer.valueOf(phoneNumber));
            params1.put("dnd", dndJsonObject);
            String url = "https://backend.example/v2/account/" + phoneNumber + "/dnd";
            HttpUtility httpUtility = new HttpUtility(params1);
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            // Uses the two-argument connect, unlike the other add tasks here, which pass false as
            // a third argument.
            response = httpUtility.connect(context, url);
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
            listener.onBackendResponse(Constants.API_ADD_AVAILABILITY, result);
        }
    }
}
