/*
 * Uploads an audio file as a greeting for an account. The file is read fully into memory,
 * Base64-encoded into a Greeting, wrapped in an AddGreetingRequest and serialized with Gson. The
 * request is posted to the account's greeting endpoint with an authorization header. The backend
 * response string, or null after any caught failure, goes to the APIListener under
 * API_ADD_AUDIO_MESSAGE, on both completion and cancellation.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.AddGreetingRequest;
import com.welvevia.models.Greeting;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;

public class AddAudioMessageTask extends MASCBaseTask {

    private APIListener listener;
    private File audioFile;

    public AddAudioMessageTask(Context context, APIListener apiListener, ProgressBarListener progressBarListener, File audioFile) {
        super(context, progressBarListener, Constants.API_ADD_AUDIO_MESSAGE);

        this.listener = apiListener;
        this.audioFile = audioFile;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String response;
        // Arguments are account id, greeting name, token type and access token; the account id is
        // also parsed as an int for the request body.
        String accountId = params[0];
        String audioMessageName = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        try {
            FileInputStream fileInputStream = new FileInputStream(audioFile);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in 16 KB chunks and appends only bytesRead bytes each time, so a short final
            // chunk adds no stale bytes.
            byte[] b = new byte[16384];
            int bytesRead;

            while ((bytesRead = fileInputStream.read(b)) != -1) {
                buffer.write(b, 0, bytesRead);
            }

            byte[] audioData = buffer.toByteArray();
            int audioLength = audioData.length;
            MASCLog.e(context, "Original audio length:" + audioLength + "***");

            // This timestamp is prefixed to the original file name, giving a name shaped like
            // yyyy.MM.dd_HH.mm.ss_memo.m4a that differs per second.
            String uniqueFileName = FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd_HH.mm.ss");

            // The buffer, its array copy and the Base64 string all exist at once here; an
            // OutOfMemoryError from this is caught below and becomes a null response.
            Greeting greeting = new Greeting(0, audioMessageName, null, false, "", Base64.encodeToString(audioData, Base64.DEFAULT), uniqueFileName + "_" + audioFile.getName());

            fileInputStream.close();
            buffer.close();

            AddGreetingRequest addGreetingRequest = new AddGreetingRequest(0, Integer.valueOf(accountId), greeting);
            // Gson output is parsed back into a JSONObjectWrapper because HttpUtility takes its
            // body in that form.
            String jsonRequest = new Gson().toJson(addGreetingRequest);

            JSONObjectWrapper params1 = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(jsonRequest)) {
                params1 = new JSONObjectWrapper(jsonRequest.trim());
            }

            String url = "https://backend.example/v2/account/" + accountId + "/greeting";
            HttpUtility httpUtility = new HttpUtility(params1);
            // The header joins the two tokens with a space, for example "Bearer abc123".
            httpUtility.setAuthorization(tokenType + " " + accessToken);
            response = httpUtility.connect(context, url, false);
        } catch (FileNotFoundException ex) {
            response = null;
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        } catch (JSONException ex) {
            response = null;
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        } catch (IOException ex) {
            response = null;
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        } catch (Exception ex) {
            response = null;
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        } catch (OutOfMemoryError ex) {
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
            listener.onBackendResponse(Constants.API_ADD_AUDIO_MESSAGE, result);
        }
    }
}
