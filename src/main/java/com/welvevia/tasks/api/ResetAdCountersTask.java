/*
 * Sends an authorized request to reset an account's ad counters and passes the raw reply to an
 * APIListener. doInBackgroundMethod builds a body holding the numeric account id and connects with
 * an Authorization header. onPostExecuteMethod, also used on cancellation, forwards the reply
 * under code 437, the same number given to the base constructor.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class ResetAdCountersTask extends MASCBaseTask {

    private APIListener listener;

    public ResetAdCountersTask(Context context, APIListener APIListener, ProgressBarListener progressBarListener, boolean hideKeyboard) {
        super(context, progressBarListener, hideKeyboard, 437L);
        this.listener = APIListener;
    }

    @Override
    public String doInBackgroundMethod(String... args) {
        // The args order is accountId, tokenType, accessToken. accountId must parse as a decimal
        // integer for Integer.valueOf and is also placed in the URL path.
        String accountId = args[0];
        String tokenType = args[1];
        String accessToken = args[2];

        try {
            //creates json request body
            JSONObjectWrapper JSONObjectWrapperContent = new JSONObjectWrapper();
            JSONObjectWrapperContent.put("accountID", Integer.valueOf(accountId));

            String strResponse = "";
            String urlString = "https://api.backend.example/v2/account/" + accountId + "/ad/admob";
            HttpUtility httpUtility = new HttpUtility(JSONObjectWrapperContent);
            // The header value is the type and the token joined by one space, e.g. "Bearer
            // abc123".
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            strResponse = httpUtility.connect(context, urlString);
            return strResponse;
        } catch (JSONException e) {
            MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
        }
        // Reached only when building the body throws JSONException, so the listener then receives
        // null.
        return null;
    }

    @Override
    public void onCancelledMethod(String strResponse) {
        onPostExecuteMethod(strResponse);
    }

    @Override
    public void onPostExecuteMethod(String strResponse) {

        if(listener != null) {
            listener.onBackendResponse(437, strResponse);
        }
    }
}
