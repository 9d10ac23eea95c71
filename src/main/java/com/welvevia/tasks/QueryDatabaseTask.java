/*
 * Runs a database query supplied by a subclass on a background thread and delivers the resulting
 * Cursor to a listener. The work can be bracketed by show and hide calls on a progress listener
 * keyed by an id. Subclasses implement doInBackgroundMethod, and doInBackground routes to it. Both
 * normal completion and cancellation end in onPostExecute.
 */
package com.welvevia.tasks;

import android.database.Cursor;
import android.os.AsyncTask;

import com.welvevia.listeners.ProgressBarListener;

public abstract class QueryDatabaseTask extends AsyncTask<String, Boolean, Cursor> {

    private QueryDatabaseTaskListener listener;
    private ProgressBarListener progressBarListener;
    private String progressBarId;
    private boolean showProgressBar;

    public QueryDatabaseTask(ProgressBarListener progressBarListener, QueryDatabaseTaskListener listener, String progressBarId) {
        this(progressBarListener, listener, true, progressBarId);
    }

    public QueryDatabaseTask(ProgressBarListener progressBarListener, QueryDatabaseTaskListener listener, long objectId) {
        // Turns the object id into the progress key (42 becomes "42") and shows the progress bar
        // by default.
        this(progressBarListener, listener, String.valueOf(objectId));
    }

    public QueryDatabaseTask(ProgressBarListener progressBarListener, QueryDatabaseTaskListener listener,
                             boolean showProgressBar, String progressBarId) {
        super();

        this.progressBarListener = progressBarListener;
        this.listener = listener;
        this.showProgressBar = showProgressBar;
        this.progressBarId = progressBarId;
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
    protected Cursor doInBackground(String... params) {
        return doInBackgroundMethod(params);
    }

    @Override
    protected void onCancelled(Cursor result) {
        // Forwards to onPostExecute so a cancelled query still hides its progress bar and reaches
        // the listener, with whatever cursor the framework passes, which may be null.
        super.onCancelled();

        onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Cursor result) {
        super.onPostExecute(result);

        if (showProgressBar && this.progressBarListener != null) {
            this.progressBarListener.onHideProgressBar(this.progressBarId);
        }

        if (listener != null) {
            listener.onQueryComplete(result);
        }
    }

    /**
     * Runs on the background thread with the arguments passed to execute; its return value is what
     * the listener receives.
     */
    public abstract Cursor doInBackgroundMethod(String... params);

    public interface QueryDatabaseTaskListener {
        void onQueryComplete(Cursor cursor);
    }
}
