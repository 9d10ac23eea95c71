/*
 * Parses hub data given as a JSON array string and stores it for an account and page through
 * SharedPreferencesWrapper on a background thread. It then reports the outcome, with the account
 * and page, to a listener. The progress bar is shown and hidden under the fixed key "180".
 * Cancellation reuses onPostExecute, so the listener is called in both cases.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class SetHubDataTask extends AsyncTask<String, Boolean, Boolean> {

    private Context context;
    private SetHubDataTaskListener listener;
    private ProgressBarListener progressBarListener;
    private String progressBarId;
    private boolean showProgressBar;
    /**
     * Set from the execute arguments in doInBackground and read again in onPostExecute, to report
     * which account and page were stored.
     */
    private long accountId;
    private int queryPage;

    public SetHubDataTask(Context context, ProgressBarListener progressBarListener, SetHubDataTaskListener listener,
                          boolean showProgressBar) {
        super();

        this.context = context;
        this.progressBarListener = progressBarListener;
        this.listener = listener;
        this.showProgressBar = showProgressBar;
        this.progressBarId = String.valueOf(180);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgressBar && this.progressBarListener != null) {
            this.progressBarListener.onShowProgressBar(this.progressBarId);
        }
    }

    @Override
    protected void onProgressUpdate(Boolean... result) {
        super.onProgressUpdate(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean result = false;

        try {
            // Arguments are, in order: account id, page, hub JSON, and short date format as an
            // integer string.
            accountId = Long.valueOf(params[0]);
            queryPage = Integer.valueOf(params[1]);
            String hubData = params[2];
            int shortDateFormat = Integer.valueOf(params[3]);
            JSONArrayWrapper hubDataJsonArray = new JSONArrayWrapper();

            // Blank or missing hub data stores an empty array instead of failing.
            if (FormatUtility.isValidTrim(hubData)) {
                hubDataJsonArray = new JSONArrayWrapper(hubData.trim());
            }

            result = SharedPreferencesWrapper.setHubData(context, accountId, queryPage, hubDataJsonArray, shortDateFormat, true);
        } catch (JSONException ex) {
            MASCLog.print(context, ex, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }

        return result;
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();

        onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (showProgressBar && this.progressBarListener != null) {
            this.progressBarListener.onHideProgressBar(this.progressBarId);
        }

        if (listener != null) {
            listener.onSetHubDataComplete(context, result, accountId, queryPage);
        }
    }

    public interface SetHubDataTaskListener {
        void onSetHubDataComplete(Context context, boolean result, long accountId, int queryPage);
    }
}
