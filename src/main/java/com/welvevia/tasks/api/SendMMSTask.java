/*
 * Sends one message with an image to the backend and passes the reply to an APIListener.
 * doInBackgroundMethod parses the SMS JSON from args and builds the body in one of three ways. If
 * the message already carries a media array, it is forwarded as is with the account id. If it only
 * has an attached file that exists, the file is processed, Base64-encoded and wrapped in a typed
 * request through Gson. Otherwise an empty body is sent. The SMS string is kept in a field so
 * onPostExecuteMethod, also used on cancellation, can attach it to the reply.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.util.Base64;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Media;
import com.welvevia.models.Message;
import com.welvevia.models.SMS;
import com.welvevia.models.SendImageMMSRequest;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class SendMMSTask extends MASCBaseTask {
    private APIListener listener;
    private String smsObjectString;
    public SendMMSTask(Context context, APIListener APIListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_HUB_MMS_IMAGE);
        this.listener = APIListener;
    }

    @Override
    public String doInBackgroundMethod(String... args) {
        // The args order is accountId, SMS JSON, token type, access token. smsObjectString is
        // stored for the callback.
        String accountId = args[0];
        smsObjectString = args[1];
        String tokenType = args[2];
        String accessToken = args[3];

        try {

            if(FormatUtility.isValidTrim(smsObjectString)){
                //create json object from string
                JSONObjectWrapper smsObject = new JSONObjectWrapper(smsObjectString.trim());
                JSONObjectWrapper requestObject = new JSONObjectWrapper();

                //get values from object
                Message currMessage = new Message(smsObject, 1);
                // The id is narrowed to int with a cast for the SMS model.
                int id = (int) currMessage.getId();
                String originatingNumber = currMessage.getOriginatingNumber();
                String destinationNumber = currMessage.getDestinationNumber();
                String message = currMessage.getMessage();
                int status = currMessage.getStatus();
                String date = currMessage.getDate();
                JSONArrayWrapper mediaArray = currMessage.getMedia();
                File attachedFile = currMessage.getFile();

                //checks if media array exists
                if (mediaArray != null && mediaArray.length() > 0) {
                    //create request object
                    requestObject = new JSONObjectWrapper();
                    // Media already in the message takes priority over an attached file. The SMS
                    // JSON is sent unchanged, so its media entries are not encoded again.
                    requestObject.put("accountID", Integer.valueOf(accountId));
                    requestObject.put("sms", smsObject);
                }else if(attachedFile != null && attachedFile.exists()){
                    //need to process and create base64 string from the file
                    byte[] imageByteArray = Functions.processImageDataForUpload(context, attachedFile, true);

                    // This branch runs only when there is no media array and the attached file
                    // still exists. The bytes come from Functions.processImageDataForUpload and
                    // the image takes the file's name.
                    String imageName = "image.jpg";
                    if(attachedFile != null){
                        imageName = attachedFile.getName();
                    }

                    //encode image using base64 encoding
                    String encodedImageAsString = Base64.encodeToString(imageByteArray, Base64.DEFAULT);

                    //create image object
                    Media imageObject = new Media("", 1, imageName, encodedImageAsString);
                    ArrayList<Media> mediaList = new ArrayList<Media>();
                    mediaList.add(imageObject);

                    //creates sms object
                    SMS smsImpl = new SMS(id, originatingNumber, destinationNumber, message, status, date, mediaList);
                    // Unlike the audio request there is no leading 0 argument. accountId must
                    // parse as an integer.
                    SendImageMMSRequest request = new SendImageMMSRequest(Integer.valueOf(accountId), smsImpl);

                    // The Gson text is parsed again into the JSONObjectWrapper that HttpUtility
                    // takes. Blank text leaves the empty object.
                    String requestObjectString = new Gson().toJson(request);
                    if (FormatUtility.isValidTrim(requestObjectString)) {
                        requestObject = new JSONObjectWrapper(requestObjectString.trim());
                    }

                    DebugLog.w(context, Functions.getAppName(context), "SendMMSTask imageName:" + imageName + "|requestObject:" + ((requestObject != null)?requestObject.toString():"NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "SendMMSRequestObject");

                }

                // If neither branch matched, requestObject is still the empty object made above,
                // and that empty body is posted.
                String strResponse = "";
                String urlString = "https://api.backend.example/v2/account/" + accountId + "/hub/sms/free";
                HttpUtility httpUtility = new HttpUtility(requestObject);
                httpUtility.setAuthorization(tokenType + " " + accessToken);
                strResponse = httpUtility.connect(context, urlString, false);
                return strResponse;
            }
        } catch (JSONException e) {
            MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
        }
        // Reached when the SMS string is blank or parsing throws JSONException. The listener then
        // receives null.
        return null;
    }

    @Override
    public void onCancelledMethod(String strResponse) {
        onPostExecuteMethod(strResponse);
    }

    @Override
    public void onPostExecuteMethod(String strResponse) {

        if(listener != null) {
            // A reply that FormatUtility.isValid accepts is parsed and gets the original SMS under
            // "returnObject". Any other reply is forwarded unchanged.
            if(FormatUtility.isValid(strResponse)) {
                try {
                    JSONObjectWrapper sms = new JSONObjectWrapper();
                    if (FormatUtility.isValidTrim(smsObjectString)) {
                        sms = new JSONObjectWrapper(smsObjectString.trim());
                    }

                    JSONObjectWrapper jsonResponse = new JSONObjectWrapper();
                    if(FormatUtility.isValidTrim(strResponse)){
                        jsonResponse = new JSONObjectWrapper(strResponse.trim());
                    }
                    jsonResponse.put("returnObject", sms);
                    listener.onBackendResponse(Constants.API_HUB_MMS_IMAGE, jsonResponse.toString());
                }catch(JSONException e){
                    // A parse failure is only logged, so the listener gets no callback in that
                    // case.
                    MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
                }
            }else{
                listener.onBackendResponse(Constants.API_HUB_MMS_IMAGE, strResponse);
            }
        }
    }
}
