/*
 * Records a click on an ad by posting the account ID as JSON to the account's ad click endpoint.
 * The request is skipped when the ad ID is not a positive number. The reply string, or null when
 * the request is skipped or fails, reaches the listener under the record-clicked-ad constant, on
 * completion or cancellation alike.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class RecordClickedAdTask extends MASCBaseTask {

    private APIListener listener = null;

    public RecordClickedAdTask(Context context, APIListener listener, ProgressBarListener progressBarListener, boolean isProgressBarVisible) {

        super(context, progressBarListener, isProgressBarVisible, Constants.API_RECORD_CLICKED_AD);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be, in order, the account ID, the ad ID, the authorization type and the
        // token.
        String accountId = params[0];
        String p_adId = params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        // The ad ID is trimmed and must be all digits: " 42 " gives 42, while null, "" or "4a"
        // give -1.
        long adId = p_adId != null && p_adId.trim().matches("[0-9]+") ? Long.valueOf(p_adId.trim()) : -1L;

        DebugLog.w(this.context, "RecordClickedAdTask adId:" + adId + "***");

        // Non-positive IDs, including -1 and "0", return null without a network call.
        if (adId <= 0) {
            return connection;
        }

        try {

            JSONObjectWrapper json = new JSONObjectWrapper();
            // accountId must parse as an int; a NumberFormatException is not caught here.
            json.put("accountID", Integer.valueOf(accountId));

            String uri = "https://api.backend.example/v2/account/" + accountId + "/ad/" + adId + "/click";
            HttpUtility httpUtility = new HttpUtility(json);
            httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
            connection = httpUtility.connect(this.context, uri);

            return connection;
        }
        catch (JSONException je) {
            // After a JSON error the method falls through and returns null.
            MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
        }

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {

        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {

        if (this.listener != null) {

            this.listener.onBackendResponse(Constants.API_RECORD_CLICKED_AD, result);
        }
    }
}
