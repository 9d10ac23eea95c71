/*
 * Turns an account setting on or off with a PUT request that carries the flag in the query string,
 * and passes the raw response to the APIListener under API_UPDATE_ACCOUNT_MASC_TIP. Params are
 * account ID, flag, auth scheme and token, in that order. The displayProgress flag goes straight
 * to the base class.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class UpdateAccountMASCTipTask extends MASCBaseTask {

    private APIListener listener;


    public UpdateAccountMASCTipTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener, boolean displayProgress){
        super(context, progressBarListener, displayProgress, Constants.API_UPDATE_ACCOUNT_MASC_TIP);
        listener = passedListener;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        // Any flag text other than "true" (in any letter case) becomes false, so "yes" produces
        // enable=false in the query.
        boolean status = Boolean.valueOf(params[1]);
        String scheme = params[2];
        String token = params[3];

        // The enable flag is passed as a query parameter; the body stays empty
        String address = "https://api.backend.example/v2/account/"+accountIDString+"/setting/masctip"+"?enable="+status;

        requestObject = new JSONObjectWrapper();
        HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");

        httpUtility.setAuthorization(scheme + " " + token);

        // This task calls the two-argument connect, while most sibling tasks pass false. Nothing
        // here throws JSONException, so there is no catch.
        String response = httpUtility.connect(context, address);
        return response;
    }

    @Override
    public void onCancelledMethod(String result){
        // Forwarding to onPostExecuteMethod lets the result of a cancelled run still reach the
        // listener.
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_UPDATE_ACCOUNT_MASC_TIP, result);
        }
    }


}
