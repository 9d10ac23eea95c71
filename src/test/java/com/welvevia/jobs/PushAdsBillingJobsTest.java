/*
 * Tests push notifications, launcher badge counts, interstitial and rewarded ads, in-app billing
 * and the polling fallback, each starting from a new account and sign-in. Several switches are
 * process-wide: the push hook and the SMS limit live in system properties, and purchase approval
 * and ad fill are static test switches. tearDown clears all of them after every test. Activities
 * started for a result are brought back by hand through returnTo, which destroys the finished one
 * and delivers its result to main before main resumes. The qualifiers fix the screen size for the
 * views that are laid out and then clicked by child index.
 */
package com.welvevia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.gms.ads.MobileAds;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.android.vending.billing.IabHelper;
import com.welvevia.AppDriver;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.HubThreadActivity;
import com.welvevia.activities.LoginActivity;
import com.welvevia.activities.MainActivity;
import com.welvevia.activities.SplashActivity;
import com.welvevia.activities.WebViewCommonActivity;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushAdsBillingJobsTest {
    /**
     * Runs even when a test fails, so a push hook, approval, ad fill or SMS limit set by one test
     * never reaches the next.
     */
    @After
    public void tearDown() {
        System.getProperties().remove(backend.Backend.PUSH_KEY);
        IabHelper.approvePurchasesForTest(false);
        MobileAds.fillAdsForTest(false);
        System.clearProperty("backend.limit.sms");
    }

    /** Sign-in registers the device; a message pushed while the app is in the background posts notification 99, whose tap leads through the splash screen to the hub. */
    @Test
    public void messagePushInBackgroundNotifiesAndOpensApp() throws Exception {
        AppDriver driver = new AppDriver();
        // The launcher is registered before sign-in so badge broadcasts have a receiver from the
        // first update.
        actAsLauncher();
        String number = AppDriver.createAccount("5558000001", "Secret123", "555");
        backend.Backend.inbound(number, "5558000901", 1, 0, "First hello");
        // Waits for the push registration, so pushes sent later reach a registered app.
        MascApplication app = signInRegistered(driver, "5558000001");
        pushTo(app);
        // Pausing and stopping puts the app in the background, so the next push posts a
        // notification instead of updating a screen.
        driver.controller.pause().stop();
        backend.Backend.inbound(number, "5558000901", 1, 0, "Second hello");
        driver.run(2000);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99);
        assertNotNull(notification);
        assertEquals("Second hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both inbound messages are still unread, so the count handed to the launcher is 2.
        assertEquals(2, badge());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getStringExtra("notificationIntentExtra").contains("intentExtraHubId"));
        // The tap's saved intent starts the splash screen, and follow allows up to 15 s for it to
        // hand over to main.
        driver.start(tap);
        Activity main = driver.follow(15000);
        assertTrue(main instanceof MainActivity);
        assertEquals(tap.getStringExtra("notificationIntentExtra"), main.getIntent().getStringExtra("notificationIntentExtra"));
        driver.run(2000);
        assertTrue(String.valueOf(AppDriver.texts(main.getWindow().getDecorView())), AppDriver.texts(main.getWindow().getDecorView()).contains("Second hello"));
    }

    /** Rules: with no ad to show the thread opens without one; a push for the open thread shows in it, one for another thread does not but counts in the badge; admin-suspend signs out. */
    @Test
    public void pushForOpenThreadVsOtherThreadBadgeAndAdminSuspend() throws Exception {
        AppDriver driver = new AppDriver();
        actAsLauncher();
        String number = AppDriver.createAccount("5558000002", "Secret123", "555");
        backend.Backend.inbound(number, "5558000911", 1, 0, "Hello from A");
        backend.Backend.inbound(number, "5558000912", 1, 0, "Hello from B");
        MascApplication app = signInRegistered(driver, "5558000002");
        pushTo(app);
        Activity main = driver.current();
        // Saved before follow() makes driver.controller point at the ad.
        ActivityController<? extends Activity> mainController = driver.controller;
        openHub(main, "Hello from B");
        Activity ad = driver.follow(3000);
        assertTrue(ad instanceof WebViewCommonActivity);
        // Closing the ad finishes it; returnTo then passes its result to main, which starts the
        // thread.
        ad.findViewById(R.id.webviewImageCloseButton).performClick();
        Activity thread = returnTo(driver, mainController);
        assertTrue(thread instanceof HubThreadActivity);
        driver.run(2000);
        // A push for the thread that is open must appear in it.
        backend.Backend.inbound(number, "5558000912", 1, 0, "More from B");
        driver.run(3000);
        List<String> texts = AppDriver.texts(thread.getWindow().getDecorView());
        assertTrue(String.valueOf(texts), texts.contains("More from B"));
        // A push for another thread must not appear in the open one.
        backend.Backend.inbound(number, "5558000911", 1, 0, "More from A");
        driver.run(3000);
        texts = AppDriver.texts(thread.getWindow().getDecorView());
        assertFalse(String.valueOf(texts), texts.contains("More from A"));
        // A's two items; B's, read in the open thread, don't count.
        assertEquals(2, badge());
        // The app is in the foreground, so no notification is posted for either push.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99));
        Bundle suspend = new Bundle();
        suspend.putString("type", "admin-suspend");
        assertTrue(NotificationsManager.deliver(app, suspend));
        assertTrue(driver.follow(1000) instanceof LoginActivity);
        // -1 as the session account id shows the sign-out cleared the stored session.
        assertEquals(-1, SharedPreferencesWrapper.getSessionAccountId(app));
    }

    /** Before a thread the app's own ad (from FetchAdTask) and a network ad take turns; the own ad's image leads to its page, then the thread opens; with no network ad the thread opens without one. */
    @Test
    public void interstitialTakesTurnsAndNoAdGoesOnWithoutOne() throws Exception {
        AppDriver driver = new AppDriver();
        String number = AppDriver.createAccount("5558000003", "Secret123", "555");
        backend.Backend.inbound(number, "5558000921", 1, 0, "Hello from C");
        Activity main = driver.signIn("5558000003", "Secret123");
        ActivityController<? extends Activity> mainController = driver.controller;
        openHub(main, "Hello from C");
        Activity ad = driver.follow(3000);
        assertTrue(ad instanceof WebViewCommonActivity);
        // The ad opens on the stored image URL fetched earlier, and that URL must be https.
        assertEquals(SharedPreferencesWrapper.getAdImageUrl(main), ad.getIntent().getStringExtra(WebViewCommonActivity.EXTRA_URL));
        assertTrue(SharedPreferencesWrapper.getAdImageUrl(main).startsWith("https://"));
        ad.findViewById(R.id.webviewImage).performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(SharedPreferencesWrapper.getAdDestinationUrl(main), page.getStringExtra(WebViewCommonActivity.EXTRA_URL));
        // The page was started for a result, so its RESULT_OK reply is handed to the ad by hand
        // before returnTo brings main back.
        shadowOf(ad).receiveResult(page, Activity.RESULT_OK, null);
        Activity thread = returnTo(driver, mainController);
        assertTrue(thread instanceof HubThreadActivity);
        // The thread is destroyed and main restored so the hub can be clicked again.
        driver.controller.pause().stop().destroy();
        driver.controller = mainController;
        mainController.restart().resume();
        driver.run(1000);
        // This time the turn falls to a network ad. No fill was switched on in this test, so the
        // thread opens directly.
        openHub(main, "Hello from C");
        Activity next = driver.follow(3000);
        assertTrue(String.valueOf(next), next instanceof HubThreadActivity);
    }

    /** The purchase and its gate: the billing stand-in leaves the purchase unpaid, so no subscription is recorded and the purchase stays offered; a purchase the test approves is thanked for, recorded, and read back as the base subscription when connectivity returns. */
    @Test
    public void purchaseLeftUnpaidKeepsGateApprovedOneIsRecorded() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.createAccount("5558000004", "Secret123", "555");
        Activity main = driver.signIn("5558000004", "Secret123");
        MascApplication app = (MascApplication) main.getApplication();
        main.findViewById(R.id.headerSubtitleButton).performClick();
        driver.run(1500);
        // The first try runs with approval off, so billing replies as unavailable.
        main.findViewById(R.id.mascNumbersPurchaseBaseButton).performClick();
        driver.run(1000);
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains("Billing service unavailable on device."));
        ShadowDialog.getLatestDialog().findViewById(R.id.customModalButtonSingle).performClick();
        // Even after connectivity returns and the app reads the subscription again, the unpaid
        // purchase leaves it false.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        driver.run(3000);
        assertFalse(app.isBaseProdSubscription());
        // Reset by tearDown.
        IabHelper.approvePurchasesForTest(true);
        main.findViewById(R.id.mascNumbersPurchaseBaseButton).performClick();
        driver.run(2000);
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains(main.getString(R.string.purchase_thank_you_message)));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        driver.run(3000);
        // The approved purchase is read back as the base subscription only after this connectivity
        // broadcast.
        assertTrue(app.isBaseProdSubscription());
    }

    /** MASCDataService: with the three notification switches turned off in Settings, the hub is polled every 15 s, so an inbound text shows without a push. */
    @Test
    public void allNotificationsOffPollsTheHubEvery15Seconds() throws Exception {
        AppDriver driver = new AppDriver();
        String number = AppDriver.createAccount("5558000005", "Secret123", "555");
        Activity main = driver.signIn("5558000005", "Secret123");
        main.findViewById(R.id.actionbarIconDrawer).performClick();
        AppDriver.frames(main);
        ListView drawer = main.findViewById(R.id.mainDrawerList);
        // Drawer row 6 opens settings, and settings row 9 opens the notification switches.
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        AppDriver.frames(main);
        driver.run(1000);
        ListView settings = main.findViewById(R.id.settingsList);
        settings.performItemClick(settings.getChildAt(9), 9, 9);
        driver.run(1500);
        // Each switch is clicked with its own wait, so its save finishes before the next one.
        for (int id : new int[]{R.id.settingNotificationsEmailSwitchButton, R.id.settingNotificationsSMSSwitchButton, R.id.settingNotificationsVoicemailSwitchButton}) {
            main.findViewById(id).performClick();
            driver.run(1500);
        }
        for (String kind : new String[]{"sms", "email", "voicemail"}) {
            // The default of true makes a missing key fail the check as well.
            assertFalse(kind, SharedPreferencesWrapper.getAccountNotification(main).get(kind, true));
        }
        // Goes back at most three times, stopping as soon as the hub list is showing.
        for (int i = 0; i < 3 && main.findViewById(R.id.hubList) == null; i++) {
            main.onBackPressed();
            driver.run(1000);
        }
        backend.Backend.inbound(number, "5558000941", 1, 0, "Polled hello");
        // Waiting 16 s is longer than the 15 s interval, so at least one poll runs after the
        // message arrives.
        driver.run(16000);
        assertTrue(String.valueOf(AppDriver.texts(main.findViewById(R.id.hubList))), AppDriver.texts(main.findViewById(R.id.hubList)).contains("Polled hello"));
    }

    /** Over the lite limit the user watches a rewarded video: ResetAdCountersTask clears the counters and the pending message is sent again; a filled network interstitial shows before a thread, which then opens. */
    @Test
    public void rewardedVideoResendsOverLimitMessageAndFilledInterstitialOpensThread() throws Exception {
        AppDriver driver = new AppDriver();
        String number = AppDriver.createAccount("5558000006", "Secret123", "555");
        backend.Backend.inbound(number, "5558000951", 1, 0, "Hello from E");
        Activity main = driver.signIn("5558000006", "Secret123");
        ActivityController<? extends Activity> mainController = driver.controller;
        openHub(main, "Hello from E");
        driver.follow(3000).findViewById(R.id.webviewImageCloseButton).performClick();
        Activity thread = returnTo(driver, mainController);
        assertTrue(thread instanceof HubThreadActivity);
        driver.run(2000);
        // With a limit of 1 the first send passes and the second is refused with the lite-limit
        // modal; tearDown clears the limit.
        System.setProperty("backend.limit.sms", "1");
        send(driver, thread, "Within the limit");
        send(driver, thread, "Over the limit");
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains(thread.getString(R.string.lite_limit_sms_reached_message)));
        // Ads are filled before the neutral button is clicked, so the rewarded video completes and
        // the reset can run.
        MobileAds.fillAdsForTest(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.customModalVerticalThreeButtonNeutral).performClick();
        driver.run(3000);
        assertEquals("Resending message...", ShadowToast.getTextOfLatestToast());
        assertFalse(String.valueOf(dialogTexts()), ShadowDialog.getLatestDialog().isShowing());
        ListView items = thread.findViewById(R.id.hubThreadList);
        // The last row is built fresh from the adapter, so it reflects the resent message's
        // current state.
        View last = items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items);
        assertTrue(AppDriver.texts(last).contains("Over the limit"));
        assertNotEquals(View.VISIBLE, last.findViewById(R.id.hubThreadItemOutboundFailedMessageLayout).getVisibility());
        thread.finish();
        returnTo(driver, mainController);
        driver.run(1000);
        // The hub row now shows the latest text, so it is found by "Over the limit".
        openHub(main, "Over the limit");
        Activity next = driver.follow(3000);
        // The filled network interstitial starts no activity here, so the next activity followed
        // is the thread.
        assertTrue(String.valueOf(next), next instanceof HubThreadActivity);
    }

    private static void send(AppDriver driver, Activity thread, String text) {
        ((TextView) thread.findViewById(R.id.messageContent)).setText(text);
        thread.findViewById(R.id.messageSendButton).performClick();
        // The wait lets the send request and any limit modal finish before the next action.
        driver.run(3000);
    }

    private static MascApplication signInRegistered(AppDriver driver, String phone) {
        Activity main = driver.signIn(phone, "Secret123");
        assertNotNull(main);
        MascApplication app = (MascApplication) main.getApplication();
        // Polls up to 50 times at 100 ms, about 5 s, for the push registration id.
        for (int i = 0; i < 50 && app.getAzureGCMRegistrationId() == null; i++) {
            driver.run(100);
        }
        assertNotNull(app.getAzureGCMRegistrationId());
        return app;
    }

    /** The system's part when the current activity, started for a result from main, has finished: main gets the result and comes back; returns what main starts then. */
    private static Activity returnTo(AppDriver driver, ActivityController<? extends Activity> mainController) {
        driver.run(500);
        Activity finished = driver.current();
        assertTrue(finished.isFinishing());
        // The finished activity is destroyed before main gets its result, and main resumes only
        // after the result has arrived.
        driver.controller.pause().stop().destroy();
        shadowOf(mainController.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        driver.controller = mainController;
        mainController.restart().resume();
        return driver.follow(3000);
    }

    private static List<String> dialogTexts() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog has been shown, so a contains() check fails instead
        // of throwing.
        return dialog == null ? java.util.Collections.<String>emptyList() : AppDriver.texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the hub row that shows the given text. */
    private static void openHub(Activity main, String text) {
        ListView list = main.findViewById(R.id.hubList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no hub row shows " + text + ": " + AppDriver.texts(list));
    }

    /** The notification hub's part: each item the backend stand-in pushes reaches the app as a push. */
    private static void pushTo(final Context app) {
        // System properties is a Hashtable of objects, so the backend can fetch this consumer by
        // PUSH_KEY and call it for every item it pushes to an account.
        System.getProperties().put(backend.Backend.PUSH_KEY, (BiConsumer<Integer, String>) (accountId, json) -> {
            // Each pushed item must carry body, hubID, id and from fields; a missing one makes the
            // get() call fail.
            JsonObject thread = JsonParser.parseString(json).getAsJsonObject();
            Bundle push = new Bundle();
            push.putString("message", thread.get("body").getAsString());
            push.putString("hubid", thread.get("hubID").getAsString());
            push.putString("threadid", thread.get("id").getAsString());
            push.putString("sender", thread.get("from").getAsString());
            push.putString("silent", "0");
            NotificationsManager.deliver(app, push);
        });
    }

    /** A launcher that takes badge counts, so ShortcutBadger has one to hand them to. */
    private static void actAsLauncher() {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        shadowOf(AppDriver.app().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /** The last count handed to the launcher, or -1. */
    private static int badge() {
        // Scans the recorded broadcasts from newest to oldest, so the most recent badge count
        // wins.
        List<Intent> sent = shadowOf(AppDriver.app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
