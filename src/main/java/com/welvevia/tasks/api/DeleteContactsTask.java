/*
 * Deletes every locally stored contact matching a selection, sending one remove request per
 * contact and dropping the local row only on a confirmed reply. doInBackgroundMethod queries the
 * content manager, loads each row's contact JSON from shared preferences, posts it, and checks the
 * reply's statusCode. It always returns null and onPostExecuteMethod does nothing, so the outcome
 * shows only in the database and the log.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.database.Cursor;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.MascApplication;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class DeleteContactsTask extends MASCBaseTask {
    private APIListener listener;

    public DeleteContactsTask(Context context, APIListener listener, ProgressBarListener progressBar) {
        super(context, progressBar, Constants.API_DELETE_CONTACT);
        this.listener = listener;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        String accountId = params[0];
        // params[1] is a selection string handed to selectContacts, not contact JSON. The account
        // id must parse with both Long.valueOf and Integer.valueOf.
        String selection = params[1];
        String tokenType = params[2];
        String accessToken = params[3];

        Cursor cursor = null;
        try {
            // The cast requires the application context to be a MascApplication, or it throws
            // ClassCastException.
            ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();

            // With no content manager the cursor stays null, the loop is skipped, and no request
            // is sent.
            if (contentManager != null)
                cursor = contentManager.selectContacts(context, Long.valueOf(accountId), selection);

            if (cursor != null && cursor.getCount() > 0) {
                Integer rowsAffected;
                Long contactId;
                JSONObjectWrapper contact;
                // Rows are visited by position from 0 to count minus 1.
                for(int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    contactId = cursor.getLong(cursor.getColumnIndex("id"));
                    // The contact JSON comes from shared preferences keyed by account and contact
                    // id, not from the cursor.
                    contact = SharedPreferencesWrapper.getContactObject(context, Long.valueOf(accountId), contactId);

                    JSONObjectWrapper requestBody = new JSONObjectWrapper();
                    requestBody.put("userID", 0);
                    requestBody.put("accountID", Integer.valueOf(accountId));
                    requestBody.put("contact", contact);

                    String request = "https://api.example/v2/account/" + accountId + "/contact/remove";

                    HttpUtility httpUtility = new HttpUtility(requestBody);
                    httpUtility.setAuthorization(tokenType + " " + accessToken);

                    // Each call returns its reply before the next row is handled, so N matching
                    // rows mean N requests, one after another.
                    String result = httpUtility.connect(context, request);

                    JSONObjectWrapper jsonResult = new JSONObjectWrapper();
                    if (FormatUtility.isValidTrim(result)) jsonResult = new JSONObjectWrapper(result.trim());

                    // the local row is only removed once the backend confirms the deletion
                    rowsAffected = 0;
                    // statusCode falls back to -1 when absent. A reply of {"statusCode":404} or a
                    // blank reply leaves rowsAffected at 0 and the row kept.
                    if (jsonResult.get("statusCode", -1) == 200)
                        if (contentManager != null)
                            rowsAffected = contentManager.deleteContact(contactId);

                    // The log records the rows deleted and the raw reply, with "NULL" written when
                    // connect gave null.
                    MASCLog.w(context, "DeleteContacts rowsAffected:" + rowsAffected + "|response:"
                            + (result == null ? "NULL" : result) + "***");
                }
            }
        }
        catch (JSONException jsonException) { MASCLog.print(context, jsonException, Utilities.getAppFolder(context, "Download")); }
        finally { if (cursor != null) cursor.close(); }

        // A JSONException ends the loop early, leaving later rows untouched. The finally block
        // closes the cursor on every path.
        return null;
    }

    @Override
    public void onCancelledMethod(String result) { onPostExecuteMethod(result); }

    @Override
    public void onPostExecuteMethod(String result) { }
}
