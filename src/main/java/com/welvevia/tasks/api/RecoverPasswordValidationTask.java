/*
 * Checks a password reset code with the backend and passes the reply to an APIListener.
 * doInBackgroundMethod keeps the code in a field and fetches the URL built from it.
 * onPostExecuteMethod, which is also reached on cancellation, reads that field to send the code
 * back, so the background step must run first.
 */
package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class RecoverPasswordValidationTask extends MASCBaseTask {

    private APIListener listener;
    private String resetCode;
    public RecoverPasswordValidationTask(FragmentActivity context, APIListener APIListener, String caller){
        super(context, caller, false);
        this.listener = APIListener;
    }

    @Override
    public String doInBackgroundMethod(String... args) {
        // args[0] is the reset code. It is kept in a field because onPostExecuteMethod adds it to
        // the reply under "returnString".
        resetCode = args[0];
        String strResponse = "";
        String urlString = "https://api.backend.example/v2/account/credential/problem/" + resetCode;
        HttpUtility httpUtility = new HttpUtility();
        strResponse = httpUtility.connect(context, urlString);
        return strResponse;
    }

    @Override
    public void onCancelledMethod(String strResponse) {
        onPostExecuteMethod(strResponse);
    }

    @Override
    public void onPostExecuteMethod(String strResponse) {

        if(listener != null) {
            try {
                JSONObjectWrapper jsonResponse = new JSONObjectWrapper();
                // A null or blank response leaves jsonResponse empty, so the listener still gets
                // an object holding only the code, e.g. {"returnString":"abc"}.
                if(FormatUtility.isValidTrim(strResponse)){
                    jsonResponse = new JSONObjectWrapper(strResponse.trim());
                }
                jsonResponse.put("returnString", resetCode);
                listener.onBackendResponse(Constants.API_PASSWORD_RECOVERY_VALIDATION, jsonResponse.toString());
            } catch (JSONException e) {
                MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
            }
        }
    }
}
