/*
 * Removes a number from an account. The request is a JSON string whose accountID field picks the
 * account in the URL, and the whole string is also sent as the request body. doInBackgroundMethod
 * keeps that raw string in a field. onPostExecuteMethod then parses it again, attaches it to the
 * server reply under "returnObject" and passes the result to the listener tagged
 * Constants.API_NUMBER_DELETE. The result step therefore relies on doInBackgroundMethod having run
 * first on the same instance.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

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

public class DeleteNumberTask extends MASCBaseTask {
    //region Fields
    private APIListener listener;
    /**
     * Raw request JSON kept from the background step so the result step can echo it back to the
     * listener.
     */
    private String deleteNumberRequest;
    //endregion

    //region Constructors
    public DeleteNumberTask(Context context, APIListener apiListener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_NUMBER_DELETE);
        this.listener = apiListener;
    }

    public DeleteNumberTask(FragmentActivity activity, APIListener apiListener, boolean isShowProgressDialog) {
        super(activity, isShowProgressDialog, null, false);
        this.listener = apiListener;
    }
    //endregion

    //region Methods
    //region doInBackgroundMethod
    @Override
    public String doInBackgroundMethod(String... params) {
        // params must hold request JSON, token type and access token in that order; fewer than
        // three throws ArrayIndexOutOfBoundsException.
        deleteNumberRequest = params[0];
        String tokenType = params[1];
        String accessToken = params[2];
        try {
            JSONObjectWrapper deleteNumberRequestJSONObject = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(deleteNumberRequest))
                deleteNumberRequestJSONObject = new JSONObjectWrapper(deleteNumberRequest.trim());

            // 0 is the fallback, so a request without accountID, or one that failed isValidTrim
            // and left an empty wrapper, still builds a URL with 0 as the account segment.
            long accountID = deleteNumberRequestJSONObject.get("accountID", 0);
            String url = "https://api.example/v2/account/" + accountID + "/did/remove";
            HttpUtility httpUtility = new HttpUtility(deleteNumberRequestJSONObject);
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            return httpUtility.connect(context, url, false);
        } catch (JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        // Reached only when the request string cannot be parsed; this null then reaches
        // onPostExecuteMethod as the result.
        return null;
    }
    //endregion

    //region onCancelledMethod
    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }
    //endregion

    //region onPostExecuteMethod
    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null) {
            try {
                JSONObjectWrapper deleteNumberRequestJSONObject = new JSONObjectWrapper();
                if (FormatUtility.isValidTrim(deleteNumberRequest))
                    deleteNumberRequestJSONObject = new JSONObjectWrapper(deleteNumberRequest.trim());

                JSONObjectWrapper resultJSONObject = new JSONObjectWrapper();
                if (FormatUtility.isValidTrim(result))
                    resultJSONObject = new JSONObjectWrapper(result.trim());

                // E.g. reply {"status":"ok"} with request {"accountID":7} becomes
                // {"status":"ok","returnObject":{"accountID":7}}; an unusable reply leaves only
                // the returnObject entry.
                resultJSONObject.put("returnObject", deleteNumberRequestJSONObject);

                listener.onBackendResponse(Constants.API_NUMBER_DELETE, resultJSONObject.toString());
            } catch (JSONException e) {
                // If either string fails to parse, the error is logged and the listener is not
                // called at all.
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }
    }
    //endregion
    //endregion
}
