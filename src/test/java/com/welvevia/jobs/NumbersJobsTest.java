/*
 * Drives the app under Robolectric against its backend, end to end, to check the number list,
 * adding a number and the e-mail address screens. Each test creates an account, signs in through
 * the per-test AppDriver, then alternates UI actions with driver.run waits that let queued tasks
 * and replies finish. Results are checked on screen and also by querying the backend directly. The
 * static helpers at the bottom make those direct calls: token builds an "accountId accessToken"
 * pair that api splits again, and did, activeNumber and emails read the account record from the
 * empty path. The instance helpers find the current activity, its modal and its wizard dialogs, so
 * they only work once that screen is showing.
 */
package com.welvevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvevia.AppDriver;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Number profiles, adding a number, the app's e-mail addresses. */
@RunWith(RobolectricTestRunner.class)
public class NumbersJobsTest {
    /**
     * Used by createAccount, signIn and token(). token() always sends this value, so an account
     * made with any other password could not be reached by the direct backend calls.
     */
    private static final String PASSWORD = "Secret123";
    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * driver and activity controller.
     */
    private final AppDriver driver = new AppDriver();

    /** The modal's listener is static in the app: one set by an earlier test's wizard would answer this test's modals. */
    @org.junit.Before
    public void freshModalListener() {
        CustomModalFragment.setListener(null);
    }

    /** List, "DID expired" gate, set active, copy, edit (empty label refused; label, colour, call setting saved). */
    @Test
    public void numberProfiles() throws Exception {
        String own = AppDriver.createAccount("5555000101", PASSWORD, "212");
        assertNotNull(driver.signIn("5555000101", PASSWORD));
        // A second number reaches the Lite account at the backend (a test's own call), beyond its allowance of 1.
        String token = token("5555000101");
        String second = freeNumber("213");
        // The did call sits between the two switch calls. The second number is added while the
        // account is on type 1, and the account is then put back on type 2 before the app reloads
        // anything.
        api("POST", "subscription", "{\"type\":1,\"orderId\":\"J20\"}", token);
        api("POST", "switch", "{\"type\":1}", token);
        api("POST", "did", "{\"did\":{\"museNumber\":\"" + second + "\",\"label\":\"Second\"}}", token);
        api("POST", "switch", "{\"type\":2}", token);

        // Drawer row 5 shows the number list. It still holds the single number loaded at sign-in,
        // because the backend change has not been fetched yet.
        openDrawerRow(5);
        ListView list = (ListView) top().findViewById(R.id.mascNumbersList);
        assertEquals(1, list.getAdapter().getCount());
        // The reply to this refresh is the expired gate, so the modal is checked before the list.
        refreshNumbers();
        assertTrue(modalText(), modalText().contains(top().getString(R.string.expired_did_message)));
        modalButton();
        driver.run(500);
        // the expired reply shows the modal instead of refreshing the list: leave the app and come back
        driver.controller.pause().stop();
        driver.controller.restart().start().resume();
        driver.run(500);
        // The same ListView object is read again. Restart keeps the activity instance, so the
        // reload done on resume shows up in this reference.
        assertEquals(2, list.getAdapter().getCount());

        // set the second number active
        list.performItemClick(null, 1, 0);
        driver.run(1500);
        // Only the last ten digits of the picked number are compared, so a prefix the backend adds
        // to the stored number does not fail the match.
        assertTrue(activeNumber(token).endsWith(second.substring(second.length() - 10)));
        // A nonzero width shows that the row was laid out in the list after the click, and not
        // only bound by the adapter.
        assertTrue(list.getChildAt(1).findViewById(R.id.mascNumbersItemMASCNumber).getWidth() > 0);

        // copy
        row(list, 1).findViewById(R.id.mascNumbersItemCopyButton).performClick();
        String copied = ((ClipboardManager) top().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // endsWith lets the clipboard hold any tail of the stored number, in line with the
        // ten-digit comparisons used elsewhere.
        assertTrue(second.endsWith(copied));
        assertEquals(copied + " copied to clipboard.", ShadowToast.getTextOfLatestToast());

        // edit
        row(list, 1).findViewById(R.id.mascNumbersItemEditButton).performClick();
        driver.run(500);
        EditText label = (EditText) top().findViewById(R.id.mascNumberUpdateLabel);
        // A label of only spaces must be refused with the invalid-name message. After the modal is
        // dismissed, the same field is reused for the valid label.
        label.setText("  ");
        top().findViewById(R.id.headerRightButton1).performClick();
        driver.run(300);
        assertEquals(top().getString(R.string.invalid_profile_name_message), modalMessage());
        modalButton();
        label.setText("Work line");
        top().findViewById(R.id.mascNumberUpdateColorButton).performClick();
        // The colour picker is taken to be the most recent dialog and an AlertDialog; any other
        // dialog shown in between would break the cast.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // red, green and blue bars of the picker
        ViewGroupWalker.seekBars(picker.getWindow().getDecorView()).get(0).setProgress(255);
        // Only the positive button keeps the picked colour. The final check asks only that some
        // colour string was stored, not which one.
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ((android.widget.Spinner) top().findViewById(R.id.mascNumberUpdateCallSettingSpinner)).setSelection(2);
        // The wait lets the spinner's selection callback run before the save button reads the
        // form.
        driver.run(800);
        top().findViewById(R.id.headerRightButton1).performClick();
        driver.run(2000);
        // The saved profile is read from the backend and not from the screen, so the check covers
        // the request the app actually sent.
        JSONObject stored = did(token, second);
        assertEquals("Work line", stored.getString("label"));
        assertEquals(4, stored.getInt("callSetting"));
        assertTrue(stored.toString(), stored.getString("color").length() > 0);
    }

    /**
     * The account's number is recycled; "+" → modal 219 → rewarded video (the ad stand-in fills it) →
     * purchaseNumber finds room (0 + 1 <= 1) → wizard 1…7 → AddNumberTask → the new number in the list. With the
     * count used up, "+" gives the trial-limit modal 226, whose purchase the billing stand-in answers unpaid.
     */
    @Test
    public void addNumber() throws Exception {
        AppDriver.createAccount("5555000201", PASSWORD, "212");
        assertNotNull(driver.signIn("5555000201", PASSWORD));
        // The account now has no numbers, which is why the freshly refreshed list is expected to
        // be empty.
        String token = recycleNumber("5555000201");
        openDrawerRow(5);
        refreshNumbers();
        ListView list = (ListView) top().findViewById(R.id.mascNumbersList);
        assertEquals(0, list.getAdapter().getCount());

        com.google.android.gms.ads.MobileAds.fillAdsForTest(true);
        // The finally clause resets the static ad switch, so a failed assertion here cannot leave
        // ads filled for later tests.
        try {
            actionBar(R.id.actionbarIconNew).performClick();
            driver.run(300);
            assertTrue(modalText(), modalText().contains("was recycled"));
            modalButton();
            // the video's screen covers the app and closes
            driver.controller.pause().resume();
            driver.run(300);
        } finally {
            com.google.android.gms.ads.MobileAds.fillAdsForTest(false);
        }
        View step = wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_1.class);
        ((EditText) step.findViewById(R.id.mascNumberAddNumberSelectPhoneCodeInput)).setText("214");
        // The wait lets the area-code search return before its results list is read.
        driver.run(1500);
        ListView found = (ListView) step.findViewById(R.id.mascNumberAddNumberSelectPhoneList);
        // The first search result is kept so the added number can be found at the backend
        // afterwards with did().
        String chosen = (String) found.getAdapter().getItem(0);
        step.findViewById(R.id.mascNumberAddNumberSelectPhoneButton).performClick();
        driver.run(300);
        // Confirms the chosen number in the modal that follows the select button.
        modalButton();
        step = wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_2.class);
        ((EditText) step.findViewById(R.id.mascProfileWizard2Label)).setText("Shop");
        step.findViewById(R.id.mascProfileWizard2OkayButton).performClick();
        driver.run(300);
        wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_3.class).findViewById(R.id.mascProfileWizard3SelectButton).performClick();
        driver.run(300);
        wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_4.class).findViewById(R.id.mascProfileWizard4NoButton).performClick();
        driver.run(300);
        wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_5.class).findViewById(R.id.mascProfileWizard5NoButton).performClick();
        driver.run(300);
        wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_6.class).findViewById(R.id.mascProfileWizard6YesButton).performClick();
        driver.run(300);
        wizard(com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_7.class).findViewById(R.id.mascProfileWizard7ConfirmButton).performClick();
        // The longer wait lets the final step's request finish and the list reload before the
        // checks.
        driver.run(3000);

        JSONObject added = did(token, chosen);
        assertNotNull(added);
        assertEquals("Shop", added.getString("label"));
        assertEquals(2, added.getInt("callSetting"));
        // The same list reference is checked, because the wizard ran in dialogs over the unchanged
        // activity.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Shop", ((com.welvevia.models.MASCNumber) list.getAdapter().getItem(0)).getLabel());

        // the count is used up: trial limit → purchase, answered unpaid
        actionBar(R.id.actionbarIconNew).performClick();
        driver.run(300);
        assertTrue(modalText(), modalText().contains("trial mode and limited to 1 phone numbers"));
        modalButton();
        driver.run(500);
        assertTrue(modalText(), modalText().contains("Billing service unavailable"));
        // After the unpaid purchase the backend still lists exactly one number.
        assertEquals(1, new JSONObject(api("GET", "", null, token)).getJSONArray("museNumber").length());

        // bought (a test's own approval): "+" → modal 228 → the purchase page; its back arrow returns no data
        modalButton();
        // Reset in the finally clause for the same reason as the ad switch above.
        com.android.vending.billing.IabHelper.approvePurchasesForTest(true);
        try {
            actionBar(R.id.actionbarIconNew).performClick();
            driver.run(300);
            modalButton();
            driver.run(1000);
            modalButton();
            // The connectivity broadcast prompts the app to read the purchase back, and the wait
            // lets that finish.
            top().sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            driver.run(3000);
        } finally {
            com.android.vending.billing.IabHelper.approvePurchasesForTest(false);
        }
        actionBar(R.id.actionbarIconNew).performClick();
        driver.run(300);
        assertTrue(modalText(), modalText().contains("Basic MASC subscription provides 3 phone numbers."));
        // Main and its controller are saved first, because follow() makes driver.controller point
        // at the page it opens.
        FragmentActivity main = top();
        org.robolectric.android.controller.ActivityController<? extends android.app.Activity> mainController = driver.controller;
        modalButton();
        android.app.Activity page = driver.follow(1000);
        page.getWindow().getDecorView().findViewById(R.id.actionbarIconPrevious).performClick();
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between activities, so the test does the system's part
        // by hand. It destroys the page, restores main's controller, restarts main, delivers the
        // page's result, and only then resumes, the same order a real result takes.
        driver.controller.pause().stop().destroy();
        driver.controller = mainController;
        mainController.restart();
        shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        mainController.resume();
        driver.run(500);
        // The back arrow returns no data, so no number is added and the count stays at 1.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** E-mail addresses: check a name (131) → candidates (132) → add → list (133) → change → remove. */
    @Test
    public void emailAddresses() throws Exception {
        AppDriver.createAccount("5555000301", PASSWORD, "212");
        assertNotNull(driver.signIn("5555000301", PASSWORD));
        String token = token("5555000301");
        // Settings row 4 opens the e-mail screen where a name is checked.
        openSettingsRow(4);
        checkName("anna.lee");
        ListView candidates = (ListView) top().findViewById(R.id.mascEmailConfirmListview);
        // The regex pulls the quoted emailAddress value out of the candidate's text form and drops
        // everything around it.
        assertEquals("anna.lee@mail.example", candidates.getAdapter().getItem(0).toString().replaceAll(".*\"emailAddress\":\"([^\"]+)\".*", "$1"));
        candidates.performItemClick(null, 0, 0);
        driver.run(2500);
        // emails() prints the backend list in List.toString form, so one address appears in
        // brackets and none appears as "[]".
        assertEquals("[anna.lee@mail.example]", emails(token));
        ListView existing = (ListView) top().findViewById(R.id.mascEmailExistingList);
        assertTrue(AppDriver.texts(row(existing, 0)).contains("anna.lee@mail.example"));
        assertTrue(existing.getChildAt(0).findViewById(R.id.mascEmailExistingItemEmailAddress).getWidth() > 0);

        // change: the name comes back into 131, a new one is checked and picked
        row(existing, 0).findViewById(R.id.mascEmailExistingItemEditButton).performClick();
        driver.run(500);
        // Editing refills the username field with the part before the "@", ready for a new check.
        assertEquals("anna.lee", ((EditText) top().findViewById(R.id.mascEmailUsername)).getText().toString());
        checkName("anna_work");
        ((ListView) top().findViewById(R.id.mascEmailConfirmListview)).performItemClick(null, 0, 0);
        driver.run(2500);
        assertEquals("[anna_work@mail.example]", emails(token));

        // remove
        openSettingsRow(4);
        existing = (ListView) top().findViewById(R.id.mascEmailExistingList);
        row(existing, 0).findViewById(R.id.mascEmailExistingItemDeleteButton).performClick();
        driver.run(300);
        assertTrue(modalText(), modalText().contains("remove your MASC email address"));
        modalButton();
        driver.run(2500);
        assertEquals("[]", emails(token));
    }

    /** E-mail address rules: only [A-Za-z0-9._+] goes to the backend; a taken name is not offered, and one taken meanwhile is refused. */
    @Test
    public void emailNameRules() throws Exception {
        AppDriver.createAccount("5555000401", PASSWORD, "212");
        AppDriver.createAccount("5555000402", PASSWORD, "212");
        String other = token("5555000402");
        // The other account takes this address before the tested account signs in, so the check
        // must leave it out.
        api("POST", "email", "{\"emailAddress\":\"sam@mail.example\"}", other);
        assertNotNull(driver.signIn("5555000401", PASSWORD));
        openSettingsRow(4);

        // A full address, a space and a hyphen each fall outside the allowed characters. Each is
        // refused with the modal, and the e-mail screen stays current.
        for (String bad : new String[]{"sam@mail.example", "sam smith", "sam-smith"}) {
            checkName(bad);
            assertEquals("Input should be just username.", modalMessage());
            modalButton();
            assertTrue(screen() instanceof com.welvevia.fragments.MASCEmailFragment);
        }

        checkName("sam");
        ListView candidates = (ListView) top().findViewById(R.id.mascEmailConfirmListview);
        for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
            // The quotes in the match stop a longer address that merely ends the same way from
            // counting as the taken one.
            assertTrue(!candidates.getAdapter().getItem(i).toString().contains("\"sam@mail.example\""));
        }
        // the first candidate is taken by the other account before this one picks it
        String first = candidates.getAdapter().getItem(0).toString().replaceAll(".*\"emailAddress\":\"([^\"]+)\".*", "$1");
        // Taken between the check and the pick, so only the backend can refuse it when the add is
        // sent.
        api("POST", "email", "{\"emailAddress\":\"" + first + "\"}", other);
        candidates.performItemClick(null, 0, 0);
        driver.run(2000);
        assertTrue(modalText(), modalText().contains("The email address is not available."));
        // A fresh token is requested here because no token was kept for this account.
        assertEquals("[]", emails(token("5555000401")));
    }

    // ---- helpers ----

    private void openSettingsRow(int row) {
        // Drawer row 6 shows the settings list.
        openDrawerRow(6);
        ((ListView) top().findViewById(R.id.settingsList)).performItemClick(null, row, row);
        driver.run(800);
    }

    private void checkName(String name) {
        ((EditText) top().findViewById(R.id.mascEmailUsername)).setText(name);
        top().findViewById(R.id.mascEmailCheckButton).performClick();
        // The wait lets the name check return and the candidate list appear before callers read
        // it.
        driver.run(1500);
    }

    /**
     * Turns the account's museEmail array into a list string, for example two entries give "[a,
     * b]" and an empty array gives "[]".
     */
    private static String emails(String token) throws Exception {
        JSONArray list = new JSONObject(api("GET", "", null, token)).getJSONArray("museEmail");
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("emailAddress"));
        }
        return out.toString();
    }

    /** A test's own call: the network takes the account's only number back. Returns the backend token. */
    private static String recycleNumber(String phone) throws Exception {
        String token = token(phone);
        // The first number object is sent back unchanged under the "did" key, so the backend can
        // identify it by its own fields.
        JSONObject did = new JSONObject(api("GET", "", null, token)).getJSONArray("museNumber").getJSONObject(0);
        api("POST", "did/remove", new JSONObject().put("did", did).toString(), token);
        return token;
    }

    /**
     * Looks for the wizard step among the fragment manager's fragments by class. If the step is
     * absent, the AssertionError carries the modal text to show what appeared instead.
     */
    private View wizard(Class<?> step) {
        for (Fragment f : top().getSupportFragmentManager().getFragments()) {
            if (step.isInstance(f)) {
                // The step's views live in its dialog window, not in the activity, so the search
                // starts from that window's decor view.
                return ((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + step.getSimpleName() + "; modal: " + modalText());
    }

    private FragmentActivity top() {
        return (FragmentActivity) driver.current();
    }

    /**
     * Reads the fragment the application records as current, which can differ from what top()
     * reports while dialogs are open.
     */
    private Fragment screen() {
        return ((MascApplication) AppDriver.app()).getFragment();
    }

    private void openDrawerRow(int row) {
        actionBar(R.id.actionbarIconDrawer).performClick();
        // Running frames lets the drawer open before its list is clicked, and again lets it close
        // before the wait for the new screen.
        AppDriver.frames(top());
        ListView drawer = (ListView) top().findViewById(R.id.mainDrawerList);
        drawer.performItemClick(null, row, row);
        AppDriver.frames(top());
        driver.run(1000);
    }

    private View actionBar(int id) {
        // Searched from the window's decor view, because the action bar icons sit outside the
        // activity's content view.
        return top().getWindow().getDecorView().findViewById(id);
    }

    private void refreshNumbers() {
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) screen()).onRefresh();
        driver.run(2500);
    }

    private static View row(ListView list, int position) {
        // Builds a new row from the adapter with no view to reuse. Clicks on it go through the
        // adapter's own listeners even when the row is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private CustomModalFragment modal() {
        return (CustomModalFragment) top().getSupportFragmentManager().findFragmentByTag(CustomModalFragment.TAG);
    }

    private String modalText() {
        CustomModalFragment modal = modal();
        // Returns "" when no modal or dialog is showing, so a contains() check then fails and
        // prints the empty text.
        return modal == null || modal.getDialog() == null ? "" : String.valueOf(AppDriver.texts(modal.getDialog().getWindow().getDecorView()));
    }

    private String modalMessage() {
        // Unlike modalText(), this needs a modal to be showing; otherwise modal() returns null and
        // the call throws.
        return ((android.widget.TextView) modal().getDialog().findViewById(R.id.customModalMessage)).getText().toString();
    }

    /** Clicks the modal's positive (or only) button. */
    private void modalButton() {
        // The layouts are tried in this order, and isShown() skips a button whose layout is
        // present but hidden, so the first visible positive button wins.
        int[] ids = {R.id.customModalButtonSingle, R.id.customModalButtonPositive, R.id.customModalVerticalTwoButtonPositive,
                R.id.customModalVerticalThreeButtonPositive};
        for (int id : ids) {
            View button = modal().getDialog().findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                driver.run(300);
                return;
            }
        }
        throw new AssertionError("no button: " + modalText());
    }

    /** A test's own calls at the backend stand-in. */
    private static String token(String phone) throws Exception {
        // Password grant sent form-encoded; the phone is not URL-encoded, which holds for the
        // digit-only numbers used here.
        JSONObject reply = new JSONObject(http("POST", "https://api-backend.example/token",
                "grant_type=password&username=" + phone + "&password=" + PASSWORD, null));
        return reply.getString("as:account_id") + " " + reply.getString("access_token");
    }

    private static String api(String method, String path, String json, String token) throws Exception {
        // t[0] is the account id and t[1] the access token. An empty path reads the whole account
        // record.
        String[] t = token.split(" ");
        return http(method, "https://api-backend.example/v2/account/" + t[0] + "/" + path, json, "Bearer " + t[1]);
    }

    private static String freeNumber(String area) throws Exception {
        // Takes the first free number the signup search offers for the area code.
        return new JSONArray(http("GET", "https://api-backend.example/v2/account/signup/did?areaCode=" + area, null, null)).getString(0);
    }

    private static JSONObject did(String token, String number) throws Exception {
        JSONArray dids = new JSONObject(api("GET", "", null, token)).getJSONArray("museNumber");
        for (int i = 0; i < dids.length(); i++) {
            // Both sides are compared on their last ten digits, so the number passed in needs at
            // least ten characters.
            if (dids.getJSONObject(i).getString("museNumber").endsWith(number.substring(number.length() - 10))) {
                return dids.getJSONObject(i);
            }
        }
        // Null when no number matches, which addNumber's assertNotNull relies on.
        return null;
    }

    private static String activeNumber(String token) throws Exception {
        JSONArray dids = new JSONObject(api("GET", "", null, token)).getJSONArray("museNumber");
        for (int i = 0; i < dids.length(); i++) {
            // optBoolean treats a missing flag as false, so only an explicitly active number is
            // returned.
            if (dids.getJSONObject(i).optBoolean("active")) {
                return dids.getJSONObject(i).getString("museNumber");
            }
        }
        // The empty result makes the caller's endsWith check fail when no number is active.
        return "";
    }

    private static String http(String method, String url, String body, String auth) throws Exception {
        return AppDriver.http(method, url, body, auth);
    }

    /**
     * Collects seek bars depth-first in child order, so index 0 is the first bar in the picker's
     * layout.
     */
    private static final class ViewGroupWalker {
        static List<android.widget.SeekBar> seekBars(View view) {
            List<android.widget.SeekBar> out = new java.util.ArrayList<>();
            collect(view, out);
            return out;
        }

        private static void collect(View view, List<android.widget.SeekBar> out) {
            // A seek bar is collected and not searched further; other plain views end the branch.
            if (view instanceof android.widget.SeekBar) {
                out.add((android.widget.SeekBar) view);
            } else if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    collect(((android.view.ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
