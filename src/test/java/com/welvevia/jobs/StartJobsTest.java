/*
 * Drives the app under Robolectric from first launch to sign-out, one AppDriver per test instance,
 * and checks which screens are reached, what SharedPreferencesWrapper reads back and which dialogs
 * appear. Every test that needs a user first creates one with AppDriver.createAccount, using its
 * own phone number, and then signs in with driver.signIn. Dialogs are found by polling
 * Robolectric's list of shown dialogs for a piece of text. They are answered by clicking the view
 * that shows a button label. The static field shown links one wait to the next, so an answered
 * dialog is never matched twice. The tests move the app forward only through driver.run and
 * driver.follow calls.
 */
package com.welvevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.AppDriver;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.CreateAccountActivity;
import com.welvevia.activities.LandingPageActivity;
import com.welvevia.activities.LoginActivity;
import com.welvevia.activities.MainActivity;
import com.welvevia.activities.TopActivity;
import com.welvevia.fragments.HubFragment;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Start-up, landing page, sign in, initial processes and sign out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Shared by every account the tests create, so each sign-in and the direct token request in
     * loginGates send the same value.
     */
    private static final String PASSWORD = "secret123";
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh driver; state in
     * static fields, such as shown below, is not reset this way.
     */
    private final AppDriver driver = new AppDriver();

    /** A fresh install runs the splash (service bound, reference data cached) to the landing page. */
    @Test
    public void firstRunReachesLandingPageWithItsWelcomeAndButtons() {
        driver.launch();
        // The first screen the splash leads to must be the landing page; the checks that follow
        // read what start-up stored.
        Activity landing = driver.follow(15000);
        assertTrue(landing instanceof LandingPageActivity);
        assertNotNull(((MascApplication) AppDriver.app()).getDataService());
        assertEquals(37, SharedPreferencesWrapper.getPreferenceVersion(landing));
        // States and timezones must be stored as valid JSON array text, and the two content
        // strings must contain the titles checked.
        assertTrue(JSONArrayWrapper.isValid(SharedPreferencesWrapper.getStates(landing)));
        assertTrue(JSONArrayWrapper.isValid(SharedPreferencesWrapper.getTimezones(landing)));
        assertTrue(SharedPreferencesWrapper.getContentTermsString(landing).contains("Terms"));
        assertTrue(SharedPreferencesWrapper.getContentPrivacyPolicyString(landing).contains("Privacy"));
        // Throws an AssertionError unless the lite modal shows within dialogShowing's wait; the
        // dialog is left open, and the buttons below are still clicked on the landing activity.
        dialogShowing(driver, landing.getString(R.string.landing_page_lite_modal_message));

        landing.findViewById(R.id.landingPageSignupButton).performClick();
        // The sign-up start is read back from Robolectric's shadow, which records started intents
        // with their request codes; the landing activity is still the one whose next button is
        // clicked.
        ShadowActivity.IntentForResult signUp = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(CreateAccountActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(605, signUp.requestCode);
        landing.findViewById(R.id.landingPageReturningUserLoginButton).performClick();
        // Unlike sign-up, the returning-user button must actually bring LoginActivity forward.
        assertTrue(driver.follow(1000) instanceof LoginActivity);
    }

    /** Sign in through the login screen stores the session and account and opens the hub. */
    @Test
    public void signInOpensTheHub() throws Exception {
        // Each test signs up a different phone number, so an account made by another test never
        // answers for this one.
        String number = AppDriver.createAccount("5551000001", PASSWORD, "212");
        Activity main = driver.signIn("5551000001", PASSWORD);
        assertTrue(main instanceof MainActivity);
        // The hub is checked through the fragment the application holds, not through the
        // activity's views.
        assertTrue(((MascApplication) AppDriver.app()).getFragment() instanceof HubFragment);
        assertTrue(SharedPreferencesWrapper.getSessionAccountId(main) > 0);
        assertEquals("5551000001", SharedPreferencesWrapper.getAccountCredentialsUsername(main));
        assertEquals(2, SharedPreferencesWrapper.getAccountType(main));
        // The first two characters of the number createAccount returned are dropped, so only the
        // rest must appear in the text of the stored number list.
        assertTrue(SharedPreferencesWrapper.getAccountMASCNumbers(main).toString().contains(number.substring(2)));
    }

    /** Start routing: an active session opens the hub, a signed-out user who signed in before gets the login screen. */
    @Test
    public void splashRoutesBySession() throws Exception {
        AppDriver.createAccount("5551000002", PASSWORD, "212");
        assertTrue(driver.signIn("5551000002", PASSWORD) instanceof MainActivity);
        // Tears down the signed-in activity through its controller while the stored session stays,
        // so the next launch starts from the splash with a session present.
        driver.controller.pause().stop().destroy();
        driver.launch();
        assertTrue(driver.follow(15000) instanceof MainActivity);
        // Signs out through the preferences alone, so the next launch sees a user who has signed
        // in before but now has no session.
        SharedPreferencesWrapper.signoutAccount(AppDriver.app());
        driver.controller.pause().stop().destroy();
        driver.launch();
        assertTrue(driver.follow(15000) instanceof LoginActivity);
    }

    /** The initial processes fill the stores; an expired session is refreshed first. */
    @Test
    public void initialProcessesLoadTheAccountAndRefreshAnExpiredToken() throws Exception {
        AppDriver.createAccount("5551000003", PASSWORD, "212");
        TopActivity main = (TopActivity) driver.signIn("5551000003", PASSWORD);
        long id = SharedPreferencesWrapper.getSessionAccountId(main);
        assertTrue(SharedPreferencesWrapper.isAppLoggedInFirstTime(main));
        // The allowed count and the statistics are read under the session's account id, so they
        // must have been stored for that id.
        assertEquals(1, SharedPreferencesWrapper.getAllowedNumberCount(main, id));
        assertTrue(SharedPreferencesWrapper.getAdId(main) > 0);
        assertTrue(SharedPreferencesWrapper.getStatisticsObject(main, id).length() > 0);
        String token = SharedPreferencesWrapper.getSessionAccessToken(main);
        // Makes the stored session stale while keeping the same access token, so a different token
        // afterwards can only come from a refresh.
        expireSession(main, token);
        main.runInitialProcesses(false);
        // Gives the refresh started above time to finish before the tokens are compared.
        driver.run(3000);
        assertNotEquals(token, SharedPreferencesWrapper.getSessionAccessToken(main));
        assertTrue(SharedPreferencesWrapper.getSessionExpirationPeriod(main) > 0);
        // The refresh must neither move away from nor finish the hub activity.
        assertTrue(main == driver.current() && !main.isFinishing());
    }

    /** Drawer "Sign out" asks (alert 201); Sign out clears the session and opens login; Exit closes. */
    @Test
    public void signOutFromTheDrawer() throws Exception {
        AppDriver.createAccount("5551000004", PASSWORD, "212");
        TopActivity main = (TopActivity) driver.signIn("5551000004", PASSWORD);
        // Row 9 of the drawer list must bring up the sign-out question that is answered below.
        chooseDrawerRow(main, 9);
        answer(driver, main.getString(R.string.do_you_wish_to_sign_out_string), main.getString(R.string.exit_string));
        // Exit only finishes the activity: the session account id is still set, as the next check
        // proves.
        assertTrue(main.isFinishing());
        assertTrue(SharedPreferencesWrapper.getSessionAccountId(main) > 0);

        // Relaunching with the session kept leads back to a TopActivity, which is signed out this
        // time.
        driver.launch();
        main = (TopActivity) driver.follow(15000);
        driver.run(2000);
        chooseDrawerRow(main, 9);
        answer(driver, main.getString(R.string.do_you_wish_to_sign_out_string), main.getString(R.string.sign_out_string));
        assertTrue(driver.follow(1000) instanceof LoginActivity);
        // After Sign out the session account id reads back as -1.
        assertEquals(-1, SharedPreferencesWrapper.getSessionAccountId(main));
    }

    /** A rejected session (401) signs the user out to the login screen. */
    @Test
    public void unauthorizedReplySignsOut() throws Exception {
        AppDriver.createAccount("5551000005", PASSWORD, "212");
        TopActivity main = (TopActivity) driver.signIn("5551000005", PASSWORD);
        // Replaces only the access token and keeps the refresh token, account id and username. The
        // next request carries a token the backend rejects, while the rest still looks like a live
        // session.
        SharedPreferencesWrapper.setSession(main, "revoked", SharedPreferencesWrapper.getSessionRefreshToken(main), "bearer", "",
                1209599, "", "", SharedPreferencesWrapper.getSessionAccountId(main), SharedPreferencesWrapper.getSessionUsername(main));
        main.runInitialProcesses(false);
        // The sign-out that follows the rejection must reach the login screen without any dialog
        // being answered.
        Activity login = driver.follow(5000);
        assertTrue(login instanceof LoginActivity);
        assertEquals(-1, SharedPreferencesWrapper.getSessionAccountId(login));
    }

    /** Sign-in gates: empty and wrong passwords show the app's error; a Pro account (type 1) is asked to downgrade. */
    @Test
    public void loginGates() throws Exception {
        AppDriver.createAccount("5551000006", PASSWORD, "212");
        driver.launch();
        // Reaches the login screen the way a returning user does, from the landing page rather
        // than through signIn.
        driver.follow(15000).findViewById(R.id.landingPageReturningUserLoginButton).performClick();
        LoginActivity login = (LoginActivity) driver.follow(1000);

        // An empty password is rejected with the app's own string resource; the wrong password
        // below shows the server's error text word for word.
        submit(login, "5551000006", "");
        answer(driver, login.getString(R.string.invalid_username_password_message_1), login.getString(R.string.ok_string));
        submit(login, "5551000006", "wrong-password");
        answer(driver, "The user name or password is incorrect.", login.getString(R.string.ok_string));
        // Neither failure may leave a session, and a failed attempt must empty the password field.
        assertEquals(-1, SharedPreferencesWrapper.getSessionAccountId(login));
        assertEquals("", ((EditText) login.findViewById(R.id.loginPassword)).getText().toString());

        // A Pro account (type 1, subscribed by the test's own calls) is asked to downgrade to Lite.
        org.json.JSONObject session = new org.json.JSONObject(http("POST", "https://api.example/token", null,
                "grant_type=password&username=5551000006&password=" + PASSWORD));
        // The token and account id come straight from the token reply, outside the app, so the
        // app's stored session is not touched.
        String token = session.getString("access_token");
        String account = "https://api.example/v2/account/" + session.getLong("as:account_id");
        // Posted before the switch, so the account already holds a subscription when it asks to
        // become type 1.
        http("POST", account + "/subscription", token, "orderId=test-order&type=2&expiryDate=");
        http("POST", account + "/switch", token, "type=1");
        submit(login, "5551000006", PASSWORD);
        // Two dialogs come in order, the downgrade question and then its confirmation; each answer
        // call skips the dialog answered before it.
        answer(driver, login.getString(R.string.downgrade_message), login.getString(R.string.downgrade_string));
        answer(driver, "Downgraded to Lite account.", login.getString(R.string.ok_string));
        assertTrue(driver.follow(5000) instanceof MainActivity);
        assertEquals(2, SharedPreferencesWrapper.getAccountType(driver.current()));
    }

    // ---- helpers ----

    private void submit(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.loginUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Clicks, then runs the app so the sign-in request and any dialog it leads to can appear;
        // callers still wait for that dialog through answer.
        driver.run(2000);
    }

    private static void expireSession(Activity a, String token) {
        // Writes the session back unchanged except the fifth value, passed as 0; after the refresh
        // the test expects getSessionExpirationPeriod to be above 0 again.
        SharedPreferencesWrapper.setSession(a, token, SharedPreferencesWrapper.getSessionRefreshToken(a),
                SharedPreferencesWrapper.getSessionTokenType(a), SharedPreferencesWrapper.getSessionTimeIssued(a), 0,
                SharedPreferencesWrapper.getSessionExpirationTime(a), SharedPreferencesWrapper.getSessionClientId(a),
                SharedPreferencesWrapper.getSessionAccountId(a), SharedPreferencesWrapper.getSessionUsername(a));
    }

    /** Opens the drawer as a swipe would and taps a row; frames run until the drawer has closed. */
    private void chooseDrawerRow(Activity main, int row) {
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        ListView list = main.findViewById(R.id.mainDrawerList);
        // Opens the drawer without animation, so it is already open after the short run below.
        drawer.openDrawer(list, false);
        driver.run(100);
        // getChildAt(row) counts only the list's laid-out child views, and the same row is passed
        // as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // 40 steps of 50 give the drawer 2000 in all to close. computeScroll is called on every
        // step because DrawerLayout moves during a settle only when asked to scroll.
        for (int frame = 0; frame < 40; frame++) {
            drawer.computeScroll();
            driver.run(50);
        }
    }

    /** The dialog last answered, so that a later wait does not take it again. */
    private static Dialog shown;

    /** Runs until a showing dialog not answered before shows the text (any case); returns that dialog's view. */
    static View dialogShowing(AppDriver driver, String text) {
        // Polls in steps of 100 up to 8000, that is 80 rounds, and runs the app between rounds so
        // that a dialog can appear.
        for (int t = 0; t < 8000; t += 100) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The dialog must still be showing and must not be the one returned last. All
                // texts of its window are joined by a bar and both sides are lower-cased, so the
                // given text may be part of a longer message.
                if (dialog != shown && dialog.isShowing()
                        && String.join("|", AppDriver.texts(dialog.getWindow().getDecorView())).toLowerCase().contains(text.toLowerCase())) {
                    // Kept in a static field, so it also carries over between tests of this class;
                    // a dialog object reused for a later prompt would not be matched again.
                    shown = dialog;
                    return dialog.getWindow().getDecorView();
                }
            }
            driver.run(100);
        }
        // Reached only after all 80 rounds found no match.
        throw new AssertionError("no dialog shows " + text);
    }

    /** Waits for the dialog showing the text, taps its button and lets the dialog close. */
    static void answer(AppDriver driver, String text, String button) {
        // The button label is the assertion message, so a failed tap names the button that could
        // not be clicked.
        assertTrue(button, tap(dialogShowing(driver, text), button));
        // Runs the app so the dialog can close and whatever the answer starts can begin.
        driver.run(300);
    }

    private static String http(String method, String url, String auth, String form) throws Exception {
        // AppDriver.http takes the form before the auth value, the reverse of this helper's
        // parameters. A null token passes null, and any other token is prefixed with bearer and a
        // space.
        return AppDriver.http(method, url, form, auth == null ? null : "bearer " + auth);
    }

    /** Clicks the clickable view that shows the given text. */
    static boolean tap(View view, String text) {
        // A text view matches only when its whole text equals the label, ignoring case; for
        // example "OK" matches "ok" but not "OK!".
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            // Walks from the matched view up through its parents to the first clickable one,
            // itself included, and returns what performClick returns.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        // Children are searched depth first in order, so the first view that matches and can be
        // clicked wins; a match with no clickable ancestor lets the search go on.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False when no view in the tree both shows the label and can be clicked.
        return false;
    }
}
