/*
 * QueryDatabaseTask subclass whose background step reads a user ID and an integer filter from its
 * params and returns the hub display cursor from the application's content manager, or null when
 * no context was given. The application context must be a MascApplication, or the cast throws
 * ClassCastException.
 */
package com.welvevia.tasks;

import android.content.Context;
import android.database.Cursor;

import com.welvevia.MascApplication;
import com.welvevia.listeners.ProgressBarListener;

public class FilterHubTask extends QueryDatabaseTask {

    private Context context;

    public FilterHubTask(Context context, ProgressBarListener listener,
                         QueryDatabaseTaskListener taskListener) {
        super(listener, taskListener, 181);
        this.context = context;
    }

    @Override
    public Cursor doInBackgroundMethod(String... param) {
        long userID = Long.valueOf(param[0]);
        int filter = Integer.valueOf(param[1]);
        if (context != null) {
            return ((MascApplication) context.getApplicationContext()).openContentManager().
                    selectHubDisplayByType(context, userID, filter, true);
        }
        return null;
    }
}
