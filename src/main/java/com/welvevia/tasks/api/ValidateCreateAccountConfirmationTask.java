package com.welvevia.tasks.api;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

/**
 * AsyncTask to validate whether the user has completed the confirmation when creating the account
 */
public class ValidateCreateAccountConfirmationTask extends MASCBaseTask {
    /**
     * Listener receives results tagged 416.
     */
    private APIListener listener;

    /**
     * This constructor uses a loading title instead of a progress listener and passes no request
     * code.
     */
    public ValidateCreateAccountConfirmationTask(FragmentActivity context, APIListener listener, String loadingTitle) {
        super(context, loadingTitle, false);
        this.listener = listener;
    }

    public ValidateCreateAccountConfirmationTask(FragmentActivity context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, Constants.API_VALIDATE_CREATE_ACCOUNT_CONFIRMATION);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        // Params are phone number and confirmation code.
        String phoneNumber = params[0];
        String confirmByCode = params[1];

        // Both values are encoded before being appended to the query string, so characters such as
        // '+' or '&' do not change the query.
        String url = "https://service.example" + "/v2/account/signup/phone/confirmation?Phone=" + Uri.encode(phoneNumber) + "&code=" + Uri.encode(confirmByCode);
        HttpUtility httpUtility = new HttpUtility();

        // Uses the default connect overload, a plain request with no body or authorization.
        return httpUtility.connect(context, url);
    }

    @Override
    public void onCancelledMethod(String result) {
        // Cancellation still notifies the listener.
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null)
            listener.onBackendResponse(Constants.API_VALIDATE_CREATE_ACCOUNT_CONFIRMATION, result);
    }
}
