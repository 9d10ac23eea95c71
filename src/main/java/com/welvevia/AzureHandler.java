/*
 * Handles push notifications from the Azure notifications library: registration posts the device
 * handle to the backend for the session or temporary account, and each received push updates the
 * app badge, reacts to account events and, for messages, inserts a placeholder thread into the
 * local database before asking the backend for the real data. onReceive stores the context,
 * message, badge text, hub and thread ids and the placeholder flag in fields that
 * onBackendResponse reads later, when APIRequest calls back with this object as listener, so
 * onReceive must run first. The static type, profile and caller fields set by each push are read
 * by the static editMascOperatorNativeContact. updateThreadPage refreshes whichever hub fragment
 * is showing and starts image loads for the latest hub's threads.
 */
package com.welvevia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.welvevia.activities.TopActivity;
import com.welvevia.database.ContentManager;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.SettingStats;
import com.welvevia.listeners.APIListener;
import com.welvevia.tasks.LoadBitmapFromFile;
import com.welvevia.tasks.SetHubDataTask;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Badge;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;

public class AzureHandler extends NotificationsHandler implements APIListener
{
    /**
     * Static so the static editMascOperatorNativeContact can read the values of the latest push;
     * every onReceive with a non-null bundle overwrites them, and they stay null until the first
     * one.
     */
    private static String type;
    private static String profileLabel;
    private static String caller;

    /**
     * Set at the start of onReceive and used throughout onBackendResponse; it is null until a push
     * has been received.
     */
    private Context context;
    /**
     * Raw badge text from the payload, kept so the backend callbacks can fall back to it when a
     * response gives no local count to use.
     */
    private String badgeCount;
    private String message;

    /**
     * Both are -1 when the payload value is absent or not all digits; onBackendResponse reuses
     * them for the thread query and the notification extras.
     */
    private long hubId;
    private long threadId;

    /**
     * True only when a placeholder thread was inserted for the current push; it picks
     * queryThreadItem over queryHub and decides whether the notification is shown in onReceive or
     * after the hub query.
     */
    private boolean sucessOptimizedNotification = false;
    /**
     * True only when the payload's silent value is all digits and equals 0, and passed to
     * Functions.showNotification.
     */
    private boolean showNotification = false;

    @Override
    public void onRegistered(Context context, String gcmRegistrationId)
    {
        // The base class handles the registration first; the code below adds the backend device
        // registration.
        super.onRegistered(context, gcmRegistrationId);
    
        try
        {
            // A session account id of -1 means no signed-in session, so the temporary account id
            // is used instead; for example -1 and 57 give 57.
            long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
            long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(context);
    
            long finalAccountId = (accountId != -1) ? accountId : temporaryAccountId;
    
            MASCLog.e(context, "onRegistered accountId:" + accountId + "|temporaryAccountId:" + temporaryAccountId + "|finalAccountId:" + finalAccountId + "|gcmRegistrationId:" + ((gcmRegistrationId != null) ? gcmRegistrationId : "NULL") + "***");
    
            // A valid id is stored on the application even when no account exists, so it is kept
            // for later use regardless of the post below.
            if(FormatUtility.isValid(gcmRegistrationId))
            {
                ((MascApplication)context.getApplicationContext()).setAzureGCMRegistrationId(gcmRegistrationId);
                // Both ids at -1 leave finalAccountId at -1, and then nothing is posted to the
                // backend.
                if(finalAccountId > 0)
                {
                    // The device object carries the registration id as handle plus the platform
                    // code, and the request wraps it with userID 0 and the account id.
                    JSONObjectWrapper device = new JSONObjectWrapper();
                    device.put("handle", gcmRegistrationId);
                    device.put("platform", 2); ///Note*** platform value Android:2
                    JSONObjectWrapper requestObject = new JSONObjectWrapper();
                    requestObject.put("userID", 0);
                    requestObject.put("accountID", finalAccountId);
                    requestObject.put("device", device);
                    String URLString = "https://backend.example/v2/account/" + finalAccountId + "/device";
                    HttpUtility httpUtility = new HttpUtility(requestObject);
                    // The header value is the stored token type, a space, then the access token,
                    // both read from the session preferences.
                    httpUtility.setAuthorization(SharedPreferencesWrapper.getSessionTokenType(context) + " " + SharedPreferencesWrapper.getSessionAccessToken(context));
                    String response = httpUtility.connect(context, URLString, false);
            
                    // A blank response leaves an empty object, so the APIResponse getters run on
                    // it instead of a parse of blank text.
                    JSONObjectWrapper responseObject = new JSONObjectWrapper();
                    if(FormatUtility.isValidTrim(response))
                    {
                        responseObject = new JSONObjectWrapper(response.trim());
                    }
                    // Status, message and result are only written to the log; no branch acts on
                    // them and the registration is not retried here.
                    int statusCode = APIResponse.getStatusCode(responseObject);
                    String responseStatusMessage = APIResponse.getStatusMessage(responseObject);
                    String result = APIResponse.getResult(responseObject);
                    MASCLog.e(context, "Device registration response" + ":" + response + "***");
                    MASCLog.w(context, "Device registration requestObject" + ":" + requestObject + "***");
                    MASCLog.w(context, "Device registration statusCode" + ":" + statusCode + "|reason:" + responseStatusMessage + "***");
                    MASCLog.w(context, "Device registration result" + ":" + result + "***");
                }
            }
        }
        catch(JSONException e)
        {
            // A JSONException from building the request or parsing the response is written to the
            // app folder under downloads.
            MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }
    }

    @Override
    public void onReceive(Context context, Bundle bundle)
    {
        try
        {
            // Stored for onBackendResponse, which has no context parameter of its own.
            this.context = context;
            
            long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
            // contentManager may be null; the placeholder flag can only become true when it is
            // non-null, which is what lets the flagged steps below call it without a check.
            ContentManager contentManager = ((MascApplication)context.getApplicationContext()).openContentManager();
            if(bundle != null)
            {
                // Each key defaults to an empty string when the bundle lacks it.
                badgeCount = bundle.getString("badge", "");
                type = bundle.getString("type", "");
                profileLabel = bundle.getString("profile", "");
                caller = bundle.getString("caller", "");
                String hubIdString = bundle.getString("hubid", "");
                String threadIdString = bundle.getString("threadid", "");
                String contactIdString = bundle.getString("contact", "");
                String senderString = bundle.getString("sender", "");
                String silentString = bundle.getString("silent", "");
                silentString = (silentString != null) ? silentString.trim() : "";
                // The digit check keeps Integer.valueOf from throwing: "0" gives true, while "1",
                // "" or "yes" give false.
                showNotification = ((silentString != null) && silentString.matches("[0-9]+") && Integer.valueOf(silentString) == 0) ? true : false;
                message = bundle.getString("message", "");

                MASCLog.e(context, "onReceive accountId:" + accountId + "|badge:" + badgeCount + "|type:" + type + "|profile:" + profileLabel + "|caller:" + caller + "|hubIdString:" + hubIdString + "|threadIdString:" + threadIdString + "|contactIdString:" + contactIdString + "|sender:" + senderString + "|silent:" + silentString + "|showNotification:" + showNotification + "|message:" + message + "***");

                MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)context.getApplicationContext()).getFragment();
                
                // The payload badge is applied right away when it is all digits after trimming;
                // for example " 5 " sets 5.
                if(badgeCount.trim().matches("[0-9]+"))
                {
                    Badge.setBadge(context, Integer.valueOf(badgeCount.trim()));
                }
                
                // Suspend and subscription events act only while at least one top activity is
                // started; any other type goes to editMascOperatorNativeContact, which itself acts
                // only on incoming calls.
                if((type != null) && type.equalsIgnoreCase("admin-suspend") && (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0))
                {
                    TopActivity topActivity = ((MascApplication)context.getApplicationContext()).getTopActivity();
                    if(topActivity != null)
                    {
                        topActivity.signOut();
                    }
                }
                else if((type != null) && type.equalsIgnoreCase("new-subscription") && (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0))
                {
                    TopActivity topActivity = ((MascApplication)context.getApplicationContext()).getTopActivity();
                    if(topActivity != null)
                    {
                        topActivity.refreshDIDCount();
                    }
                }
                else
                {
                    editMascOperatorNativeContact(context);
                }
                // Everything that follows, including the backend queries, runs only for pushes
                // with a non-blank message.
                if(FormatUtility.isValidTrim(message))
                {
                    // Ids that are not all digits stay at -1, which later keeps the placeholder
                    // step from running.
                    hubId = -1;
                    if(hubIdString.matches("[0-9]+"))
                    {
                        hubId = Long.valueOf(hubIdString);
                    }
                    threadId = -1;
                    if(threadIdString.matches("[0-9]+"))
                    {
                        threadId = Long.valueOf(threadIdString);
                    }
                    long contactId = -1;
                    if((contactIdString != null) && contactIdString.matches("[0-9]+"))
                    {
                        contactId = Long.valueOf(contactIdString);
                    }
                    MASCLog.e(context, "onReceive hubId:" + hubId + "|threadId:" + threadId + "|contactId:" + contactId + "|sender:" + senderString + "|message:" + message + "***");

                    // Reset on each push so a flag from an earlier push cannot steer this push's
                    // backend callback.
                    sucessOptimizedNotification = false;

                    //Optimistic Push
                    if((threadId > 0) && (hubId > 0))
                    {
                        // A placeholder is made only when the thread is not yet stored locally; an
                        // existing thread leaves the flag false, so the hub query path is taken.
                        Cursor cursorOldThread = (contentManager == null) ? null : contentManager.selectThread(threadId);

                        if((cursorOldThread == null) || (cursorOldThread.getCount() == 0))
                        {
                            // The hub must already exist locally, since the placeholder needs its
                            // newThread value and a hub display row to update.
                            Cursor cursorOldHub = (contentManager == null) ? null : contentManager.selectHub(hubId);
                            if((cursorOldHub != null) && (cursorOldHub.getCount() > 0))
                            {
                                cursorOldHub.moveToFirst();
                                // The newThread column is read as the hub's display number and
                                // passed on incremented to processHubDisplay.
                                int displayNumber = cursorOldHub.getInt(cursorOldHub.getColumnIndex("newThread"));
                                // The time is set 3 s ahead, in UTC, and the space between date
                                // and time is replaced by "T". For example, "yyyy-MM-dd
                                // HH:mm:ss.SSS" becomes "yyyy-MM-ddTHH:mm:ss.SSS".
                                String createDate = FormatUtility.getFormattedDate(System.currentTimeMillis() + 3000, TimeZone.getDefault(), FormatUtility.TIMEZONE_UTC, "yyyy-MM-dd HH:mm:ss.SSS");
                                createDate = createDate.split(" ")[0] + "T" + createDate.split(" ")[1];
                                // Profile id and name are looked up from the payload contact id,
                                // which is -1 when the payload gave none.
                                int OPID = (int)Functions.getProfileId(context, contactId);
                                String profileName = Functions.getProfileName(context, contactId);
                                // Defaults describe a non-email message with thread type 1 and
                                // placeholder subject and body until the real thread arrives.
                                String messageTo = "";
                                String subject = "Incoming message subject...";
                                String emailBody = "Incoming message...";
                                int threadType = 1;
                                if(senderString.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}"))
                                {
                                    ArrayList<String> emailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddressesList(context);
                                    messageTo = (emailAddresses != null) && (emailAddresses.size() > 0) ? emailAddresses.get(0) : "";
                                    subject = "Incoming email...";
                                    emailBody = "Incoming email message...";
                                    threadType = 3;
                                    profileName = "EMAIL";
                                }
                                MASCLog.e(context, "onReceive to:" + messageTo + "|communicationType:" + threadType + "|entryDate:" + createDate + "|profileId:" + OPID + "|profileName:" + profileName + "***");
                                // insertThread returning -1 means failure; any other value marks
                                // the placeholder, which starts with an empty media array, as
                                // inserted.
                                sucessOptimizedNotification = (contentManager == null) ? false : (contentManager.insertThread(context, threadId, hubId, "", messageTo, senderString, subject, emailBody, threadType, 1, 1, new JSONArrayWrapper(), createDate, OPID, profileName, null, 742, true) != -1);
                                if(sucessOptimizedNotification)
                                {
                                    // hubId <= 0 is always false here because this branch requires
                                    // a positive hub id; the display number goes in one higher
                                    // than the stored value.
                                    contentManager.processHubDisplay(hubId <= 0, context, accountId, hubId, contactId, senderString, displayNumber + 1, 742);
                                }
                            }
                            // The hub cursor is closed whether or not the hub row was found.
                            if((cursorOldHub != null) && !cursorOldHub.isClosed())
                            {
                                cursorOldHub.close();
                            }
                        }
                        // The thread cursor is closed on both paths, including when a matching
                        // thread already existed.
                        if((cursorOldThread != null) && !cursorOldThread.isClosed())
                        {
                            cursorOldThread.close();
                        }
                    }
                    MASCLog.e(context, "onReceive sucessOptimizedNotification:" + sucessOptimizedNotification + "***");

                    if(sucessOptimizedNotification)
                    {
                        // The hub's unread count is recomputed from local data and written onto
                        // its display row before the badge is worked out.
                        int unreadItems = Functions.countUnreadItems(context, hubId);
                        contentManager.updateHubDisplayUnreadItems(hubId, unreadItems);

                        // The badge prefers the local unread total; when that is 0 it falls back
                        // to the payload number, then 0, so local 0 with payload "3" gives 3.
                        int allUnreadItemsCount = Functions.countAllUnreadItems(context);
                        if(allUnreadItemsCount > 0)
                        {
                            Badge.setBadge(context, allUnreadItemsCount);
                        }
                        else
                        {
                            Badge.setBadge(context, (badgeCount != null) && badgeCount.trim().matches("[0-9]+") ? Integer.valueOf(badgeCount.trim()) : 0);
                        }

                        // The visible hub or thread page is refreshed with 762 as the message
                        // status.
                        updateThreadPage(context, 762);

                        // The system notification is shown here only when no top activity is
                        // started; a push that made no placeholder gets its notification in
                        // onBackendResponse after the hub query.
                        if(((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() <= 0)
                        {
                            JSONObjectWrapper extraIntent = new JSONObjectWrapper();
                            extraIntent.put("intentExtraHubId", hubId);
                            extraIntent.put("intentExtraThreadId", threadId);
                            extraIntent.put("intentExtraAccountId", accountId);
                            // The app name followed by spaces or hyphens is removed from the text,
                            // so "App - Hi" with app name "App" becomes "Hi"; the name is used as
                            // a regular expression, so any pattern characters in it act as such.
                            Functions.showNotification(context, Functions.getAppName(context), message.replaceAll(Functions.getAppName(context) + "[ \\-]+", ""), extraIntent.toString(), showNotification);
                        }
                    }

                    // With an expired session a token refresh is requested and its callback makes
                    // the query below; with no internet nothing is fetched and only the
                    // placeholder, if any, is shown.
                    if(HardwareUtility.isInternetAvailable(context) && !Functions.isSessionActive(context))
                    {
                        String refreshToken = SharedPreferencesWrapper.getSessionRefreshToken(context);
                        APIRequest.refreshToken(context, this, refreshToken);
                    }
                    else if(HardwareUtility.isInternetAvailable(context) && Functions.isSessionActive(context) && (SharedPreferencesWrapper.getSessionAccountId(context) > 0))
                    {
                        // A placeholder only needs its real content, so one thread item is
                        // queried; otherwise the whole hub list is queried instead.
                        String tokenType = SharedPreferencesWrapper.getSessionTokenType(context);
                        String accessToken = SharedPreferencesWrapper.getSessionAccessToken(context);
                        if(sucessOptimizedNotification)
                        {
                            APIRequest.queryThreadItem(context, this, null, false, hubId, threadId, accountId, tokenType, accessToken);
                        }
                        else
                        {
                            // The boolean passed to queryHub is true only while a top activity is
                            // started and the current fragment is not the launch security
                            // fragment; page 0 is requested.
                            APIRequest.queryHub(context, this, null, (!(fragment instanceof AppLaunchSecurityFragment) && (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0)) ? true : false, 0, accountId, tokenType, accessToken);
                        }
                    }
                }
            }
        }
        catch(JSONException e)
        {
            // Malformed JSON in the payload handling is logged to the app folder under downloads,
            // and the rest of this push's handling is skipped.
            MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }
    }
    
    /**
     * Acts only for incoming-call pushes, using the static values of the latest push; called
     * before any push, the null type fails both conditions and nothing happens.
     */
    public static void editMascOperatorNativeContact(Context context)
    {
        MASCLog.w(context, "editMascOperatorNativeContact type:" + type + "|profile:" + profileLabel + "|caller:" + caller + "***");
    
        FragmentActivity activity = ((MascApplication)context.getApplicationContext()).getMASCBaseActivity();
    
        // A call with neither profile nor caller resets the operator native contact through the
        // two-argument edit and cancels notification 99.
        if((type != null) && type.equalsIgnoreCase("incoming-call") && ((profileLabel == null) || profileLabel.trim().contentEquals("")) && ((caller == null) || caller.trim().contentEquals("")))
        {
            Functions.editMASCOperatorNativeContact(context, activity, Functions.searchMASCOperatorNativeContact(context, activity));
    
            NotificationMessage.cancel(context, 99);
        }
        // With a caller, the native contact is relabelled using a local contact match for the
        // caller, or the raw caller text when none is found.
        if((type != null) && type.equalsIgnoreCase("incoming-call") && FormatUtility.isValidTrim(caller))
        {
            long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
            ContentManager contentManager = ((MascApplication)context.getApplicationContext()).openContentManager();
            // The caller is split on runs of spaces: "Ann Lee" searches first and last name, while
            // "Ann Marie Lee" or "+15551234" search with the first token alone.
            String[] names = caller.split("[ ]+");
            String firstName = "";
            String lastName = "";
            // The app icon is the avatar when no local contact matches the caller.
            Bitmap avatar = Utilities.getBitmapFromResource(context, R.mipmap.masc_icon);
            Cursor cursor = null;
    
            if(names.length == 2)
            {
                cursor = (contentManager == null) ? null : contentManager.searchContactPhone(context, accountId, names[0], names[1], 310, false);
            }
            else
            {
                cursor = (contentManager == null) ? null : contentManager.searchContactPhone(context, accountId, names[0], 310, false);
            }
            if((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
    
                // A cached 1080 bitmap wins; if none is cached and a cache file for the URL
                // exists, the file is loaded; otherwise the cached value is used, so a match with
                // no image anywhere gives a null avatar rather than the icon.
                Bitmap bitmap = ((MascApplication)context.getApplicationContext()).getCachedBitmap(imageUrl, 1080);
                String avatarFilename = Functions.getFilenameFromUrl(imageUrl, ".jpg");
                File localFile = new File(context.getCacheDir(), avatarFilename);
                avatar = ((bitmap == null) && (localFile != null) && localFile.exists() && FormatUtility.isValid(imageUrl)) ? Utilities.getBitmapFromFile(localFile) : bitmap;
            }
            // A blank first name gives the last name alone; "Ann" and "Lee" give "Ann Lee".
            String fullName = firstName + (firstName.trim().contentEquals("") ? "" : " ") + lastName;
            // A caller made only of digits and plus signs is shown as a formatted phone number; a
            // caller name is used as given.
            String callerName = caller.matches("[+0-9]+") ? Functions.formatCompletePhoneNumber(caller) : caller;
            int contactId = Functions.searchMASCOperatorNativeContact(context, activity);
            MASCLog.w(context, "editMascOperatorNativeContact cursorCount:" + ((cursor != null) ? cursor.getCount() : "NULL") + "|contactName:" + fullName + "|callerName:" + callerName + "|nativeContactId:" + contactId + "***");
            // The label reads "MASC - <profile> -" with a profile, or "MASC -" without, and the
            // display name is the contact's full name or, when that is blank, the caller text.
            Functions.editMASCOperatorNativeContact(context, activity, contactId, "MASC " + (FormatUtility.isValidTrim(profileLabel) ? "- " + profileLabel.trim() + " " : "") + "-", (fullName.trim().contentEquals("") ? callerName : fullName.trim()), avatar);
            
            // Only this branch opens a cursor, so it is closed here after its values were read.
            if((cursor != null) && !cursor.isClosed())
            {
                cursor.close();
            }
        }
    }

    /**
     * Called after a placeholder insert and after new hub data with 762, and after a thread item
     * update with 761; it returns quietly when there is no context or application context.
     */
    private void updateThreadPage(Context context, int messageStatus)
    {
        if(context == null)
        {
            return;
        }
        if(context.getApplicationContext() == null)
        {
            return;
        }

        try
        {
            MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)context.getApplicationContext()).getFragment();

            long accountId = SharedPreferencesWrapper.getSessionAccountId(context);

            ContentManager contentManager = ((MascApplication)context.getApplicationContext()).openContentManager();

            // The cursor is handed to the hub list adapter when a hub list is showing, and closed otherwise
            Cursor cursorLatestHub = (contentManager == null) ? null : contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(context));
            // The first row of the hub display for the current display type is treated as the
            // latest hub, and every later step works on that hub alone.
            if((cursorLatestHub != null) && (cursorLatestHub.getCount() > 0))
            {
                cursorLatestHub.moveToFirst();

                long hubId = cursorLatestHub.getLong(cursorLatestHub.getColumnIndex("hubDisplayHubId"));
                long contactId = cursorLatestHub.getLong(cursorLatestHub.getColumnIndex("hubDisplayContactID"));
                String hubAddress = cursorLatestHub.getString(cursorLatestHub.getColumnIndex("hubDisplayAddress"));

                // A showing thread fragment is refreshed only when it displays that latest hub; a
                // fragment on any other hub is left untouched.
                if(fragment instanceof HubThreadFragment)
                {
                    long fragmentHubId = ((HubThreadFragment)fragment).getHubId();

                    MASCLog.w(context, "updateThreadPage hubId:" + hubId + "|contactId:" + contactId + "|hubAddress:" + hubAddress + "|fragmentHubId:" + fragmentHubId + "***");

                    if(hubId == fragmentHubId)
                    {
                        String title = Functions.formatHubAddress(context, contactId, hubAddress);

                        ((HubThreadFragment)fragment).refreshAdapter(hubId, messageStatus, ((HubThreadFragment)fragment).showCheckboxes(), -1, ((HubThreadFragment)fragment).getContent(), (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0) ? true : false);
                        
                        ((HubThreadFragment)fragment).setHeaderTitle(title);
                    }
                }
                else if(fragment instanceof HubFragment)
                {
                    ((HubFragment)fragment).refreshAdapter(cursorLatestHub);
                }

                // Every thread of the latest hub is scanned so each media image gets cached or
                // fetched.
                Cursor cursor = (contentManager == null) ? null : contentManager.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(context));
                if((cursor != null) && (cursor.getCount() > 0))
                {
                    for(int index = 0; index < cursor.getCount(); index+=1)
                    {
                        cursor.moveToPosition(index);

                        long threadId = cursor.getLong(cursor.getColumnIndex("threadid"));

                        String medias = cursor.getString(cursor.getColumnIndex("medias"));
                        // A blank medias column leaves an empty array, so the media branch below
                        // is skipped.
                        JSONArrayWrapper mediasJSONArray = new JSONArrayWrapper();

                        if(FormatUtility.isValidTrim(medias))
                        {
                            mediasJSONArray = new JSONArrayWrapper(medias.trim());
                        }

                        String imageFileString = cursor.getString(cursor.getColumnIndex("mediaTemporaryFile"));

                        // The temporary file stays null when the stored path is not valid, which
                        // skips the file load below.
                        File imageFile = FormatUtility.isValid(imageFileString) ? new File(imageFileString) : null;

                        MASCLog.i(context, "latestThreadIndex:" + index + "|threadId:" + threadId + "|imageFileString:" + (imageFileString == null ? "NULL" : imageFileString) + "|medias:" + ((mediasJSONArray == null) ? "NULL" : mediasJSONArray.toString()) + "***");

                        // Only the first media entry's URL is used for each thread.
                        if((mediasJSONArray != null) && (mediasJSONArray.length() > 0))
                        {
                            String url = mediasJSONArray.getJSONObjectWrapper(0).get("url", "");

                            Bitmap bitmapMedia = ((MascApplication)context.getApplicationContext()).getCachedBitmap(url, 360);
                            
                            if(bitmapMedia != null)
                            {
                                // When the image is already cached, the thread is updated with
                                // null, and if a row changed the temporary file is dropped so it
                                // is not loaded again; an uncached image is downloaded at size 360
                                // instead.
                                imageFile = (contentManager.updateThread(context, threadId, null) > 0) ? null : imageFile;
                            }
                            else
                            {
                                Functions.downloadImage(context, fragment, null, null, null, null, threadId, url, imageFile, 360, false, -1);
                            }
                        }

                        MASCLog.i(context, "imageFile:" + ((imageFile != null) && imageFile.exists() ? imageFile.getPath() : "DNE") + "***");
                        
                        // The file is decoded on the thread pool only when it exists and no bitmap
                        // is cached under its path at size 360.
                        if((imageFile != null) && imageFile.exists() && (((MascApplication)context.getApplicationContext()).getCachedBitmap(imageFile.getAbsolutePath(), 360) == null))
                        {
                            new LoadBitmapFromFile(context, null, null, null, null, imageFile.getAbsolutePath(), 360, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageFile.getPath());
                        }
                    }
                }
                // The thread cursor is closed once every row has been visited.
                if((cursor != null) && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
            // The latest hub cursor stays open only when a showing hub fragment took it as its
            // adapter data; an empty cursor or any other fragment closes it here.
            if((cursorLatestHub != null) && !cursorLatestHub.isClosed() && !((fragment instanceof HubFragment) && (cursorLatestHub.getCount() > 0)))
            {
                cursorLatestHub.close();
            }
        }
        catch(JSONException e)
        {
            // A malformed medias value ends the scan for the rest of the threads; the error is
            // logged to the app folder under downloads.
            MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }
    }

    /**
     * Runs as the APIListener callback for every request started with this object as listener, and
     * relies on the context and push fields that onReceive stored first.
     */
    @Override
    public void onBackendResponse(int requestCode, final String responseString)
    {
        // Refresh token responses are shown as "[hidden]" in this log and the two below, so tokens
        // are never written out.
        MASCLog.e(context, "onBackendResponse requestCode:" + requestCode + "|response:" + ((responseString != null) ? ((requestCode != Constants.API_REFRESH_TOKEN) ? responseString : "[hidden]") : "NULL") + "***");
        
        try
        {
            // A blank response leaves an empty object, so the status getters still run and no
            // branch sees status 200.
            JSONObjectWrapper response = new JSONObjectWrapper();
            if(FormatUtility.isValidTrim(responseString))
            {
                response = new JSONObjectWrapper(responseString.trim());
            }
            int statusCode = APIResponse.getStatusCode(response);
            String responseStatusMessage = APIResponse.getStatusMessage(response);
            String responseError = APIResponse.getError(response);
            String result = APIResponse.getResult(response);
            String resultSimple = APIResponse.getResultSimple(response);
            MASCLog.w(context, "onBackendResponse requestCode:" + requestCode + "|statusCode:" + statusCode + "|reason:" + responseStatusMessage + "|error:" + responseError + "***");
            MASCLog.w(context, "onBackendResponse requestCode:" + requestCode + "|result:" + ((requestCode != Constants.API_REFRESH_TOKEN) ? result : "[hidden]") + "***");
            MASCLog.w(context, "onBackendResponse requestCode:" + requestCode + "|resultSimple:" + ((requestCode != Constants.API_REFRESH_TOKEN) ? resultSimple : "[hidden]") + "***");

            // Fragment, account, display type and content manager are read once and shared by
            // every case below.
            final MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)context.getApplicationContext()).getFragment();
            MASCLog.w(context, "fragmentName:" + ((fragment != null) ? fragment.getClass().getName() : "NULL") + "***");
            final long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
            final int hubDisplayType = SharedPreferencesWrapper.getHubDisplayType(context);
            final ContentManager contentManager = ((MascApplication)context.getApplicationContext()).openContentManager();

            switch(requestCode)
            {
                case Constants.API_REFRESH_TOKEN:
                    // After a successful refresh and token parse, the same choice as onReceive is
                    // made: one thread item for a placeholder, otherwise the hub list.
                    if(statusCode == 200)
                    {
                        boolean parseSuccess = APIResponse.parseToken(context, result);
                        if(parseSuccess && HardwareUtility.isInternetAvailable(context))
                        {
                            String tokenType = SharedPreferencesWrapper.getSessionTokenType(context);
                            String accessToken = SharedPreferencesWrapper.getSessionAccessToken(context);
                            if(sucessOptimizedNotification)
                            {
                                APIRequest.queryThreadItem(context, this, null, false, hubId, threadId, accountId, tokenType, accessToken);
                            }
                            else
                            {
                                APIRequest.queryHub(context, this, null, (!(fragment instanceof AppLaunchSecurityFragment) && (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0)) ? true : false, 0, accountId, tokenType, accessToken);
                            }
                        }
                    }
                    break;
                case Constants.API_FETCH_STATISTICS:
                    // Statistics are stored per account, and a showing statistics fragment is
                    // redrawn only when storing them succeeded.
                    if(statusCode == 200)
                    {
                        if(FormatUtility.isValidTrim(result))
                        {
                            JSONObjectWrapper statisticsObject = new JSONObjectWrapper(result.trim());
                            boolean parseSuccess = SharedPreferencesWrapper.setStatistics(context, accountId, statisticsObject);
                            if(parseSuccess && (fragment instanceof SettingStats))
                            {
                                ((SettingStats)fragment).refreshViews();
                            }
                        }
                    }
                    break;
                case Constants.API_QUERY_HUB_DATA:
                    // A status 200 with the literal result "null" means no hub data to apply, so a
                    // showing hub fragment is reloaded from the local database instead.
                    if((statusCode == 200) && ((resultSimple != null) && resultSimple.contentEquals("null")))
                    {
                        if(fragment instanceof HubFragment)
                        {
                            // This cursor is handed to the adapter and is not closed here.
                            final Cursor cursorOldHub = (contentManager == null) ? null : contentManager.selectHubDisplayByType(accountId, hubDisplayType);
                            // The refresh is posted to the looper of the thread running this
                            // callback, so it runs after this method returns.
                            new Handler().post(new Runnable()
                            {
                                public void run()
                                {
                                    ((HubFragment)fragment).refreshAdapter(cursorOldHub);
                                }
                            });
                        }
                        else if(fragment instanceof HubThreadFragment)
                        {
                        }
                    }
                    else if(FormatUtility.isValidTrim(resultSimple))
                    {
                        // The page number comes from the response's hubQueryPage value, defaulting
                        // to 0; account id, page, hub JSON and "0" go to SetHubDataTask as its
                        // four string arguments.
                        JSONArrayWrapper hubArray = new JSONArrayWrapper(resultSimple.trim());
                        String hubQueryPageString = response.get("hubQueryPage", "");
                        int hubQueryPage = (hubQueryPageString != null) && hubQueryPageString.trim().matches("[0-9]+") ? Integer.valueOf(hubQueryPageString.trim()) : 0;
                        new SetHubDataTask(context, null, new SetHubDataTask.SetHubDataTaskListener()
                        {
                            public void onSetHubDataComplete(Context context, boolean changed, long hubId, int queryPage)
                            {
                                MASCLog.w(context, "onSetHubDataComplete success:" + changed + "|queryPage:" + queryPage + "***");

                                // Only a change in stored data refreshes the page, plays the sound
                                // and vibration while in the foreground, and sets the badge to the
                                // local unread total, even when that total is 0.
                                if(changed)
                                {
                                    updateThreadPage(context, 762);

                                    if(((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0)
                                    {
                                        HardwareUtility.playSoundAsset(context, "pop_drip.wav");
                                        HardwareUtility.vibrate(context, 90);
                                    }

                                    int messageStatusCount = Functions.countAllUnreadItems(context);

                                    Badge.setBadge(context, messageStatusCount);
                                }
                            }
                        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(accountId), String.valueOf(hubQueryPage), (hubArray == null ? new JSONArrayWrapper() : hubArray).toString(), String.valueOf(0)});
                    }
                    else
                    {
                        // Neither a "null" result nor hub data: the badge falls back to the
                        // payload number, or 0.
                        Badge.setBadge(context, (badgeCount != null) && badgeCount.trim().matches("[0-9]+") ? Integer.valueOf(badgeCount.trim()) : 0);
                    }
                
                    // A push that made no placeholder shows its system notification here, after
                    // any hub data response, and only while no top activity is started.
                    if(!sucessOptimizedNotification && (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() <= 0))
                    {
                        JSONObjectWrapper extraIntent = new JSONObjectWrapper();
                        extraIntent.put("intentExtraHubId", hubId);
                        extraIntent.put("intentExtraThreadId", threadId);
                        extraIntent.put("intentExtraAccountId", accountId);
                        Functions.showNotification(context, Functions.getAppName(context), message.replaceAll(Functions.getAppName(context) + "[ \\-]+", ""), extraIntent.toString(), showNotification);
                    }
                    break;
                case Constants.API_QUERY_HUB_THREAD_ITEM:
                    if((statusCode == 200) && FormatUtility.isValidTrim(resultSimple))
                    {
                        // The local hubId and threadId below shadow the fields, so the fields keep
                        // the values from the push.
                        JSONObjectWrapper threadObject = new JSONObjectWrapper(resultSimple.trim());
                        if(threadObject != null)
                        {
                            long threadId = threadObject.get("id", -1);
                            long hubId = threadObject.get("hubID", -1);
                            String sid = threadObject.get("sid", "");
                            String to = threadObject.get("to", "");
                            String from = threadObject.get("from", "");
                            String subject = threadObject.get("subject", "");
                            String body = threadObject.get("body", "");
                            int threadType = threadObject.get("type", -1);
                            int threadDirection = threadObject.get("direction", -1);
                            int messageState = threadObject.get("status", -1);
                            JSONArrayWrapper mediasArray = threadObject.get("medias", new JSONArrayWrapper());
                            // The entry date is kept null while a top activity is started and
                            // taken from the server otherwise.
                            String entryDate = (((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0) ? null : threadObject.get("entryDate", "");
                            int OPID = threadObject.get("profileID", -1);
                            String profileName = threadObject.get("profileName", "");
                            // The placeholder row is overwritten with the server's thread; a
                            // positive count means rows changed and triggers the refresh, sound
                            // and badge update.
                            int effect = contentManager.updateThread(context, threadId, hubId, sid, to, from, subject, body, threadType, threadDirection, messageState, mediasArray, entryDate, OPID, profileName, 742, true);
                            if(effect > 0)
                            {
                                updateThreadPage(context, 761);

                                if(((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0)
                                {
                                    HardwareUtility.playSoundAsset(context, "pop_drip.wav");
                                    HardwareUtility.vibrate(context, 90);
                                }

                                int badgeCountInt = Functions.countAllUnreadItems(context);
                                Badge.setBadge(context, badgeCountInt);
                            }
                        }
                    }
                    else
                    {
                        // A failed or empty thread response sets the badge from the payload
                        // number, or 0.
                        Badge.setBadge(context, (badgeCount != null) && badgeCount.trim().matches("[0-9]+") ? Integer.valueOf(badgeCount.trim()) : 0);
                    }
                    break;
                default:
                    break;
            }

            // While in the foreground, every response except statistics asks for fresh statistics;
            // leaving out the statistics case keeps each statistics reply from requesting another.
            if((((MascApplication)context.getApplicationContext()).getTopActivitiesStarted() > 0) && (requestCode != Constants.API_FETCH_STATISTICS))
            {
                String tokenType = SharedPreferencesWrapper.getSessionTokenType(context);
                String accessToken = SharedPreferencesWrapper.getSessionAccessToken(context);
                APIRequest.fetchStatistics(context, this, null, false, accountId, tokenType, accessToken);
            }
        }
        catch(JSONException e)
        {
            // Malformed JSON in any response is logged to the app folder under downloads, which
            // also skips the statistics request above.
            MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
        }
    }
}
