/*
 * Asks the server to remove one blocked phone entry and reports the reply together with the entry
 * that was sent. doInBackgroundMethod keeps the entry JSON in a field and posts it under "block".
 * onPostExecuteMethod reparses that field and nests it under "returnObject" in the parsed reply,
 * so the callback relies on doInBackgroundMethod having run first.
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

public class DeleteBlockedNumberTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * This field carries the caller's entry string from doInBackgroundMethod to
     * onPostExecuteMethod.
     */
    private String blockNumberObjectString;

    public DeleteBlockedNumberTask(Context context, APIListener listener, ProgressBarListener progressBar) {
        super(context, progressBar, Constants.API_DELETE_BLOCKED_NUMBER);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String accountId = params[0];
        // The params order is account id, blocked number JSON, token type, access token. The
        // account id must parse with Integer.valueOf.
        blockNumberObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper blockNumberObject = null;
            // A blank entry string leaves the "block" value null in the request.
            if (FormatUtility.isValidTrim(blockNumberObjectString))
                blockNumberObject = new JSONObjectWrapper(blockNumberObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            requestBody.put("accountID", Integer.valueOf(accountId));
            requestBody.put("block", blockNumberObject);

            String request = "https://api.example/v2/account/" + accountId + "/block/phone/remove";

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
                JSONObjectWrapper blockNumberObject = new JSONObjectWrapper();
                // A blank stored entry gives an empty object here instead of null.
                if (FormatUtility.isValidTrim(blockNumberObjectString))
                    blockNumberObject = new JSONObjectWrapper(blockNumberObjectString.trim());

                JSONObjectWrapper returnObject = new JSONObjectWrapper();
                // A reply rejected by isValidTrim leaves the envelope empty, and an unparseable
                // reply throws, is logged, and skips the callback.
                if (FormatUtility.isValidTrim(result))
                    returnObject = new JSONObjectWrapper(result.trim());

                returnObject.put("returnObject", blockNumberObject);

                // For example, reply {"statusCode":200} with entry {"id":9} arrives as one object
                // holding statusCode 200 and returnObject {"id":9}.
                listener.onBackendResponse(Constants.API_DELETE_BLOCKED_NUMBER, returnObject.toString());
            }
            catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }
        }
    }
}
