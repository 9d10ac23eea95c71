/*
 * Robolectric end-to-end tests that drive the app's hub, conversation thread, new-message,
 * compose-mail and mail-preview screens through one AppDriver and check the result both on screen
 * and on the server. Each test creates an account, seeds inbound traffic with
 * backend.Backend.inbound, signs in, acts on views, and then advances the driver with driver.run
 * so asynchronous work can finish. Screen state is read with the texts, rowTexts and modalText
 * helpers. Server state is read with serverHub, which gets its own password-grant token over HTTP,
 * so those assertions do not depend on the app's session. Modal and dialog helpers look fragments
 * up by tag, so they only work after the step that shows them.
 */
package com.welvevia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevia.AppDriver;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.HubThreadActivity;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.HubFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Hub, thread, new message, compose mail, mail preview. */
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {
    /**
     * JUnit 4 builds a new test-class instance for each test method, so every test gets its own
     * driver. clickModal, clickRow-based flows and swipe all advance this same driver.
     */
    private final AppDriver driver = new AppDriver();

    /** Creates an account for the phone, lets the given senders text it, and signs in. */
    private Activity signIn(String phone, String... senders) throws Exception {
        // The number returned by createAccount, not the sign-in phone, is what inbound traffic
        // must be addressed to.
        String number = AppDriver.createAccount(phone, "Secret123", "555");
        for (String from : senders) {
            backend.Backend.inbound(number, from, 1, 0, "Hi from " + from);
        }
        // Senders are seeded before sign-in, so the first hub load already contains their
        // conversations.
        Activity main = driver.signIn(phone, "Secret123");
        assertNotNull(main);
        return main;
    }

    private static String texts(Activity activity) {
        // Joins every text under the decor view with "|", so one contains check searches the whole
        // screen; tests also pass the joined string as the assertion message.
        return String.join("|", AppDriver.texts(activity.getWindow().getDecorView()));
    }

    private static CustomModalFragment modal(Activity activity) {
        // Returns null when no modal with that tag is attached; modalText relies on this.
        return (CustomModalFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(CustomModalFragment.TAG);
    }

    private static String modalText(Activity activity) {
        CustomModalFragment modal = modal(activity);
        // Yields null, rather than throwing, when the modal or its dialog does not exist yet, so
        // assertEquals reports null as the actual value.
        return modal == null || modal.getDialog() == null ? null
                : ((TextView) modal.getDialog().findViewById(R.id.customModalMessage)).getText().toString();
    }

    private void clickModal(Activity activity, int buttonId) {
        // There is no null check, so callers must first confirm with modalText that the modal is
        // showing. The 2000 ms run lets the button's work, such as a backend delete, proceed.
        modal(activity).getDialog().findViewById(buttonId).performClick();
        driver.run(2000);
    }

    private static ListView hubList(Activity main) {
        // Callers look this up again after refreshes and filter changes instead of keeping an
        // earlier reference.
        return (ListView) main.findViewById(R.id.hubList);
    }

    /** The account's hub as the backend holds it (page 1), read with its own sign-in token. */
    private static String serverHub(String phone) throws Exception {
        // Password-grant form body; the phone goes in unencoded, which works because the tests use
        // digits only. The JSON reply carries as:account_id and access_token.
        String token = http("POST", "token", null, "grant_type=password&username=" + phone + "&password=Secret123");
        org.json.JSONObject t = new org.json.JSONObject(token);
        // Only page 1 is requested, so a conversation that falls beyond the first page would not
        // appear. The raw JSON string is returned, and tests check it with substring matches.
        return http("GET", "v2/account/" + t.get("as:account_id") + "/hub?page=1", t.getString("access_token"), null);
    }

    private static String http(String method, String path, String token, String body) throws Exception {
        // The Bearer prefix is added only when a token is given, which lets the token request
        // itself go out without authorization.
        return AppDriver.http(method, "https://api.example/" + path, body, token == null ? null : "Bearer " + token);
    }

    private static String rowTexts(ListView list, int position) {
        // Builds a fresh row with no convertView, so this also works for positions that are not on
        // screen.
        return String.join("|", AppDriver.texts(list.getAdapter().getView(position, null, list)));
    }

    private void clickRow(ListView list, int position) {
        // Fires the list's item-click listener with a freshly built row view and the adapter's id,
        // as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void hubListsRefreshesFiltersPagesAndDeletesConversations() throws Exception {
        // 31 senders is one more than the 30 that page one holds, so page two holds exactly one
        // conversation.
        String[] senders = new String[31];
        for (int i = 0; i < senders.length; i++) {
            // Example: for i = 0, 100 is padded to "00100", giving "5552000100"; the last sender,
            // i = 30, gives "5552000130".
            senders[i] = String.format("55520%05d", 100 + i);
        }
        String number = AppDriver.createAccount("5552000001", "Secret123", "555");
        for (String from : senders) {
            backend.Backend.inbound(number, from, 1, 0, "Hi from " + from);
        }
        Activity main = driver.signIn("5552000001", "Secret123");
        // The hub loads asynchronously after sign-in, so the adapter is polled up to 20 times at
        // 500 ms, which is ten seconds of driver time at most.
        for (int t = 0; t < 20 && hubList(main).getAdapter() == null; t++) {
            driver.run(500);
        }
        ListView list = hubList(main);
        // Page one holds 30 conversations; showing its last row asks for page two.
        assertEquals(30, list.getAdapter().getCount());
        // Building the row at position 29, the last one on page one, is what makes the adapter
        // fetch page two; the run that follows lets it arrive.
        list.getAdapter().getView(29, null, list);
        driver.run(3000);
        // 30 from page one plus 1 from page two.
        assertEquals(31, hubList(main).getAdapter().getCount());
        // A call from outside shows after a pull to refresh; the filter menu narrows to calls.
        backend.Backend.inbound(number, "5552000199", 2, 0, "");
        ((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.hubRefreshLayout)).setRefreshing(true);
        ((HubFragment) ((MascApplication) main.getApplication()).getFragment()).onRefresh();
        // The spinner is set and onRefresh is called on the current hub fragment directly,
        // standing in for the pull gesture.
        driver.run(4000);
        list = hubList(main);
        // Saved so the show-all filter can later be checked to restore exactly this many rows.
        int all = list.getAdapter().getCount();
        // Position 0 holds the newest conversation, which is the call just injected.
        assertTrue(rowTexts(list, 0).contains("Missed Call"));
        shadowOf(main).clickMenuItem(R.id.menuMainShowCalls);
        driver.run(2000);
        // The injected call is the only row left, since every other conversation is a text.
        assertEquals(1, hubList(main).getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.menuMainShowAll);
        driver.run(2000);
        list = hubList(main);
        assertEquals(all, list.getAdapter().getCount());
        // Swipe options of the newest row: delete it after the confirmation (206).
        View row = list.getAdapter().getView(0, null, list);
        // The row built by getView is standalone, so its options layout is checked on that same
        // view object.
        row.findViewById(R.id.hubItemOptionsButton).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.hubItemOptionsLayout).getVisibility());
        row.findViewById(R.id.hubItemOptionDeleteThreadItemsButton).performClick();
        driver.run(500);
        assertEquals("Are you sure you want to delete this thread?", modalText(main));
        clickModal(main, R.id.customModalButtonPositive);
        // The delete reaches the server asynchronously, so the server hub is polled up to 10 times
        // at 500 ms until the caller's number is gone.
        for (int t = 0; t < 10 && serverHub("5552000001").contains("5552000199"); t++) {
            driver.run(500);
        }
        assertFalse(serverHub("5552000001").contains("5552000199"));
        // Locally, the new top row is no longer the deleted call.
        assertFalse(rowTexts(hubList(main), 0).contains("Missed Call"));
        // The read option opens the conversation.
        list = hubList(main);
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.hubItemOptionsButton).performClick();
        row.findViewById(R.id.hubItemOptionReadThreadItemsButton).performClick();
        // The message shows what followToThread returned, in case no thread screen opened.
        assertTrue(String.valueOf(driver.followToThread()), driver.current() instanceof HubThreadActivity);
    }

    @Test
    public void threadShowsMarksReadAndSends() throws Exception {
        String number = AppDriver.createAccount("5552000002", "Secret123", "555");
        backend.Backend.inbound(number, "5552000201", 1, 0, "Hi from outside");
        Activity main = driver.signIn("5552000002", "Secret123");
        // Before the conversation is opened, the server marks it as new with newThread 1.
        assertTrue(serverHub("5552000002").contains("\"newThread\":1"));
        clickRow(hubList(main), 0);
        Activity thread = driver.followToThread();
        assertTrue(String.valueOf(thread), thread instanceof HubThreadActivity);
        driver.run(3000);
        assertTrue(texts(thread), texts(thread).contains("Hi from outside"));
        // Opening the thread is enough for the server to flip newThread to 0.
        assertTrue(serverHub("5552000002"), serverHub("5552000002").contains("\"newThread\":0"));
        ((TextView) thread.findViewById(R.id.messageContent)).setText("Reply one");
        // The typed reply is sent from the thread's own send button; both the bubble on screen and
        // the server hub must then contain it.
        thread.findViewById(R.id.messageSendButton).performClick();
        driver.run(3000);
        assertTrue(texts(thread), texts(thread).contains("Reply one"));
        assertTrue(serverHub("5552000002").contains("Reply one"));
    }

    private static com.welvevia.MASCBaseFragment screen(Activity activity) {
        // The application object holds the fragment currently shown, and tests cast it to check
        // which screen they are on.
        return (com.welvevia.MASCBaseFragment) ((MascApplication) activity.getApplication()).getFragment();
    }

    private void addRecipient(Activity main, String number) {
        TextView search = (TextView) main.findViewById(R.id.footerNewMessageSearchEdittext);
        search.setText(number);
        // Dispatching the search editor action commits the typed text as a recipient, as the
        // keyboard's search key would.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void newMessageToSeveralIsAGroupAndToOneIsSent() throws Exception {
        Activity main = signIn("5552000003");
        // With no traffic seeded, the hub shows its empty-state view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hubNoCommunications).getVisibility());
        main.findViewById(R.id.footerNewMessageButton).performClick();
        driver.run(1000);
        assertTrue(screen(main) instanceof com.welvevia.fragments.FooterNewMessageFragment);
        addRecipient(main, "5552000301");
        // A formatted number is accepted too. The server sees it as "+15552000302": the digits
        // 5552000302 with +1 in front.
        addRecipient(main, "(555) 200-0302");
        ((TextView) main.findViewById(R.id.messageContent)).setText("Hello group");
        main.findViewById(R.id.messageSendButton).performClick();
        driver.run(3000);
        String hub = serverHub("5552000003");
        // Two recipients make a group, so the hub must hold both normalized numbers and the text.
        assertTrue(hub, hub.contains("+15552000301") && hub.contains("+15552000302") && hub.contains("Hello group"));
        main.findViewById(R.id.footerNewMessageButton).performClick();
        driver.run(1000);
        addRecipient(main, "5552000303");
        ((TextView) main.findViewById(R.id.messageContent)).setText("Hello one");
        main.findViewById(R.id.messageSendButton).performClick();
        // With a single recipient, the send leads into that recipient's thread, and the test waits
        // for it before checking the server.
        driver.followToThread();
        assertTrue(serverHub("5552000003").contains("Hello one"));
    }

    @Test
    public void composeMailReachesTheBackend() throws Exception {
        AppDriver.createAccount("5552000005", "Secret123", "555");
        // Token request for this account. Its reply gives the id and token used to register an app
        // e-mail address before sign-in, so the mail button opens the compose screen.
        String token = new org.json.JSONObject(http("POST", "token", null, "grant_type=password&username=5552000005&password=Secret123")).toString();
        org.json.JSONObject t = new org.json.JSONObject(token);
        http("POST", "v2/account/" + t.get("as:account_id") + "/email", t.getString("access_token"),
                "{\"emailAddress\":\"jobs12@mail.example\"}");
        Activity main = driver.signIn("5552000005", "Secret123");
        main.findViewById(R.id.footerNewEmailButton).performClick();
        // The driver's follow returns the activity started next, waiting up to 3000 ms.
        Activity compose = driver.follow(3000);
        assertTrue(String.valueOf(compose), compose instanceof com.welvevia.activities.ComposeMailActivity);
        driver.run(1000);
        ((TextView) compose.findViewById(R.id.footerNewMailTofield)).setText("friend12@outside.example");
        ((TextView) compose.findViewById(R.id.footerNewMailSubjectfield)).setText("Jobs twelve");
        ((TextView) compose.findViewById(R.id.footerNewMailBodyfield)).setText("Mail body");
        // Two documents, each chosen in the file picker (727, result 606), which stops the screen and starts it again.
        shadowOf(compose.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[] {"first.txt", "second.txt"}) {
            java.io.File file = new java.io.File(compose.getCacheDir(), name);
            // Each file holds its own name as content, so the two attachments differ.
            java.nio.file.Files.write(file.toPath(), name.getBytes("UTF-8"));
            compose.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(727));
            // The started chooser intent is captured because receiveResult must be given that same
            // intent to route the result back.
            android.content.Intent chooser = shadowOf(compose).getNextStartedActivity();
            // Stop, restart, deliver the result, then resume: the lifecycle a screen goes through
            // while a picker covers it. The attachment has to survive this round trip.
            driver.controller.pause().stop();
            driver.controller.restart();
            // The chosen path travels in the "intentChosenFile" extra.
            shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new android.content.Intent().putExtra("intentChosenFile", file.getPath()));
            driver.controller.resume();
            driver.run(500);
        }
        compose.findViewById(R.id.headerRightButton1).performClick();
        driver.run(3000);
        String hub = serverHub("5552000005");
        assertTrue(hub, hub.contains("Jobs twelve") && hub.contains("friend12@outside.example"));
        // Both names must appear, so the second pick added to the attachments rather than
        // replacing the first.
        assertTrue(hub, hub.contains("first.txt") && hub.contains("second.txt"));
    }

    @Test
    public void sendingRulesNoRecipientInvalidNumberDiscardLimitAndFailedRow() throws Exception {
        // One sender is seeded so the hub has a conversation for the limit check later in this
        // test.
        Activity main = signIn("5552000004", "5552000401");
        main.findViewById(R.id.footerNewMessageButton).performClick();
        driver.run(1000);
        // No recipient: nothing is sent.
        ((TextView) main.findViewById(R.id.messageContent)).setText("Nobody");
        main.findViewById(R.id.messageSendButton).performClick();
        driver.run(1000);
        // Send without recipients does nothing; the server has no "Nobody" message.
        assertFalse(serverHub("5552000004").contains("Nobody"));
        // Too long a number: the invalid-number modal.
        addRecipient(main, "12345678901234567");
        main.findViewById(R.id.messageSendButton).performClick();
        driver.run(1000);
        assertEquals(main.getString(R.string.invalid_phone_number_message), modalText(main));
        // The invalid-number modal has a single button, which dismisses it.
        clickModal(main, R.id.customModalButtonSingle);
        // Back with unsent text asks before discarding it.
        ((TextView) main.findViewById(R.id.messageContent)).setText("Draft");
        // Back is pressed with text still in the message box.
        main.onBackPressed();
        driver.run(500);
        assertEquals("Are you sure you want to discard this SMS?", modalText(main));
        clickModal(main, R.id.customModalButtonPositive);
        // A mail without an app e-mail address leads to setting one up (131).
        main.findViewById(R.id.footerNewEmailButton).performClick();
        driver.run(1000);
        // This account has no app e-mail address registered, so the mail button shows the e-mail
        // setup screen instead of the compose screen.
        assertTrue(String.valueOf(screen(main)), screen(main) instanceof com.welvevia.fragments.MASCEmailFragment);
        main.onBackPressed();
        driver.run(1000);
        // Over the lite limit the backend refuses: the limit modal shows and the local row is failed.
        clickRow(hubList(main), 0);
        Activity thread = driver.followToThread();
        // The SMS limit property is 0 only around this send. The finally block clears it even if
        // the send throws, so later steps and tests see no limit.
        System.setProperty("backend.limit.sms", "0");
        try {
            ((TextView) thread.findViewById(R.id.messageContent)).setText("Over the limit");
            thread.findViewById(R.id.messageSendButton).performClick();
            driver.run(3000);
        } finally {
            System.clearProperty("backend.limit.sms");
        }
        assertEquals(thread.getString(R.string.lite_limit_sms_reached_message), modalText(thread));
        assertFalse(serverHub("5552000004").contains("Over the limit"));
        ListView items = (ListView) thread.findViewById(R.id.hubThreadList);
        // The last adapter position holds the message just sent.
        View last = items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items);
        assertEquals(View.VISIBLE, last.findViewById(R.id.hubThreadItemOutboundFailedMessageLayout).getVisibility());
        // Tapping the failed item resends it once the limit allows.
        clickModal(thread, R.id.customModalButtonSingle);
        // The property is cleared by now, so tapping the failed row resends it and the server
        // accepts it.
        clickRow(items, items.getAdapter().getCount() - 1);
        driver.run(3000);
        assertTrue(serverHub("5552000004").contains("Over the limit"));
    }

    @Test
    public void threadItemsAreCopiedToTheClipboard() throws Exception {
        Activity main = signIn("5552000006", "5552000601");
        clickRow(hubList(main), 0);
        Activity thread = driver.followToThread();
        ListView items = (ListView) thread.findViewById(R.id.hubThreadList);
        View item = items.getAdapter().getView(0, null, items);
        // A long press on the first item selects it, which makes the header copy button usable.
        items.getOnItemLongClickListener().onItemLongClick(items, item, 0, items.getAdapter().getItemId(0));
        driver.run(500);
        thread.findViewById(R.id.headerRightButton3).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) thread.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied text is exactly the seeded inbound body.
        assertEquals("Hi from 5552000601", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void mailPreviewOpensAttachmentAndReplies() throws Exception {
        AppDriver.createAccount("5552000007", "Secret123", "555");
        org.json.JSONObject t = new org.json.JSONObject(http("POST", "token", null, "grant_type=password&username=5552000007&password=Secret123"));
        http("POST", "v2/account/" + t.get("as:account_id") + "/email", t.getString("access_token"),
                "{\"emailAddress\":\"jobs12b@mail.example\"}");
        Activity main = driver.signIn("5552000007", "Secret123");
        // Storage permissions are granted up front so the attachment can later be saved and read
        // back.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.footerNewEmailButton).performClick();
        Activity compose = driver.follow(3000);
        driver.run(1000);
        // A document attached through the file chooser (context item 727, result 606).
        java.io.File notes = new java.io.File(compose.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "Attached notes".getBytes("UTF-8"));
        compose.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(727));
        android.content.Intent chooser = shadowOf(compose).getNextStartedActivity();
        // Unlike the compose test, the result is delivered without the stop and restart cycle.
        shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new android.content.Intent().putExtra("intentChosenFile", notes.getPath()));
        ((TextView) compose.findViewById(R.id.footerNewMailTofield)).setText("friend12b@outside.example");
        ((TextView) compose.findViewById(R.id.footerNewMailSubjectfield)).setText("With notes");
        ((TextView) compose.findViewById(R.id.footerNewMailBodyfield)).setText("See the notes: 100% #1");
        compose.findViewById(R.id.headerRightButton1).performClick();
        driver.run(3000);
        assertTrue(serverHub("5552000007").contains("notes.txt"));
        // Sending may already have brought the thread to the front; otherwise the driver follows
        // to it.
        Activity thread = driver.current() instanceof HubThreadActivity ? driver.current() : driver.followToThread();
        assertTrue(String.valueOf(thread), thread instanceof HubThreadActivity);
        ListView items = (ListView) thread.findViewById(R.id.hubThreadList);
        // The last thread item is the mail just sent.
        clickRow(items, items.getAdapter().getCount() - 1);
        Activity preview = driver.follow(3000);
        driver.run(1000);
        assertTrue(String.valueOf(preview), preview instanceof com.welvevia.activities.HubPreviewMailActivity);
        assertTrue(texts(preview), texts(preview).contains("With notes") && texts(preview).contains("notes.txt"));
        // The WebView must be handed the body verbatim, with % and # unchanged.
        assertEquals("See the notes: 100% #1", shadowOf((android.webkit.WebView) preview.findViewById(R.id.hubPreviewMailBodyfield)).getLastLoadDataWithBaseURL().data);
        // The attachment is downloaded from the backend and handed to a viewer.
        ListView files = (ListView) preview.findViewById(R.id.hubPreviewMailFileAttachmentsList);
        clickRow(files, 0);
        driver.run(3000);
        android.content.Intent viewer = shadowOf(preview).getNextStartedActivity();
        assertNotNull(viewer);
        // The MIME type follows from the .txt name.
        assertEquals("text/plain", viewer.getType());
        // as a content Uri of the app's own that the viewer may read
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the app's own content resolver proves the downloaded bytes match the
        // file that was attached.
        assertEquals("Attached notes", new String(preview.getContentResolver().openInputStream(viewer.getData()).readAllBytes(), "UTF-8"));
        // Reply opens the compose screen with "RE: " before the subject.
        preview.findViewById(R.id.headerRightButton1).performClick();
        Activity reply = driver.follow(3000);
        driver.run(1000);
        // "RE: " is prefixed to the original subject, "With notes".
        assertEquals("RE: With notes", ((TextView) reply.findViewById(R.id.footerNewMailSubjectfield)).getText().toString());
    }

    /** Drags a thread row sideways across the list, as a finger would, until it is swiped away. */
    private void swipe(ListView list, int position) {
        // Child views are indexed from the first visible row, so the row must be laid out on
        // screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch runs along the vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // x climbs from 10 to 700 in uneven steps. Moves are sent at t+20 through t+80 and the up
        // at t+120, a fast sideways fling.
        float[] xs = {10, 60, 200, 400, 700};
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        // The run lets the swipe's confirmation modal appear.
        driver.run(1000);
    }

    @Test
    public void threadDeletesCheckedAndSwipedItems() throws Exception {
        String number = AppDriver.createAccount("5552000100", "Secret123", "555");
        for (String body : new String[] {"First note", "Second note", "Third note"}) {
            backend.Backend.inbound(number, "5552000101", 1, 0, body);
        }
        Activity main = driver.signIn("5552000100", "Secret123");
        clickRow(hubList(main), 0);
        Activity thread = driver.followToThread();
        ListView items = (ListView) thread.findViewById(R.id.hubThreadList);
        // One item for each seeded body.
        assertEquals(3, items.getAdapter().getCount());
        // A long press checks the item; the trash button deletes it after the confirmation (207).
        items.getOnItemLongClickListener().onItemLongClick(items, items.getAdapter().getView(0, null, items), 0, items.getAdapter().getItemId(0));
        driver.run(500);
        thread.findViewById(R.id.headerRightButton4).performClick();
        driver.run(500);
        assertEquals("Are you sure you want to delete the selected thread item(s)?", modalText(thread));
        clickModal(thread, R.id.customModalButtonPositive);
        driver.run(2000);
        String hub = serverHub("5552000100");
        assertFalse(hub, hub.contains("First note"));
        assertTrue(hub, hub.contains("Second note"));
        // A swiped item is deleted after its own confirmation (208).
        thread.findViewById(R.id.headerRightButton1).performClick();
        driver.run(1000);
        items = (ListView) thread.findViewById(R.id.hubThreadList);
        // With "First note" deleted, position 0 is now "Second note".
        swipe(items, 0);
        assertEquals("Are you sure you want to delete the swiped message?", modalText(thread));
        clickModal(thread, R.id.customModalButtonPositive);
        driver.run(2000);
        hub = serverHub("5552000100");
        assertFalse(hub, hub.contains("Second note"));
        assertTrue(hub, hub.contains("Third note"));
        // Asking the backend for the thread again brings neither back.
        thread.findViewById(R.id.hubHeaderRefreshButton).performClick();
        driver.run(3000);
        assertFalse(texts(thread), texts(thread).contains("First note") || texts(thread).contains("Second note"));
        assertTrue(texts(thread), texts(thread).contains("Third note"));
    }

    private static android.app.Dialog dialog(Activity activity, String tag) {
        // Throws if no fragment with that tag is attached, so callers use it only after the step
        // that opens the dialog.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void threadSendsAnImageAndARecordedAudio() throws Exception {
        Activity main = signIn("5552000110", "5552000111");
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        clickRow(hubList(main), 0);
        Activity thread = driver.followToThread();
        // Attachment → camera → Documents (725): the chosen picture goes through the send dialog.
        thread.findViewById(R.id.messageShowAttachmentButton).performClick();
        driver.run(500);
        // The camera button leads to a context menu, whose item is then selected directly.
        dialog(thread, "SMSAttachmentDialogFragment").findViewById(R.id.smsAttachmentCameraButton).performClick();
        driver.run(500);
        thread.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(725));
        android.content.Intent files = shadowOf(thread).getNextStartedActivity();
        java.io.File photo = new java.io.File(thread.getCacheDir(), "pier.jpg");
        // A 40×30 solid blue bitmap saved as a JPEG at quality 90, so the chosen file is a real
        // decodable image.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(thread).receiveResult(files, Activity.RESULT_OK, new android.content.Intent().putExtra("intentChosenFile", photo.getPath()));
        driver.run(2000);
        // Picking the picture opens a send dialog with its own caption field and send button.
        android.app.Dialog send = dialog(thread, "SendImageDialogFragment");
        ((TextView) send.findViewById(R.id.sendImageTextbody)).setText("A picture");
        send.findViewById(R.id.sendImageSendButton).performClick();
        driver.run(4000);
        String hub = serverHub("5552000110");
        // A non-empty "medias" array on the server shows the picture went with the caption.
        assertTrue(hub, hub.contains("A picture") && hub.contains("\"medias\":[{"));
        // Attachment → microphone: a recording is attached and sent with the send button.
        thread.findViewById(R.id.messageShowAttachmentButton).performClick();
        driver.run(500);
        dialog(thread, "SMSAttachmentDialogFragment").findViewById(R.id.smsAttachmentMicButton).performClick();
        driver.run(500);
        android.app.Dialog recorder = dialog(thread, "ContactDetailAddGreetingDialogFragment");
        // The driver's microphone hook is called before recording starts.
        AppDriver.microphone();
        // The same button is pressed twice, with a second of driver time between the presses.
        recorder.findViewById(R.id.mediaPlayerPlayButton).performClick();
        driver.run(1000);
        recorder.findViewById(R.id.mediaPlayerPlayButton).performClick();
        recorder.findViewById(R.id.contactDetailDialogAddGreetingAddButton).performClick();
        driver.run(500);
        thread.findViewById(R.id.messageSendButton).performClick();
        driver.run(4000);
        hub = serverHub("5552000110");
        // The recording reaches the server as a .wav file.
        assertTrue(hub, hub.contains(".wav"));
        // the reply replaces the pending row: no outbound bubble is left waiting to be resent
        ListView items = (ListView) thread.findViewById(R.id.hubThreadList);
        // Every row is checked, so no outbound bubble is left showing the failed layout.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            assertFalse(rowTexts(items, i), row.findViewById(R.id.hubThreadItemOutboundLayout).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.hubThreadItemOutboundFailedMessageLayout).getVisibility() == View.VISIBLE);
        }
    }

    /** The soft keyboard coming up, as the window sees it: the visible display frame loses its lower part, and the window lays out again. */
    private static void softKeyboard(View view, int height) {
        android.view.Display display = ((android.view.WindowManager) view.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display shrinks by the keyboard height; for example, a root of 800 with height 200
        // leaves 600. The global-layout dispatch then lets listeners see the change.
        shadowOf(display).setHeight(view.getRootView().getHeight() - height);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void newMessageSuggestsContactsAndInsertsEmoji() throws Exception {
        AppDriver.createAccount("5552000120", "Secret123", "555");
        org.json.JSONObject t = new org.json.JSONObject(http("POST", "token", null, "grant_type=password&username=5552000120&password=Secret123"));
        // The contact is created on the server before sign-in, so the app has it when the
        // new-message screen searches.
        http("POST", "v2/account/" + t.get("as:account_id") + "/contact", t.getString("access_token"),
                "{\"contact\":{\"contactID\":0,\"firstname\":\"Grace\",\"lastname\":\"Hopper\",\"preference\":{\"isCall\":true,\"isText\":true,"
                        + "\"isEmail\":true,\"isFavorite\":false,\"callSetting\":2},\"phone\":[{\"number\":\"5552000121\",\"description\":\"Home\",\"default\":true}],\"email\":[]}}");
        Activity main = driver.signIn("5552000120", "Secret123");
        main.findViewById(R.id.footerNewMessageButton).performClick();
        driver.run(1000);
        // Typing part of a name suggests the contact; tapping the suggestion makes it the recipient.
        ((TextView) main.findViewById(R.id.footerNewMessageSearchEdittext)).setText("Grac");
        driver.run(500);
        ListView suggestions = (ListView) main.findViewById(R.id.footerNewMessageList);
        assertEquals(1, suggestions.getAdapter().getCount());
        assertTrue(rowTexts(suggestions, 0), rowTexts(suggestions, 0).contains("Grace"));
        clickRow(suggestions, 0);
        driver.run(500);
        ListView recipients = (ListView) main.findViewById(R.id.footerNewMessageRecipientsList);
        assertTrue(rowTexts(recipients, 0), rowTexts(recipients, 0).contains("Grace"));
        // A width above zero shows the recipient view was actually laid out.
        assertTrue(recipients.getChildAt(0).findViewById(R.id.footerNewMessageRecipientsItemRecipient).getWidth() > 0);
        // Attachment → smiley opens the emoji popup; a tapped emoji goes into the message.
        main.findViewById(R.id.messageShowAttachmentButton).performClick();
        driver.run(500);
        dialog(main, "SMSAttachmentDialogFragment").findViewById(R.id.smsAttachmentSmileButton).performClick();
        driver.run(500);
        // A 200-pixel keyboard is simulated before the popup is inspected.
        softKeyboard(main.findViewById(R.id.footerNewMessageContainer), 200);
        // The popup has no view id, so it is read from the fragment's private "popup" field by
        // reflection.
        java.lang.reflect.Field field = com.welvevia.fragments.FooterNewMessageFragment.class.getDeclaredField("popup");
        field.setAccessible(true);
        android.widget.PopupWindow popup = (android.widget.PopupWindow) field.get(screen(main));
        assertTrue(popup.isShowing());
        // The emoji grid is the second child of the popup's content view.
        android.widget.GridView emoji = (android.widget.GridView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(1);
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        TextView content = (TextView) main.findViewById(R.id.messageContent);
        // The inserted emoji is compared as its UTF-16 surrogate pair, and it is the whole content
        // of the message box.
        assertEquals("\uD83D\uDE00", content.getText().toString());
        content.append(" hello");
        main.findViewById(R.id.messageSendButton).performClick();
        driver.followToThread();
        String hub = serverHub("5552000120");
        // The contact's number is normalized with +1, and the emoji and the appended text arrive
        // together in the message.
        assertTrue(hub, hub.contains("+15552000121") && hub.contains("\uD83D\uDE00 hello"));
    }
}
