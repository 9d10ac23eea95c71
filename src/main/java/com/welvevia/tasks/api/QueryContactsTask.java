/*
 * Fetches the account's contact list and adds a "returnBoolean" field carrying the constructor's
 * updateNumbersEmailAddresses flag before passing it on. The request runs in doInBackgroundMethod.
 * onPostExecuteMethod, which cancellation also runs, merges the flag into the parsed reply so the
 * listener receives it alongside the data.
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

public class QueryContactsTask extends MASCBaseTask {

    private APIListener listener = null;
    /**
     * Set once at construction and echoed back unchanged in the response JSON.
     */
    private boolean updateNumbersEmailAddresses = false;

    public QueryContactsTask(Context context, APIListener listener, ProgressBarListener progressBarListener, boolean updateNumbersEmailAddresses, boolean isProgressBarVisible) {

        super(context, progressBarListener, isProgressBarVisible, Constants.API_QUERY_CONTACTS);
        this.listener = listener;
        this.updateNumbersEmailAddresses = updateNumbersEmailAddresses;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be the account ID, the authorization type and the token, in that order.
        String accountId = params[0];
        String authorizationType = params[1];
        String authorizationToken = params[2];

        String uri = "https://api.backend.example/v2/account/" + accountId + "/contact";
        HttpUtility httpUtility = new HttpUtility();
        httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
        connection = httpUtility.connect(this.context, uri);

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {

        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {

        if (this.listener != null) {

            // Results that fail FormatUtility.isValid go to the listener unchanged, without the
            // flag.
            if (FormatUtility.isValid(result)) {

                try {

                    JSONObjectWrapper json = new JSONObjectWrapper();

                    // The reply must parse as a JSON object. A result that fails isValidTrim is
                    // not parsed, and the listener then gets an object holding only the flag.
                    if (FormatUtility.isValidTrim(result)) {
                        json = new JSONObjectWrapper(result.trim());
                    }

                    // A reply of {"contacts":[]} with the flag set to true reaches the listener
                    // with "returnBoolean": true added.
                    json.put("returnBoolean", this.updateNumbersEmailAddresses);
                    this.listener.onBackendResponse(Constants.API_QUERY_CONTACTS, json.toString());
                }
                catch (JSONException je) {
                    // When parsing fails, the error is logged and the listener is not called at
                    // all.
                    MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
                }
            }
            else {

                this.listener.onBackendResponse(Constants.API_QUERY_CONTACTS, result);
            }
        }
    }
}
