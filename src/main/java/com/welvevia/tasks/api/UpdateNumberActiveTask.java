/*
 * Sends an account number's JSON under the "did" key with a PUT request to the account's
 * active-number path, then passes the raw response to the APIListener under
 * API_NUMBER_UPDATE_ACTIVE. There are two constructors that choose different base-class setups.
 * Both store the listener, which reports with the same constant either way. Params are account ID,
 * number JSON, auth scheme and token, in that order, and cancellation follows the same reporting
 * path.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class UpdateNumberActiveTask extends MASCBaseTask {

    private APIListener listener;
    /**
     * This is the standard setup. The progress listener, the display flag and
     * API_NUMBER_UPDATE_ACTIVE all go to the base class.
     */
    public UpdateNumberActiveTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener, boolean displayProgressBar){
        super(context, progressBarListener, displayProgressBar, Constants.API_NUMBER_UPDATE_ACTIVE);
        listener = passedListener;
    }
    /**
     * This variant takes a FragmentActivity and uses another base constructor, passing the display
     * flag, null and false. The listener callback still reports API_NUMBER_UPDATE_ACTIVE.
     */
    public UpdateNumberActiveTask(FragmentActivity context, APIListener passedListener, boolean displayProgressBar){
        super(context, displayProgressBar, null, false);
        listener = passedListener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        String networkNumberObjectString = params[1];
        String scheme = params[2];
        String token = params[3];
        try {
            JSONObjectWrapper networkNumberObject = null;
            // This gate uses JSONObjectWrapper.isValid instead of the FormatUtility.isValidTrim
            // check used by sibling tasks. When the check fails, null is put under "did".
            if(JSONObjectWrapper.isValid(networkNumberObjectString)) {
                networkNumberObject = new JSONObjectWrapper(networkNumberObjectString.trim());
            }
            requestObject = new JSONObjectWrapper();
            requestObject.put("userID", 0);
            // The account ID must parse as an int, or Integer.valueOf throws NumberFormatException
            // past the catch.
            requestObject.put("accountID", Integer.valueOf(accountIDString));
            requestObject.put("did", networkNumberObject);
            String address = "https://api.backend.example/v2/account/" +
                    accountIDString +
                    "/did/active";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");
            httpUtility.setAuthorization(scheme + " " + token);
            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        // The listener receives null when building the body throws JSONException.
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        // Forwarding to onPostExecuteMethod lets a cancelled run report to the listener like a
        // completed one.
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_NUMBER_UPDATE_ACTIVE, result);
        }
    }


}
