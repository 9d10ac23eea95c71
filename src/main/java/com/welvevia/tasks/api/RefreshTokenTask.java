/*
 * Asks the token endpoint for new tokens using a refresh token and passes the raw reply text to an
 * APIListener. The three constructors differ only in what they give the base class: no progress
 * listener, a single image view, or arrays of edit texts and views. Each of them keeps the same
 * listener. doInBackgroundMethod builds the form fields and posts them, and onPostExecuteMethod,
 * also used on cancellation, forwards the result without parsing it.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class RefreshTokenTask extends MASCBaseTask {

    private APIListener listener;

    public RefreshTokenTask(Context context, APIListener APIListener){
        // Gives the base the same Constants.API_REFRESH_TOKEN code that the listener is later
        // called with.
        super(context, (ProgressBarListener)null, false, Constants.API_REFRESH_TOKEN);
        this.listener = APIListener;
    }

    public RefreshTokenTask(Context context, APIListener APIListener, ImageView vToDisableEnableWhenLoading){
        super(context, vToDisableEnableWhenLoading);
        this.listener = APIListener;
    }

    public RefreshTokenTask(Context context, APIListener APIListener, EditText[] etsToDisableEnableWhenLoading, View[] vsToDisableEnableWhenLoading){
        super(context, etsToDisableEnableWhenLoading, vsToDisableEnableWhenLoading);
        this.listener = APIListener;
    }

    @Override
    public String doInBackgroundMethod(String... args) {
        // args[0] must hold the refresh token. If building the body throws JSONException,
        // strResponse stays null and null is what the listener receives.
        String refreshToken = args[0];
        String strResponse = null;
        try {

            JSONObjectWrapper JSONObjectWrapperContent = new JSONObjectWrapper();
            JSONObjectWrapperContent.put("grant_type", "refresh_token");
            JSONObjectWrapperContent.put("client_id", "YOUR_CLIENT_ID");
            JSONObjectWrapperContent.put("client_secret", "YOUR_CLIENT_SECRET");
            JSONObjectWrapperContent.put("refresh_token", refreshToken);
            HttpUtility httpUtility = new HttpUtility(JSONObjectWrapperContent);
            // The fields are sent as a form-urlencoded body, the format OAuth2 uses for a
            // grant_type of refresh_token.
            httpUtility.setRequestContentType("application/x-www-form-urlencoded");

            String urlString = "https://api.backend.example/token";
            strResponse = httpUtility.connect(context, urlString);
        } catch (JSONException e) {
            MASCLog.print(context,  e);
        }
        return strResponse;
    }

    @Override
    public void onCancelledMethod(String strResponse) {
        onPostExecuteMethod(strResponse);
    }

    @Override
    public void onPostExecuteMethod(String strResponse) {

        if(listener != null) {
            // The reply is not parsed here. The listener gets the string as is, which is null when
            // the body could not be built.
            listener.onBackendResponse(Constants.API_REFRESH_TOKEN, strResponse);
        }
    }
}
