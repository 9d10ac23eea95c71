/*
 * Robolectric tests that drive the app's dialer, contacts list, contact detail screen, hub
 * add-to-contacts flow, vCard opening and device import through AppDriver, then check either the
 * screen or the backend. Each test creates an account, seeds backend contacts with direct HTTP
 * calls authorised by token(), signs in, clicks views and advances time with driver.run so
 * asynchronous work finishes before the assertions. Backend state is read back with
 * backendContact. DeviceContacts answers ContentResolver calls for ContactsContract.AUTHORITY from
 * a static list that is cleared before every test. The helpers render adapter rows afresh and
 * search view trees by visible text to find rows, dialogs and buttons.
 */
package com.welvevia.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrifen.dev.utilities.HardwareUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvevia.AppDriver;
import com.welvevia.R;
import com.welvevia.activities.ContactDetailsActivity;
import com.welvevia.activities.ContactsActivity;
import com.welvevia.activities.DialerActivity;
import com.welvevia.activities.ImportContactsActivity;
import com.welvevia.activities.TopActivity;
import com.welvevia.dialogfragments.ContactDetailPhoneDialogFragment;
import com.welvevia.dialogfragments.ContactDetailSelectPhoneDialogFragment;
import com.welvevia.dialogfragments.UpdateContactSelectDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Dialer and calls, contacts, contact details, add-to-contacts, vCards, import. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * Number the dialer test expects the call intent to use in place of the typed number, and
     * expects to find in some provider row's data1 column.
     */
    private static final String OPERATOR = "+18005550100";
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Runs before every test so each one starts with an empty device address book.
     */
    @Before
    public void deviceAddressBook() {
        // rows is static and would otherwise keep data rows inserted by earlier tests; it is
        // cleared before the provider is registered.
        DeviceContacts.rows.clear();
        // Registers DeviceContacts under the Contacts authority, so the app's contact queries and
        // inserts reach it.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
    }

    @Test
    public void dialerCallsThroughTheOperatorNumberKeptAsADeviceContact() throws Exception {
        // Permissions are granted on the application before sign-in, so the app never has to
        // request them during this flow.
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Activity main = signIn("5553000001");
        main.findViewById(R.id.footerDialerButton).performClick();
        Activity dialer = driver.follow(2000);
        assertTrue(dialer instanceof DialerActivity);
        ((EditText) dialer.findViewById(R.id.footerContactNumberView)).setText("5553000099");
        dialer.findViewById(R.id.dialpadButtonCall).performClick();
        // Gives the dialer time to finish its work before the started intent is read.
        driver.run(3000);
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + OPERATOR, call.getDataString());
        // names() joins the given and family name of each structured-name row, so this expects a
        // name row for the operator contact.
        assertTrue(DeviceContacts.names().contains("MASC Operator"));
        // In a phone data row, data1 holds the number, so this expects the operator number to be
        // stored on the device.
        assertTrue(DeviceContacts.rows.stream().anyMatch(v -> OPERATOR.equals(v.getAsString("data1"))));
    }

    /** Calls from the contacts list: several numbers ask which, an invalid number is refused, a denied CALL_PHONE only tells. */
    @Test
    public void callRulesSeveralNumbersInvalidNumberAndDeniedPermission() throws Exception {
        String phone = "5553000002";
        AppDriver.createAccount(phone, "secret1", "555");
        String auth = token(phone);
        // A contact with two numbers should make the call button ask which number to use.
        seedContact(auth, "Ann", "Many", false, "+15553000021", "+15553000022");
        // A number made of letters should be refused as invalid.
        seedContact(auth, "Bob", "Bad", false, "555-CALL-NOW");
        seedContact(auth, "Cid", "One", false, "+15553000023");
        Activity main = signIn(phone, "secret1");
        Activity contacts = openContacts(main);

        row(contacts, "Ann Many").findViewById(R.id.contactsItemOptionCallButton).performClick();
        driver.run(300);
        // dialog() only returns a fragment whose dialog is showing, so a non-null result proves
        // the chooser is on screen.
        DialogFragment choose = dialog(contacts, ContactDetailSelectPhoneDialogFragment.class);
        assertNotNull(choose);
        choose.dismiss();

        row(contacts, "Bob Bad").findViewById(R.id.contactsItemOptionCallButton).performClick();
        driver.run(300);
        assertTrue(modalTexts(contacts).contains(contacts.getString(R.string.invalid_phone_number_message)));

        // Denial is set on the application, so the third call must first request CALL_PHONE.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        row(contacts, "Cid One").findViewById(R.id.contactsItemOptionCallButton).performClick();
        driver.run(3000);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        // The next started intent must not be a call, because the permission was never granted.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(contacts).getNextStartedActivity().getAction());
        // Delivers request code 651 with a result of -1, which is
        // PackageManager.PERMISSION_DENIED, as the system would after the user refuses.
        contacts.onRequestPermissionsResult(651, new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1});
        assertEquals("Call access is denied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsListSectionsSearchSortFiltersFavouriteAndDelete() throws Exception {
        String phone = "5553000003";
        AppDriver.createAccount(phone, "secret1", "555");
        String auth = token(phone);
        seedContact(auth, "Zoe", "Adams", false, "+15553000031");
        seedContact(auth, "Al", "Young", true, "+15553000032");
        Activity main = signIn(phone, "secret1");
        Activity contacts = openContacts(main);
        // Section letters come before the rows they head and the default display is given name
        // first; listTexts keeps the letters, names() drops them.
        assertEquals(List.of("A", "Al Young", "Z", "Zoe Adams"), listTexts(contacts));

        // Sorting by last name also switches the display to the "Last, First" form used by every
        // lookup below.
        shadowOf(contacts).clickMenuItem(R.id.menuContactSortByLastName);
        assertEquals(List.of("Adams, Zoe", "Young, Al"), names(contacts));
        shadowOf(contacts).clickMenuItem(R.id.menuContactNewToday);
        // Both contacts were created during this test, so the new-today filter keeps both.
        assertEquals(2, names(contacts).size());
        ((EditText) contacts.findViewById(R.id.contactsSearchInput)).setText("3000032");
        assertEquals(List.of("Young, Al"), names(contacts));
        shadowOf(contacts).clickMenuItem(R.id.menuContactFavorites);
        // Only the second seeded contact was marked favourite, so it stays visible.
        assertEquals(List.of("Young, Al"), names(contacts));

        // Returns to the full list before starting on the other contact, which is still shown in
        // last-name form.
        shadowOf(contacts).clickMenuItem(R.id.menuContactAllContacts);
        row(contacts, "Adams, Zoe").findViewById(R.id.contactsItemOptionFavoriteButton).performClick();
        driver.run(2000);
        // The favourite toggle has to reach the backend, so its stored preference is read back.
        assertTrue(backendContact(auth, "Zoe").getAsJsonObject("preference").get("isFavorite").getAsBoolean());

        row(contacts, "Young, Al").findViewById(R.id.contactsItemOptionDeleteButton).performClick();
        driver.run(300);
        // The modal's texts are joined because the warning sentence may be only part of a longer
        // text view.
        assertTrue(String.join(" ", modalTexts(contacts)).contains("All communication related to this contact will also be deleted"));
        click(modalView(contacts), contacts.getString(R.string.remove_string));
        driver.run(3000);
        // After the removal is confirmed, the backend must no longer list the contact and the list
        // must drop its row.
        assertNull(backendContact(auth, "Al"));
        assertEquals(List.of("Adams, Zoe"), names(contacts));
    }

    @Test
    public void contactDetailAddEditAndDeleteWithInvalidNumberAndDiscardPrompt() throws Exception {
        String phone = "5553000004";
        AppDriver.createAccount(phone, "secret1", "555");
        String auth = token(phone);
        Activity main = signIn(phone, "secret1");
        shadowOf(main).clickMenuItem(R.id.menuContactAddContact);
        Activity detail = driver.follow(2000);
        assertTrue(detail instanceof ContactDetailsActivity);
        ((EditText) detail.findViewById(R.id.contactDetailsFirstname)).setText("Dora");
        ((EditText) detail.findViewById(R.id.contactDetailsLastname)).setText("Diaz");
        // A five-digit number is rejected with a modal, and the number is not added.
        addPhone(detail, "12345");
        assertTrue(modalTexts(detail).contains("Invalid phone number."));
        addPhone(detail, "5553000041");
        // The header's right button saves the contact; the run lets the backend request complete.
        detail.findViewById(R.id.headerRightButton1).performClick();
        driver.run(3000);
        JsonObject saved = backendContact(auth, "Dora");
        // The number is stored exactly as typed, without a country prefix added.
        assertEquals("5553000041", saved.getAsJsonArray("phone").get(0).getAsJsonObject().get("number").getAsString());

        // The detail screen stays open after saving, so the same activity is used for editing.
        Activity view = detail;
        ((EditText) view.findViewById(R.id.contactDetailsCompany)).setText("Acme");
        // the phone's edit dialog, saved unchanged, keeps its description
        view.findViewById(R.id.contactDetailsEditPhoneNumberButton).performClick();
        driver.run(300);
        dialog(view, ContactDetailPhoneDialogFragment.class).getDialog().getWindow().getDecorView()
                .findViewById(R.id.contactDetailDialogPhoneSaveButton).performClick();
        driver.run(300);
        view.findViewById(R.id.headerRightButton1).performClick();
        driver.run(3000);
        // Both the changed company and the phone description kept by the unchanged dialog must
        // reach the backend.
        assertEquals("Acme", backendContact(auth, "Dora").get("company").getAsString());
        assertEquals("Mobile", backendContact(auth, "Dora").getAsJsonArray("phone").get(0).getAsJsonObject().get("description").getAsString());

        ((EditText) view.findViewById(R.id.contactDetailsNickname)).setText("Dee");
        // An unsaved nickname edit makes back ask whether to discard the changes.
        view.onBackPressed();
        driver.run(300);
        assertTrue(modalTexts(view).contains("Are you sure you want to discard the changes to this contact?"));
        // Cancelling keeps the activity open, so the delete menu below still works on it.
        click(modalView(view), view.getString(R.string.cancel_string));
        driver.run(300);

        shadowOf(view).clickMenuItem(R.id.menuContactDetailsDeleteContact);
        driver.run(300);
        click(modalView(view), view.getString(R.string.remove_string));
        driver.run(3000);
        assertNull(backendContact(auth, "Dora"));
    }

    @Test
    public void hubNumberAddedToAnExistingContact() throws Exception {
        String phone = "5553000005";
        // The returned number is not used; the hub entry is opened with a number passed directly.
        String number = AppDriver.createAccount(phone, "secret1", "555");
        String auth = token(phone);
        seedContact(auth, "Eve", "Early", false, "+15553000051");
        Activity main = signIn(phone, "secret1");
        ((TopActivity) main).onHubAddToContacts(main.findViewById(R.id.actionbarTitleButton), "+15553000052");
        // Selects context item 305 on the main activity, which should show the update-contact
        // chooser.
        main.onContextItemSelected(new RoboMenuItem(305));
        driver.run(300);
        DialogFragment select = dialog(main, UpdateContactSelectDialogFragment.class);
        select.getDialog().findViewById(R.id.updateContactSelectDialogSelectButton).performClick();
        Activity detail = driver.follow(2000);
        // Extra time for the detail screen to load the existing contact before it is saved.
        driver.run(500);
        detail.findViewById(R.id.headerRightButton1).performClick();
        driver.run(3000);
        JsonArray phones = backendContact(auth, "Eve").getAsJsonArray("phone");
        assertEquals(2, phones.size());
        // The new number is appended after the contact's existing number, at index 1.
        assertEquals("+15553000052", phones.get(1).getAsJsonObject().get("number").getAsString());
    }

    /** The vCard's numbers and e-mails are labelled by position as TopActivity.openVcard labels them. */
    @Test
    public void vcardFromAThreadOpensAPrefilledNewContact() throws Exception {
        // Storage permissions are granted before the attachment is opened.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String phone = "5553000006";
        String number = AppDriver.createAccount(phone, "secret1", "555");
        // Lines end in CRLF; N lists family name before given name, so the detail screen should
        // show given "Val" and family "Vee".
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Vee;Val;;;\r\nFN:Val Vee\r\n");
        for (int i = 1; i <= 8; i++) {
            // Eight numbers ending in the digits 1 to 8, one more than the seven distinct labels
            // checked below.
            card.append("TEL;TYPE=CELL:+1555300006").append(i).append("\r\n");
        }
        card.append("EMAIL:a@v.example\r\nEMAIL:b@v.example\r\nEMAIL:c@v.example\r\nEND:VCARD\r\n");
        // Puts an inbound message carrying the vCard bytes into the backend thread for this
        // account.
        backend.Backend.inbound(number, "5553000069", 1, 0, "card", "card.vcf", card.toString().getBytes("UTF-8"));

        Activity main = signIn(phone, "secret1");
        ListView hub = main.findViewById(R.id.hubList);
        // The hub's first row opens the thread holding the message.
        hub.performItemClick(null, 0, hub.getItemIdAtPosition(0));
        ListView items = driver.followToThread().findViewById(R.id.hubThreadList);
        // Renders the thread's first item to check that its vCard button is visible before it is
        // clicked.
        View vcard = items.getAdapter().getView(0, null, items).findViewById(R.id.hubThreadItemInboundLogVcardButton);
        assertEquals(View.VISIBLE, vcard.getVisibility());
        vcard.performClick();
        Activity detail = driver.follow(5000);
        assertTrue(detail instanceof ContactDetailsActivity);
        driver.run(500);
        assertEquals("Val", ((EditText) detail.findViewById(R.id.contactDetailsFirstname)).getText().toString());
        assertEquals("Vee", ((EditText) detail.findViewById(R.id.contactDetailsLastname)).getText().toString());
        List<String> phones = spinnerItems(detail, R.id.contactDetailsPhoneNumbersSpinner);
        // Expected label for each position: the seventh and eighth numbers are both labelled
        // Other.
        String[] labels = {"Home", "Work", "Mobile", "Travel", "Wearable", "MASC", "Other", "Other"};
        for (int i = 0; i < labels.length; i++) {
            // Each number's text is passed as the failure message and must start with "label - ".
            assertTrue(phones.get(i), phones.get(i).startsWith(labels[i] + " - "));
        }
        // E-mails are labelled by position as well: Work, Play, Casual.
        assertEquals(List.of("Work - a@v.example", "Play - b@v.example", "Casual - c@v.example"),
                spinnerItems(detail, R.id.contactDetailsEmailAddressesSpinner));
    }

    @Test
    public void importContactsFromTheDeviceAndDeniedContactsAccess() throws Exception {
        // With DeviceContacts registered, these device contacts land in its rows; the first has an
        // e-mail, the second has none.
        HardwareUtility.addNativeContact(AppDriver.app(), "Gus", "Grey", "+15553000071", "gus@g.example", null);
        HardwareUtility.addNativeContact(AppDriver.app(), "Hal", "Hill", "+15553000072", null, null);
        String phone = "5553000007";
        AppDriver.createAccount(phone, "secret1", "555");
        String auth = token(phone);
        Activity main = signIn(phone, "secret1");

        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(main).clickMenuItem(R.id.menuContactImportContacts);
        // Delivers request code 654 with a denied result, which should give a toast and no
        // importer.
        main.onRequestPermissionsResult(654, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertEquals("Contacts access is denied.", ShadowToast.getTextOfLatestToast());
        // Requires the next started intent to carry no component, so no importer screen was
        // opened.
        assertFalse(shadowOf(main).getNextStartedActivity().getComponent() != null);

        grant(Manifest.permission.READ_CONTACTS);
        shadowOf(main).clickMenuItem(R.id.menuContactImportContacts);
        // With the permission granted, the menu starts the importer for a result; that intent is
        // captured and then launched.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity importer = driver.start(open);
        assertTrue(importer instanceof ImportContactsActivity);
        driver.run(500);
        // The importer's list is filled from the provider's contacts query.
        assertTrue(listTexts((ListView) importer.findViewById(R.id.importContactsList)).containsAll(List.of("Gus Grey", "Hal Hill")));
        importer.findViewById(R.id.importContactsAllButton).performClick();
        // Hands the importer's result intent back to the main activity as onActivityResult would,
        // since the test moves it across by hand.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(importer).getResultIntent());
        driver.run(300);
        // The main activity then asks how to import; choosing import-all should send both contacts
        // to the backend.
        click(modalView(main), main.getString(R.string.import_all_string));
        driver.run(4000);
        assertEquals("gus@g.example", backendContact(auth, "Gus").getAsJsonArray("email").get(0).getAsJsonObject().get("emailAddress").getAsString());
        assertNotNull(backendContact(auth, "Hal"));
        // A contact imported with only a number gets the Mobile description.
        assertEquals("Mobile", backendContact(auth, "Hal").getAsJsonArray("phone").get(0).getAsJsonObject().get("description").getAsString());
    }

    // ---- helpers ----

    private Activity signIn(String phone) throws Exception {
        // Uses "secret1" because token() always signs in with that password.
        AppDriver.createAccount(phone, "secret1", "555");
        return signIn(phone, "secret1");
    }

    private Activity signIn(String phone, String password) {
        // The driver returns the activity shown after sign-in; null means sign-in failed.
        Activity main = driver.signIn(phone, password);
        assertNotNull(main);
        return main;
    }

    private static void grant(String... permissions) {
        // Grants on the application, so every activity in the test sees the permissions.
        shadowOf(AppDriver.app()).grantPermissions(permissions);
    }

    private Activity openContacts(Activity main) {
        // Opens the list from the main activity's menu; the extra run lets the list load before it
        // is read.
        shadowOf(main).clickMenuItem(R.id.menuContactAllContacts);
        Activity contacts = driver.follow(2000);
        assertTrue(contacts instanceof ContactsActivity);
        driver.run(500);
        return contacts;
    }

    private static List<String> listTexts(Activity contacts) {
        // Reads the contacts screen's own list view.
        return listTexts((ListView) contacts.findViewById(R.id.contactsList));
    }

    /**
     * Renders every adapter position with no convertView; a null adapter gives an empty list.
     */
    private static List<String> listTexts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.contactsItemName);
            // Contact rows have a name view; other rows, such as section letters, give their
            // second text if they have more than one text, otherwise their only one.
            out.add(name != null ? name.getText().toString() : AppDriver.texts(row).get(AppDriver.texts(row).size() > 1 ? 1 : 0));
        }
        return out;
    }

    private static List<String> names(Activity contacts) {
        // Drops every one-character entry, which removes the section letters but would also remove
        // a one-character name.
        List<String> out = new ArrayList<>(listTexts(contacts));
        out.removeIf(s -> s.length() == 1);
        return out;
    }

    /**
     * Returns the view that getView produces for the first row whose name matches exactly, not the
     * view attached to the list.
     */
    private static View row(Activity contacts, String name) {
        ListView list = contacts.findViewById(R.id.contactsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.contactsItemName);
            if (text != null && name.contentEquals(text.getText())) {
                return row;
            }
        }
        // The failure lists every row's text so a mismatch in name format is visible.
        throw new AssertionError("no row " + name + " in " + listTexts(contacts));
    }

    /**
     * Opens the add-phone dialog, types the number and saves; each click is followed by a run so
     * the dialog can show and then close.
     */
    private void addPhone(Activity detail, String number) {
        detail.findViewById(R.id.contactDetailsAddPhoneNumberButton).performClick();
        driver.run(300);
        DialogFragment d = dialog(detail, ContactDetailPhoneDialogFragment.class);
        View root = d.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.contactDetailDialogPhoneContent)).setText(number);
        root.findViewById(R.id.contactDetailDialogPhoneSaveButton).performClick();
        driver.run(300);
    }

    private static List<String> spinnerItems(Activity a, int id) {
        android.widget.Spinner spinner = a.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Uses each item's string form, as the spinner's adapter gives it.
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    /**
     * Walks the support fragment manager and keeps the last fragment of the type whose dialog is
     * showing; returns null when none is showing, and needs a FragmentActivity.
     */
    private static DialogFragment dialog(Activity a, Class<?> type) {
        DialogFragment found = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = (DialogFragment) f;
            }
        }
        return found;
    }

    private static DialogFragment modal(Activity a) {
        // Every confirm, warning and error prompt these tests read is a CustomModalFragment.
        return dialog(a, com.welvevia.dialogfragments.CustomModalFragment.class);
    }

    private static View modalView(Activity a) {
        DialogFragment m = modal(a);
        // Fails with "no modal" instead of a NullPointerException when no prompt is showing.
        assertNotNull("no modal", m);
        return m.getDialog().getWindow().getDecorView();
    }

    private static List<String> modalTexts(Activity a) {
        DialogFragment m = modal(a);
        // Returns an empty list when no modal is showing, so contains() checks fail plainly.
        return m == null ? List.of() : AppDriver.texts(m.getDialog().getWindow().getDecorView());
    }

    /**
     * Clicks the first visible text matching the label, ignoring case and surrounding spaces.
     */
    private static void click(View root, String text) {
        View target = find(root, text);
        assertNotNull("no " + text + " in " + AppDriver.texts(root), target);
        // A label is often a plain TextView inside a clickable layout, so this climbs to the
        // nearest clickable ancestor and stops at the root if none is clickable.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /**
     * Depth-first, parent before children; a view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- a test's own calls to the backend stand-in ----

    private static String accountPath;

    /** Signs in at the backend as the app would and returns the Authorization header. */
    private static String token(String phone) throws Exception {
        // Form-encoded password grant, always with password "secret1".
        String reply = http("POST", "https://api.service.example/token", "grant_type=password&username=" + phone
                + "&password=secret1&client_id=c&client_secret=s", null, "application/x-www-form-urlencoded");
        JsonObject t = JsonParser.parseString(reply).getAsJsonObject();
        accountPath = "https://api.backend.example/v2/account/" + t.get("as:account_id").getAsLong();
        return "bearer " + t.get("access_token").getAsString() + " " + accountPath;
    }

    private static String call(String method, String path, String json, String auth) throws Exception {
        // parts[0] and parts[1] become the Authorization header and parts[2] is the base URL, so a
        // token containing a space would break the split.
        String[] parts = auth.split(" ");
        return http(method, parts[2] + path, json, parts[0] + " " + parts[1], "application/json");
    }

    private static void seedContact(String auth, String first, String last, boolean favourite, String... numbers) throws Exception {
        JsonObject c = new JsonObject();
        // Contact id 0 is sent for a new contact.
        c.addProperty("contactID", 0);
        c.addProperty("firstname", first);
        c.addProperty("lastname", last);
        JsonObject preference = new JsonObject();
        preference.addProperty("isCall", true);
        preference.addProperty("isText", true);
        preference.addProperty("isEmail", true);
        preference.addProperty("isFavorite", favourite);
        preference.addProperty("callSetting", 2);
        c.add("preference", preference);
        JsonArray phones = new JsonArray();
        for (String n : numbers) {
            JsonObject p = new JsonObject();
            p.addProperty("number", n);
            p.addProperty("description", "Home");
            // Only the first number is default; with two numbers that gives true, then false.
            // Every number gets the Home description.
            p.addProperty("default", phones.size() == 0);
            phones.add(p);
        }
        c.add("phone", phones);
        c.add("email", new JsonArray());
        JsonObject body = new JsonObject();
        body.add("contact", c);
        call("POST", "/contact", body.toString(), auth);
    }

    private static JsonObject backendContact(String auth, String firstName) throws Exception {
        // Fetches the account's full contact list and returns the first contact whose first name
        // matches exactly, or null.
        for (var e : JsonParser.parseString(call("GET", "/contact", null, auth)).getAsJsonArray()) {
            if (firstName.equals(e.getAsJsonObject().get("firstname").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String http(String method, String url, String body, String auth, String type) throws Exception {
        // The content-type argument is not passed on; AppDriver.http gets only the method, URL,
        // body and auth.
        return AppDriver.http(method, url, body, auth);
    }

    /** The device's address book, as the Contacts provider keeps it (raw contacts and their data rows). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so the provider instance created by Robolectric and the test assertions share the
         * same rows; each entry is a copy of the inserted values.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        /**
         * Every query returns these columns whatever projection was asked for.
         */
        private static final String[] COLUMNS = {"_id", "contact_id", "raw_contact_id", "mimetype", "data1", "data2", "data3",
                "display_name", "has_phone_number"};
        /**
         * Raw contact ids; unlike rows, this is never reset, so ids keep growing across tests.
         */
        private static long next = 1;

        static List<String> names() {
            List<String> out = new ArrayList<>();
            for (ContentValues v : rows) {
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype"))) {
                    // data2 and data3 are the given and family name columns of a structured-name
                    // row.
                    out.add(v.getAsString("data2") + " " + v.getAsString("data3"));
                }
            }
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // An insert into raw_contacts only hands out the next id, which the caller then puts
            // in raw_contact_id on its data rows.
            if (uri.getPathSegments().get(0).equals("raw_contacts")) {
                return ContentUris.withAppendedId(uri, next++);
            }
            rows.add(new ContentValues(values));
            // Data rows get their position as id; the third row inserted returns the URI ending in
            // 3.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> seg = uri.getPathSegments();
            MatrixCursor out = new MatrixCursor(COLUMNS);
            List<Long> ids = new ArrayList<>();
            for (ContentValues v : rows) {
                long id = v.getAsLong("raw_contact_id");
                String mime = v.getAsString("mimetype");
                // Last part of the MIME type, for example phone_v2 from
                // vnd.android.cursor.item/phone_v2.
                String kind = mime.substring(mime.lastIndexOf('/') + 1);
                if (seg.get(0).equals("contacts")) {
                    // The contacts path returns one row per raw contact with a name row,
                    // de-duplicated through ids, and filtered only when selection arguments are
                    // given.
                    if (kind.equals("name") && !ids.contains(id) && (args == null || matches(selection, args[0], id, name(id)))) {
                        ids.add(id);
                        out.addRow(new Object[]{id, id, id, mime, null, null, null, name(id), has(id) ? "1" : "0"});
                    }
                } else if (seg.size() > 2 && seg.get(2).equals("filter")) {
                    // Phone lookup matches on digits only: stored +15553000071 becomes
                    // 15553000071, which ends with 5553000071, so it matches.
                    if (kind.equals("phone_v2") && v.getAsString("data1").replaceAll("[^0-9]", "").endsWith(seg.get(3).replaceAll("[^0-9]", ""))) {
                        out.addRow(new Object[]{id, id, id, mime, v.get("data1"), v.get("data2"), v.get("data3"), name(id), "1"});
                    }
                } else if ((seg.size() == 1 ? mime.equals(args[1]) : seg.get(1).equals("phones") ? kind.equals("phone_v2") : kind.equals("email_v2"))
                        && String.valueOf(id).equals(args[0])) {
                    out.addRow(new Object[]{id, id, id, mime, v.get("data1"), v.get("data2"), v.get("data3"), name(id), "1"});
                }
            }
            return out;
        }

        private static boolean matches(String selection, String arg, long id, String name) {
            // A LIKE selection matches names by case-insensitive substring after the % signs are
            // removed, so %gu% finds "Gus Grey"; otherwise the argument must equal the id.
            return selection.contains("LIKE") ? name.toLowerCase().contains(arg.replace("%", "").toLowerCase()) : arg.equals(String.valueOf(id));
        }

        /**
         * The first name row for the raw contact, or an empty string when it has none.
         */
        private static String name(long id) {
            for (ContentValues v : rows) {
                if (v.getAsLong("raw_contact_id") == id && v.getAsString("mimetype").endsWith("/name")) {
                    return v.getAsString("data2") + " " + v.getAsString("data3");
                }
            }
            return "";
        }

        private static boolean has(long id) {
            // True when the raw contact has at least one phone row; it sets has_phone_number.
            return rows.stream().anyMatch(v -> v.getAsLong("raw_contact_id") == id && v.getAsString("mimetype").endsWith("/phone_v2"));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change no rows and report zero.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
