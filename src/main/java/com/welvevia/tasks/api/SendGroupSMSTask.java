/*
 * Sends one message to a list of phone numbers through the backend and passes the reply to an
 * APIListener. doInBackgroundMethod parses the SMS JSON and the phone-number array from args, then
 * picks one of two request shapes. If the message has an attached file that exists, it builds a
 * typed request with one Base64 image via Gson. Otherwise it copies the SMS object and the numbers
 * into a plain JSON body. Both shapes are logged and posted to the same group endpoint. The SMS
 * string is kept in a field so onPostExecuteMethod, also used on cancellation, can return it with
 * the reply.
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
import com.welvevia.models.SendImageGroupMMSRequest;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class SendGroupSMSTask extends MASCBaseTask {
    private APIListener listener;
    private String smsObjectString;

    public SendGroupSMSTask(Context context, APIListener APIListener, ProgressBarListener progressBarListener){
        super(context, progressBarListener, Constants.API_HUB_SMS_GROUP);
        this.listener = APIListener;
    }

    @Override
    public String doInBackgroundMethod(String... args) {
        // The args order is accountId, SMS JSON, JSON array of phone numbers, token type, access
        // token. smsObjectString is stored for the callback.
        String accountId = args[0];
        smsObjectString = args[1];
        String phoneNumbersArrayString = args[2];
        String tokenType = args[3];
        String accessToken = args[4];

        try {
            //create json object from string
            if(FormatUtility.isValidTrim(smsObjectString)){
                JSONObjectWrapper smsObject = new JSONObjectWrapper(smsObjectString.trim());
                JSONObjectWrapper requestObject = new JSONObjectWrapper();

                JSONArrayWrapper phoneNumbersArray = new JSONArrayWrapper();
                // A null or blank numbers string leaves an empty array, so the request is sent
                // with no phones instead of failing.
                if(FormatUtility.isValidTrim(phoneNumbersArrayString)){
                    phoneNumbersArray = new JSONArrayWrapper(phoneNumbersArrayString.trim());
                }

                //get values from object
                Message currMessage = new Message(smsObject, 1);
                // Message parses the JSON into typed fields. The id is narrowed to int with a cast
                // before it goes into the SMS model.
                int id = (int) currMessage.getId();
                String originatingNumber = currMessage.getOriginatingNumber();
                String destinationNumber = currMessage.getDestinationNumber();
                String message = currMessage.getMessage();
                int status = currMessage.getStatus();
                String date = currMessage.getDate();
                File attachedFile = currMessage.getFile();

                //if image exists do MMS to group call
                if(attachedFile != null && attachedFile.exists()){
                    // Only a file that is set and still on disk switches to the image request; a
                    // message whose file was deleted is sent as plain text. The bytes come from
                    // Functions.processImageDataForUpload, not straight from the file, and are
                    // Base64-encoded with line breaks every 76 characters.
                    byte[] imageByteArray = Functions.processImageDataForUpload(context, attachedFile, true);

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

                    //create list of phone numbers
                    ArrayList<String> phones = new ArrayList<String>();
                    // Copies each entry with getString into a list for the typed request, e.g.
                    // ["555","556"] becomes two entries in phones.
                    for(int i = 0; i < phoneNumbersArray.length(); i++){
                        String phoneNumber = phoneNumbersArray.getString(i);
                        phones.add(phoneNumber);
                    }

                    //creates sms object
                    SMS smsImpl = new SMS(id, originatingNumber, destinationNumber, message, status, date, mediaList);

                    //create send group mms request object
                    SendImageGroupMMSRequest request = new SendImageGroupMMSRequest(Integer.valueOf(accountId), smsImpl, phones);

                    // Serializing with Gson and parsing again gives HttpUtility the
                    // JSONObjectWrapper it takes. If the text is blank, requestObject stays the
                    // empty object made earlier.
                    String requestObjectString = new Gson().toJson(request);
                    if (FormatUtility.isValidTrim(requestObjectString)) {
                        requestObject = new JSONObjectWrapper(requestObjectString.trim());
                    }

                    DebugLog.w(context, Functions.getAppName(context), "SendGroupMMSTask imageName:" + imageName + "|requestObject:" + ((requestObject != null)?requestObject.toString():"NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "SendGroupMMSRequestObject");

                }else{

                    //set account id
                    requestObject.put("accountID", Integer.valueOf(accountId));

                    //create sms object
                    requestObject.put("sms", smsObject);

                    //create array of phone number
                    requestObject.put("phones", phoneNumbersArray);

                    // On the text-only path the body is the SMS object unchanged plus accountID
                    // and phones, e.g. {"accountID":12,"sms":{...},"phones":[...]}.
                    DebugLog.w(context, Functions.getAppName(context), "SendGroupSMSTask requestObject:" + requestObject.toString() + "***", false, false, Utilities.getAppFolder(context, "Download"), "SendGroupSMSRequestObject");

                }

                //connects and returns string result
                String strResponse = "";
                // Both paths post to this one endpoint; only the shape of the body differs.
                String urlString = "https://api.backend.example/v2/account/" + accountId + "/hub/sms/free/group";
                HttpUtility httpUtility = new HttpUtility(requestObject);
                httpUtility.setAuthorization(tokenType + " " + accessToken);
                strResponse = httpUtility.connect(context, urlString, false);
                return strResponse;
            }
        } catch (JSONException e) {
            MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
        }
        // Reached when the SMS string is blank or JSON parsing fails. The listener then gets null
        // through onPostExecuteMethod.
        return null;
    }

    @Override
    public void onCancelledMethod(String strResponse) {
        onPostExecuteMethod(strResponse);
    }

    @Override
    public void onPostExecuteMethod(String strResponse) {



        if(listener != null){
            // A reply that FormatUtility.isValid accepts is parsed and given the original SMS
            // under "returnObject". Any other reply, null included, is forwarded unchanged.
            if(FormatUtility.isValid(strResponse)){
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
                    listener.onBackendResponse(Constants.API_HUB_SMS_GROUP, jsonResponse.toString());
                } catch (JSONException e) {
                    // If the SMS or the reply fails to parse, the error is logged and the listener
                    // gets no call.
                    MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
                }
            }else{
                listener.onBackendResponse(Constants.API_HUB_SMS_GROUP, strResponse);
            }
        }
    }
}
