/*
 * Drives the help menu, invitation sharing, the rating dialog and the app's own ad through the
 * real screens under Robolectric, signing in a new account for each test through AppDriver.
 * Screens hand over through the driver: the tests read driver.controller right after follow to
 * keep the new screen's controller, and returnResult passes a finished screen's result to its
 * caller and resumes that caller, standing in for the back stack by hand. Effects that leave no
 * view behind, such as backend replies and tweets, are found in the app's log through logged. Web
 * pages are not rendered; tapLink reads the loaded page and hands its link to the web view client.
 */
package com.welvevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvevia.AppDriver;
import com.welvevia.R;
import com.welvevia.activities.AboutActivity;
import com.welvevia.activities.HubThreadActivity;
import com.welvevia.activities.InviteFriendsActivity;
import com.welvevia.activities.WebViewCommonActivity;
import com.welvevia.activities.WebViewTwitterActivity;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.HelpSubmenuFragment;
import com.welvevia.fragments.SettingStats;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Invite friends, help, legal pages, about and rating, web pages and ads. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    /**
     * One day in milliseconds, used to move rating dates.
     */
    private static final long DAY = 86400000L;
    /**
     * JUnit makes a new instance for each test method, so every test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void helpListOpensSupportUsageInviteLegalPagesAndAbout() throws Exception {
        AppDriver.createAccount("5557000101", "secret1", "212");
        Activity main = driver.signIn("5557000101", "secret1");
        // a browser on the phone, for the support portal
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Row 7 shows the help submenu fragment inside the main activity.
        openDrawerRow(main, 7);
        assertTrue(top(main) instanceof HelpSubmenuFragment);
        ListView list = main.findViewById(R.id.helpSubmenuList);
        assertTrue(AppDriver.texts(list).containsAll(
                List.of("Support", "Usage", "Invite Friends", "Privacy Policy", "Terms of Use", "About")));
        // clickRow drops earlier started intents first, so each intent returned is the one this
        // row started.
        Intent support = clickRow(main, list, 0);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://helpdesk.example", support.getDataString());
        assertEquals(InviteFriendsActivity.class.getName(), clickRow(main, list, 2).getComponent().getClassName());
        Intent privacy = clickRow(main, list, 3);
        // Legal rows start AboutActivity with the page title and the HTML body in extras; the
        // Terms row's body heading differs from its title.
        assertEquals("Privacy Policy", privacy.getStringExtra(AboutActivity.ABOUT_PAGE_TITLE));
        assertTrue(privacy.getStringExtra(AboutActivity.ABOUT_PAGE_MESSAGE).startsWith("<h3>Privacy Policy</h3>"));
        Intent terms = clickRow(main, list, 4);
        assertEquals("Terms of Use", terms.getStringExtra(AboutActivity.ABOUT_PAGE_TITLE));
        assertTrue(terms.getStringExtra(AboutActivity.ABOUT_PAGE_MESSAGE).startsWith("<h3>Terms of Service</h3>"));
        // Row 5's intent is kept for the about page check below.
        Intent about = clickRow(main, list, 5);
        // Row 1 opens inside the main activity: the top fragment becomes SettingStats.
        list.performItemClick(null, 1, 1);
        driver.run(500);
        assertTrue(top(main) instanceof SettingStats);
        // the pages themselves
        Activity policyPage = driver.start(privacy);
        assertEquals("Privacy Policy", policyPage.getTitle().toString());
        // The privacy screen's content is a WebView set as the first child of the content view and
        // loaded with data and a base URL.
        WebView policyView = (WebView) ((ViewGroup) policyPage.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(policyView).getLastLoadDataWithBaseURL().data.contains("We keep your messages"));
        Activity aboutPage = driver.start(about);
        // The first text on the about screen must begin with the version line.
        assertTrue(AppDriver.texts(aboutPage.findViewById(android.R.id.content)).get(0).startsWith("MASC Version "));
    }

    @Test
    public void inviteFriendsSharesTheInvitationCodeByFacebookMailTextAndTwitter() throws Exception {
        AppDriver.createAccount("5557000102", "secret1", "212");
        Activity main = driver.signIn("5557000102", "secret1");
        openDrawerRow(main, 8);
        // Row 8 opens InviteFriendsActivity; its controller is kept so results can be handed back
        // to it later.
        Activity invite = driver.follow(1000);
        ActivityController<? extends Activity> inviteController = driver.controller;
        // The invitation code is W followed by the session account id, which the stored code must
        // match.
        String code = "W" + SharedPreferencesWrapper.getSessionAccountId(invite);
        assertEquals(code, SharedPreferencesWrapper.getAccountInvitationCode(invite));
        // The shared text has two spaces before the code, while the Facebook quote below is
        // checked with one.
        String text = "Join me on MASC. Use my invitation code:  " + code;

        invite.findViewById(R.id.inviteFriendsFacebookShareButton).performClick();
        Intent facebook = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The Facebook share starts FacebookActivity; the quote is found in the string form of its
        // extras.
        assertTrue(facebook.getExtras().toString().contains("quote=Join me on MASC. Use my invitation code: " + code));

        invite.findViewById(R.id.inviteFriendsEmailShareButton).performClick();
        // The mail button starts a chooser whose EXTRA_INTENT holds the mailto intent; only that
        // inner intent is checked.
        Intent mail = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(text + " when you sign up.", mail.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.inviteFriendsTwitterShareButton).performClick();
        // Not yet signed in to Twitter, so the button opens WebViewTwitterActivity for sign-in.
        Activity page = driver.follow(2000);
        assertTrue(page instanceof WebViewTwitterActivity);
        // Follows the page's Authorize app link through the web view client, then hands the page's
        // result back to the invite screen.
        tapLink(page, "Authorize app");
        returnResult(page, inviteController);
        driver.run(2000);
        assertEquals("Shared on Twitter!", ShadowToast.getTextOfLatestToast());
        // The logged status is the share text followed by two spaces and an invite link.
        assertTrue(logged("returnString:" + text + "  https://invite.example/get?r=2"));
        assertTrue(SharedPreferencesWrapper.isTwitterLoggedIn(invite));
        // signed in now: the next share goes straight out
        ShadowToast.reset();
        drain(invite);
        invite.findViewById(R.id.inviteFriendsTwitterShareButton).performClick();
        driver.run(2000);
        // Once signed in, no sign-in page is started.
        assertNull(shadowOf(invite).getNextStartedActivity());
        assertEquals("Shared on Twitter!", ShadowToast.getTextOfLatestToast());

        // The Text button opens the new message footer in this activity with the share text and a
        // link filled in.
        invite.findViewById(R.id.inviteFriendsTextShareButton).performClick();
        driver.run(500);
        assertTrue(top(invite) instanceof FooterNewMessageFragment);
        assertEquals(text + "  https://invite.example/get?r=4",
                ((TextView) invite.findViewById(R.id.messageContent)).getText().toString());
    }

    @Test
    public void twitterLoginCancelledOrDeniedStoresNothingAndTweetsNothing() throws Exception {
        AppDriver.createAccount("5557000103", "secret1", "212");
        Activity main = driver.signIn("5557000103", "secret1");
        openDrawerRow(main, 8);
        Activity invite = driver.follow(1000);
        ActivityController<? extends Activity> inviteController = driver.controller;
        // backed out of the sign-in page
        invite.findViewById(R.id.inviteFriendsTwitterShareButton).performClick();
        Activity page = driver.follow(2000);
        // Back on the sign-in page must still finish it, since returnResult asserts that the page
        // is finishing.
        page.onBackPressed();
        returnResult(page, inviteController);
        // "Cancel" on the sign-in page
        invite.findViewById(R.id.inviteFriendsTwitterShareButton).performClick();
        page = driver.follow(2000);
        tapLink(page, "Cancel");
        // Cancel still finishes with RESULT_OK; the checks below show the app nonetheless stores
        // no sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        returnResult(page, inviteController);
        driver.run(2000);
        // Neither path leaves a toast, a Twitter login flag, a stored token or a logged share
        // status.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(!SharedPreferencesWrapper.isTwitterLoggedIn(invite));
        assertEquals("", SharedPreferencesWrapper.getTwitterToken(invite));
        assertTrue(!logged("shareTwitter status:"));
    }

    @Test
    public void ratingOfFourOrMoreOpensTheStorePage() throws Exception {
        String number = AppDriver.createAccount("5557000104", "secret1", "212");
        // An inbound message gives the account a conversation, so the hub has a thread to open.
        backend.Backend.inbound(number, "2125550104", 1, 0, "Hello from a friend");
        // The first rating date is set three days back, before sign-in, so it is already stored
        // when a thread opens.
        SharedPreferencesWrapper.setFirstRatingReviewTimestamp(AppDriver.app(), System.currentTimeMillis() - 3 * DAY);
        Activity main = driver.signIn("5557000104", "secret1");
        ActivityController<? extends Activity> mainController = driver.controller;
        // openThread closes the app's own ad if it comes first in the hub.
        FragmentActivity thread = openThread(main, mainController);
        rate(thread, 4);
        // The rating reaches the backend, and the log shows a 200 reply.
        assertTrue(logged("onBackendResponse requestCode:500|statusCode:200"));
        drain(thread);
        // Four stars leads to a modal offering Rate Us; tapping it starts the store page for the
        // app's package.
        tap(modal(thread), "Rate Us");
        Intent store = shadowOf(thread).getNextStartedActivity();
        assertEquals("market://details?id=com.welvevia", store.getDataString());
        shadowOf(thread).receiveResult(store, Activity.RESULT_OK, new Intent());
        // After the store returns, the next rating date is set to 1, the same value the three-star
        // case leaves.
        assertEquals(1, SharedPreferencesWrapper.getNextRatingReviewTimestamp(thread));
    }

    @Test
    public void ratingDialogFollowsItsDatesAndThresholds() throws Exception {
        String number = AppDriver.createAccount("5557000105", "secret1", "212");
        backend.Backend.inbound(number, "2125550105", 1, 0, "Hello from a friend");
        SharedPreferencesWrapper.setFirstRatingReviewTimestamp(AppDriver.app(), System.currentTimeMillis() - 3 * DAY);
        Activity main = driver.signIn("5557000105", "secret1");
        ActivityController<? extends Activity> mainController = driver.controller;
        // two days after the first launch, with a conversation: asked; 5 stars, "Later": asked again in 7 days
        FragmentActivity thread = openThread(main, mainController);
        rate(thread, 5);
        drain(thread);
        tap(modal(thread), "Later");
        // Later pushes the next date seven days ahead, checked within one minute.
        long next = SharedPreferencesWrapper.getNextRatingReviewTimestamp(thread);
        assertTrue(Math.abs(next - System.currentTimeMillis() - 7 * DAY) < 60000);
        // Later starts nothing.
        assertNull(shadowOf(thread).getNextStartedActivity());
        closeThread(thread, mainController);
        // Reopened right away, the thread shows no rating dialog while the next date lies in the
        // future.
        assertNull(ratingDialog(openThread(main, mainController)));
        // the seven days have passed: asked again; under 4 stars: never asked again
        preferences().edit().putLong("ratingReviewNextTimestamp", System.currentTimeMillis() - 1000).commit();
        // driver.current() is the thread still open from the reopening above; it is closed so that
        // a fresh thread checks the dates again.
        closeThread(driver.current(), mainController);
        thread = openThread(main, mainController);
        rate(thread, 3);
        // Three stars sets the next date to 1 and shows no follow-up modal.
        assertEquals(1, SharedPreferencesWrapper.getNextRatingReviewTimestamp(thread));
        assertNull(thread.getSupportFragmentManager().findFragmentByTag("CustomModalFragment"));
        closeThread(thread, mainController);
        assertNull(ratingDialog(openThread(main, mainController)));
    }

    @Test
    public void mascAdImageOpensItsPageAndRecordsTheClick() throws Exception {
        String number = AppDriver.createAccount("5557000106", "secret1", "212");
        backend.Backend.inbound(number, "2125550106", 1, 0, "Hello from a friend");
        Activity main = driver.signIn("5557000106", "secret1");
        ActivityController<? extends Activity> mainController = driver.controller;
        // the app's own ad, stored at the start, comes before the first thread opened
        clickHubItem(main);
        // The first hub row opens WebViewCommonActivity with the ad image instead of the thread.
        Activity ad = driver.follow(2000);
        assertTrue(String.valueOf(ad), ad instanceof WebViewCommonActivity);
        // The ad's controller is kept so the linked page's result can be returned to it.
        ActivityController<? extends Activity> adController = driver.controller;
        driver.run(1000);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.webviewImageLayout).getVisibility());
        assertNotNull(((android.widget.ImageView) ad.findViewById(R.id.webviewImage)).getDrawable());
        // Tapping the image opens a web view loaded with the ad's stored destination URL.
        ad.findViewById(R.id.webviewImage).performClick();
        Activity page = driver.follow(1000);
        assertEquals(SharedPreferencesWrapper.getAdDestinationUrl(page),
                shadowOf((WebView) page.findViewById(R.id.webviewWebview)).getLastLoadedUrl());
        page.onBackPressed();
        // Back from the page returns to the ad, which must then be finishing; its result goes on
        // to the main screen.
        returnResult(page, adController);
        assertTrue(ad.isFinishing());
        returnResult(ad, mainController);
        driver.run(2000);
        // The click is recorded with the stored ad id, and the backend answers 200.
        assertTrue(logged("recordClickedAd adId:" + SharedPreferencesWrapper.getAdId(main)));
        assertTrue(logged("onBackendResponse requestCode:436|statusCode:200"));
        // first launched today: no rating asked
        Activity thread = driver.follow(1000);
        assertTrue(thread instanceof HubThreadActivity);
        driver.run(1000);
        assertNull(ratingDialog((FragmentActivity) thread));
    }

    /** Opens the drawer with its action bar button and taps a row, letting the drawer slide as on screen. */
    private void openDrawerRow(Activity activity, int row) {
        // The drawer is opened with its action bar button, and settleDrawer runs the slide both
        // before and after the row tap.
        activity.findViewById(R.id.actionbarIconDrawer).performClick();
        settleDrawer(activity);
        ListView drawer = activity.findViewById(R.id.mainDrawerList);
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getItemIdAtPosition(row));
        settleDrawer(activity);
        driver.run(500);
    }

    /** The drawer slides in computeScroll, which runs when the screen is drawn: draw its frames. */
    private static void settleDrawer(Activity activity) {
        View layout = activity.findViewById(R.id.mainDrawerLayout);
        // Sixty rounds of computeScroll with 20 ms of main looper time each, 1.2 s in all, to let
        // the slide finish.
        for (int i = 0; i < 60; i++) {
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Drops the activities started so far (such as the start-up permission requests). */
    private static void drain(Activity activity) {
        // Each call to getNextStartedActivity takes one intent off the shadow's queue, so looping
        // until null empties it.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // not the step under test
        }
    }

    private Intent clickRow(Activity activity, ListView list, int row) {
        drain(activity);
        // Clicked with no child view; the position and the id are both the row index.
        list.performItemClick(null, row, row);
        driver.run(300);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Fragment top(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top; null when there are
        // none.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private void clickHubItem(Activity main) {
        ListView hub = main.findViewById(R.id.hubList);
        // The hub must have loaded at least one row; row 0 is the app's ad when one comes first,
        // otherwise the conversation.
        assertTrue(hub.getCount() > 0);
        hub.performItemClick(null, 0, hub.getItemIdAtPosition(0));
    }

    /** Taps the first conversation; when the app's own ad comes first, closes it. Returns the thread screen. */
    private FragmentActivity openThread(Activity main, ActivityController<? extends Activity> mainController) {
        clickHubItem(main);
        Activity next = driver.follow(2000);
        // The ad's close button finishes it; its result goes back to main, which then starts the
        // thread.
        if (next instanceof WebViewCommonActivity) {
            driver.run(500);
            next.findViewById(R.id.webviewImageCloseButton).performClick();
            returnResult(next, mainController);
            next = driver.follow(2000);
        }
        assertTrue(String.valueOf(next), next instanceof HubThreadActivity);
        driver.run(1000);
        return (FragmentActivity) next;
    }

    private void closeThread(Activity thread, ActivityController<? extends Activity> mainController) {
        // Finishing alone does not run the lifecycle here, so the thread's controller is driven to
        // destroy and main is restarted and resumed by hand.
        thread.finish();
        driver.controller.pause().stop().destroy();
        driver.controller = mainController;
        mainController.restart().resume();
        driver.run(500);
    }

    private static View ratingDialog(FragmentActivity activity) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ShowRatingDialogFragment");
        // Returns a view only when the fragment exists, has a dialog and that dialog is showing;
        // null otherwise, which the tests read as not asked.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null
                : dialog.getDialog().getWindow().getDecorView();
    }

    private static View modal(FragmentActivity activity) {
        android.support.v4.app.DialogFragment modal = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("CustomModalFragment");
        assertNotNull("modal", modal);
        // Fails with the message modal when no CustomModalFragment is present.
        return modal.getDialog().getWindow().getDecorView();
    }

    private void rate(FragmentActivity thread, int stars) {
        View dialog = ratingDialog(thread);
        assertNotNull("rating dialog", dialog);
        ((RatingBar) dialog.findViewById(R.id.dialogRatingBar)).setRating(stars);
        dialog.findViewById(R.id.dialogRatingSendButton).performClick();
        driver.run(1500);
    }

    /** Taps the control that shows this label. */
    private void tap(View root, String label) {
        View view = find(root, label);
        assertNotNull(label, view);
        // Walks up from the matched text to the nearest ancestor with a click listener, since a
        // label may sit inside a clickable container.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.run(300);
    }

    private static View find(View view, String label) {
        // Views that are not visible are skipped with their whole subtree; text matches ignore
        // case, and the first depth-first match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Acts as the web view's engine: loads its page and follows the link with this label as a tap would. */
    private static void tapLink(Activity page, String label) throws Exception {
        WebView web = page.findViewById(R.id.webviewWebview);
        // Downloads the page the web view loaded last and looks for an anchor whose text is
        // exactly the label; the label goes into the pattern unescaped.
        String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + label + "</a>").matcher(html);
        assertTrue(html, m.find());
        // The href is handed to the client's shouldOverrideUrlLoading, as the engine would on a
        // tap.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
    }

    /** Hands the finished activity's result to the one that started it, which comes back to the front. */
    private void returnResult(Activity finished, ActivityController<? extends Activity> to) {
        // The finished activity must be finishing; its start intent, result code and result data
        // go to the caller.
        assertTrue(finished.isFinishing());
        shadowOf(to.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // driver.controller still belongs to the finished screen here, so it is torn down before
        // the caller becomes current.
        driver.controller.pause().stop().destroy();
        driver.controller = to;
        to.restart().resume();
        driver.run(300);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any log entry whose message contains the text counts, whatever its tag or level.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The app's own preferences file, for a test's own call standing in for days passing. */
    private static SharedPreferences preferences() throws Exception {
        // The private getSharedPreferencesMethod is called by reflection with the application,
        // giving the same file the wrapper reads.
        Method method = SharedPreferencesWrapper.class.getDeclaredMethod("getSharedPreferencesMethod", android.content.Context.class);
        method.setAccessible(true);
        return (SharedPreferences) method.invoke(null, AppDriver.app());
    }
}
