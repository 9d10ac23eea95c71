/*
 * Asks the server to remove one contact and reports the reply together with the contact that was
 * sent. doInBackgroundMethod keeps the contact JSON in a field and posts it under "contact".
 * onPostExecuteMethod nests that contact under "returnObject" in the parsed reply, but only when
 * FormatUtility.isValid accepts the reply. Otherwise it forwards the reply untouched.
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

public class DeleteContactTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * This field carries the caller's contact string from doInBackgroundMethod to
     * onPostExecuteMethod.
     */
    private String contactObjectString;

    public DeleteContactTask(Context context, APIListener listener, ProgressBarListener progressBar)
    { super(context, progressBar, Constants.API_DELETE_CONTACT); this.listener = listener; }

    @Override
    public String doInBackgroundMethod(String... params) {
        String accountId = params[0];
        // The params order is account id, contact JSON, token type, access token. The account id
        // must parse with Integer.valueOf.
        contactObjectString = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            JSONObjectWrapper contactObject = null;
            // A blank contact string leaves the "contact" value null in the request.
            if (FormatUtility.isValidTrim(contactObjectString))
                contactObject = new JSONObjectWrapper(contactObjectString.trim());

            JSONObjectWrapper requestBody = new JSONObjectWrapper();
            requestBody.put("userID", 0);
            requestBody.put("accountID", Integer.valueOf(accountId));
            requestBody.put("contact", contactObject);

            String request = "https://api.example/v2/account/" + accountId + "/contact/remove";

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
            // When isValid rejects the reply, for example the null returned after a JSONException,
            // the else branch passes it to the listener as is, with no envelope.
            if (FormatUtility.isValid(result)) {
                try {
                    JSONObjectWrapper contactObject = new JSONObjectWrapper();
                    // A blank stored contact becomes an empty object here rather than null.
                    if (FormatUtility.isValidTrim(contactObjectString))
                        contactObject = new JSONObjectWrapper(contactObjectString.trim());

                    JSONObjectWrapper returnObject = new JSONObjectWrapper();
                    if (FormatUtility.isValidTrim(result))
                        returnObject = new JSONObjectWrapper(result.trim());

                    // For example, reply {"statusCode":200} and contact {"id":3} are sent as one
                    // object holding statusCode 200 and returnObject {"id":3}. If parsing throws,
                    // the error is logged and no callback fires.
                    returnObject.put("returnObject", contactObject);

                    listener.onBackendResponse(Constants.API_DELETE_CONTACT, returnObject.toString());
                }
                catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }
            }
            else listener.onBackendResponse(Constants.API_DELETE_CONTACT, result);
        }
    }
}
