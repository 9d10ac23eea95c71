/*
 * Collects contacts from the device's address book, turns each one into a JSON object with names,
 * phones and emails, and sends them all in one body to the account's contact import endpoint.
 * doInBackgroundMethod reads the params, calls importContacts to build the array, then wraps it
 * with the account ID and connects. The server's reply string goes to the listener through
 * onPostExecuteMethod, which onCancelledMethod also calls. importContacts either reads every
 * native contact or only the IDs given to the constructor. It hands each cursor row to
 * importSelectedContact, which runs its own name, phone and email queries for that contact.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import java.util.ArrayList;

import org.json.JSONException;

public class ImportContactsTask extends MASCBaseTask {

    private APIListener listener = null;
    /**
     * Native contact IDs, read only when the second param parses as true; null or an empty list
     * makes the selected-only path return an empty array.
     */
    private ArrayList<Long> selectedNativeContactIds = null;

    public ImportContactsTask(Context context, APIListener listener, ProgressBarListener progressBarListener, ArrayList<Long> selectedNativeContactIds) {

        super(context, progressBarListener, Constants.API_IMPORT_CONTACTS);
        this.listener = listener;
        this.selectedNativeContactIds = selectedNativeContactIds;
    }

    @Override
    public String doInBackgroundMethod(String... params) {

        String connection = null;
        // Params must hold, in order, the account ID, the "import selected" flag, the
        // authorization type and the token; fewer than four throws ArrayIndexOutOfBoundsException.
        String accountId = params[0];
        String importSelectedNativeContacts = params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        // Boolean.valueOf is true only for "true" in any letter case, so any other value, null
        // included, imports every native contact. The contacts are read before the try, so the
        // address book queries run even if building the body later fails.
        JSONArrayWrapper contacts = this.importContacts(Boolean.valueOf(importSelectedNativeContacts));

        try {

            JSONObjectWrapper json = new JSONObjectWrapper();
            // accountId must be a decimal integer here, since Integer.valueOf throws
            // NumberFormatException otherwise and only JSONException is caught.
            json.put("accountID", Integer.valueOf(accountId));
            json.put("contacts", contacts);
            String uri = "https://api.backend.example/v2/account/" + accountId + "/contact/import";
            HttpUtility httpUtility = new HttpUtility(json);
            // The header value is the type and the token joined by one space.
            httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
            connection = httpUtility.connect(this.context, uri);
        }
        catch (JSONException je) {
            // On a JSON error connection stays null, so the listener receives null as the result.
            MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
        }

        return connection;
    }

    @Override
    public void onCancelledMethod(String result) {
        // Cancellation reports through the same listener call as completion, with whatever result
        // it is given.
        this.onPostExecuteMethod(result);
    }

    @Override
    public void onPostExecuteMethod(String result) {
        if (this.listener != null) {
            this.listener.onBackendResponse(Constants.API_IMPORT_CONTACTS, result);
        }
    }

    /* true imports only the selected native contacts, false imports all native contacts */
    private JSONArrayWrapper importContacts(boolean importSelected) {

        JSONArrayWrapper contacts = new JSONArrayWrapper();

        Cursor contactsCursor = null;

        // All-contacts path: one query sorted by display name, read row by row by position.
        if (!importSelected) {

            contactsCursor = this.context.getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);

            if (contactsCursor != null) {

                // Each row's position is passed so importSelectedContact moves the shared cursor
                // there before reading; rows whose build fails come back null and are left out.
                for (int counter = 0; counter < contactsCursor.getCount(); counter++) {

                    JSONObjectWrapper contact = this.importSelectedContact(contactsCursor, counter);

                    if (contact != null) {
                        contacts.put(contact);
                    }
                }
            }
        }
        else {

            // Selected path: one query per ID, so an ID listed twice yields two entries and an ID
            // with no matching contact adds nothing.
            if (this.selectedNativeContactIds != null && this.selectedNativeContactIds.size() > 0) {

                for (Long contactId : this.selectedNativeContactIds) {

                    contactsCursor = this.context.getContentResolver()
                            .query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null);

                    if (contactsCursor != null && contactsCursor.getCount() > 0) {

                        // The one-argument overload reads row 0, the single row an _ID match
                        // returns.
                        JSONObjectWrapper contact = this.importSelectedContact(contactsCursor);

                        if (contact != null) {
                            contacts.put(contact);
                        }
                    }

                    // Each per-ID cursor is closed before the next query replaces the variable.
                    if (contactsCursor != null && !contactsCursor.isClosed()) {
                        contactsCursor.close();
                    }
                }
            }
        }

        // Closes the all-contacts cursor; in the selected path the last cursor is already closed,
        // so isClosed makes this skip it.
        if (contactsCursor != null && !contactsCursor.isClosed()) {
            contactsCursor.close();
        }

        // The whole JSON array, with names, numbers and addresses, is written to the log.
        MASCLog.w(this.context, "importContacts contactsArray:" + (contacts != null ? contacts.toString() : "NULL") + "***");

        return contacts;
    }

    /**
     * Builds the contact at the cursor's first row.
     */
    private JSONObjectWrapper importSelectedContact(Cursor contactsCursor) {

        return this.importSelectedContact(contactsCursor, 0);
    }

    /**
     * Reads _ID, display name and the phone flag from row moveTo, then uses that _ID to query the
     * Data table for the structured name, and the phone and email tables. Returns an object shaped
     * {"firstname", "lastname", "phone": [...], "email": [...]}, or null on a JSONException, which
     * importContacts drops.
     */
    private JSONObjectWrapper importSelectedContact(Cursor contactsCursor, int moveTo) {

        JSONObjectWrapper returnResults = null;

        try {

            contactsCursor.moveToPosition(moveTo);
            String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // The display name stands in as first name, with an empty last name, when no
            // structured-name row exists.
            String firstName = name;
            String lastName = "";

            Cursor nameCursor =
                    this.context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

            // With several structured-name rows, the one sorted first by given name supplies both
            // parts, and its values replace the defaults even when they are null.
            if (nameCursor != null && nameCursor.getCount() > 0) {

                nameCursor.moveToFirst();
                firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            }

            if (nameCursor != null && !nameCursor.isClosed()) {
                nameCursor.close();
            }

            JSONArrayWrapper phones = new JSONArrayWrapper();

            // Phones are queried only when HAS_PHONE_NUMBER reads exactly "1".
            if (hasPhoneNumber.contentEquals("1")) {

                Cursor phoneCursor =
                        this.context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id},
                                null);

                if (phoneCursor != null && phoneCursor.getCount() > 0) {

                    for (int counter = 0; counter < phoneCursor.getCount(); counter++) {

                        phoneCursor.moveToPosition(counter);
                        String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

                        JSONObjectWrapper phoneJSON = new JSONObjectWrapper();
                        phoneJSON.put("number", phone);
                        // Labels come from the stored phone type: home, work and mobile keep their
                        // label, every other type is "Other".
                        int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        phoneJSON.put("description", phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME ? "Home" :
                                phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK ? "Work" :
                                        phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ? "Mobile" :
                                                "Other");
                        // Only the first phone row is marked default; three numbers give true,
                        // false, false.
                        phoneJSON.put("default", counter == 0 ? true : false);
                        // The country fields are fixed to United States and US for every number.
                        phoneJSON.put("country", "United States");
                        phoneJSON.put("countryCode", "US");
                        phones.put(phoneJSON);
                    }
                }

                if (phoneCursor != null && !phoneCursor.isClosed()) {
                    phoneCursor.close();
                }
            }

            // Emails are queried for every contact, whatever the phone flag says.
            JSONArrayWrapper emails = new JSONArrayWrapper();
            Cursor emailCursor =
                    this.context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);

            if (emailCursor != null && emailCursor.getCount() > 0) {

                for (int counter = 0; counter < emailCursor.getCount(); counter++) {

                    emailCursor.moveToPosition(counter);
                    String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                    JSONObjectWrapper emailJSON = new JSONObjectWrapper();
                    emailJSON.put("emailAddress", emailAddress);
                    // Email labels follow row order, not any stored type: the first row is "Work",
                    // the second "Play", the third and later "Casual".
                    emailJSON.put("description", counter == 0 ? "Work" :
                            counter == 1 ? "Play" :
                                    "Casual");
                    emails.put(emailJSON);
                }
            }

            if (emailCursor != null && !emailCursor.isClosed()) {
                emailCursor.close();
            }

            returnResults = new JSONObjectWrapper();
            returnResults.put("firstname", firstName);
            returnResults.put("lastname", lastName);
            returnResults.put("phone", phones);
            returnResults.put("email", emails);
        }
        catch (JSONException je) {

            MASCLog.print(this.context, je, Utilities.getAppFolder(this.context, "Download"));
            // A failed contact returns null so importContacts skips it instead of adding a partial
            // object.
            returnResults = null;
        }

        return returnResults;
    }
}
