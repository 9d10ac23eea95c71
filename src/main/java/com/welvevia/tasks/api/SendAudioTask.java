/*
 * Sends one SMS with audio attachments to the backend as an MMS and passes the reply to an
 * APIListener. The constructor takes the file list. doInBackgroundMethod reads each file whole,
 * Base64-encodes it into a Media entry, joins the entries with fields read from the SMS JSON
 * passed in args, serializes the request with Gson and posts it. The SMS string is kept in a field
 * so that onPostExecuteMethod, also used on cancellation, can attach the original SMS to the
 * reply. The background step therefore has to run before the callback.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Media;
import com.welvevia.models.SMS;
import com.welvevia.models.SendAudioMMSRequest;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;

public class SendAudioTask extends MASCBaseTask {

    private APIListener listener;
    /**
     * Files to attach. A null or empty list sends the SMS with an empty media list.
     */
    private ArrayList<File> audioFiles;
    private String smsObjectString;

    public SendAudioTask(Context context, APIListener APIListener, ProgressBarListener progressBarListener, Drawable drawableAttached, ArrayList<File> audioFiles){
        super(context, progressBarListener, Constants.API_HUB_MMS_AUDIO);
        this.listener = APIListener;
        this.audioFiles = audioFiles;
    }

    @Override
    public String doInBackgroundMethod(String... args) {
        String accountId = args[0];
        // The args order is accountId, SMS JSON, token type, access token. The SMS string is
        // stored because the callback reuses it.
        smsObjectString = args[1];
        String tokenType = args[2];
        String accessToken = args[3];

        try {
            ArrayList<Media> images = new ArrayList<Media>();

            //encode all audio files
            if(audioFiles != null && audioFiles.size() > 0){
                for(File file : audioFiles){
                    FileInputStream fis=new FileInputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Copies the file in 1 KB chunks until read returns -1, so audioBytes ends up
                    // holding the whole file. A 2500-byte file takes reads of 1024, 1024 and 452
                    // bytes.
                    byte[] b = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = fis.read(b)) != -1) {
                        bos.write(b, 0, bytesRead);
                    }
                    byte[] audioBytes = bos.toByteArray();

                    int byteSize = audioBytes.length;
                    MASCLog.e(context, "Original audio length:" + byteSize + "***");

                    //encode audio using base64 encoding
                    String encodedImageAsString = Base64.encodeToString(audioBytes, Base64.DEFAULT);

                    // Each file's Base64 text is made with Base64.DEFAULT, which breaks lines
                    // every 76 characters. It is stored under the file's bare name.
                    String uniqueName = file.getName();
                    //adding encoded audio as string to new media object and adding to list
                    Media newImage = new Media("", 2, uniqueName, encodedImageAsString);
                    // The Media created above is given 2 as its type, where the image tasks in
                    // this package pass 1.
                    images.add(newImage);

                    //close file streams
                    fis.close();
                    bos.close();

                }
            }

            // Without a non-blank SMS string nothing is sent and the method returns null, even if
            // audio files were already encoded.
            if(FormatUtility.isValidTrim(smsObjectString)) {
                JSONObjectWrapper smsObject = new JSONObjectWrapper(smsObjectString.trim());

                //get values from object
                int id = smsObject.get("id", -1);
                // Each get supplies a fallback for a missing key: -1 for id and status, and "" for
                // the text fields.
                String originatingNumber = smsObject.get("originatingNumber", "");
                String destinationNumber = smsObject.get("destinationNumber", "");
                String message = smsObject.get("message", "");
                int status = smsObject.get("status", -1);
                String date = smsObject.get("date", "");

                //creates sms object
                SMS sms = new SMS(id, originatingNumber, destinationNumber, message, status, date, images);
                // The first argument is fixed at 0. accountId must parse as an integer here.
                SendAudioMMSRequest request = new SendAudioMMSRequest(0, Integer.valueOf(accountId), sms);

                // Gson turns the typed request into JSON text, which is parsed again because
                // HttpUtility takes a JSONObjectWrapper. Blank text leaves the empty object.
                String jsonString = new Gson().toJson(request);

                JSONObjectWrapper requestObject = new JSONObjectWrapper();
                if (FormatUtility.isValidTrim(jsonString)) {
                    requestObject = new JSONObjectWrapper(jsonString.trim());
                }

                //connects and returns string result
                String strResponse = "";
                String urlString = "https://api.backend.example/v2/account/" + accountId + "/hub/sms/encoded";
                HttpUtility httpUtility = new HttpUtility(requestObject);
                httpUtility.setAuthorization(tokenType + " " + accessToken);
                strResponse = httpUtility.connect(context, urlString, false);
                return strResponse;
            }
        } catch (FileNotFoundException e) {
            MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
        } catch (JSONException e) {
            MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
        } catch (Exception e){
            // Any other failure, such as an IOException while reading a file, is logged and leads
            // to the null return.
            MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
        }

        return null;
    }

    @Override
    public void onCancelledMethod(String strResponse) {
        onPostExecuteMethod(strResponse);
    }

    @Override
    public void onPostExecuteMethod(String strResponse) {

        if(listener != null){
            // A reply that FormatUtility.isValid accepts is parsed and wrapped. Any other reply,
            // null included, goes to the listener unchanged.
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
                    // Sends the submitted SMS JSON back under "returnObject", so the listener gets
                    // both the server reply and the message it answers.
                    jsonResponse.put("returnObject", sms);
                    listener.onBackendResponse(Constants.API_HUB_MMS_AUDIO, jsonResponse.toString());
                } catch (JSONException e) {
                    // On a parse error the listener is not called at all.
                    MASCLog.print(context,  e, Utilities.getAppFolder(context, "Download"));
                }
            }else{
                listener.onBackendResponse(Constants.API_HUB_MMS_AUDIO, strResponse);
            }
        }
    }
}
