/*
 * Sends a referral code to the signup referral endpoint without authorization and reports the
 * reply under Constants.API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE. doInBackgroundMethod stores the
 * code in referralCode and places it in the query string. onPostExecuteMethod, also reached on
 * cancel, adds that same code to a valid JSON response as "returnString", so the listener can tell
 * which code was answered.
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

/**
 * This task submits the referral code
 */
public class SubmitCreateAccountReferralCodeTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * Kept from params[0] so the result step can echo it back to the listener.
     */
    private String referralCode;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     */
    public SubmitCreateAccountReferralCodeTask(Context activityContext, APIListener listener, ProgressBarListener progressBarListener, boolean showProgressWheel) {
        super(activityContext, progressBarListener, showProgressWheel, Constants.API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE);

        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 1 item, first param is for referral code
        String responseString=null;
        referralCode=params[0];
        String requestUrl = "https://api.service.example/v2/account/signup/referral?code=" + referralCode;
        // HttpUtility is built with no JSON body; the code travels only in the query string.
        HttpUtility httpUtility = new HttpUtility();
        // There is no try block here, so any exception from connect leaves the method.
        responseString = httpUtility.connect(context, requestUrl);//no authorization required
        return responseString;
    }

    @Override
    public void onCancelledMethod(String result) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        // A response that FormatUtility.isValid rejects goes to the listener unchanged; a valid
        // one must parse as JSON, or the error is logged and the listener is skipped.
        if(listener!=null && FormatUtility.isValid(result)) {
            try{
                JSONObjectWrapper jsonObject=new JSONObjectWrapper();
                if(FormatUtility.isValidTrim(result)){
                    result=result.trim();
                    jsonObject =new JSONObjectWrapper(result.toString());
                }
                //let's add referral code to the jsonObject, so we have everything there
                jsonObject.put("returnString", referralCode);
                // For example, a response {"ok":true} with code ABC reaches the listener as
                // {"ok":true,"returnString":"ABC"}.
                listener.onBackendResponse(Constants.API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE, jsonObject.toString());
            }catch (JSONException e){
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }else{
            if(listener!=null) {
                listener.onBackendResponse(Constants.API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE, result);
            }
        }
    }
}
