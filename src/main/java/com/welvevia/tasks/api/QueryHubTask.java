/*
 * Fetches a page of the account's hub data and tags the reply with the requested page before
 * passing it to the listener. doInBackgroundMethod stores the page in a field that
 * onPostExecuteMethod reads later, so both must run on the same instance in that order.
 * Cancellation skips the tagging and sends the raw result.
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

public class QueryHubTask extends MASCBaseTask {

    private APIListener listener = null;
    /**
     * Written by doInBackgroundMethod from params[0] and echoed as "hubQueryPage"; null until
     * then.
     */
    private String page = null;

    public QueryHubTask(Context context, APIListener listener, ProgressBarListener progressBarListener, boolean isProgressBarVisible) {

        super(context, progressBarListener, isProgressBarVisible, Constants.API_QUERY_HUB_DATA);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        this.page = params[0];
        String accountId = params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        // The page is added only when it is all digits and above zero: "2" gives
        // ".../hub?&page=2", while null, "0" or "abc" leave the URI ending in "?".
        String uri = "https://api.backend.example/v2/account/" + accountId + "/hub" + "?" + (this.page != null && this.page.matches("[0-9]+") && Integer.valueOf(this.page) > 0 ? "&page=" + this.page : "");
        HttpUtility httpUtility = new HttpUtility();
        httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
        connection = httpUtility.connect(this.context, uri);

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {

        if (this.listener != null) {

            // Unlike completion, cancellation forwards the raw result without adding hubQueryPage.
            this.listener.onBackendResponse(Constants.API_QUERY_HUB_DATA, result);
        }
    }

    @Override
    public void onPostExecuteMethod(String result) {

        if (this.listener != null) {

            if (FormatUtility.isValid(result)) {

                try {

                    JSONObjectWrapper json = new JSONObjectWrapper();

                    if (FormatUtility.isValidTrim(result)) {
                        json = new JSONObjectWrapper(result.trim());
                    }

                    // Echoes the page string as received, even one that was left out of the URI,
                    // such as "0".
                    json.put("hubQueryPage", this.page);
                    this.listener.onBackendResponse(Constants.API_QUERY_HUB_DATA, json.toString());
                }
                catch (JSONException je) {
                    // When parsing fails, the error is logged and the listener gets no call.
                    MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
                }
            }
            else {

                this.listener.onBackendResponse(Constants.API_QUERY_HUB_DATA, result);
            }
        }
    }
}
