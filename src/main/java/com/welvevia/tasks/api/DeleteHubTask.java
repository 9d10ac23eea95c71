/*
 * Asks the server to remove one or more hubs and forwards the raw reply to the listener.
 * doInBackgroundMethod parses a JSON array of hub ids into the body and posts it to the account's
 * hub remove path. Completion and cancellation both report under API_HUB_DELETE.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class DeleteHubTask extends MASCBaseTask {
    private APIListener listener;

    public DeleteHubTask(Context context, APIListener listener) {
        // No progress bar listener is given to the base task.
        super(context, null, Constants.API_HUB_DELETE);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // Unlike the account-first tasks, the hub id array comes first: hub ids, account id, token
        // type, access token.
        String hubIdsString = params[0];
        String accountId = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONArrayWrapper hubIds = null;
            // A blank id string leaves "id" null.
            if (FormatUtility.isValidTrim(hubIdsString)) hubIds = new JSONArrayWrapper(hubIdsString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            // The body holds only the id array. The account appears only in the URL, so no number
            // parsing can fail here.
            requestBody.put("id", hubIds);

            String request = "https://api.example/v2/account/" + accountId + "/hub/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            return httpUtility.connect(context, request, false);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        // This is reached only when parsing the id array throws; the listener then receives null.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) { if (listener != null) listener.onBackendResponse(Constants.API_HUB_DELETE, result); }
}
