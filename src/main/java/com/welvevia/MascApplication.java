/*
 * Application-wide state for the app: on creation it deletes a debug log file, starts the Facebook
 * SDK and binds to MASCDataService, then hands the bound service out through getDataService and
 * tells a registered listener once the connection arrives. The rest is process-lifetime state that
 * activities and fragments share: subscription and login flags, the current top activity, base
 * activity and fragment, a started-activity counter, lists of pending messages, back-stack ids,
 * pending image URLs and read hub ids, a redirect URL map, a bitmap cache and a database content
 * manager. Most collections are created on first use, but getRedirectingUrls can still return
 * null. Only the tracker getter is synchronized; the lists and flags have no locking.
 */
package com.welvevia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.BaseApplication;
import com.belrifen.dev.entities.BitmapCache;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welvevia.activities.TopActivity;
import com.welvevia.database.ContentManager;
import com.welvevia.models.Message;
import com.welvevia.wrappers.MASCLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Overrides the BaseApplication hooks onBaseApplicationCreate and onBaseApplicationTerminate,
 * where the data service binding is made and released.
 */
public class MascApplication extends BaseApplication {
    private Tracker tracker;
    /**
     * Null until onServiceConnected runs, and set back to null in onServiceDisconnected.
     */
    private MASCDataService dataService;

    private BitmapCache bitmapCache;
    private TopActivity topActivity;
    private FragmentActivity fragmentActivity;
    private JSONObjectWrapper createAccountObject;
    /**
     * Created lazily by addMessage or getAllMessages; the list is sorted by id just before each
     * append.
     */
    private ArrayList<Message> pendingMessages;
    /**
     * Stays null until the first addBackStackEntryId, which is why getBackStackEntryIdsSize can
     * report -1.
     */
    private ArrayList<String> backStack;
    private ArrayList<String> pendingImages;
    private ArrayList<Long> readHubIds;
    /**
     * addRedirectingUrl keeps the first value stored for a key, but setRedirectingUrls swaps the
     * whole map and may set it to null.
     */
    private HashMap<String, String> redirectingUrls;
    private ContentManager contentManager;
    private Fragment fragment;

    private MascApplicationListener listener;
    private String azureGCMRegistrationId;
    private boolean isTrialSubscription;
    private boolean isBaseProdSubscription;
    private boolean isFreshLogin;
    private boolean globalDNDEnabled;
    /**
     * Has no lower bound, so a decrement without a matching increment makes it negative.
     */
    private int topActivitiesStarted;

    /**
     * Defaults: trial subscription on, base production subscription, fresh login and global DND
     * off.
     */
    public MascApplication() {
        tracker = null;

        isTrialSubscription = true;
        isBaseProdSubscription = false;
        isFreshLogin = false;
        globalDNDEnabled = false;

        topActivitiesStarted = 0;

        fragment = null;
    }

    @Override
    protected void onBaseApplicationCreate() {
        try {
            // Runs on every start, so the debug log written in the app's Download folder does not
            // outlive the previous launch.
            boolean writtenFileDeleted = DebugLog.deleteWrittenFile(this, Utilities.getAppFolder(this, "Download"));
            MASCLog.w(this, "onBaseApplicationCreate writtenFileDeleted:" + writtenFileDeleted + "***");

            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);

            Intent intent=new Intent(this, MASCDataService.class);

            // BIND_AUTO_CREATE creates the service if it is not running. The binding completes
            // asynchronously, so dataService is still null right after this call; code that needs
            // it at startup should set a listener and wait for onDataServiceStarted.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            MASCLog.print(this, e);
        } catch (Exception e) {
            MASCLog.print(this, e);
        }
    }

    @Override
    public void onBaseApplicationTerminate() {
        MASCLog.w(this, "onBaseApplicationTerminate");

        // Releases the binding made at creation; Android does not call onServiceDisconnected for a
        // deliberate unbind, so dataService keeps its last value.
        unbindService(serviceConnection);
    }

    public MASCDataService getDataService() {
        MASCLog.w(this, "getDataService dataService:" + (dataService != null ? "OKAY" : "NULL") + "***");

        return dataService;
    }

    /**
     * The listener fires only for a connection that arrives after it is set; if the service is
     * already bound, onDataServiceStarted is not repeated, so check getDataService as well.
     */
    public void setMascApplicationListener(MascApplicationListener listener) {
        MASCLog.w(this, "setMascApplicationListener");

        this.listener = listener;
    }

    /**
     * Synchronized so concurrent first calls build a single tracker from the R.xml.analytics
     * configuration; the context is used only on that first call.
     */
    public synchronized Tracker getGoogleAnalyticsTrackerInstance(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            tracker = analytics.newTracker(R.xml.analytics);
        }

        return tracker;
    }

    /**
     * Gathers sign-up fields into one JSON object across calls; the value is masked in the log. On
     * a JSONException the pair is logged and dropped.
     */
    public void addCreateAccountObject(String key, Object value) {
        try {
            MASCLog.w(this, "addCreateAccountObject key:" + key + "|value:" + (value != null ? "<hidden>" : "NULL") + "***");

            if (createAccountObject == null)
                createAccountObject = new JSONObjectWrapper();

            createAccountObject.put(key, value);
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }
    }

    /**
     * The empty wrapper returned before any field is added is not stored, so writing to it has no
     * effect on later calls.
     */
    public JSONObjectWrapper getCreateAccountObject() {
        if (createAccountObject == null)
            return new JSONObjectWrapper();

        return createAccountObject;
    }

    public void setAzureGCMRegistrationId(String azureGCMRegistrationId) {
        MASCLog.w(this, "setAzureGCMRegistrationId azureGCMRegistrationId:" + azureGCMRegistrationId + "***");

        this.azureGCMRegistrationId = azureGCMRegistrationId;
    }

    public String getAzureGCMRegistrationId() {
        return azureGCMRegistrationId;
    }

    public void setTrialSubscription(boolean isTrialSubscription) {
        MASCLog.w(this, "setTrialSubscription isTrialSubscription:" + isTrialSubscription + "***");

        this.isTrialSubscription = isTrialSubscription;
    }

    public boolean isTrialSubscription() {
        return isTrialSubscription;
    }

    public void setBaseProdSubscription(boolean isBaseProdSubscription) {
        MASCLog.w(this, "setBaseProdSubscription isBaseProdSubscription:" + isBaseProdSubscription + "***");

        this.isBaseProdSubscription = isBaseProdSubscription;
    }

    public boolean isBaseProdSubscription() {
        return isBaseProdSubscription;
    }

    public void setFreshLogin(boolean isFreshLogin) {
        MASCLog.w(this, "setFreshLogin isFreshLogin:" + isFreshLogin + "***");

        this.isFreshLogin = isFreshLogin;
    }

    public boolean isFreshLogin() {
        return isFreshLogin;
    }

    public void setGlobalDNDEnabled(boolean globalDNDEnabled) {
        MASCLog.w(this, "setGlobalDNDEnabled globalDNDEnabled:" + globalDNDEnabled + "***");

        this.globalDNDEnabled = globalDNDEnabled;
    }

    public boolean getGlobalDNDEnabled() {
        return globalDNDEnabled;
    }

    public void incrementTopActivitiesStarted() {
        topActivitiesStarted++;

        MASCLog.w(this, "incrementTopActivitiesStarted topActivitiesStarted:" + topActivitiesStarted + "***");
    }

    public void decrementTopActivitiesStarted() {
        topActivitiesStarted--;

        MASCLog.w(this, "decrementTopActivitiesStarted topActivitiesStarted:" + topActivitiesStarted + "***");
    }

    public int getTopActivitiesStarted() {
        return topActivitiesStarted;
    }

    public void setFragment(Fragment fragment) {
        MASCLog.w(this, "setFragment fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setMASCBaseActivity(FragmentActivity fragmentActivity) {
        MASCLog.w(this, "setMASCBaseActivity:" + (fragmentActivity != null ? fragmentActivity.getLocalClassName() : "NULL") + "***");

        this.fragmentActivity = fragmentActivity;
    }

    public FragmentActivity getMASCBaseActivity() {
        return fragmentActivity;
    }

    public void setTopActivity(TopActivity topActivity) {
        MASCLog.w(topActivity, "setTopActivity topActivity:" + (topActivity != null ? topActivity.getLocalClassName() : "NULL") + "***");

        this.topActivity = topActivity;
    }

    public TopActivity getTopActivity() {
        return topActivity;
    }

    /**
     * Creates the manager once and reopens its database when closed. It returns null rather than a
     * closed manager, so if opening fails the caller gets null while contentManager stays set.
     */
    public ContentManager openContentManager() {
        if (contentManager == null)
            contentManager = new ContentManager();

        if (!isContentManagerOpen())
            contentManager.openSQliteManager(this);

        return isContentManagerOpen() ? contentManager : null;
    }

    public boolean isContentManagerOpen() {
        if (contentManager != null)
            return contentManager.isDatabaseOpen();
        else
            return false;
    }

    /**
     * Leaves the instance in place, so the next openContentManager reopens the same manager.
     */
    public void closeContentManager() {
        if (isContentManagerOpen())
            contentManager.closeSQLiteManager();
    }

    /**
     * Sorts the existing list ascending by id, then appends, so the new message always lands last
     * whatever its id. Returns the message on success, or null for a null message or any caught
     * exception.
     */
    public Message addMessage(Message message) {
        try {
            if (pendingMessages == null)
                pendingMessages = new ArrayList<Message>();

            Collections.sort(pendingMessages, new Comparator<Message>() {
                public int compare(Message message, Message compareToMessage) {
                    // Ids 5 and 3 give 5 - 3 = 2, a positive result, so 3 sorts before 5.
                    return (int)(message.getId() - compareToMessage.getId());
                }
            });

            // ArrayList.add returns true, so in practice this logging branch is taken only for a
            // null message.
            if (message == null || !pendingMessages.add(message))
                MASCLog.w(this, "addMessage message:" + (message != null ? message.getJSONObject() : "NULL") + "***");
            else
                return message;
        } catch (ConcurrentModificationException e) {
            MASCLog.print(this, e);
        } catch (Exception e) {
            MASCLog.print(this, e);
        }

        return null;
    }

    /**
     * Never returns null: with no pending messages it returns a new empty Message, which callers
     * must tell apart by its contents.
     */
    public Message getFirstMessage() {
        if (pendingMessages != null && pendingMessages.size() > 0)
            return pendingMessages.get(0);
        else
            return new Message();
    }

    /**
     * Returns the shared list itself, so changes made by the caller change the application's
     * pending messages.
     */
    public ArrayList<Message> getAllMessages() {
        if (pendingMessages == null)
            pendingMessages = new ArrayList<Message>();

        return pendingMessages;
    }

    /**
     * Matches by id only, so another Message object with the same id is removed.
     */
    public boolean removeMessage(Message message) {
        return removeMessage(message.getId());
    }

    /**
     * Removes only the first message with the id. The break is needed because continuing a
     * for-each loop after removing from the list would throw ConcurrentModificationException.
     */
    public boolean removeMessage(long messageId) {
        boolean removed = false;

        if (pendingMessages == null)
            return removed;

        for (Message message : pendingMessages) {
            if (messageId == message.getId()) {
                MASCLog.w(this, "removeMessage messageId:" + messageId + "***");

                removed = pendingMessages.remove(message);

                break;
            }
        }

        return removed;
    }

    /**
     * Returns false only when the list was never created; an already empty list still returns
     * true.
     */
    public boolean removeAllMessages() {
        if (pendingMessages != null) {
            pendingMessages.clear();

            return true;
        }

        return false;
    }

    /**
     * Ids are kept unique: adding one that is present returns false and leaves the list unchanged.
     */
    public boolean addBackStackEntryId(String id) {
        MASCLog.w(this, "addBackStackEntryId id:" + id + "***");

        if (backStack == null)
            backStack = new ArrayList<String>();

        if (!containsBackStackEntryId(id))
            return backStack.add(id);
        else
            return false;
    }

    public boolean containsBackStackEntryId(String id) {
        return backStack != null ? backStack.contains(id) : false;
    }

    /**
     * Returns -1 before any id was added and 0 once the list exists but is empty, so callers can
     * tell the two apart.
     */
    public int getBackStackEntryIdsSize() {
        if (backStack != null) {
            int backStackEntrySize = backStack.size();

            MASCLog.w(this, "getBackStackEntryIdsSize:" + backStackEntrySize + "***");

            return backStackEntrySize;
        } else
            return -1;
    }

    /**
     * Removes by equals on the string, and returns false when the list was never created.
     */
    public boolean removeBackStackEntryId(String id) {
        MASCLog.w(this, "removeBackStackEntryId id:" + id + "***");

        if (containsBackStackEntryId(id))
            return backStack.remove(id);

        return false;
    }

    /**
     * The cache is created on first use by any of these four methods; the url, maxCache and this
     * context are passed straight to BitmapCache.
     */
    public Bitmap addCachedBitmap(String url, int maxCache, Bitmap bitmap) {
        if (bitmapCache == null)
            bitmapCache = new BitmapCache();

        return bitmapCache.add(this, url, maxCache, bitmap);
    }

    public void removeCachedBitmap(String url, int maxCache) {
        if (bitmapCache == null)
            bitmapCache = new BitmapCache();

        bitmapCache.remove(this, url, maxCache);
    }

    public Bitmap getCachedBitmap(String url, int maxCache) {
        if (bitmapCache == null)
            bitmapCache = new BitmapCache();

        return bitmapCache.get(this, url, maxCache);
    }

    public void clearCachedBitmap() {
        if (bitmapCache == null)
            bitmapCache = new BitmapCache();

        bitmapCache.clear();
    }

    /**
     * The id is boxed to Long, and contains compares by value, so each hub id is stored at most
     * once.
     */
    public boolean addReadHubId(long hubId) {
        if (readHubIds == null)
            readHubIds = new ArrayList<Long>();

        if (!readHubIds.contains(hubId))
            return readHubIds.add(hubId);
        else
            return false;
    }

    public ArrayList<Long> getReadHubIds() {
        if (readHubIds == null)
            readHubIds = new ArrayList<Long>();

        return readHubIds;
    }

    public void clearReadHubIds() {
        if (readHubIds == null)
            readHubIds = new ArrayList<Long>();

        readHubIds.clear();
    }

    /**
     * Duplicates are allowed here: a url added twice stays in the list until removePendingImage
     * has been called twice.
     */
    public boolean addPendingImage(String url) {
        MASCLog.w(this, "addPendingImage url:" + url + "***");

        if (pendingImages == null)
            pendingImages = new ArrayList<String>();

        return pendingImages.add(url);
    }

    public boolean removePendingImage(String url) {
        MASCLog.w(this, "removePendingImage url:" + url + "***");

        if (pendingImages == null)
            pendingImages = new ArrayList<String>();

        return pendingImages.remove(url);
    }

    public boolean containsPendingImage(String url) {
        if (pendingImages == null)
            pendingImages = new ArrayList<String>();

        boolean contains = pendingImages.contains(url);

        MASCLog.w(this, "containsPendingImage contains:" + contains + "|url:" + url + "***");

        return contains;
    }

    /**
     * The first mapping for a key wins; a later call with the same key returns false and keeps the
     * old value.
     */
    public boolean addRedirectingUrl(String keyUrl, String valueUrl) {
        MASCLog.e(this, "addRedirectingUrl keyUrl:" + keyUrl + "|valueUrl:" + valueUrl + "***");

        if (redirectingUrls == null)
            redirectingUrls = new HashMap<String, String>();

        if (!redirectingUrls.containsKey(keyUrl)) {
            redirectingUrls.put(keyUrl, valueUrl);

            return true;
        }

        MASCLog.e(this, "addRedirectingUrl keyUrl already exists.");

        return false;
    }

    /**
     * Returns null when the map is missing, empty or lacks the key, and also when the key is
     * mapped to null.
     */
    public String getRedirectingUrl(String keyUrl) {
        if (redirectingUrls != null && redirectingUrls.size() > 0 && redirectingUrls.containsKey(keyUrl)) {
            String redirectingUrlValue = redirectingUrls.get(keyUrl);

            MASCLog.e(this, "getRedirectingUrl redirectingUrlValue:" + (redirectingUrlValue != null ? redirectingUrlValue : "NULL") + "***");

            return redirectingUrlValue;
        }

        return null;
    }

    /**
     * Stores the caller's map reference, replacing any entries added by addRedirectingUrl.
     */
    public void setRedirectingUrls(HashMap<String, String> redirectingUrls) {
        MASCLog.e(this, "setRedirectingUrls redirectingUrlsSize:" + (redirectingUrls != null ? redirectingUrls.size() : "NULL") + "***");

        this.redirectingUrls = redirectingUrls;
    }

    public HashMap<String, String> getRedirectingUrls() {
        return redirectingUrls;
    }

    /**
     * Implemented by whoever calls setMascApplicationListener; only one listener is held at a
     * time.
     */
    public interface MascApplicationListener {
         void onDataServiceStarted();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MASCLog.w(MascApplication.this, "onServiceConnected componentName:" + (componentName != null ? componentName.getClassName() : "NULL") + "|listener:" + (listener != null ? "OK" : "NULL") + "***");

            // The cast relies on the service returning its LocalBinder, which holds a direct
            // reference to the service in this process.
            MASCDataService.LocalBinder localBinder = (MASCDataService.LocalBinder)iBinder;

            dataService = localBinder.getService();

            // Android runs this callback on the main thread, so the listener is notified there.
            if (listener != null)
                listener.onDataServiceStarted();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MASCLog.w(MascApplication.this, "onServiceDisconnected componentName:" + (componentName != null ? componentName.getClassName() : "NULL") + "***");

            // Called when the service's process is lost; later getDataService calls return null
            // until the system reconnects.
            dataService = null;
        }
    };
}
