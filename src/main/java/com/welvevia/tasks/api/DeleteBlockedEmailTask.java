/*
 * Asks the server to remove one blocked email entry and reports the reply together with the entry
 * that was sent. doInBackgroundMethod stores the entry JSON in a field before posting it under
 * "email". onPostExecuteMethod reparses that field and nests it under "returnObject" inside the
 * parsed reply, so the two methods must run in that order.
 */
package com.welvevia.tasks.api;

import android.content.Context;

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

public class DeleteBlockedEmailTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * This field is written by doInBackgroundMethod and read in onPostExecuteMethod, the only
     * state the two share.
     */
    private String blockEmailObjectString;

    public DeleteBlockedEmailTask(Context context, APIListener listener, ProgressBarListener progressBar) {
        super(context, progressBar, Constants.API_DELETE_BLOCKED_EMAIL);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String accountId = params[0];
        // The params order is account id, blocked email JSON, token type, access token. The
        // account id must parse with Integer.valueOf.
        blockEmailObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper blockEmailObject = null;
            // A blank entry string leaves the request's "email" value null.
            if (FormatUtility.isValidTrim(blockEmailObjectString))
                blockEmailObject = new JSONObjectWrapper(blockEmailObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            requestBody.put("accountID", Integer.valueOf(accountId));
            requestBody.put("email", blockEmailObject);

            String request = "https://api.example/v2/account/" + accountId + "/block/email/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            return httpUtility.connect(context, request, false);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null) {
            try {
                JSONObjectWrapper blockEmailObject = new JSONObjectWrapper();
                // A blank stored entry gives an empty object here, not null.
                if (FormatUtility.isValidTrim(blockEmailObjectString))
                    blockEmailObject = new JSONObjectWrapper(blockEmailObjectString.trim());

                JSONObjectWrapper returnObject = new JSONObjectWrapper();
                // A reply that isValidTrim rejects starts the envelope empty, so the listener
                // still gets an object with just "returnObject". A non-JSON reply throws, is
                // logged, and no callback fires.
                if (FormatUtility.isValidTrim(result))
                    returnObject = new JSONObjectWrapper(result.trim());

                returnObject.put("returnObject", blockEmailObject);

                // For example, reply {"statusCode":200} with entry {"id":4} is sent as an object
                // holding both statusCode and returnObject {"id":4}.
                listener.onBackendResponse(Constants.API_DELETE_BLOCKED_EMAIL, returnObject.toString());
            }
            catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }
        }

    }
}
