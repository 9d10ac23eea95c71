/*
 * Creates a contact for a parent account on the backend, using one of two request shapes. With a
 * cropped image, the contact JSON and bitmap build a Contact model that Gson serializes inside a
 * SaveContactRequest. Without one, the contact JSON goes as is under "contact", with userID 0 and
 * the account id. Either body is posted with an authorization header to the account's contact
 * endpoint. The response, or null on a JSON error, goes to the listener under API_ADD_CONTACT
 * after completion or cancellation.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Contact;
import com.welvevia.models.SaveContactRequest;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class AddContactTask extends MASCBaseTask {

    private APIListener listener;
    /**
     * Decides the request shape in doInBackgroundMethod; null means no image is sent.
     */
    private Bitmap croppedImageBitmap;

    public AddContactTask(Context context, APIListener listener, ProgressBarListener progressBarListener, Bitmap croppedImageBitmap) {
        super(context, progressBarListener, Constants.API_ADD_CONTACT);
        this.listener = listener;
        this.croppedImageBitmap = croppedImageBitmap;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String response;
        // Parameters are, in order: parent account id, downsize-images flag as "true" or "false",
        // contact JSON, token type, access token.
        String parentAccountId = params[0];
        String downsizeAllImages = params[1];
        String saveContactData = params[2];
        String tokenType = params[3];
        String accessToken = params[4];

        try {
            // Starts as an empty object, so blank contact data gives an empty object rather than
            // null.
            JSONObjectWrapper saveContactDataJsonObject = new JSONObjectWrapper();

            if (FormatUtility.isValidTrim(saveContactData)) {
                saveContactDataJsonObject = new JSONObjectWrapper(saveContactData.trim());
            }

            JSONObjectWrapper params1 = new JSONObjectWrapper();

            if (croppedImageBitmap != null) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // including null, gives false.
                Contact contact = new Contact(context, saveContactDataJsonObject, croppedImageBitmap, Boolean.valueOf(downsizeAllImages), false);
                SaveContactRequest saveContactRequest = new SaveContactRequest(0, Integer.valueOf(parentAccountId), contact);
                String contactToJson = new Gson().toJson(saveContactRequest);

                if (FormatUtility.isValidTrim(contactToJson)) {
                    // Parsed back from the Gson output because HttpUtility takes a
                    // JSONObjectWrapper; blank output would leave the empty params1 to be sent.
                    params1 = new JSONObjectWrapper(contactToJson.trim());
                }
            } else {
                // Without an image, the downsize-images flag is not used.
                params1.put("userID", 0);
                params1.put("accountID", Integer.valueOf(parentAccountId));
                params1.put("contact", saveContactDataJsonObject);
            }

            String url = "https://backend.example/v2/account/" + parentAccountId + "/contact";
            HttpUtility httpUtility = new HttpUtility(params1);
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            response = httpUtility.connect(context, url, false);
        } catch (JSONException ex) {
            response = null;
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }

        return response;
    }

    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null) {
            listener.onBackendResponse(Constants.API_ADD_CONTACT, result);
        }
    }
}
