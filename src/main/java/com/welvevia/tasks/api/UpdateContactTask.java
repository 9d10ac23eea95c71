/*
 * Saves a contact for an account with a PUT request, then reports back with the sent contact
 * echoed. When a cropped bitmap is given, the body is built through the Contact and
 * SaveContactRequest models and serialized by Gson. Without a bitmap, the caller's contact JSON is
 * wrapped with userID 0 and the account ID. doInBackgroundMethod keeps the contact string in a
 * field, and onPostExecuteMethod reads it to add "returnObject" and the silent flag as
 * "returnBoolean". Params are account ID, downsize flag, contact JSON, auth scheme and token.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.graphics.Bitmap;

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

public class UpdateContactTask extends MASCBaseTask {

    private APIListener listener;
    /**
     * A non-null bitmap selects the model path, and null sends the caller's contact JSON under
     * "contact".
     */
    private Bitmap croppedImageBitmap;
    /**
     * This flag also controls the progress display, because the base class receives its negation.
     * It is echoed to the listener as returnBoolean.
     */
    private boolean silentUpdate;
    /**
     * This field is written in doInBackgroundMethod and read again in onPostExecuteMethod to echo
     * the sent contact.
     */
    private String contactObjectString;


    public UpdateContactTask(Context context, APIListener passedListener, ProgressBarListener progressBarListener, boolean silentUpdate, Bitmap passedCroppedImageBitmap){
        super(context, progressBarListener, !silentUpdate, Constants.API_UPDATE_CONTACT);
        listener = passedListener;
        this.silentUpdate = silentUpdate;
        croppedImageBitmap = passedCroppedImageBitmap;
    }


    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper requestObject;
        String accountIDString = params[0];
        // Params carry the downsize-images flag as a string; it feeds only the Contact model, while
        // the response echo uses the constructor's silent flag.
        String downsizeAllImages = params[1];
        contactObjectString = params[2];
        String scheme = params[3];
        String token = params[4];
        try {
            requestObject = new JSONObjectWrapper();
            // Unlike the sibling tasks, this parses without a blank check, so params[2] must be
            // non-null JSON text.
            JSONObjectWrapper contactObject = new JSONObjectWrapper(contactObjectString.trim());
            String contactObjectStringModified;

            if(croppedImageBitmap != null) {
                // With an image, the request is built from the Contact model and serialized by Gson
                Contact contactObjectTemp = new Contact(context, contactObject, croppedImageBitmap, Boolean.valueOf(downsizeAllImages), true);
                // The request carries userID 0 and the account ID as an int. A non-numeric ID
                // throws NumberFormatException here.
                SaveContactRequest saveContactRequest = new SaveContactRequest(0, Integer.valueOf(accountIDString), contactObjectTemp);
                contactObjectStringModified = new Gson().toJson(saveContactRequest);

                // If Gson produces blank text, requestObject stays the empty object created above
                // and the PUT sends an empty body.
                if(FormatUtility.isValidTrim(contactObjectStringModified)) {
                    requestObject = new JSONObjectWrapper(contactObjectStringModified.trim());
                }
            }
            else {
                requestObject.put("userID", 0);
                requestObject.put("accountID", Integer.valueOf(accountIDString));
                requestObject.put("contact", contactObject);
            }
            String address = "https://api.backend.example/v2/account/" + accountIDString + "/contact";
            HttpUtility httpUtility = new HttpUtility(requestObject, "PUT");
            httpUtility.setAuthorization(scheme + " " + token);
            String response = httpUtility.connect(context, address, false);
            return response;
        }
        catch (JSONException exception) {
            MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
        }
        return null;
    }

    @Override
    public void onCancelledMethod(String result){
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        // A result that passes FormatUtility.isValid is wrapped with the echo data. Any other
        // result reaches the listener unchanged through the else branch.
        if(listener != null && FormatUtility.isValid(result)) {
            try {
                JSONObjectWrapper contactObject = new JSONObjectWrapper();
                // A null or blank stored contact string echoes an empty object as returnObject.
                if(FormatUtility.isValidTrim(contactObjectString)) {
                    contactObject = new JSONObjectWrapper(contactObjectString.trim());
                }
                JSONObjectWrapper json;
                json = new JSONObjectWrapper();
                if (FormatUtility.isValidTrim(result)) {
                    json = new JSONObjectWrapper(result.trim());
                }
                // For example, with silentUpdate true and a response {"ok":1}, the listener
                // receives "ok":1, "returnBoolean":true and "returnObject" holding the sent
                // contact.
                json.put("returnBoolean", silentUpdate);
                json.put("returnObject", contactObject);
                listener.onBackendResponse(Constants.API_UPDATE_CONTACT, json.toString());
            }
            catch (JSONException exception) {
                MASCLog.print(context, exception, Utilities.getAppFolder(context, "Download"));
            }
        }
        else if(listener != null){
            listener.onBackendResponse(Constants.API_UPDATE_CONTACT, result);
        }
    }


}
