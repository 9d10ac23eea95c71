/*
 * Asks the server to remove one or more threads from a single hub and forwards the raw reply to
 * the listener. doInBackgroundMethod puts a JSON array of thread ids in the body and posts it to a
 * path built from both the account and the hub. Completion and cancellation both report under
 * API_HUB_THREAD_DELETE.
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

public class DeleteHubThreadTask extends MASCBaseTask {
    private APIListener listener;

    public DeleteHubThreadTask(Context context, APIListener listener) {
        super(context, null, Constants.API_HUB_THREAD_DELETE);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // Five params are expected: thread id array JSON, hub id, account id, token type, access
        // token.
        String threadIdsString = params[0];
        String hubId = params[1];
        String accountId = params[2];
        String tokenType = params[3];
        String accessToken = params[4];

        try {
            JSONArrayWrapper threadIds = null;
            // A blank id string leaves "id" null in the body.
            if (FormatUtility.isValidTrim(threadIdsString)) threadIds = new JSONArrayWrapper(threadIdsString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            // Only the thread ids go in the body; the hub and account are carried by the URL.
            requestBody.put("id", threadIds);

            // For example, account 12 and hub 3 give .../v2/account/12/hub/3/thread/remove.
            String request = "https://api.example/v2/account/" + accountId + "/hub/" + hubId + "/thread/remove";

            HttpUtility httpUtility = new HttpUtility(requestBody);
            httpUtility.setAuthorization(tokenType + " " + accessToken);

            return httpUtility.connect(context, request, false);
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }

        // This is reached only after a logged JSONException, so the listener receives null.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) { if (listener != null) listener.onBackendResponse(Constants.API_HUB_THREAD_DELETE, result); }
}
