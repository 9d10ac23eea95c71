/*
 * Asks the server to remove one email entry from an account and passes the raw reply to the
 * listener. doInBackgroundMethod wraps the entry JSON with the account id and posts it with the
 * caller's token. Both completion and cancellation forward the reply unchanged under
 * API_MASC_EMAIL_DELETE.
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

public class DeleteMASCEmailTask extends MASCBaseTask {
    private APIListener listener;

    public DeleteMASCEmailTask(Context context, APIListener listener, ProgressBarListener progressBar) {
        super(context, progressBar, Constants.API_MASC_EMAIL_DELETE);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // The params order is account id, email entry JSON, token type, access token. The account
        // id must parse with Integer.valueOf.
        String accountId = params[0];
        String emailObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper emailObject = null;
            // A blank entry string leaves emailObject null, and that null is put under "email".
            if (FormatUtility.isValidTrim(emailObjectString))
                emailObject = new JSONObjectWrapper(emailObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            requestBody.put("accountID", Integer.valueOf(accountId));
            requestBody.put("email", emailObject);

            // The path is the account's email remove path, distinct from the block/email/remove
            // path used for blocked addresses.
            String request = "https://api.example/v2/account/" + accountId + "/email/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            // The header value is the token type and the token joined by one space.
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            return httpUtility.connect(context, request, false);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        // This is reached only after a logged JSONException, so the listener then gets null.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) { if (listener != null) listener.onBackendResponse(Constants.API_MASC_EMAIL_DELETE, result); }
}
