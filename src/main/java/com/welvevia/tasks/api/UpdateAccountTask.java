/*
 * Saves an account with a PUT request to the account's own path, building the body in one of two
 * ways. When image bytes are given at construction, it builds Account and UpdateAccountRequest
 * models and serializes them with Gson. Without image bytes, it wraps the caller's account JSON
 * under "account" next to userID 0. Params are account JSON, auth scheme and token. The response
 * goes to the APIListener under API_UPDATE_ACCOUNT, including on cancel.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.util.Base64;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Account;
import com.welvevia.models.UpdateAccountRequest;
import com.welvevia.models.special.Image;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class UpdateAccountTask extends MASCBaseTask {

    private APIListener listener;
    /**
     * The image is optional: null selects the plain-JSON body and non-null selects the model path.
     * imageName goes with it into the Image model.
     */
    private byte[] imageData;
    private String imageName;


    public UpdateAccountTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener, boolean displayProgressBar, byte[] passedImageData, String passedImageName){
        super(context, progressBarListener, displayProgressBar, Constants.API_UPDATE_ACCOUNT);
        listener = passedListener;
        imageData = passedImageData;
        imageName = passedImageName;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountObjectString = params[0];
        String scheme = params[1];
        String token = params[2];
        try {
            JSONObjectWrapper accountObject = new JSONObjectWrapper();
            // Null or blank input leaves accountObject empty, and in the no-image branch that
            // empty object produces the -1 default id.
            if(FormatUtility.isValidTrim(accountObjectString)) {
                accountObject = new JSONObjectWrapper(accountObjectString.trim());
            }
            long accountId;
            if(imageData != null){
                // With an image, the request is built from the Account model and serialized by Gson
                JSONObjectWrapper tempJsonObjectWrapper = new JSONObjectWrapper(accountObjectString.trim());
                // Base64.DEFAULT inserts line breaks into long output, so the encoded image is
                // multi-line text.
                Image imageObject = new Image(imageName, "", Base64.encodeToString(imageData, Base64.DEFAULT));
                Account accountObjectTemp = new Account(tempJsonObjectWrapper, imageObject);
                UpdateAccountRequest updateAccountRequest = new UpdateAccountRequest(0, accountObjectTemp);
                // Here the id is read from the Account model instead of the raw JSON, and it is
                // used only to build the request path.
                accountId = accountObjectTemp.getId();
                requestObject = new JSONObjectWrapper(new Gson().toJson(updateAccountRequest));
            } else {
                // If "id" is missing, it falls back to -1, and the PUT then goes to the account
                // path with -1 as its id.
                accountId = accountObject.get("id", -1);
                requestObject = new JSONObjectWrapper();
                requestObject.put("userID", 0);
                requestObject.put("account", accountObject);
            }
            MASCLog.w(context, "UpdateAccountTask accountId:" + accountId + "|requestObject:" + requestObject + "***");

            String address = "https://api.backend.example/v2/account/"+accountId;
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");

            httpUtility.setAuthorization(scheme + " " + token);

            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        // On JSONException this task returns an empty string rather than null, unlike its
        // siblings, and that empty string is what the listener receives.
        return "";
    }

    @Override
    public void onCancelledMethod(String result){
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if(listener != null){
            listener.onBackendResponse(Constants.API_UPDATE_ACCOUNT, result);
        }
    }


}
