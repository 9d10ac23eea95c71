/*
 * Posts a status update through twitter4j, using consumer credentials passed in and an access
 * token and secret read from shared preferences. The result is a JSON string holding either
 * returnString with the posted text or errorString with the failure message. It is delivered to
 * the listener on completion and on cancellation.
 */
package com.welvevia.tasks.api3rdparty;

import android.content.Context;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * AsyncTask to share a status on Twitter
 */
public class TwitterShareTask extends MASCBaseTask {
    private APIListener listener;

    public TwitterShareTask(Context context, APIListener listener, ProgressBarListener progressBarListener) {
        super(context, progressBarListener, false, Constants.API_TWITTER_SHARE);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        JSONObjectWrapper resultData = new JSONObjectWrapper();
        // params must hold, in order, the status text, the consumer key and the consumer secret.
        String twitterShareString = params[0];
        String twitterConsumerKey = params[1];
        String twitterConsumerSecret = params[2];

        try {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setOAuthConsumerKey(twitterConsumerKey);
            configurationBuilder.setOAuthConsumerSecret(twitterConsumerSecret);

            // The access token and secret must already be saved in shared preferences; this task
            // only reads them.
            String oAuthAccessToken = SharedPreferencesWrapper.getTwitterToken(context);
            String oAuthAccessTokenSecret = SharedPreferencesWrapper.getTwitterSecret(context);

            AccessToken accessToken = new AccessToken(oAuthAccessToken, oAuthAccessTokenSecret);

            // A new Twitter instance is built on each run from this configuration and the stored
            // token, so no client is kept between runs.
            Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance(accessToken);
            twitter4j.Status status = twitter.updateStatus(new StatusUpdate(twitterShareString));

            // For example, posting "hello" yields {"returnString":"hello"}, using the text as the
            // service returned it.
            resultData.put("returnString", status.getText());
            return resultData.toString();
        }
        catch (TwitterException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            try {
                // A failed post still produces a JSON string, so the listener can tell a service
                // error, marked by errorString, apart from a null result.
                resultData.put("errorString", e.getErrorMessage());
                return resultData.toString();
            }
            catch (JSONException e1) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }
        catch (JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            try {
                resultData.put("errorString", e.getMessage());
                return resultData.toString();
            }
            catch (JSONException e1) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }

        // Reached only when writing errorString itself throws, so null means even the error could
        // not be reported.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (listener != null)
            listener.onBackendResponse(Constants.API_TWITTER_SHARE, result);
    }
}
