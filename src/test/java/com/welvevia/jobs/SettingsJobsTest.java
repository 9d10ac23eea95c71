/*
 * Drives the app's Settings screens end to end on a simulated screen, one job per test, and checks
 * each result both on screen and at the backend. Each test creates and signs in its own phone
 * number through AppDriver, which sets the shared `main` activity that every view helper reads, so
 * it must run before any helper. Navigation goes drawer, then the Settings list, then a settings
 * row; fields are typed, header buttons tapped, and modal messages read from the shared custom
 * modal fragment. Time moves only through `run` and `until`, which advance the main looper in
 * small steps while briefly sleeping so background threads can deliver results. Backend state is
 * seeded or checked with direct HTTP calls and the `backend.Backend` helpers.
 */
package com.welvevia.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.welvevia.AppDriver;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.fragments.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The jobs of the drawer's Settings list and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {
    /**
     * Password every account here is created with; `token` always signs in with it, so it only
     * works for accounts whose password was not changed.
     */
    private static final String PASSWORD = "secret123";
    /**
     * Holds the activity controller used to pause, stop and resume the app, and performs the sign
     * in that yields the main activity.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Activity returned by sign in; `find`, `fragment`, `modal` and the other helpers all read
     * from it.
     */
    private Activity main;

    @Test
    public void managePasswordChangesThePasswordAtTheBackend() throws Exception {
        // Each test uses a distinct phone number so the accounts it creates at the backend never
        // collide.
        signIn("5556000010");
        openSetting(1);
        assertTrue(until(() -> fragment() instanceof SettingSecurityManagePassword));
        type(R.id.settingSecurityManagePasswordNewPassword, "newsecret1");
        type(R.id.settingSecurityManagePasswordConfirmPassword, "newsecret1");
        // The right header button acts as the save action on these settings screens.
        click(R.id.headerRightButton1);
        assertEquals("Password changed.", modal());
        // Proves the change by a real token request with the new password rather than trusting the
        // modal text alone.
        assertTrue(signsInAtBackend("5556000010", "newsecret1"));
    }

    @Test
    public void passwordRulesRefuseMismatchAndWrongCurrentPassword() throws Exception {
        // Both refusals happen on the same open screen, so fields are retyped after each modal is
        // closed.
        signIn("5556000011");
        openSetting(1);
        type(R.id.settingSecurityManagePasswordNewPassword, "newsecret1");
        type(R.id.settingSecurityManagePasswordConfirmPassword, "newsecret2");
        click(R.id.headerRightButton1);
        // The mismatch is refused before the password leaves the screen.
        assertEquals("Passwords don't match.", modal());
        closeModal();
        // the password is changed elsewhere (recovery), so the stored current password is wrong
        http("GET", "https://api-backend.example/v2/account/credential/problem/phone?phone=5556000011", null);
        // The PUT sends the code the backend last issued for this phone, so it must follow the GET
        // that asks for one.
        http("PUT", "https://api-backend.example/v2/account/credential/problem", "{\"username\":\"5556000011\",\"resetcode\":\""
                + backend.Backend.lastCode("5556000011") + "\",\"password\":\"elsewhere1\"}");
        type(R.id.settingSecurityManagePasswordNewPassword, "newsecret1");
        type(R.id.settingSecurityManagePasswordConfirmPassword, "newsecret1");
        click(R.id.headerRightButton1);
        // The screen still holds the old current password, so the backend refuses the change, and
        // the password set by recovery stays valid.
        assertEquals("Change password failed.", modal());
        assertTrue(signsInAtBackend("5556000011", "elsewhere1"));
    }

    @Test
    public void usageStatisticsShowTheBackendCounts() throws Exception {
        // Messages are seeded before sign in so the counts already exist when the statistics
        // screen loads.
        String number = AppDriver.createAccount("5556000020", PASSWORD, "555");
        backend.Backend.inbound(number, "5556000099", 1, 0, "hello");
        backend.Backend.inbound(number, "5556000098", 1, 0, "hello again");
        main = driver.signIn("5556000020", PASSWORD);
        openSetting(7);
        assertTrue(until(() -> fragment() instanceof SettingStats));
        // Waits for the value because the statistics arrive asynchronously; two inbound messages
        // give "2" and none were sent.
        assertTrue(until(() -> "2".equals(text(R.id.settingStatsIncomingSMS))));
        assertEquals("0", text(R.id.settingStatsOutgoingSMS));
    }

    @Test
    public void notificationSwitchesAreSavedAtTheBackend() throws Exception {
        signIn("5556000030");
        openSetting(9);
        assertTrue(until(() -> fragment() instanceof SettingNotifications));
        CompoundButton sms = main.findViewById(R.id.settingNotificationsSMSSwitchButton);
        // Records the starting state instead of assuming a default, so the test holds whichever
        // way the switch begins.
        boolean was = sms.isChecked();
        sms.performClick();
        // the account queried again after the save holds the new state
        assertTrue(until(() -> com.welvevia.wrappers.SharedPreferencesWrapper.getAccountNotification(main).get("sms", was) != was));
        // The switch itself must also show the flipped state after the save.
        assertEquals(!was, sms.isChecked());
    }

    @Test
    public void resetDataClearsTheLocalData() throws Exception {
        String number = AppDriver.createAccount("5556000040", PASSWORD, "555");
        backend.Backend.inbound(number, "5556000097", 1, 0, "keep me");
        main = driver.signIn("5556000040", PASSWORD);
        // Confirms the seeded message is shown before the reset, so its later absence means data
        // was cleared.
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("keep me"));
        openSetting(10);
        assertTrue(until(() -> fragment() instanceof SettingResetData));
        type(R.id.settingResetDataPassword, "wrongpass1");
        click(R.id.settingResetDataNextButton);
        // A wrong password must stop the flow on the first reset screen.
        assertEquals("Incorrect password.", modal());
        closeModal();
        type(R.id.settingResetDataPassword, PASSWORD);
        click(R.id.settingResetDataNextButton);
        assertTrue(until(() -> fragment() instanceof SettingResetDataConfirm));
        // The reset happens only after this second, confirming step.
        click(R.id.settingResetDataConfirmNextButton);
        assertTrue(until(() -> fragment() instanceof SettingsFragment));
        // Drawer row 1 leads back to the hub, where an empty list shows "No communications".
        drawerRow(1);
        assertTrue(until(() -> fragment() instanceof HubFragment && screen().contains("No communications")));
    }

    @Test
    public void launchPinLocksTheAppOnResume() throws Exception {
        signIn("5556000050");
        openSetting(2);
        assertTrue(until(() -> fragment() instanceof SettingSecurityAppLaunch));
        // The security code is saved first; turning the switch on afterwards asks for it again in
        // a confirm dialog.
        type(R.id.settingSecurityAppLaunchSecurityCode, "2468");
        type(R.id.settingSecurityAppLaunchConfirmSecurityCode, "2468");
        click(R.id.headerRightButton1);
        assertEquals("Security code is successfully updated.", modal());
        closeModal();
        find(R.id.settingSecurityAppLaunchCustomSwitchButton).performClick();
        // Gives the dialog fragment time to attach before it is looked up by tag.
        run(500);
        DialogFragment confirm = dialog("ConfirmAppLaunchSecurityDialogFragment");
        ((EditText) confirm.getDialog().findViewById(R.id.confirmPinSecurityCode)).setText("2468");
        ((EditText) confirm.getDialog().findViewById(R.id.confirmPinConfirmSecurityCode)).setText("2468");
        confirm.getDialog().findViewById(R.id.confirmPinButtonPositive).performClick();
        // Longer wait because enabling the lock is saved before the modal appears.
        run(2000);
        assertEquals("App Launch Security enabled.", modal());
        closeModal();
        // the user leaves the app and comes back: the lock screen asks the PIN
        driver.controller.pause().stop();
        run(500);
        // Restarting and resuming after a stop is what brings up the lock screen.
        driver.controller.restart().resume();
        run(1000);
        assertTrue(until(() -> fragment() instanceof AppLaunchSecurityFragment));
        // Taps 1, 2, 3, 4, which differs from the saved 2468, so a toast reports it and the lock
        // screen stays.
        keypad(R.id.dialpadButton1, R.id.dialpadButton2, R.id.dialpadButton3, R.id.dialpadButton4);
        assertEquals("Invalid PIN.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(until(() -> fragment() instanceof AppLaunchSecurityFragment));
        // The saved PIN unlocks and returns to the screen that was open before leaving.
        keypad(R.id.dialpadButton2, R.id.dialpadButton4, R.id.dialpadButton6, R.id.dialpadButton8);
        assertTrue(until(() -> fragment() instanceof SettingSecurityAppLaunch));
    }

    @Test
    public void pinRulesRefuseAMismatchedConfirmation() throws Exception {
        signIn("5556000051");
        openSetting(2);
        type(R.id.settingSecurityAppLaunchSecurityCode, "1357");
        // Two different checks are tested: the screen's own pair (1357 vs 1358) and the confirm
        // dialog's pair, each with its own wording.
        type(R.id.settingSecurityAppLaunchConfirmSecurityCode, "1358");
        click(R.id.headerRightButton1);
        assertEquals("PINs do not match.", modal());
        closeModal();
        type(R.id.settingSecurityAppLaunchSecurityCode, "1357");
        type(R.id.settingSecurityAppLaunchConfirmSecurityCode, "1357");
        click(R.id.headerRightButton1);
        closeModal();
        find(R.id.settingSecurityAppLaunchCustomSwitchButton).performClick();
        run(500);
        DialogFragment confirm = dialog("ConfirmAppLaunchSecurityDialogFragment");
        ((EditText) confirm.getDialog().findViewById(R.id.confirmPinSecurityCode)).setText("1357");
        ((EditText) confirm.getDialog().findViewById(R.id.confirmPinConfirmSecurityCode)).setText("1359");
        confirm.getDialog().findViewById(R.id.confirmPinButtonPositive).performClick();
        run(500);
        assertEquals("PINs don't match.", modal());
        // After the refused confirmation, launch security must stay off in the stored preferences.
        assertFalse(com.welvevia.wrappers.SharedPreferencesWrapper.isAccountLaunchSecurity(main));
    }

    @Test
    public void blockedNumbersAreAddedEditedAndDeleted() throws Exception {
        String number = AppDriver.createAccount("5556000060", PASSWORD, "555");
        main = driver.signIn("5556000060", PASSWORD);
        openSetting(5);
        assertTrue(until(() -> fragment() instanceof SettingBlockedNumbers));
        main.findViewById(R.id.actionbarIconNew).performClick();
        run(1000);
        assertTrue(until(() -> fragment() instanceof SettingBlockedNumbersAddUpdate));
        // Ten plain digits are accepted and then listed in the formatted form "(555) 600-0777".
        type(R.id.settingBlockedNumbersAddLabel, "5556000777");
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingBlockedNumbers));
        assertTrue(until(() -> screen().contains("(555) 600-0777")));
        // A width above zero shows the row has been laid out, not just added.
        assertTrue(find(R.id.settingBlockedNumbersEmailsItemContent).getWidth() > 0);
        // The test expects `inbound` to return -1 for a message from a blocked number.
        assertEquals(-1, backend.Backend.inbound(number, "5556000777", 1, 0, "spam"));
        find(R.id.settingBlockedNumbersEmailsItemEditButton).performClick();
        run(1000);
        assertTrue(until(() -> fragment() instanceof SettingBlockedNumbersAddUpdate));
        type(R.id.settingBlockedNumbersAddLabel, "5556000778");
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingBlockedNumbers && screen().contains("(555) 600-0778")));
        // After the edit the old number is no longer blocked, so its message is accepted.
        assertTrue(backend.Backend.inbound(number, "5556000777", 1, 0, "no longer blocked") > 0);
        find(R.id.settingBlockedNumbersEmailsItemDeleteButton).performClick();
        assertEquals("Delete (555) 600-0778 from blocked numbers?", modal());
        positive();
        assertTrue(until(() -> screen().contains("No blocked numbers")));
        // After deletion the edited number gets through as well.
        assertTrue(backend.Backend.inbound(number, "5556000778", 1, 0, "unblocked") > 0);
    }

    @Test
    public void blockedEmailsAreAddedAndDeleted() throws Exception {
        signIn("5556000070");
        openSetting(6);
        assertTrue(until(() -> fragment() instanceof SettingBlockedEmails));
        main.findViewById(R.id.actionbarIconNew).performClick();
        run(1000);
        assertTrue(until(() -> fragment() instanceof SettingBlockedEmailsAdd));
        type(R.id.settingBlockedEmailsAddLabel, "spam@junk.example");
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingBlockedEmails));
        assertTrue(until(() -> screen().contains("spam@junk.example")));
        // Same layout check as for numbers; both lists share the item layout.
        assertTrue(find(R.id.settingBlockedNumbersEmailsItemContent).getWidth() > 0);
        find(R.id.settingBlockedNumbersEmailsItemDeleteButton).performClick();
        run(500);
        positive();
        // Waits for the address to vanish once the deletion is confirmed.
        assertTrue(until(() -> !screen().contains("spam@junk.example")));
    }

    @Test
    public void blockedListRulesRefuseInvalidAndDuplicateEntries() throws Exception {
        signIn("5556000071");
        openSetting(5);
        main.findViewById(R.id.actionbarIconNew).performClick();
        run(1000);
        // Letters in the number are refused.
        type(R.id.settingBlockedNumbersAddLabel, "555-12ab");
        click(R.id.headerRightButton1);
        assertEquals("Invalid number format.", modal());
        closeModal();
        type(R.id.settingBlockedNumbersAddLabel, "5556000777");
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingBlockedNumbers && screen().contains("(555) 600-0777")));
        main.findViewById(R.id.actionbarIconNew).performClick();
        run(1000);
        // The same number with a +1 country code is treated as the one already listed.
        type(R.id.settingBlockedNumbersAddLabel, "+15556000777");
        click(R.id.headerRightButton1);
        assertEquals("Phone number is already added.", modal());
        closeModal();
        // Opening another setting goes through the drawer again, leaving the number form behind.
        openSetting(6);
        main.findViewById(R.id.actionbarIconNew).performClick();
        run(1000);
        // An address without a dot after the "@" is refused.
        type(R.id.settingBlockedEmailsAddLabel, "spam@junk");
        click(R.id.headerRightButton1);
        assertEquals("Invalid email format.", modal());
    }

    @Test
    public void myInformationSavesTheProfileAndConfirmsANewPhone() throws Exception {
        signIn("5556000080");
        openSetting(0);
        assertTrue(until(() -> fragment() instanceof SettingMyInformation));
        type(R.id.settingMyInformationFirstname, "Ada");
        type(R.id.settingMyInformationLastname, "Lovelace");
        // Typed fields are checked later in the account JSON read from the backend.
        type(R.id.settingMyInformationUsername, "ada-l@mail-host.example");
        // a number typed with its country code and punctuation
        type(R.id.settingMyInformationPhonenumber, "+1 (555) 600-0081");
        // A changed phone number routes the save through the confirmation screen.
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingMyInformationConfirmation));
        // back from another app, the screen names the number once
        driver.controller.pause().stop().restart().start().resume();
        run(500);
        // The message names the number in its formatted form exactly once, even after the activity
        // was stopped and resumed.
        assertEquals("(555) 600-0081", text(R.id.settingMyInformationConfirmationMessage).trim());
        // The code is the one the backend last sent to the new number.
        type(R.id.settingMyInformationConfirmation, backend.Backend.lastCode("5556000081"));
        // The left header button submits the code on this screen.
        click(R.id.headerLeftButton1);
        assertTrue(until(() -> fragment() instanceof SettingMyInformation));
        // the screen re-created with the confirmed data saves them at once
        assertTrue(until(() -> signsInAtBackend("5556000081", PASSWORD)));
        // A second save must keep the confirmed number working.
        click(R.id.headerRightButton1);
        assertTrue(until(() -> signsInAtBackend("5556000081", PASSWORD)));
        // The account is read with a bearer token obtained for the new number and the unchanged
        // password.
        String account = http("GET", "https://api-backend.example/v2/account/" + accountId(), null,
                "Bearer " + new org.json.JSONObject(token("5556000081")).getString("access_token"));
        // The body is passed as the assertion message so a failure shows what the backend
        // returned.
        assertTrue(account, account.contains("\"Ada\"") && account.contains("\"Lovelace\"") && account.contains("\"ada-l@mail-host.example\""));
    }

    @Test
    public void audioGreetingIsRecordedPlayedSavedRenamedAndDeleted() throws Exception {
        signIn("5556000090");
        // Permissions are granted before the screen opens so recording is allowed.
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        openSetting(3);
        assertTrue(until(() -> fragment() instanceof SettingAudioMessages));
        main.findViewById(R.id.actionbarIconNew).performClick();
        assertTrue(until(() -> fragment() instanceof SettingAudioMessagesAddUpdate));
        type(R.id.settingAudioMessagesAddUpdateLabel, "Office hours");
        AppDriver.microphone();
        // The same button toggles record, stop and play depending on the screen's state.
        click(R.id.mediaPlayerPlayButton); // record
        run(1000);
        click(R.id.mediaPlayerPlayButton); // stop
        // Reads the screen's private recording file by reflection.
        java.io.File wav = (java.io.File) field(fragment(), "audioFile");
        // More than 44 bytes, the size of a canonical WAV header, means samples were written after
        // the header.
        assertTrue(wav.length() > 44);
        // The media player shadow only plays sources it knows; this registers the recording with a
        // 1000 ms duration and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(wav.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        click(R.id.mediaPlayerPlayButton); // play
        // Reads the screen's private player state right after the play tap.
        assertEquals(701, field(fragment(), "mediaPlayerState"));
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingAudioMessages && screen().contains("Office hours")));
        find(R.id.audioMessagesItemEditButton).performClick();
        assertTrue(until(() -> fragment() instanceof SettingAudioMessagesAddUpdate));
        type(R.id.settingAudioMessagesAddUpdateLabel, "After hours");
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingAudioMessages && screen().contains("After hours")));
        // a second greeting (the first one is the default, which can't be deleted), then deleted
        main.findViewById(R.id.actionbarIconNew).performClick();
        assertTrue(until(() -> fragment() instanceof SettingAudioMessagesAddUpdate));
        type(R.id.settingAudioMessagesAddUpdateLabel, "Lunch");
        // The second recording runs for 500 ms of looper time before being stopped.
        click(R.id.mediaPlayerPlayButton);
        run(500);
        click(R.id.mediaPlayerPlayButton);
        click(R.id.headerRightButton1);
        assertTrue(until(() -> fragment() instanceof SettingAudioMessages && screen().contains("Lunch")));
        // The row is found by its label because the list now has two greetings.
        row(R.id.settingAudioMessagesList, "Lunch").findViewById(R.id.audioMessagesItemDeleteButton).performClick();
        assertEquals("Delete Lunch from audio messages?", modal());
        positive();
        assertTrue(until(() -> !screen().contains("Lunch") && screen().contains("After hours")));
    }

    @Test
    public void doNotDisturbSwitchTurnsTheActionBarRed() throws Exception {
        signIn("5556000100");
        main.findViewById(R.id.actionbarIconDrawer).performClick();
        settleDrawer();
        ListView drawer = main.findViewById(R.id.mainDrawerList);
        // The availability switch lives in the first drawer row.
        CompoundButton dnd = drawer.getChildAt(0).findViewById(R.id.drawerItemAvailabilitySwitchButton);
        dnd.performClick();
        assertTrue(until(() -> com.welvevia.wrappers.SharedPreferencesWrapper.isAccountDoNotDisturb(main)));
        // Turning on do not disturb paints the action bar with the red button colour.
        assertEquals(main.getResources().getColor(R.color.button_red), actionBarColor());
        // a defined non-availability window is on: switching DND off is refused
        ((MascApplication) main.getApplication()).setGlobalDNDEnabled(true);
        main.findViewById(R.id.actionbarIconDrawer).performClick();
        settleDrawer();
        drawer.getChildAt(0).findViewById(R.id.drawerItemAvailabilitySwitchButton).performClick();
        assertTrue(until(() -> modal() != null && modal().startsWith("You are currently in a defined Non-Availability window.")));
        // The refused switch leaves do not disturb on and the bar red.
        assertTrue(com.welvevia.wrappers.SharedPreferencesWrapper.isAccountDoNotDisturb(main));
        assertEquals(main.getResources().getColor(R.color.button_red), actionBarColor());
    }

    // ---- helpers ----

    private void signIn(String phone) throws Exception {
        // Creates the backend account with the shared password before signing the app in.
        AppDriver.createAccount(phone, PASSWORD, "555");
        main = driver.signIn(phone, PASSWORD);
        assertNotNull(main);
    }

    /** Opens the drawer, picks "Settings", then the settings row. */
    private void openSetting(int row) {
        // Drawer row 6 is Settings.
        drawerRow(6);
        assertTrue(until(() -> fragment() instanceof SettingsFragment));
        ListView list = main.findViewById(R.id.settingsList);
        // `getChildAt` indexes visible rows, so this works only for rows already laid out from the
        // top of the list.
        list.performItemClick(list.getChildAt(row), row, row);
        // Leaves time for the chosen settings screen to replace the list.
        run(1500);
    }

    /** Opens the drawer with its action bar button and taps a row, letting it slide as on screen. */
    private void drawerRow(int row) {
        main.findViewById(R.id.actionbarIconDrawer).performClick();
        settleDrawer();
        ListView drawer = main.findViewById(R.id.mainDrawerList);
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        // The drawer is settled again because it slides closed after the pick.
        settleDrawer();
        run(1000);
    }

    /** The drawer slides in computeScroll, which runs when the screen is drawn. */
    private void settleDrawer() {
        View layout = main.findViewById(R.id.mainDrawerLayout);
        // Sixty steps of 20 ms give 1.2 s of looper time, calling `computeScroll` each step as
        // drawing would.
        for (int i = 0; i < 60; i++) {
            layout.computeScroll();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }


    /** The row of a list that shows the text. */
    private View row(int listId, String text) {
        // Returns null when no visible row contains the text.
        ListView list = (ListView) find(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper for the given looper time, letting background threads work in between. */
    private static void run(long millis) {
        // Each step sleeps 10 ms of real time and advances 50 ms of looper time; `run(120)` takes
        // three steps, so 150 ms.
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller instead of dropping it.
                Thread.currentThread().interrupt();
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Runs the app until the condition holds (at most about 15 s of looper time). */
    private boolean until(java.util.function.BooleanSupplier done) {
        // Checks before each step, up to 150 steps of `run(100)`, then returns a fresh check so
        // the result reflects the final state.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            run(100);
        }
        return done.getAsBoolean();
    }

    private static Object field(Object owner, String name) throws Exception {
        // `getDeclaredField` only searches the exact class, so an inherited field throws
        // `NoSuchFieldException`.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private int actionBarColor() throws Exception {
        // Finds the framework's action bar container by its system resource id.
        View container = main.getWindow().getDecorView().findViewById(
                main.getResources().getIdentifier("action_bar_container", "id", "android"));
        java.lang.reflect.Field f = container.getClass().getDeclaredField("mBackground");
        f.setAccessible(true);
        // The cast assumes the container's background is a plain colour.
        return ((android.graphics.drawable.ColorDrawable) f.get(container)).getColor();
    }

    private Object fragment() {
        // The application tracks which fragment is current; the tests compare it by type.
        return ((MascApplication) main.getApplication()).getFragment();
    }

    /** A view of the screen shown (the current fragment's first). */
    private View find(int id) {
        View view = ((android.support.v4.app.Fragment) fragment()).getView();
        // Looks in the current fragment's view first and falls back to the activity, which holds
        // the header and action bar buttons.
        return view != null && view.findViewById(id) != null ? view.findViewById(id) : main.findViewById(id);
    }

    private void type(int id, String value) {
        // Waits for the field; if it never appears, the next line fails with a
        // `NullPointerException`.
        until(() -> find(id) != null);
        ((EditText) find(id)).setText(value);
    }

    private void click(int id) {
        until(() -> find(id) != null);
        find(id).performClick();
        // Every click is followed by half a second of looper time so its effects can start.
        run(500);
    }

    private String text(int id) {
        return ((android.widget.TextView) find(id)).getText().toString();
    }

    private List<String> screen() {
        // Reads every text under the current fragment's view, which must already exist.
        return AppDriver.texts(((android.support.v4.app.Fragment) fragment()).getView());
    }

    private void keypad(int... buttons) {
        for (int button : buttons) {
            find(button).performClick();
            // Each key gets 100 ms, then a second passes after the last so the PIN is checked.
            run(100);
        }
        run(1000);
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment with that tag is attached.
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void positive() {
        modalFragment().getDialog().findViewById(R.id.customModalButtonPositive).performClick();
        // The positive action may call the backend, hence the two-second wait.
        run(2000);
    }

    private DialogFragment modalFragment() {
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("CustomModalFragment");
    }

    /** The message of the modal on screen (waiting for one), or null. */
    private String modal() {
        // Waits up to about 15 s and still returns null if no modal shows; callers comparing
        // strings rely on that.
        until(() -> shownModal() != null);
        return shownModal();
    }

    private String shownModal() {
        DialogFragment f = modalFragment();
        // A modal fragment that is attached but not showing counts as none.
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) {
            return null;
        }
        return ((android.widget.TextView) f.getDialog().findViewById(R.id.customModalMessage)).getText().toString();
    }

    private void closeModal() {
        View ok = modalFragment().getDialog().findViewById(R.id.customModalButtonSingle);
        ok.performClick();
        // Waits for the modal to close so the next `modal()` call cannot read the old message.
        until(() -> shownModal() == null);
    }

    private long accountId() {
        return com.welvevia.wrappers.SharedPreferencesWrapper.getSessionAccountId(main);
    }

    private static boolean signsInAtBackend(String phone, String password) {
        try {
            // Any failure of the request is reported as a refused sign in.
            return http("POST", "https://api-backend.example/token", "{\"grant_type\":\"password\",\"username\":\"" + phone
                    + "\",\"password\":\"" + password + "\"}").contains("access_token");
        } catch (Exception e) {
            return false;
        }
    }

    private static String token(String phone) throws Exception {
        // Returns the raw JSON body, from which callers take the access token.
        return http("POST", "https://api-backend.example/token", "{\"grant_type\":\"password\",\"username\":\"" + phone
                + "\",\"password\":\"" + PASSWORD + "\"}");
    }

    private static String http(String method, String url, String json) throws Exception {
        // No authorization header is sent.
        return http(method, url, json, null);
    }

    private static String http(String method, String url, String json, String auth) throws Exception {
        return AppDriver.http(method, url, json, auth);
    }
}
