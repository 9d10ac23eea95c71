package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

/**
 * This task sends the user rating and review
 */
public class SendRatingReviewTask extends MASCBaseTask {
    private APIListener listener;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     */
    public SendRatingReviewTask(Context activityContext, APIListener listener, ProgressBarListener progressBarListener) {
        super(activityContext, progressBarListener, Constants.API_RATING_REVIEW);

        this.listener = listener;
    }

    /**
     * Returns the raw server response, or null if building the JSON body failed.
     */
    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 6 items, first param is for AccountID, second is for rate, third is for platform, forth is for app version, fifth is for authorization type and sixth is for authorization token
        String responseString=null;
        // Params are read by position with no length check, so fewer than six values throws.
        String accountId=params[0];
        String rate=params[1];
        String platform=params[2];
        String appVersion=params[3];
        String authorizationType = params[4];
        String authorizationToken = params[5];
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            // accountId, rate and platform must be integer strings. Integer.valueOf throws
            // NumberFormatException, which the JSONException catch does not handle.
            jsonObject.put("accountID", Integer.valueOf(accountId));
            jsonObject.put("rating", Integer.valueOf(rate));
            jsonObject.put("platform", Integer.valueOf(platform));
            jsonObject.put("version", appVersion);
            String requestUrl = "https://api.service.example/v2/account/" + accountId + "/rating";
            HttpUtility httpUtility = new HttpUtility(jsonObject);
            httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
            responseString = httpUtility.connect(context, requestUrl);
        } catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        return responseString;
    }

    @Override
    public void onCancelledMethod(String result) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        // The raw result, possibly null, is forwarded with request code 500.
        if(listener!=null) {
            listener.onBackendResponse(Constants.API_RATING_REVIEW, result);
        }
    }
}
