/*
 * Sends an SMS to the account's sms hub endpoint in the background and reports the reply to the
 * listener under Constants.API_HUB_SMS. doInBackgroundMethod parses the SMS JSON from params[1],
 * wraps it with the numeric account ID and sends it with the authorization header.
 * onPostExecuteMethod, also reached from onCancelledMethod, parses the stored smsObjectString
 * again and adds it to the response as "returnObject", so smsObjectString is the state the two
 * steps share.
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
 * This task sends SMS message based on MASC api call for send_sms
 */
public class SendSMSTask extends MASCBaseTask {
    private APIListener listener;
    /**
     * Set from params[1] in the background step and read again when the result is delivered.
     */
    private String smsObjectString;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     */
    public SendSMSTask(Context activityContext, APIListener listener, ProgressBarListener progressBarListener) {
        super(activityContext, progressBarListener, Constants.API_HUB_SMS);
        this.listener=listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 4 values, first one is for account id, second one is for sms object, third one is for authorization type and forth one is for authorization token
        String responseString = null;
        // Fewer than four params throws ArrayIndexOutOfBoundsException, which the JSONException
        // catch below does not cover.
        String accountID = params[0];
        smsObjectString = params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        try{
            // Stays null for a blank SMS string, and the request is then still sent without a
            // parsed sms object.
            JSONObjectWrapper smsObject=null;
            if(FormatUtility.isValidTrim(smsObjectString)){
                smsObjectString=smsObjectString.trim();
                smsObject = new JSONObjectWrapper(smsObjectString.toString());
            }
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            // A non-numeric account ID throws NumberFormatException, which this catch does not
            // handle, so it leaves the method.
            jsonObject.put("accountID",Integer.valueOf(accountID));
            jsonObject.put("sms",smsObject);
            String requestUrl = "https://api.service.example/v2/account/"+accountID+"/hub/sms/free";
            HttpUtility httpUtility=new HttpUtility(jsonObject);

            httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
            responseString= httpUtility.connect(context, requestUrl, false);
        }catch (JSONException e){
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        return responseString;
    }

    @Override
    public void onCancelledMethod(String response) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(response);
    }

    @Override
    public void onPostExecuteMethod(String response) {
        // A response that FormatUtility.isValid rejects goes to the listener as is; a valid one
        // gets the SMS JSON attached under "returnObject".
        if(listener!=null && FormatUtility.isValid(response)) {
            try {
                JSONObjectWrapper smsObjectWrapper= new JSONObjectWrapper();
                if(FormatUtility.isValidTrim(smsObjectString)){
                    smsObjectString=smsObjectString.trim();
                    smsObjectWrapper= new JSONObjectWrapper(smsObjectString.toString());
                }
                JSONObjectWrapper jsonObject=new JSONObjectWrapper();
                if(FormatUtility.isValidTrim(response)){
                    response=response.trim();
                    jsonObject = new JSONObjectWrapper(response.toString());
                }
                //let's add sms object to the jsonObject, so we have everything there
                jsonObject.put("returnObject", smsObjectWrapper);
                listener.onBackendResponse(Constants.API_HUB_SMS, jsonObject.toString());
            } catch (JSONException e) {
                // Invalid JSON in either the response or the stored SMS string is logged and the
                // listener is not called.
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }else{
            if(listener!=null) {
                listener.onBackendResponse(Constants.API_HUB_SMS, response);
            }
        }
    }
}
