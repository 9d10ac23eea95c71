/*
 * Sends a PUT with an empty JSON body to one hub of the account, then passes the reply to the
 * listener with the hub ID added as "returnString". doInBackgroundMethod saves the hub ID in a
 * field. onPostExecuteMethod, which cancellation also runs, reads it back from there.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class ReadSMSTask extends MASCBaseTask {

    private APIListener listener = null;
    /**
     * Set from params[0] during doInBackgroundMethod and stays null until then.
     */
    private String hubId = null;

    public ReadSMSTask(Context context, APIListener listener) {

        super(context, null, Constants.API_HUB_SMS_READ);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must be, in order, the hub ID, the account ID, the authorization type and the
        // token.
        this.hubId = params[0];
        String accountId = params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        String uri = "https://api.backend.example/v2/account/" + accountId + "/hub/" + hubId;
        // The body is an empty JSON object, so the PUT to the hub path carries no other fields.
        HttpUtility httpUtility = new HttpUtility(new JSONObjectWrapper(), "PUT");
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
            // Results that fail FormatUtility.isValid reach the listener unchanged and without the
            // hub ID.
            if (FormatUtility.isValid(result)) {
                try {
                    JSONObjectWrapper json = new JSONObjectWrapper();
                    if (FormatUtility.isValidTrim(result)) {
                        json = new JSONObjectWrapper(result.trim());
                    }
                    // With hub "12", an empty reply object {} becomes {"returnString":"12"}.
                    json.put("returnString", hubId);
                    this.listener.onBackendResponse(Constants.API_HUB_SMS_READ, json.toString());
                }
                catch (JSONException je) {
                    // On a parse error nothing is sent to the listener.
                    MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
                }
            }
            else {
                this.listener.onBackendResponse(Constants.API_HUB_SMS_READ, result);
            }
        }
    }
}
