/*
 * Keeps a local SQLite copy of contacts with their phone numbers and e-mail addresses, hubs, the
 * threads inside each hub, a derived display row per hub, galleries and browse records, all
 * through one shared SQLiteDatabase handle. openDatabaseManager or openSQliteManager must set that
 * handle before any other call. Server JSON enters through insertContactsData and insertHubData,
 * which look for an existing row and then update it or insert a new one. Full hub inserts and
 * updates, and thread writes that ask for it, rebuild the hub's display row in processHubDisplay
 * from the hub, its contact and its newest thread. Many reads keep only rows whose predelete
 * column equals 742, and boolean columns hold the text "true" or "false".
 */
package com.welvevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.R;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * No Context is kept; each call that logs, reads preferences or loads string resources takes its
 * own. One instance holds at most one open handle, because both open methods close the current
 * handle before opening another. The methods are not synchronized, so callers sharing an instance
 * across threads must order their calls themselves.
 */
public class ContentManager {
    /**
     * Public file name and schema version. No method in this class reads either one, so code that
     * opens this file by name or upgrades its schema must use these same values.
     */
    public static final String DATABASE_FILENAME = "masc.db";
    public static final int DATABASE_VERSION = 37;
    /**
     * Created by openSQliteManager. closeSQLiteManager calls close on it without a null check, so
     * openSQliteManager must have run before that call.
     */
    private SQLiteManager sqliteManager;
    /**
     * Every query, insert, update and delete goes through this handle without a null check. It
     * stays null until openDatabaseManager or openSQliteManager succeeds, and it is reset to null
     * when openDatabase fails.
     */
    private SQLiteDatabase database = null;

    /**
     * Contact columns. CONTACT_FAVORITED and CONTACT_INTERNAL hold String.valueOf of a boolean.
     * The preference, image and greeting columns hold JSON text, or an empty string when the
     * object passed in was null.
     */
    public static final String CONTACTS_TABLE = "contacts_table";
    public static final String CONTACT_ID = "id";
    public static final String CONTACT_ACCOUNT_ID = "accountId";
    public static final String CONTACT_PROFILE_ID = "profileID";
    public static final String CONTACT_LASTNAME = "lastName";
    public static final String CONTACT_FIRSTNAME = "firstName";
    public static final String CONTACT_MIDDLEINITIAL = "middleInitial";
    public static final String CONTACT_NICKNAME = "nickname";
    public static final String CONTACT_COMPANY = "company";
    public static final String CONTACT_DATE_OF_BIRTH = "dateOfBirth";
    public static final String CONTACT_FAVORITED = "favorited";
    public static final String CONTACT_PREFERENCE_OBJECT = "preference";
    public static final String CONTACT_IMAGE_OBJECT = "image";
    public static final String CONTACT_IMAGE_URL = "imageUrl";
    public static final String CONTACT_ENTRYDATE = "entryDate";
    public static final String CONTACT_GREETING = "greeting";
    public static final String CONTACT_INTERNAL = "internal";

    /**
     * Hub columns. HUB_ID and CONTACT_ID share the column name "id" in different tables, so
     * queries joining hubs with contacts would have to qualify them by table alias.
     */
    public static final String HUB_TABLE = "hub_table";
    public static final String HUB_ID = "id";
    public static final String HUB_ACCOUNT_ID = "accountId";
    public static final String HUB_CONTACT_ID = "contactID";
    public static final String HUB_ADDRESS = "communicationAddress";
    public static final String HUB_NEW_THREAD_COUNT = "newThread";
    /**
     * Hub rows and thread rows carry their own predelete values. Hub-to-thread joins in this class
     * test both columns for 742.
     */
    public static final String HUB_PREDELETE = "hubPredelete";

    /**
     * Columns of the per-hub display row. processHubDisplay computes every one of them.
     * insertHubDisplay writes all of them, and the full updateHubDisplay writes all but the hub
     * id, which serves as its match key.
     */
    public static final String HUB_DISPLAY_TABLE = "hub_display_table";
    public static final String HUB_DISPLAY_ACCOUNT_ID = "hubDisplayAccountId";
    public static final String HUB_DISPLAY_HUB_ID = "hubDisplayHubId";
    public static final String HUB_DISPLAY_CONTACT_ID = "hubDisplayContactID";
    public static final String HUB_DISPLAY_IMAGE_URL = "hubDisplayImageUrl";
    public static final String HUB_DISPLAY_INTERNAL_CONTACT_NAME = "hubDisplayInternalContactName";
    public static final String HUB_DISPLAY_ADDRESS = "hubDisplayAddress";
    public static final String HUB_DISPLAY_NEW_THREAD_COUNT = "hubDisplayNewThreadCount";
    public static final String HUB_DISPLAY_MESSAGE = "hubDisplayMessage";
    public static final String HUB_DISPLAY_PROFILE_ID = "hubDisplayProfileId";
    public static final String HUB_DISPLAY_PROFILE_NAME = "hubDisplayProfileName";
    public static final String HUB_DISPLAY_ENTRYDATE = "hubDisplayEntryDate";
    /**
     * STATUS_FRONT receives the direction arrow and STATUS_BACK the thread-type icon, because
     * processHubDisplay passes its statusType argument into the statusBack slot and its direction
     * argument into the statusFront slot.
     */
    public static final String HUB_DISPLAY_STATUS_FRONT = "hubDisplayStatusFront";
    public static final String HUB_DISPLAY_STATUS_BACK = "hubDisplayStatusBack";
    /**
     * The display flag columns hold "true" or "false" text produced by String.valueOf.
     */
    public static final String HUB_DISPLAY_FAVORITE_FLAG = "hubDisplayFavoriteFlag";
    public static final String HUB_DISPLAY_PREDELETE = "hubDisplayPredelete";
    public static final String HUB_DISPLAY_ADD_CONTACT_FLAG = "hubDisplayAddContactFlag";
    public static final String HUB_DISPLAY_VIEW_CONTACT_FLAG = "hubDisplayViewContactFlag";
    public static final String HUB_DISPLAY_CALL_FLAG = "hubDisplayCallFlag";
    public static final String HUB_DISPLAY_READ_THREAD_FLAG = "hubDisplayReadThreadFlag";
    public static final String HUB_DISPLAY_MAIL_FLAG = "hubDisplayMailFlag";

    /**
     * Thread rows carry two identifiers. THREAD_LOCAL_ID ("_id") is the key for
     * selectThreadByLocalId, deleteLocalThread and updateThreadId. THREAD_ID ("threadid") is the
     * key for findThreadId, selectThread, deleteThread and the updateThread overloads.
     */
    public static final String THREAD_TABLE = "thread_table";
    public static final String THREAD_LOCAL_ID = "_id";
    public static final String THREAD_ID = "threadid";
    public static final String THREAD_HUB_ID = "hubID";
    public static final String THREAD_SID = "sid";
    public static final String THREAD_TO = "toColumn";
    public static final String THREAD_FROM = "fromColumn";
    public static final String THREAD_SUBJECT = "subject";
    public static final String THREAD_BODY = "body";
    public static final String THREAD_TYPE = "type";
    public static final String THREAD_DIRECTION = "direction";
    public static final String THREAD_STATUS = "status";
    /**
     * THREAD_MEDIA_ARRAY holds the JSON text of the media array. processHubDisplay parses it back
     * with a JSONArrayWrapper and reads only its first element.
     */
    public static final String THREAD_MEDIA_ARRAY = "medias";
    public static final String THREAD_ENTRYDATE = "entryDate";
    public static final String THREAD_PROFILE_ID = "profileID";
    public static final String THREAD_PROFILE_NAME = "profileName";
    public static final String THREAD_MEDIA_TEMP_FILE = "mediaTemporaryFile";
    public static final String THREAD_PREDELETE = "threadPredelete";

    /**
     * Number rows link to a contact through NUMBER_CONTACT_ID, and NUMBER_ID is the key that
     * updatePhoneNumber and selectPhoneNumber match on. isDefault is stored as "true" or "false"
     * text.
     */
    public static final String NUMBERS_TABLE = "phone_numbers_table";
    public static final String NUMBER_ID = "numberId";
    public static final String NUMBER_PHONE = "phoneNumber";
    public static final String NUMBER_DESCRIPTION = "phoneDescription";
    public static final String NUMBER_COUNTRY = "country";
    public static final String NUMBER_COUNTRY_CODE = "countryCode";
    public static final String NUMBER_DEFAULT = "isDefault";
    public static final String NUMBER_CONTACT_ID = "numbersContactId";
    public static final String NUMBER_PREDELETE = "numberPredelete";

    /**
     * E-mail rows link to a contact through EMAIL_CONTACT_ID, and EMAIL_ID is the key that
     * updateEmailAddress and selectEmailAddress match on.
     */
    public static final String EMAILS_TABLE = "email_addresses_table";
    public static final String EMAIL_ID = "emailId";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String EMAIL_DESCRIPTION = "emailDescription";
    public static final String EMAIL_CONTACT_ID = "emailsContactId";
    public static final String EMAIL_PREDELETE = "emailPredelete";

    /**
     * Gallery rows are matched by account id together with gallery id. The temporary file column
     * holds File.getPath, which need not be absolute, and is empty when the file was missing.
     */
    public static final String GALLERY_TABLE = "gallery_table";
    public static final String GALLERY_ID = "galleryId";
    public static final String GALLERY_ACCOUNT_ID = "galleryAccountId";
    public static final String GALLERY_NAME = "galleryName";
    public static final String GALLERY_URL = "galleryUrl";
    public static final String GALLERY_THUMBNAIL_URL = "galleryThumbnailUrl";
    public static final String GALLERY_TEMP_FILE = "galleryTemporaryFile";
    public static final String GALLERY_PREDELETE = "galleryPredelete";

    /**
     * Browse rows use "_id" as their key. selectAllBrowses orders by that key, so rows come back
     * in ascending key order.
     */
    public static final String BROWSE_TABLE = "browse_table";
    public static final String BROWSE_ID = "_id";
    public static final String BROWSE_FRAGMENT_ID = "fragmentId";
    public static final String BROWSE_ITEM_ID = "itemId";
    public static final String BROWSE_ITEM_STATUS = "itemStatus";
    public static final String BROWSE_ITEM_SUBSTATUS = "itemSubstatus";

    /**
     * Does no work. The database handle stays null until one of the open methods succeeds.
     */
    public ContentManager() { }

    /**
     * Opens a database by path and flags
     *
     * @param context Context
     * @param dbPath String
     * @return SQLiteDatabase
     */
    private SQLiteDatabase openDatabase(Context context, String dbPath) {
        SQLiteDatabase database = null;
        try {
            // Only NO_LOCALIZED_COLLATORS is passed. OPEN_READWRITE has the value zero, so the
            // file opens read-write. CREATE_IF_NECESSARY is absent, so a path with no file makes
            // the open throw instead of creating one.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch(SQLException ex) {
            // A failed open is logged to the app's Download folder and turned into a null return.
            // openDatabaseManager then reports false through isDatabaseOpen.
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
            database = null;
        }

        return database;
    }

    /**
     * Attempts to open a database manager using the given path and sets up the database object
     *
     * @param context Context
     * @param databasePath String
     * @return boolean
     */
    public boolean openDatabaseManager(Context context, String databasePath) {
        // The old handle is closed before the new path is tried. If the new path fails, the
        // manager is left with no open database at all, not with the previous one.
        if(isDatabaseOpen())
            closeDatabase();

        this.database = openDatabase(context, databasePath);
        // Success is judged by the handle's isOpen state, not by a non-null return alone.
        return isDatabaseOpen();
    }

    /**
     * Closes only the shared handle. A helper built by openSQliteManager stays alive until
     * closeSQLiteManager is called.
     */
    public void closeDatabaseManager() {
        closeDatabase();
    }

    /**
     * Returns false both before any open and after closeDatabase, because the handle is either
     * null or reports isOpen false.
     */
    public boolean isDatabaseOpen() {
        if(database == null)
            return false;

        return database.isOpen();
    }

    /**
     * Closing a handle that is null or already closed does nothing, so this method can be called
     * at any time.
     */
    private void closeDatabase() {
        if(database != null && database.isOpen())
            database.close();
    }

    /**
     * Creates a helper object to create, open, and/or manage a database
     *
     * @param context Context
     * @return boolean
     */
    public boolean openSQliteManager(Context context) {
        // Any current handle is closed before the context check runs, so a null context still
        // leaves the manager closed and returns false.
        if(isDatabaseOpen())
            closeDatabase();

        if(context == null)
            return false;

        try {
            // A new helper is built on every call and replaces any earlier one in the field. The
            // writable handle it returns becomes the shared database.
            sqliteManager = new SQLiteManager(context);
            this.database = sqliteManager.getWritableDatabase();
            return isDatabaseOpen();
        }
        catch(SQLException ex) {
            // SQLException and any other Exception are logged the same way, and the method falls
            // through to return false.
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
        }
        catch(Exception ex) {
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
        }

        return false;
    }

    /**
     * Requires openSQliteManager to have run at least once, since sqliteManager is used without a
     * null check.
     */
    public void closeSQLiteManager() {
        sqliteManager.close();
    }

    /**
     * Runs a single-value query and casts the first column of its first row to int. When the query
     * yields no row, simpleQueryForLong throws SQLiteDoneException, which is swallowed so the
     * count stays 0. This is how the grouped count in countUnreadThreadItems reports 0 for a hub
     * with no matching threads.
     */
    private int returnCountByCompileStatement(String query) {
        int count = 0;
        try {
            SQLiteStatement statement = this.database.compileStatement(query);
            // A COUNT value beyond the int range would be truncated by this cast.
            if(statement != null)
                count = (int)statement.simpleQueryForLong();
        }
        catch(SQLiteDoneException ex) { }

        return count;
    }

    /**
     * Clears every table this class writes: the six tables emptied by resetData, plus the browse
     * rows that resetData keeps.
     */
    public void deleteAllData() {
        resetData();
        deleteAllBrowses();
    }

    /**
     * Deletes rows for every account, not just one. deleteAllHubs also empties the display table.
     * Browse rows are left in place.
     */
    public void resetData() {
        deleteAllContacts();
        deleteAllPhoneNumbers();
        deleteAllEmailAddresses();
        deleteAllHubs();
        deleteAllThreads();
        deleteAllGalleries();
    }

    /**
     * Upserts the contacts in array order. A failure makes the result false, but later contacts
     * are still processed. A null context returns false before anything is written.
     */
    public boolean insertContactsData(Context context, long accountId, boolean subResources, JSONArrayWrapper contacts) {
        if(context == null)
            return false;

        boolean success = true;
        // success &= keeps the result true only if every contact succeeded. For example,
        // per-contact results true, false, true give false.
        for(int index = 0; index < contacts.length(); index++)
            success &= iterateContactsArray(context, accountId, contacts.getJSONObjectWrapper(index), subResources);

        return success;
    }

    /**
     * Upserts one contact, then, when subResources is set, each of its phone numbers and e-mail
     * addresses. It returns false if any write touched no row. The contact is matched by account
     * and contact id. Numbers and e-mails are matched by substring search, so a stored value that
     * contains the incoming one is updated instead of being duplicated.
     */
    public boolean iterateContactsArray(Context context, long accountId, JSONObjectWrapper contact, boolean subResources) {
        // Missing ids fall back to -1. A contact id of -1 is then used for matching and is stored
        // as is.
        long contactId = contact.get("contactID", -1);
        long profileId = contact.get("profileID", -1);
        String lastname = contact.get("lastname", "").trim();
        // internal becomes true when the trimmed last, first or nick name equals one of the two
        // reserved names exactly. The Java comparison is case-sensitive, unlike the LIKE filters
        // used in the queries.
        boolean internal = lastname.contentEquals("MASCBOT") || lastname.contentEquals("MASC Support");
        String firstname = contact.get("firstname", "").trim();
        if(firstname.contentEquals("MASCBOT") || firstname.contentEquals("MASC Support"))
            internal = true;
        String middleInitial = contact.get("middleInitial", "").trim();
        String nickname = contact.get("nickName", "").trim();
        // When the nickname is a reserved name: if FormatUtility.isValid rejects the first name,
        // the first name takes the nickname and the nickname is cleared; if the first name equals
        // the nickname, only the nickname is cleared. Example: first name empty and nickname
        // reserved give first name reserved and nickname empty, with internal true.
        if(nickname.contentEquals("MASCBOT") || nickname.contentEquals("MASC Support")) {
            if(!FormatUtility.isValid(firstname)) {
                firstname = nickname;
                nickname = "";
            }
            else if(firstname.contentEquals(nickname))
                nickname = "";
            internal = true;
        }
        String company = contact.get("company", "").trim();
        String dateOfBirth = contact.get("dateOfBirth", "").trim();
        // Each sub-object lookup passes an empty wrapper as its default. An absent phone or e-mail
        // array therefore gives a length of 0, and the loops below do nothing.
        JSONArrayWrapper phoneNumbers = contact.get("phone", new JSONArrayWrapper());
        JSONArrayWrapper emailAddresses = contact.get("email", new JSONArrayWrapper());

        JSONObjectWrapper preferences = contact.get("preference", new JSONObjectWrapper());
        JSONObjectWrapper imageObject = contact.get("image", new JSONObjectWrapper());
        String createdAt = contact.get("entryDate", "").trim();
        JSONObjectWrapper greetingObject = contact.get("greeting", new JSONObjectWrapper());

        // isFavorite comes from the preference object's isFavorite entry, and stays false when
        // preferences is null.
        boolean isFavorite = false;
        if(preferences != null)
            isFavorite = preferences.get("isFavorite", false);

        // imageURL is the trimmed url of the image object, or empty when there is no image object.
        String imageURL = "";
        if(imageObject != null)
            imageURL = imageObject.get("url", "").trim();

        boolean success = true;
        // selectContact left-joins numbers and e-mails, so a contact with two numbers and two
        // e-mails yields four rows. Only the first row is read here, which is enough because the
        // contact columns repeat on every row.
        Cursor cursorContacts = selectContact(accountId, contactId);
        if(cursorContacts != null && cursorContacts.getCount() > 0) {
            cursorContacts.moveToFirst();

            // The stored URL is read before the update so it can be compared with the incoming one
            // afterwards.
            String oldImageURL = cursorContacts.getString(cursorContacts.getColumnIndex(CONTACT_IMAGE_URL));

            // The last argument, 742, is not written by updateContact; that method takes it as a
            // preDelete parameter but leaves it out of the stored values.
            int rowsAffected = updateContact(context, contactId, profileId, lastname, firstname, middleInitial, nickname, company, dateOfBirth, isFavorite, preferences, imageObject, imageURL, createdAt, greetingObject, internal, 742);

            // An image download starts only when the update touched a row and the URL changed. An
            // unchanged URL skips the download, and zero affected rows marks failure.
            if(rowsAffected > 0 && !oldImageURL.contentEquals(imageURL)) {
                Functions.downloadContactImage(context, contactId, imageURL, 1080);
            }
            else if(rowsAffected == 0)
                success &= false;
        }
        else {
            // A new contact downloads its image only when the URL passes FormatUtility.isValid and
            // is not the literal text "null".
            long rowId = insertContact(context, accountId, contactId, profileId, lastname, firstname, middleInitial, nickname, company, dateOfBirth, isFavorite, preferences, imageObject, imageURL, createdAt, greetingObject, internal);

            // The download runs only after a successful insert (row id other than -1), so the
            // contact row exists when the download is started.
            if(rowId != -1 && FormatUtility.isValid(imageURL) && !imageURL.contentEquals("null"))
                Functions.downloadContactImage(context, contactId, imageURL, 1080);
            else if(rowId == -1)
                success &= false;
        }
        // The contact cursor is released before the number and e-mail loops open cursors of their
        // own.
        if(cursorContacts != null)
            cursorContacts.close();

        // With subResources false, numbers and e-mails are skipped entirely, and any rows already
        // stored for them keep their current values and predelete marks.
        if(subResources) {
            if(phoneNumbers != null && phoneNumbers.length() > 0) {
                Cursor cursorPhoneNumbers = null;
                for (int phoneIndex = 0; phoneIndex < phoneNumbers.length(); phoneIndex++) {
                    JSONObjectWrapper phoneNumber = phoneNumbers.getJSONObjectWrapper(phoneIndex);
                    String numberStr = phoneNumber.get("number", "");
                    String description = phoneNumber.get("description", "");
                    String country = phoneNumber.get("country", "");
                    String countryCode = phoneNumber.get("countryCode", "");
                    boolean isDefault = phoneNumber.get("default", false);

                    // Each number's search replaces the previous cursor, so the old cursor is
                    // closed first to keep only one open at a time.
                    if(cursorPhoneNumbers != null)
                        cursorPhoneNumbers.close();
                    // Matches stored numbers that contain the incoming one, among rows with
                    // predelete 742. The search is limited to this contact only when contactId is
                    // positive; with the default -1 it spans every contact of the account. A "+1"
                    // prefix is stripped first, so "+1234" searches "234".
                    cursorPhoneNumbers = searchContactPhoneByNumberOnly(accountId, contactId, numberStr);
                    MASCLog.i(context, "cursorPhoneNumbersCount:" + (cursorPhoneNumbers != null ? cursorPhoneNumbers.getCount() : "NULL") + "***");

                    if(cursorPhoneNumbers != null && cursorPhoneNumbers.getCount() > 0) {
                        cursorPhoneNumbers.moveToFirst();
                        // An existing match is rewritten in place. This reassigns it to this
                        // contactId and sets its predelete back to 742.
                        int rowsAffected = updatePhoneNumber(context, contactId, cursorPhoneNumbers.getLong(cursorPhoneNumbers.getColumnIndex(NUMBER_ID)), numberStr, description, country, countryCode, isDefault, 742);

                        if(rowsAffected == 0)
                            success &= false;
                    }
                    else {
                        // With no match, a new number row is added for this contact with predelete
                        // 742.
                        long rowId = insertPhoneNumber(context, contactId, numberStr, description, country, countryCode, isDefault, 742);

                        if(rowId == -1)
                            success &= false;
                    }
                }
                // Each element's cursor is closed before the next search; the last one here.
                if(cursorPhoneNumbers != null)
                    cursorPhoneNumbers.close();
            }

            if(emailAddresses != null && emailAddresses.length() > 0) {
                Cursor cursorEmailAddresses = null;
                for (int emailIndex = 0; emailIndex < emailAddresses.length(); emailIndex++) {
                    JSONObjectWrapper emailAddress = emailAddresses.getJSONObjectWrapper(emailIndex);
                    String emailStr = emailAddress.get("emailAddress", "");
                    String description = emailAddress.get("description", "");

                    if(cursorEmailAddresses != null)
                        cursorEmailAddresses.close();
                    // Uses the same substring rule as for numbers, applied to e-mail addresses,
                    // with quote characters removed from the search text and no "+1" handling.
                    cursorEmailAddresses = searchContactEmailByEmailOnly(accountId, contactId, emailStr);
                    MASCLog.i(context, "cursorEmailAddressesCount:" + (cursorEmailAddresses != null ? cursorEmailAddresses.getCount() : "NULL") + "***");

                    if(cursorEmailAddresses != null && cursorEmailAddresses.getCount() > 0) {
                        cursorEmailAddresses.moveToFirst();
                        // An existing e-mail row is rewritten in place under this contactId, with
                        // predelete set back to 742.
                        int rowsAffected = updateEmailAddress(context, contactId, cursorEmailAddresses.getLong(cursorEmailAddresses.getColumnIndex(EMAIL_ID)), emailStr, description, 742);

                        if(rowsAffected == 0)
                            success &= false;
                    }
                    else {
                        // With no match, a new e-mail row is added with predelete 742.
                        long rowId = insertEmailAddress(context, contactId, emailStr, description, 742);

                        if(rowId == -1)
                            success &= false;
                    }
                }
                // As with phone numbers, the last e-mail element's cursor is closed here.
                if(cursorEmailAddresses != null)
                    cursorEmailAddresses.close();
            }
        }

        return success;
    }

    /**
     * Writes every contact column, including the account id, which the full updateContact leaves
     * out. It returns the new row id, or -1 on failure. It does not touch hubs, display rows,
     * numbers or e-mails.
     */
    public long insertContact(Context context, long accountId, long id, long profileId, String lastname, String firstname, String middleInitial, String nickname, String company, String dateOfBirth, boolean isFavorited, JSONObjectWrapper preferenceObject, JSONObjectWrapper imageObject, String imageURL, String createdAt, JSONObjectWrapper greetingObject, boolean internal) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_ACCOUNT_ID, accountId);
        values.put(CONTACT_ID, id);
        values.put(CONTACT_PROFILE_ID, profileId);
        values.put(CONTACT_LASTNAME, lastname);
        values.put(CONTACT_FIRSTNAME, firstname);
        values.put(CONTACT_MIDDLEINITIAL, middleInitial);
        values.put(CONTACT_NICKNAME, nickname);
        values.put(CONTACT_COMPANY, company);
        values.put(CONTACT_DATE_OF_BIRTH, dateOfBirth);
        // Booleans are stored as "true"/"false" text. Readers compare with String.valueOf(boolean)
        // or parse with Boolean.valueOf.
        values.put(CONTACT_FAVORITED, String.valueOf(isFavorited));
        values.put(CONTACT_PREFERENCE_OBJECT, (preferenceObject != null ? preferenceObject.toString() : ""));
        values.put(CONTACT_IMAGE_OBJECT, (imageObject != null ? imageObject.toString() : ""));
        values.put(CONTACT_IMAGE_URL, imageURL);
        values.put(CONTACT_ENTRYDATE, createdAt);
        values.put(CONTACT_GREETING, (greetingObject != null ? greetingObject.toString() : ""));
        values.put(CONTACT_INTERNAL, String.valueOf(internal));
        // insert returns -1 on failure instead of throwing, and callers test for that value.
        long rowId = database.insert(CONTACTS_TABLE, null, values);
        MASCLog.i(context, "insertContact rowId:" + rowId + "|id:" + id + "|profileId:" + profileId + "|lastName:" + lastname + "|firstName:" + firstname + "|middleInitial:" + middleInitial + "|nickname:" + nickname + "|company:" + company + "|dateOfBirth:" + dateOfBirth + "|favorited:" + isFavorited + "|preferences:" + (preferenceObject != null ? preferenceObject.toString() : "NULL") + "|imageObject:" + (imageObject != null ? imageObject.toString() : "NULL") + "|imageUrl:" + imageURL + "|entryDate:" + createdAt + "|greetingObject:" + (greetingObject != null ? greetingObject.toString() : "NULL") + "|internal:" + internal + "***");
        return rowId;
    }

    public Cursor selectContact(long accountId, long id) {
        // Each join has its own ON clause on the contact id, so each contact yields one row per
        // pair of its own phone and e-mail rows and carries no predelete filter.
        String query = "SELECT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + ", " + EMAIL_ID + ", " + EMAIL_ADDRESS + ", " + EMAIL_DESCRIPTION + " " +
                "FROM " + CONTACTS_TABLE + " a " +
                "LEFT JOIN " + NUMBERS_TABLE + " b " +
                "ON a." + CONTACT_ID + " = b." + NUMBER_CONTACT_ID + " " +
                "LEFT JOIN " + EMAILS_TABLE + " c " +
                "ON a." + CONTACT_ID + " = c." + EMAIL_CONTACT_ID + " " +
                "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId + " AND a." + CONTACT_ID + " = " + id + ";";
        // Both ids are concatenated into the SQL as numbers. The cursor has zero rows when the
        // contact is absent, and the caller is responsible for closing it.
        return database.rawQuery(query, null);
    }

    /**
     * Returns the sort type to use in the database query
     *
     * @param context Context
     * @param sortBy int
     * @param setLastSort boolean
     * @return String
     */
    private String getSort(Context context, int sortBy, boolean setLastSort) {
        // The default clause, also used for sort code 310, orders by first name, then last name,
        // then nickname, all ascending.
        String sort = CONTACT_FIRSTNAME + " ASC, " + CONTACT_LASTNAME + " ASC, " + CONTACT_NICKNAME + " ASC";
        // Code 311 puts last name first. Code 312 orders by entry-date text (oldest first), then
        // first name and last name. Any other code keeps the default.
        switch(sortBy) {
            case 311:
                sort = CONTACT_LASTNAME + " ASC, " + CONTACT_FIRSTNAME + " ASC, " + CONTACT_NICKNAME + " ASC";
                break;
            case 312:
                sort = CONTACT_ENTRYDATE + " ASC, " + CONTACT_FIRSTNAME + " ASC, " + CONTACT_LASTNAME + " ASC";
                break;
            case 310:
            default:break;
        }
        // The code passed in is saved, not the resulting clause. An unrecognised code is saved
        // exactly as given.
        if(setLastSort)
            SharedPreferencesWrapper.setLastSort(context, sortBy);

        return sort;
    }

    /**
     * Filters by account and by favorite text. Because favorited is stored through String.valueOf,
     * passing String.valueOf(favorited) matches it exactly.
     */
    public Cursor selectContacts(Context context, long accountId, boolean favorited, int sortBy, boolean setLastSort, boolean hideMASCBOT) {
        String orderBy = getSort(context, sortBy, setLastSort);

        String[] columns = {CONTACT_ID, CONTACT_PROFILE_ID, CONTACT_LASTNAME, CONTACT_FIRSTNAME, CONTACT_MIDDLEINITIAL, CONTACT_NICKNAME, CONTACT_COMPANY, CONTACT_DATE_OF_BIRTH, CONTACT_FAVORITED, CONTACT_PREFERENCE_OBJECT, CONTACT_IMAGE_OBJECT, CONTACT_IMAGE_URL, CONTACT_ENTRYDATE, CONTACT_GREETING, CONTACT_INTERNAL };

        // By default, first names containing either reserved name are excluded; SQLite LIKE
        // ignores ASCII case. When hideMASCBOT is true, the name filter is dropped and only the
        // account and the favorite flag are tested.
        String[] selectionArgs = {String.valueOf(accountId), String.valueOf(favorited), "%MASCBOT%", "%MASC Support%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_FAVORITED + " = ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ?";
        if(hideMASCBOT) {
            selectionArgs = new String[]{String.valueOf(accountId), String.valueOf(favorited)};
            selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_FAVORITED + " = ?";
        }

        Cursor cursor = null;
        // distinct=true collapses identical rows. The order comes from getSort, which may also
        // save the sort code.
        cursor = database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);

        return cursor;
    }

    /**
     * Always sorts by entry date and saves 312 as the last sort. The date text may match anywhere
     * inside entryDate, so a yyyy-MM text matches every entry in that month. Reserved first names
     * are always excluded.
     */
    public Cursor selectContacts(Context context, long accountId, String date) {
        String orderBy = getSort(context, 312, true);

        String[] columns = {CONTACT_ID, CONTACT_PROFILE_ID, CONTACT_LASTNAME, CONTACT_FIRSTNAME, CONTACT_MIDDLEINITIAL, CONTACT_NICKNAME, CONTACT_COMPANY, CONTACT_DATE_OF_BIRTH, CONTACT_FAVORITED, CONTACT_PREFERENCE_OBJECT, CONTACT_IMAGE_OBJECT, CONTACT_IMAGE_URL, CONTACT_ENTRYDATE, CONTACT_GREETING, CONTACT_INTERNAL };

        String[] selectionArgs = {String.valueOf(accountId), "%MASCBOT%", "%MASC Support%", "%" + date + "%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND " + CONTACT_ENTRYDATE + " LIKE ?";

        return database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    public Cursor selectContactsToday(Context context, long accountId, int sortBy, boolean setLastSort, boolean hideMASCBOT) {
        String orderBy = getSort(context, sortBy, setLastSort);

        String[] columns = {CONTACT_ID, CONTACT_PROFILE_ID, CONTACT_LASTNAME, CONTACT_FIRSTNAME, CONTACT_MIDDLEINITIAL, CONTACT_NICKNAME, CONTACT_COMPANY, CONTACT_DATE_OF_BIRTH, CONTACT_FAVORITED, CONTACT_PREFERENCE_OBJECT, CONTACT_IMAGE_OBJECT, CONTACT_IMAGE_URL, CONTACT_ENTRYDATE, CONTACT_GREETING, CONTACT_INTERNAL };

        // Today's yyyy-MM-dd text followed by % matches entry dates that start with it. This
        // depends on entryDate being stored with that leading layout.
        String[] selectionArgs = {String.valueOf(accountId), FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-dd") + "%", "%MASCBOT%", "%MASC Support%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_ENTRYDATE + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ?";
        if(hideMASCBOT) {
            selectionArgs = new String[]{String.valueOf(accountId), FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-dd") + "%"};
            selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_ENTRYDATE + " LIKE ?";
        }

        return database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    public Cursor selectContactsThisWeek(Context context, long accountId, int sortBy, boolean setLastSort, boolean hideMASCBOT) {
        String orderBy = getSort(context, sortBy, setLastSort);

        String[] columns = {CONTACT_ID, CONTACT_PROFILE_ID, CONTACT_LASTNAME, CONTACT_FIRSTNAME, CONTACT_MIDDLEINITIAL, CONTACT_NICKNAME, CONTACT_COMPANY, CONTACT_DATE_OF_BIRTH, CONTACT_FAVORITED, CONTACT_PREFERENCE_OBJECT, CONTACT_IMAGE_OBJECT, CONTACT_IMAGE_URL, CONTACT_ENTRYDATE, CONTACT_GREETING, CONTACT_INTERNAL };

        // Seven days in milliseconds is 1000*60*60*24*7 = 604800000. That fits in an int, and the
        // subtraction is then done in long.
        long week = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);

        // The cutoff is compared as text with ">". This orders correctly only when entryDate uses
        // the same zero-padded yyyy-MM-dd HH:mm:ss layout, and an entry at exactly the cutoff
        // second is excluded.
        String[] selectionArgs = {String.valueOf(accountId), FormatUtility.getFormattedDate(week, "yyyy-MM-dd HH:mm:ss"), "%MASCBOT%", "%MASC Support%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_ENTRYDATE + " > ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ?";
        if(hideMASCBOT) {
            selectionArgs = new String[]{String.valueOf(accountId), FormatUtility.getFormattedDate(week, "yyyy-MM-dd HH:mm:ss")};
            selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_ENTRYDATE + " > ?";
        }

        return database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    public Cursor selectContactsThisMonth(Context context, long accountId, int sortBy, boolean setLastSort, boolean hideMASCBOT) {
        String orderBy = getSort(context, sortBy, setLastSort);

        String[] columns = {CONTACT_ID, CONTACT_PROFILE_ID, CONTACT_LASTNAME, CONTACT_FIRSTNAME, CONTACT_MIDDLEINITIAL, CONTACT_NICKNAME, CONTACT_COMPANY, CONTACT_DATE_OF_BIRTH, CONTACT_FAVORITED, CONTACT_PREFERENCE_OBJECT, CONTACT_IMAGE_OBJECT, CONTACT_IMAGE_URL, CONTACT_ENTRYDATE, CONTACT_GREETING, CONTACT_INTERNAL };

        // The yyyy-MM- prefix followed by % matches any entry in the current month.
        String[] selectionArgs = {String.valueOf(accountId), FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-") + "%", "%MASCBOT%", "%MASC Support%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_ENTRYDATE + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ?";
        if(hideMASCBOT) {
            selectionArgs = new String[]{String.valueOf(accountId), FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-") + "%"};
            selection = CONTACT_ACCOUNT_ID + " = ? AND " + CONTACT_ENTRYDATE + " LIKE ?";
        }

        return database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * Returns only the id column and applies no ordering. Here loadMASCBOT true is the case that
     * drops the reserved-name filter.
     */
    public Cursor findAllContacts(long accountId, boolean loadMASCBOT) {
        String[] columns = {CONTACT_ID};
        String[] selectionArgs = {String.valueOf(accountId), "%MASCBOT%", "%MASC Support%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ?";
        if(loadMASCBOT) {
            selectionArgs = new String[]{String.valueOf(accountId)};
            selection = CONTACT_ACCOUNT_ID + " = ?";
        }

        return database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Same reserved-name filter as the other contact lists. With hideMASCBOT true, only the
     * account is tested.
     */
    public Cursor selectAllContacts(Context context, long accountId, int sortBy, boolean setLastSort, boolean hideMASCBOT) {
        String orderBy = getSort(context, sortBy, setLastSort);

        String[] columns = {CONTACT_ID, CONTACT_PROFILE_ID, CONTACT_LASTNAME, CONTACT_FIRSTNAME, CONTACT_MIDDLEINITIAL, CONTACT_NICKNAME, CONTACT_COMPANY, CONTACT_DATE_OF_BIRTH, CONTACT_FAVORITED, CONTACT_PREFERENCE_OBJECT, CONTACT_IMAGE_OBJECT, CONTACT_IMAGE_URL, CONTACT_ENTRYDATE, CONTACT_GREETING, CONTACT_INTERNAL };

        String[] selectionArgs = {String.valueOf(accountId), "%MASCBOT%", "%MASC Support%"};
        String selection = CONTACT_ACCOUNT_ID + " = ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ? AND NOT " + CONTACT_FIRSTNAME + " LIKE ?";
        if(hideMASCBOT) {
            selectionArgs = new String[]{String.valueOf(accountId)};
            selection = CONTACT_ACCOUNT_ID + " = ?";
        }

        return database.query(true, CONTACTS_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * Returns one row per number of the contact with predelete 742. That test sits in WHERE on the
     * left-joined table, so a contact with no such number returns no rows at all. The sort code is
     * applied and may be saved.
     */
    public Cursor searchContactPhone(Context context, long accountId, long contactId, int sortBy, boolean setLastSort) {
        String query = "SELECT DISTINCT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + " " +
                "FROM " + CONTACTS_TABLE + " a " +
                "LEFT JOIN " + NUMBERS_TABLE + " b " +
                "ON a." + CONTACT_ID + " = b." + NUMBER_CONTACT_ID + " " +
                "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId + " AND a." + CONTACT_ID + " = " + contactId + " AND b." + NUMBER_PREDELETE + " = " + 742 + " " +
                "ORDER BY " + getSort(context, sortBy, setLastSort);
        return database.rawQuery(query, null);
    }

    /**
     * Passes -1 as contactId. The full overload adds a contact filter only when contactId is
     * greater than 0, so this searches the whole account.
     */
    public Cursor searchContactPhone(Context context, long accountId, String phoneNumber, int sortBy, boolean setLastSort) {
        return searchContactPhone(context, accountId, -1, phoneNumber, sortBy, setLastSort);
    }

    /**
     * Passes includePredeleted false, so only numbers with predelete 742 can match.
     */
    public Cursor searchContactPhone(Context context, long accountId, long contactId, String phoneNumber, int sortBy, boolean setLastSort) {
        return searchContactPhone(context, accountId, contactId, phoneNumber, sortBy, setLastSort, false);
    }

    /**
     * One search text is matched against first, last and nick names and the number, as substrings.
     * "+1" is removed only when the whole text is +1 followed by digits: "+1234" becomes "234",
     * but "+1 234" is kept as is. Exceptions are logged and null is returned, so callers must
     * check for null.
     */
    public Cursor searchContactPhone(Context context, long accountId, long contactId, String phoneNumber, int sortBy, boolean setLastSort, boolean includePredeleted) {
        try {
            String phoneQuery = phoneNumber;
            if(phoneNumber.matches("\\+1" + "[0-9]+"))
                phoneQuery = phoneNumber.replace("+1", "");
            phoneQuery = phoneQuery.replace("'", "");
            phoneQuery = phoneQuery.replace("'", "");
            phoneQuery = phoneQuery.replace("\"", "");

            // With includePredeleted true, the number predelete test is left out. Predeleted
            // numbers can then match, and so can contacts with no number at all, through a name
            // match.
            String query = "SELECT DISTINCT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + " " +
                    "FROM " + CONTACTS_TABLE + " a " +
                    "LEFT JOIN " + NUMBERS_TABLE + " b " +
                    "ON a." + CONTACT_ID + " = b." + NUMBER_CONTACT_ID + " " +
                    "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId +
                    (contactId > 0 ? " AND a." + CONTACT_ID + " = " + contactId : "") +
                    (!includePredeleted ? " AND b." + NUMBER_PREDELETE + " = " + 742 : "") +
                    " AND (a." + CONTACT_FIRSTNAME + " LIKE '%' || ? || '%' OR a." + CONTACT_LASTNAME + " LIKE '%' || ? || '%' OR a." + CONTACT_NICKNAME + " LIKE '%' || ? || '%' OR b." + NUMBER_PHONE + " LIKE '%' || ? || '%') " +
                    "ORDER BY " + getSort(context, sortBy, setLastSort);
            // The same text is bound to all four placeholders, in the order first name, last name,
            // nickname, number.
            return database.rawQuery(query, new String[]{phoneQuery, phoneQuery, phoneQuery, phoneQuery});
        } catch(SQLiteException ex) {
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
        } catch(Exception e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }

        return null;
    }

    /**
     * Matches only the number column, only rows with predelete 742, and adds the contact filter
     * only for a positive contactId. iterateContactsArray uses it to find an existing number.
     * Exceptions are not caught here.
     */
    public Cursor searchContactPhoneByNumberOnly(long accountId, long contactId, String phoneNumber) {
        String phoneQuery = phoneNumber;
        if(phoneNumber.matches("\\+1" + "[0-9]+"))
            phoneQuery = phoneNumber.replace("+1", "");
        phoneQuery = phoneQuery.replace("'", "");
        phoneQuery = phoneQuery.replace("'", "");
        phoneQuery = phoneQuery.replace("\"", "");

        String query = "SELECT DISTINCT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + " " +
                "FROM " + CONTACTS_TABLE + " a " +
                "LEFT JOIN " + NUMBERS_TABLE + " b " +
                "ON a." + CONTACT_ID + " = b." + NUMBER_CONTACT_ID + " " +
                "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId +
                (contactId > 0 ? " AND a." + CONTACT_ID + " = " + contactId : "") +
                " AND b." + NUMBER_PREDELETE + " = " + 742 + " AND b." + NUMBER_PHONE + " LIKE '%' || ? || '%';";
        return database.rawQuery(query, new String[]{phoneQuery});
    }

    /**
     * Both names must match as substrings at the same time (AND), and only contacts with a number
     * row whose predelete is 742 are returned. A null name becomes the text "null" through
     * String.valueOf. Exceptions are logged and null is returned.
     */
    public Cursor searchContactPhone(Context context, long accountId, String firstname, String lastname, int sortBy, boolean setLastSort) {
        try {
            String query = "SELECT DISTINCT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + " " +
                    "FROM " + CONTACTS_TABLE + " a " +
                    "LEFT JOIN " + NUMBERS_TABLE + " b " +
                    "ON a." + CONTACT_ID + " = b." + NUMBER_CONTACT_ID + " " +
                    "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId + " AND b." + NUMBER_PREDELETE + " = " + 742 + " AND a." + CONTACT_FIRSTNAME + " LIKE '%' || ? || '%' AND a." + CONTACT_LASTNAME + " LIKE '%' || ? || '%' " +
                    "ORDER BY " + getSort(context, sortBy, setLastSort);
            // names are bound as arguments instead of being spliced into the SQL
            return database.rawQuery(query, new String[]{String.valueOf(firstname), String.valueOf(lastname)});
        } catch(SQLiteException ex) {
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
        } catch(Exception e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }

        return null;
    }

    /**
     * Passes -1 as contactId, so the search covers every contact of the account.
     */
    public Cursor searchContactEmail(Context context, long accountId, String emailAddress, int sortBy, boolean setLastSort) {
        return searchContactEmail(context, accountId, -1, emailAddress, sortBy, setLastSort);
    }

    /**
     * Leaves predeleted e-mails out, by passing includePredeleted false.
     */
    public Cursor searchContactEmail(Context context, long accountId, long contactId, String emailAddress, int sortBy, boolean setLastSort) {
        return searchContactEmail(context, accountId, contactId, emailAddress, sortBy, setLastSort, false);
    }

    /**
     * Works like the four-placeholder phone search, but on e-mail addresses. There is no "+1"
     * stripping and no exception handling. When predeleted rows are excluded, contacts without an
     * e-mail row with predelete 742 return nothing.
     */
    public Cursor searchContactEmail(Context context, long accountId, long contactId, String emailAddress, int sortBy, boolean setLastSort, boolean includePredeleted) {
        String emailQuery = emailAddress;
        emailQuery = emailQuery.replace("'", "");
        emailQuery = emailQuery.replace("'", "");
        emailQuery = emailQuery.replace("\"", "");

        String query = "SELECT DISTINCT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + EMAIL_ID + ", " + EMAIL_ADDRESS + ", " + EMAIL_DESCRIPTION + " " +
                "FROM " + CONTACTS_TABLE + " a " +
                "LEFT JOIN " + EMAILS_TABLE + " b " +
                "ON a." + CONTACT_ID + " = b." + EMAIL_CONTACT_ID + " " +
                "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId +
                (contactId > 0 ? " AND a." + CONTACT_ID + " = " + contactId : "") +
                (!includePredeleted ? " AND b." + EMAIL_PREDELETE + " = " + 742 : "") +
                " AND (a." + CONTACT_FIRSTNAME + " LIKE '%' || ? || '%' OR a." + CONTACT_LASTNAME + " LIKE '%' || ? || '%' OR a." + CONTACT_NICKNAME + " LIKE '%' || ? || '%' OR b." + EMAIL_ADDRESS + " LIKE '%' || ? || '%') " +
                "ORDER BY " + getSort(context, sortBy, setLastSort);
        return database.rawQuery(query, new String[]{emailQuery, emailQuery, emailQuery, emailQuery});
    }

    /**
     * Matches only the address column, among e-mail rows with predelete 742. iterateContactsArray
     * uses it to find an existing address.
     */
    public Cursor searchContactEmailByEmailOnly(long accountId, long contactId, String emailAddress) {
        String emailQuery = emailAddress;
        emailQuery = emailQuery.replace("'", "");
        emailQuery = emailQuery.replace("'", "");
        emailQuery = emailQuery.replace("\"", "");

        String query = "SELECT DISTINCT " + CONTACT_ID + ", " + CONTACT_PROFILE_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_DATE_OF_BIRTH + ", " + CONTACT_FAVORITED + ", " + CONTACT_PREFERENCE_OBJECT + ", " + CONTACT_IMAGE_OBJECT + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + ", " + CONTACT_GREETING + ", " + CONTACT_INTERNAL + ", " + EMAIL_ID + ", " + EMAIL_ADDRESS + ", " + EMAIL_DESCRIPTION + " " +
                "FROM " + CONTACTS_TABLE + " a " +
                "LEFT JOIN " + EMAILS_TABLE + " b " +
                "ON a." + CONTACT_ID + " = b." + EMAIL_CONTACT_ID + " " +
                "WHERE a." + CONTACT_ACCOUNT_ID + " = " + accountId +
                (contactId > 0 ? " AND a." + CONTACT_ID + " = " + contactId : "") +
                " AND b." + EMAIL_PREDELETE + " = " + 742 + " AND b." + EMAIL_ADDRESS + " LIKE '%' || ? || '%';";
        return database.rawQuery(query, new String[]{emailQuery});
    }

    /**
     * Rewrites every contact column except the account id. preDelete is accepted but not stored.
     * The row is matched by contact id alone, so rows with the same id under any account are
     * updated. On success, a hub display row linked to the contact is rebuilt.
     */
    public int updateContact(Context context, long id, long profileId, String lastName, String firstName, String middleInitial, String nickName, String company, String dateOfBirth, boolean isFavorited, JSONObjectWrapper preferenceObject, JSONObjectWrapper imageObject, String imageURL, String createdAt, JSONObjectWrapper greetingObject, boolean internal, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_PROFILE_ID, profileId);
        values.put(CONTACT_LASTNAME, lastName);
        values.put(CONTACT_FIRSTNAME, firstName);
        values.put(CONTACT_MIDDLEINITIAL, middleInitial);
        values.put(CONTACT_NICKNAME, nickName);
        values.put(CONTACT_COMPANY, company);
        values.put(CONTACT_DATE_OF_BIRTH, dateOfBirth);
        values.put(CONTACT_FAVORITED, String.valueOf(isFavorited));
        values.put(CONTACT_PREFERENCE_OBJECT, (preferenceObject != null ? preferenceObject.toString() : ""));
        values.put(CONTACT_IMAGE_OBJECT, (imageObject != null ? imageObject.toString() : ""));
        values.put(CONTACT_IMAGE_URL, imageURL);
        values.put(CONTACT_ENTRYDATE, createdAt);
        values.put(CONTACT_GREETING, (greetingObject != null ? greetingObject.toString() : ""));
        values.put(CONTACT_INTERNAL, String.valueOf(internal));
        int rowsAffected = database.update(CONTACTS_TABLE, values, CONTACT_ID + "=" + id, null);

        if(rowsAffected > 0) {
            // Only the first display row found for the contact is rebuilt. Other hubs linked to
            // the same contact keep their current display values until something rebuilds them.
            Cursor cursorHubDisplay = selectHubDisplayByContactId(id);
            if(cursorHubDisplay != null && cursorHubDisplay.getCount() > 0) {
                cursorHubDisplay.moveToFirst();

                long hubId = cursorHubDisplay.getLong(cursorHubDisplay.getColumnIndex(HUB_DISPLAY_HUB_ID));
                String hubAddress = cursorHubDisplay.getString(cursorHubDisplay.getColumnIndex(HUB_DISPLAY_ADDRESS));
                int newThreadCount = cursorHubDisplay.getInt(cursorHubDisplay.getColumnIndex(HUB_DISPLAY_NEW_THREAD_COUNT ));
                // The rebuild always passes 742, so the rebuilt display row's predelete becomes
                // 742 whatever it held before.
                int threadPreDelete = 742;

                // The account for the rebuild comes from the session preferences, not from the
                // contact row.
                long accountId = SharedPreferencesWrapper.getSessionAccountId(context);

                processHubDisplay(false, context, accountId, hubId, id, hubAddress, newThreadCount, threadPreDelete);
            }
        }
        MASCLog.i(context, "updateContact rowsAffected:" + rowsAffected + "|id:" + id + "|profileId:" + profileId + "|lastName:" + lastName + "|firstName:" + firstName + "|middleInitial:" + middleInitial + "|nickname:" + nickName + "|company:" + company + "|dateOfBirth:" + dateOfBirth + "|favorited:" + isFavorited + "|preferences:" + (preferenceObject != null ? preferenceObject.toString() : "NULL") + "|imageObject:" + (imageObject != null ? imageObject.toString() : "NULL") + "|imageUrl:" + imageURL + "|entryDate:" + createdAt + "|greetingObject:" + (greetingObject != null ? greetingObject.toString() : "NULL") + "|internal:" + internal + "***");
        return rowsAffected;
    }

    /**
     * Changes only the image URL, matching by contact id. No display rebuild follows, so the
     * display table keeps its stored image URL until processHubDisplay runs for that hub.
     */
    public int updateContact(long id, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_IMAGE_URL, imageUrl);
        return database.update(CONTACTS_TABLE, values, CONTACT_ID + "=" + id , null);
    }

    /**
     * Changes only the favorite text. The display row's favorite flag is not refreshed here.
     */
    public int updateContact(long id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_FAVORITED, String.valueOf(favorite));
        return database.update(CONTACTS_TABLE, values, CONTACT_ID + "=" + id , null);
    }

    /**
     * Numbers and e-mails are removed only when a contact row was actually deleted. Hubs and
     * display rows that refer to the contact id are left as they are.
     */
    public int deleteContact(long id) {
        int rowsAffected = database.delete(CONTACTS_TABLE, CONTACT_ID + "=" + id, null);

        if(rowsAffected > 0) {
            deletePhoneNumbers(id);
            deleteEmailAddresses(id);
        }

        return rowsAffected;
    }

    /**
     * Removes one account's contacts only. Their numbers and e-mails stay, because those rows
     * carry no account id.
     */
    public int deleteAllContacts(long accountId) {
        return database.delete(CONTACTS_TABLE, CONTACT_ACCOUNT_ID + "=" + accountId, null);
    }

    /**
     * Removes every contact of every account, without touching numbers or e-mails.
     */
    public int deleteAllContacts() {
        return database.delete(CONTACTS_TABLE, null, null);
    }

    /**
     * Stores a hub with the given predelete. Only when the insert succeeds is the display row
     * built, with insert=true, so a failed insert leaves the display table unchanged.
     */
    public long insertHub(Context context, long accountId, long id, long contactId, String hubAddress, int newThreadCount, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(HUB_ACCOUNT_ID, accountId);
        values.put(HUB_ID, id);
        values.put(HUB_CONTACT_ID, contactId);
        values.put(HUB_ADDRESS, hubAddress);
        values.put(HUB_NEW_THREAD_COUNT, newThreadCount);
        values.put(HUB_PREDELETE, preDelete);
        long rowId = database.insert(HUB_TABLE, null, values);

        if(rowId != -1)
            processHubDisplay(true, context, accountId, id, contactId, hubAddress, newThreadCount, preDelete);

        return rowId;
    }

    /**
     * Returns only the id column. insertHubData uses it as an existence check to choose between
     * update and insert.
     */
    public Cursor findHubId(long id) {
        String[] columns = {HUB_ID};
        String[] selectionArgs = {String.valueOf(id)};
        String selection = HUB_ID + " = ?";
        return database.query(true, HUB_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Selects by hub id with no predelete filter, so a hub marked for deletion is still returned.
     * The thread write methods read the account, contact, address and count from it.
     */
    public Cursor selectHub(long id) {
        String[] columns = {HUB_ID, HUB_ACCOUNT_ID, HUB_CONTACT_ID, HUB_ADDRESS, HUB_NEW_THREAD_COUNT, HUB_PREDELETE};
        String[] selectionArgs = {String.valueOf(id)};
        String selection = HUB_ID + " = ?";
        return database.query(true, HUB_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * All hubs of the account regardless of predelete. selectHubDisplayByType iterates these rows
     * when forcing a rebuild.
     */
    public Cursor selectHubByAccountId(long accountId) {
        String[] columns = {HUB_ID, HUB_ACCOUNT_ID, HUB_CONTACT_ID, HUB_ADDRESS, HUB_NEW_THREAD_COUNT, HUB_PREDELETE};
        String[] selectionArgs = {String.valueOf(accountId)};
        String selection = HUB_ACCOUNT_ID + " = ?";
        return database.query(true, HUB_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * All hubs linked to a contact, regardless of predelete.
     */
    public Cursor selectHubByContactId(long contactId) {
        String[] columns = {HUB_ID, HUB_ACCOUNT_ID, HUB_CONTACT_ID, HUB_ADDRESS, HUB_NEW_THREAD_COUNT, HUB_PREDELETE};
        String[] selectionArgs = {String.valueOf(contactId)};
        String selection = HUB_CONTACT_ID + " = ?";
        return database.query(true, HUB_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Rewrites every hub column except the id. On success it rebuilds the display row with
     * insert=false, which updates the existing row and writes nothing if no display row exists.
     */
    public int updateHub(Context context, long accountId, long id, long contactId, String hubAddress, int newThreadCount, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(HUB_ACCOUNT_ID, accountId);
        values.put(HUB_CONTACT_ID, contactId);
        values.put(HUB_ADDRESS, hubAddress);
        values.put(HUB_NEW_THREAD_COUNT, newThreadCount);
        values.put(HUB_PREDELETE, preDelete);
        int rowsAffected = database.update(HUB_TABLE, values, HUB_ID + "=" + id, null);

        if(rowsAffected > 0)
            processHubDisplay(false, context, accountId, id, contactId, hubAddress, newThreadCount, preDelete);

        return rowsAffected;
    }

    /**
     * This overload and the next differ only in the type of the second argument. An int argument
     * such as 742 picks the predelete version, and a long picks the contact version. Each patches
     * one hub column and the same column of the display row, with no full rebuild.
     */
    public int updateHub(long id, long contactId) {
        ContentValues values = new ContentValues();
        values.put(HUB_CONTACT_ID, contactId);
        int rowsAffected = database.update(HUB_TABLE, values, HUB_ID + "=" + id, null);

        if(rowsAffected > 0)
            updateHubDisplay(id, contactId);

        return rowsAffected;
    }

    /**
     * Marks a hub and its display row with preDelete. The hub's threads keep their own predelete
     * values.
     */
    public int updateHub(long id, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(HUB_PREDELETE, preDelete);
        int rowsAffected = database.update(HUB_TABLE, values, HUB_ID + "=" + id, null);

        if(rowsAffected > 0)
            updateHubDisplay(id, preDelete);

        return rowsAffected;
    }

    /**
     * Renames a hub id. Only when the hub row existed does the new id carry over to the hub's
     * threads and its display row.
     */
    public int updateHubId(long id, long newId) {
        ContentValues values = new ContentValues();
        values.put(HUB_ID, newId);
        int rowsAffected = database.update(HUB_TABLE, values, HUB_ID + "=" + id, null);

        if(rowsAffected > 0) {
            updateThreadHubId(id, newId);
            updateHubDisplayId(id, newId);
        }

        return rowsAffected;
    }

    /**
     * The display row is deleted before the hub row. The hub's threads are not deleted here.
     */
    public int deleteHub(long id) {
        deleteHubDisplay(id);
        return database.delete(HUB_TABLE, HUB_ID + "=" + id, null);
    }

    /**
     * Deletes one account's display rows, then its hubs. Threads stay, because they carry no
     * account id.
     */
    public int deleteAllHub(long accountId) {
        deleteAllHubDisplay(accountId);
        return database.delete(HUB_TABLE, HUB_ACCOUNT_ID + "=" + accountId, null);
    }

    /**
     * Empties the display table and the hub table for all accounts.
     */
    public int deleteAllHubs() {
        deleteAllHubDisplays();
        return database.delete(HUB_TABLE, null, null);
    }

    /**
     * Inserts or updates the data in the HubDisplay
     *
     * @param insert boolean
     * @param context Context
     * @param accountId long
     * @param hubId long
     * @param contactId long
     * @param hubAddress String
     * @param newThreadCount int
     * @param preDelete int
     * @return boolean
     */
    public boolean processHubDisplay(boolean insert, Context context, long accountId, long hubId, long contactId, String hubAddress, int newThreadCount, int preDelete) {
        // Builds the display row for one hub. It resolves a contact for the address, derives the
        // action flags, formats the address, reads the newest thread of the preferred type,
        // derives the profile, icon and message, and then inserts or updates by hubId.
        MASCLog.i(context, "processHubDisplay insertItem:" + insert + "|accountId:" + accountId + "|hubId:" + hubId + "|contactId:" + contactId + "|hubAddress:" + hubAddress + "|newThreadCount:" + newThreadCount + "|preDelete:" + preDelete + "***");

        // These defaults are what a hub with no matching thread gets: "..." placeholders for
        // profile name, message, direction and date, and empty text for the image and the type
        // icon.
        String hubImageUrl = "";
        String hubInternalName = "";
        int profileId = 0;
        String profileName = "...";
        String displayMessage = "...";

        String statusType = "";
        String direction = "...";

        String entryDate = "...";

        boolean addToContacts = false;
        boolean viewContact = false;
        boolean phoneCall = false;
        boolean readThread = false;
        boolean sendEmail = false;

        try {
            // A contact is looked up only when none is linked and the address is not made solely
            // of "+" and digits. The first matching contact's id is adopted. Sort code 310 with
            // setLastSort false leaves the saved sort untouched.
            if(contactId <= 0 && hubAddress != null) {
                if(!hubAddress.matches("[+0-9]+")) {
                    Cursor cursorPhone = searchContactPhone(context, accountId, hubAddress, 310, false);
                    if(cursorPhone != null && cursorPhone.getCount() > 0) {
                        cursorPhone.moveToFirst();

                        contactId = cursorPhone.getLong(cursorPhone.getColumnIndex(CONTACT_ID));
                    }
                    if(cursorPhone != null && !cursorPhone.isClosed())
                        cursorPhone.close();
                }
            }

            // With no contact: calling is allowed for a non-empty address of "+" and digits, mail
            // for an address matching the e-mail pattern, and add-to-contacts is offered while
            // view is not. With a contact: call and mail depend on it having numbers or e-mails
            // with predelete 742.
            if(contactId <= 0) {
                phoneCall = !hubAddress.trim().contentEquals("") && hubAddress.trim().matches("[+0-9]+");

                addToContacts = true;

                viewContact = false;

                sendEmail = !hubAddress.trim().contentEquals("") &&
                        hubAddress.trim().matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}");
            }
            else {
                phoneCall = countPhoneNumbers(contactId) > 0;

                addToContacts = false;

                viewContact = true;

                sendEmail = countEmailAddresses(contactId) > 0;
            }
            // the read-thread flag follows the call flag
            readThread = phoneCall;

            // From here on hubAddress holds the formatted text. The later pattern tests and the
            // stored display address both use that form.
            hubAddress = Functions.formatHubAddress(context, contactId, hubAddress);
            MASCLog.i(context, "processHubDisplay hubAddress:" + hubAddress + "***");

            // contactId may still be 0 or negative here. selectContact then returns no rows, and
            // the contact-based steps below are skipped.
            Cursor cursorContact = selectContact(accountId, contactId);

            // A display type of 1, 2 or 3 restricts the latest thread to that thread type. Any
            // other value takes the newest thread of any type.
            int displayType = SharedPreferencesWrapper.getHubDisplayType(context);
            Cursor cursorThread = selectLatestThread(hubId, displayType);
            MASCLog.i(context, "processHubDisplay cursorThreadCount:" + (cursorThread != null ? cursorThread.getCount() : "NULL") + "***");
            if(cursorThread != null && cursorThread.getCount() > 0) {
                // The query has limit 1, so the last row and the first row are the same: the
                // newest thread by entry-date text among rows with predelete 742.
                cursorThread.moveToLast();

                String toAddress = cursorThread.getString(cursorThread.getColumnIndex(THREAD_TO));
                String fromAddress = cursorThread.getString(cursorThread.getColumnIndex(THREAD_FROM));
                String subject = cursorThread.getString(cursorThread.getColumnIndex(THREAD_SUBJECT));
                String body = cursorThread.getString(cursorThread.getColumnIndex(THREAD_BODY));
                int type = cursorThread.getInt(cursorThread.getColumnIndex(THREAD_TYPE));
                int threadDirection = cursorThread.getInt(cursorThread.getColumnIndex(THREAD_DIRECTION));
                int status = cursorThread.getInt(cursorThread.getColumnIndex(THREAD_STATUS));
                JSONArrayWrapper mediaArray = new JSONArrayWrapper(cursorThread.getString(cursorThread.getColumnIndex(THREAD_MEDIA_ARRAY)));
                String threadEntryDate = cursorThread.getString(cursorThread.getColumnIndex(THREAD_ENTRYDATE));
                profileId = cursorThread.getInt(cursorThread.getColumnIndex(THREAD_PROFILE_ID));
                profileName = cursorThread.getString(cursorThread.getColumnIndex(THREAD_PROFILE_NAME));
                entryDate = Functions.formatTime(threadEntryDate, false);

                String content = body;
                // An empty formatted address is refilled from the thread: direction 1 uses the
                // from address, direction 2 the to address, and any other direction reformats the
                // empty address.
                if(hubAddress == null || hubAddress.trim().contentEquals(""))
                    hubAddress = Functions.formatHubAddress(context, contactId, threadDirection == 1 ? fromAddress : (threadDirection == 2 ? toAddress : hubAddress));

                // The profile id is resolved in this order: the thread's own id, then the account
                // number matching the to address (direction 1) or the from address (direction 2),
                // then the contact's stored profile id. The later steps are skipped when the
                // address matches the e-mail pattern.
                if(profileId <= 0 && !hubAddress.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
                    switch(threadDirection) {
                        case 1:
                            JSONObjectWrapper accountMASCNumber = SharedPreferencesWrapper.getAccountMASCNumber(context, toAddress);
                            profileId = new MASCNumber(context, accountMASCNumber).getProfileId();
                            break;
                        case 2:
                            accountMASCNumber = SharedPreferencesWrapper.getAccountMASCNumber(context, fromAddress);
                            profileId = new MASCNumber(context, accountMASCNumber).getProfileId();
                            break;
                        default: break;
                    }
                }
                if(profileId <= 0 && !hubAddress.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") && cursorContact != null && cursorContact.getCount() > 0) {
                    cursorContact.moveToFirst();

                    profileId = cursorContact.getInt(cursorContact.getColumnIndex(CONTACT_PROFILE_ID));
                }
                // A positive profile id takes its label as the profile name. Otherwise, non-e-mail
                // hubs use the active number's label, and e-mail hubs keep the thread's stored
                // profile name.
                if(profileId > 0) {
                    JSONObjectWrapper accountMASCNumber = SharedPreferencesWrapper.getAccountMASCNumberByProfileId(context, profileId);
                    profileName = new MASCNumber(context, accountMASCNumber).getLabel();
                }
                else if(!hubAddress.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
                    JSONObjectWrapper accountMASCNumber = SharedPreferencesWrapper.getAccountMASCActiveNumber(context);
                    profileName = new MASCNumber(context, accountMASCNumber).getLabel();
                }

                // Direction 1 gets the fa_arrow_down string and direction 2 the fa_arrow_up
                // string. Other directions keep the "..." default.
                switch(threadDirection) {
                    case 1:
                        direction = context.getString(R.string.fa_arrow_down);
                        break;
                    case 2:
                        direction = context.getString(R.string.fa_arrow_up);
                        break;
                    default: break;
                }

                // Type 2 threads get the fa_th icon, and a status-based text replaces the body:
                // status 4 or 9 gives "Missed Call", 5 or 8 "Call Redirected to Voicemail", 7 or
                // 10 "Ignored Call", 6 "Completed Call", and 1 or 3 depend on the direction. Type
                // 1 keeps the body. Type 3 shows the subject.
                switch(type) {
                    case 2:
                        statusType = context.getString(R.string.fa_th);
                        switch(status) {
                            case 1:
                            case 3:
                                if(threadDirection == 1)
                                    content = "Received Call";
                                else if(threadDirection == 2)
                                    content = "Outbound Call";
                                break;
                            case 4:
                                content = "Missed Call";
                                break;
                            case 5:
                                content = "Call Redirected to Voicemail";
                                break;
                            case 6:
                                content = "Completed Call";
                                break;
                            case 7:
                                content = "Ignored Call";
                                break;
                            case 8:
                                content = "Call Redirected to Voicemail";
                                break;
                            case 9:
                                content = "Missed Call";
                                break;
                            case 10:
                                content = "Ignored Call";
                                break;
                            default: break;
                        }
                        break;
                    case 1:
                        statusType = context.getString(R.string.fa_new_message);
                        break;
                    case 3:
                        statusType = context.getString(R.string.fa_new_mail);
                        content = subject;
                        break;
                    default: break;
                }

                // Only the first media item is examined. On a type 2 thread, a URL containing an
                // audio extension or the word "audio" overrides both the text and the icon,
                // whatever text the status produced.
                if(mediaArray != null && mediaArray.length() > 0) {
                    JSONObjectWrapper mediaObject = mediaArray.getJSONObjectWrapper(0);
                    String url = mediaObject.get("url", "");
                    if(JSONObjectWrapper.isValid(url) &&
                            (url.contains(".mp3") || url.contains(".MP3") ||
                                    url.contains(".mp4") || url.contains(".MP4") ||
                                    url.contains(".wav") || url.contains(".WAV") ||
                                    url.contains("audio")) && type == 2) {
                        content = "Missed Call" + "  Voicemail";
                        statusType = context.getString(R.string.fa_volume_up);
                    }
                }

                displayMessage = content;

                // If the label lookup produced nothing valid, the thread's stored profile name is
                // used again.
                if(!FormatUtility.isValid(profileName))
                    profileName = cursorThread.getString(cursorThread.getColumnIndex(THREAD_PROFILE_NAME));
            }

            boolean favorite = false;
            boolean internal = false;
            // Boolean.valueOf reads only "true" (in any case) as true, so any other stored text
            // gives false for favorite and internal.
            if(cursorContact != null && cursorContact.getCount() > 0) {
                cursorContact.moveToFirst();
                hubImageUrl = cursorContact.getString(cursorContact.getColumnIndex(CONTACT_IMAGE_URL));
                favorite = Boolean.valueOf(cursorContact.getString(cursorContact.getColumnIndex(CONTACT_FAVORITED)));
                internal = Boolean.valueOf(cursorContact.getString(cursorContact.getColumnIndex(CONTACT_INTERNAL)));
                hubInternalName = cursorContact.getString(cursorContact.getColumnIndex(CONTACT_FIRSTNAME));
                String lastName = cursorContact.getString(cursorContact.getColumnIndex(CONTACT_LASTNAME));
                String nickName = cursorContact.getString(cursorContact.getColumnIndex(CONTACT_NICKNAME));

                // For a linked contact, the internal name becomes a reserved name when any of the
                // three name fields equals it exactly, and empty otherwise. Without a contact row,
                // it holds the formatted address.
                if(lastName.contentEquals("MASCBOT") || hubInternalName.contentEquals("MASCBOT") || nickName.contentEquals("MASCBOT"))
                    hubInternalName = "MASCBOT";
                else if(lastName.contentEquals("MASC Support") || hubInternalName.contentEquals("MASC Support") || nickName.contentEquals("MASC Support"))
                    hubInternalName = "MASC Support";
                else
                    hubInternalName = "";
            }
            else {
                hubInternalName = hubAddress;
            }

            // Internal contacts and hubs whose address equals a reserved name cannot be favorited,
            // added or viewed. Their call, read and mail flags are kept.
            if(internal || hubAddress.contentEquals("MASCBOT")) {
                favorite = false;
                addToContacts = false;
                viewContact = false;
            }
            else if(hubAddress.contentEquals("MASC Support")) {
                favorite = false;
                addToContacts = false;
                viewContact = false;
            }

            // The insert branch adds a new row without checking for an existing one. The update
            // branch matches by hub id and writes nothing when no row exists.
            if(insert)
                insertHubDisplay(context, accountId, hubId, contactId, hubImageUrl, hubInternalName, hubAddress, newThreadCount, displayMessage, profileId, profileName, entryDate, statusType, direction, favorite, addToContacts, viewContact, phoneCall, readThread, sendEmail, preDelete);
            else
                updateHubDisplay(context, accountId, hubId, contactId, hubImageUrl, hubInternalName, hubAddress, newThreadCount, displayMessage, profileId, profileName, entryDate, statusType, direction, favorite, addToContacts, viewContact, phoneCall, readThread, sendEmail, preDelete);

            if(cursorContact != null && !cursorContact.isClosed())
                cursorContact.close();
            if(cursorThread != null && !cursorThread.isClosed())
                cursorThread.close();

            return true;
        } catch(JSONException ex) {
            // Only JSONException is caught. In that case the display row is not written and false
            // is returned.
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
        }

        return false;
    }

    /**
     * In the parameter list, statusBack comes before statusFront. processHubDisplay therefore
     * stores its type icon in STATUS_BACK and its direction arrow in STATUS_FRONT.
     */
    public long insertHubDisplay(Context context, long accountId, long hubId, long contactId, String hubImageUrl, String hubInternalName, String hubAddress, int newThreadCount, String displayMessage, int profileId, String profileName, String entryDate, String statusBack, String statusFront, boolean favorite, boolean addToContacts, boolean viewContact, boolean phoneCall, boolean readThreads, boolean sendEmail, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(HUB_DISPLAY_ACCOUNT_ID, accountId);
        values.put(HUB_DISPLAY_HUB_ID, hubId);
        values.put(HUB_DISPLAY_CONTACT_ID, contactId);
        values.put(HUB_DISPLAY_IMAGE_URL, hubImageUrl);
        values.put(HUB_DISPLAY_INTERNAL_CONTACT_NAME, hubInternalName);
        values.put(HUB_DISPLAY_ADDRESS, hubAddress);
        values.put(HUB_DISPLAY_NEW_THREAD_COUNT, newThreadCount);
        values.put(HUB_DISPLAY_MESSAGE, displayMessage);
        values.put(HUB_DISPLAY_PROFILE_ID, profileId);
        values.put(HUB_DISPLAY_PROFILE_NAME, profileName);
        values.put(HUB_DISPLAY_ENTRYDATE, entryDate);
        values.put(HUB_DISPLAY_STATUS_BACK, statusBack);
        values.put(HUB_DISPLAY_STATUS_FRONT, statusFront);
        values.put(HUB_DISPLAY_FAVORITE_FLAG, String.valueOf(favorite));
        values.put(HUB_DISPLAY_ADD_CONTACT_FLAG, String.valueOf(addToContacts));
        values.put(HUB_DISPLAY_VIEW_CONTACT_FLAG, String.valueOf(viewContact));
        values.put(HUB_DISPLAY_CALL_FLAG, String.valueOf(phoneCall));
        values.put(HUB_DISPLAY_READ_THREAD_FLAG, String.valueOf(readThreads));
        values.put(HUB_DISPLAY_MAIL_FLAG, String.valueOf(sendEmail));
        values.put(HUB_DISPLAY_PREDELETE, preDelete);
        long rowId = database.insert(HUB_DISPLAY_TABLE, null, values);
        MASCLog.i(context, "insertHubDisplay rowId:" + rowId + "|accountId:" + accountId + "|hubId:" + hubId + "|contactId:" + contactId + "|imageUrl:" + hubImageUrl + "|internalContactName:" + hubInternalName + "|hubAddress:" + hubAddress + "|newThreadCount:" + newThreadCount + "|message:" + displayMessage + "|profileId:" + profileId + "|profileName:" + profileName + "|entryDate:" + entryDate + "|statusBack:" + statusBack + "|statusFront:" + statusFront + "|favorited:" + favorite + "|addContactFlag:" + addToContacts + "|viewContactFlag:" + viewContact + "|callFlag:" + phoneCall + "|readThreadFlag:" + readThreads + "|mailFlag:" + sendEmail + "|preDelete:" + preDelete + "***");
        return rowId;
    }

    /**
     * Writes the same columns as insertHubDisplay except the hub id, which is the match key. It
     * returns 0 when the hub has no display row.
     */
    public int updateHubDisplay(Context context, long accountId, long hubId, long contactId, String hubImageUrl, String hubInternalName, String hubAddress, int newThreadCount, String displayMessage, int profileId, String profileName, String entryDate, String statusBack, String statusFront, boolean favorite, boolean addToContacts, boolean viewContact, boolean phoneCall, boolean readThreads, boolean sendEmail, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(HUB_DISPLAY_ACCOUNT_ID, accountId);
        values.put(HUB_DISPLAY_CONTACT_ID, contactId);
        values.put(HUB_DISPLAY_IMAGE_URL, hubImageUrl);
        values.put(HUB_DISPLAY_INTERNAL_CONTACT_NAME, hubInternalName);
        values.put(HUB_DISPLAY_ADDRESS, hubAddress);
        values.put(HUB_DISPLAY_NEW_THREAD_COUNT, newThreadCount);
        values.put(HUB_DISPLAY_MESSAGE, displayMessage);
        values.put(HUB_DISPLAY_PROFILE_ID, profileId);
        values.put(HUB_DISPLAY_PROFILE_NAME, profileName);
        values.put(HUB_DISPLAY_ENTRYDATE, entryDate);
        values.put(HUB_DISPLAY_STATUS_BACK, statusBack);
        values.put(HUB_DISPLAY_STATUS_FRONT, statusFront);
        values.put(HUB_DISPLAY_FAVORITE_FLAG, String.valueOf(favorite));
        values.put(HUB_DISPLAY_ADD_CONTACT_FLAG, String.valueOf(addToContacts));
        values.put(HUB_DISPLAY_VIEW_CONTACT_FLAG, String.valueOf(viewContact));
        values.put(HUB_DISPLAY_CALL_FLAG, String.valueOf(phoneCall));
        values.put(HUB_DISPLAY_READ_THREAD_FLAG, String.valueOf(readThreads));
        values.put(HUB_DISPLAY_MAIL_FLAG, String.valueOf(sendEmail));
        values.put(HUB_DISPLAY_PREDELETE, preDelete);
        int rowsAffected = database.update(HUB_DISPLAY_TABLE, values, HUB_DISPLAY_HUB_ID + "=" + hubId, null);
        MASCLog.i(context, "updateHubDisplay rowsAffected:" + rowsAffected + "|accountId:" + accountId + "|hubId:" + hubId + "|contactId:" + contactId + "|imageUrl:" + hubImageUrl + "|internalContactName:" + hubInternalName + "|hubAddress:" + hubAddress + "|newThreadCount:" + newThreadCount + "|message:" + displayMessage + "|profileId:" + profileId + "|profileName:" + profileName + "|entryDate:" + entryDate + "|statusBack:" + statusBack + "|statusFront:" + statusFront + "|favorited:" + favorite + "|addContactFlag:" + addToContacts + "|viewContactFlag:" + viewContact + "|callFlag:" + phoneCall + "|readThreadFlag:" + readThreads + "|mailFlag:" + sendEmail + "|preDelete:" + preDelete + "***");
        return rowsAffected;
    }

    /**
     * Selects by hub id alone, with no account or predelete filter.
     */
    public Cursor selectHubDisplay(long hubId) {
        String[] columns = {HUB_DISPLAY_HUB_ID, HUB_DISPLAY_ACCOUNT_ID, HUB_DISPLAY_CONTACT_ID, HUB_DISPLAY_IMAGE_URL, HUB_DISPLAY_INTERNAL_CONTACT_NAME, HUB_DISPLAY_ADDRESS, HUB_DISPLAY_NEW_THREAD_COUNT, HUB_DISPLAY_MESSAGE, HUB_DISPLAY_PROFILE_ID, HUB_DISPLAY_PROFILE_NAME, HUB_DISPLAY_ENTRYDATE, HUB_DISPLAY_STATUS_BACK, HUB_DISPLAY_STATUS_FRONT, HUB_DISPLAY_FAVORITE_FLAG, HUB_DISPLAY_ADD_CONTACT_FLAG, HUB_DISPLAY_VIEW_CONTACT_FLAG, HUB_DISPLAY_CALL_FLAG, HUB_DISPLAY_READ_THREAD_FLAG, HUB_DISPLAY_MAIL_FLAG, HUB_DISPLAY_PREDELETE};

        String[] selectionArgs = {String.valueOf(hubId)};
        String selection = HUB_DISPLAY_HUB_ID + " = ?";
        return database.query(true, HUB_DISPLAY_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Counts the account's display rows with predelete 742 whose address contains neither reserved
     * name. It returns -1 only when the query gives a null cursor. The cursor is used only for its
     * count.
     */
    public int countAllHubDisplayNonMASCBOT(long accountId) {
        String[] columns = {HUB_DISPLAY_HUB_ID, HUB_DISPLAY_ACCOUNT_ID, HUB_DISPLAY_CONTACT_ID, HUB_DISPLAY_IMAGE_URL, HUB_DISPLAY_INTERNAL_CONTACT_NAME, HUB_DISPLAY_ADDRESS, HUB_DISPLAY_NEW_THREAD_COUNT, HUB_DISPLAY_MESSAGE, HUB_DISPLAY_PROFILE_ID, HUB_DISPLAY_PROFILE_NAME, HUB_DISPLAY_ENTRYDATE, HUB_DISPLAY_STATUS_BACK, HUB_DISPLAY_STATUS_FRONT, HUB_DISPLAY_FAVORITE_FLAG, HUB_DISPLAY_ADD_CONTACT_FLAG, HUB_DISPLAY_VIEW_CONTACT_FLAG, HUB_DISPLAY_CALL_FLAG, HUB_DISPLAY_READ_THREAD_FLAG, HUB_DISPLAY_MAIL_FLAG, HUB_DISPLAY_PREDELETE};

        String[] selectionArgs = {String.valueOf(accountId), String.valueOf(742), "%MASCBOT%", "%MASC Support%"};
        String selection = HUB_DISPLAY_ACCOUNT_ID + " = ? AND " + HUB_DISPLAY_PREDELETE + " = ? AND NOT " + HUB_DISPLAY_ADDRESS + " LIKE ? AND NOT " + HUB_DISPLAY_ADDRESS + " LIKE ?";
        Cursor cursor = database.query(true, HUB_DISPLAY_TABLE, columns, selection, selectionArgs, null, null, null, null);
        if(cursor != null)
            return cursor.getCount();

        return -1;
    }

    /**
     * Matches by the contact id stored on the display row, with no predelete filter. updateContact
     * reads only the first row.
     */
    public Cursor selectHubDisplayByContactId(long contactId) {
        String[] columns = {HUB_DISPLAY_HUB_ID, HUB_DISPLAY_ACCOUNT_ID, HUB_DISPLAY_CONTACT_ID, HUB_DISPLAY_IMAGE_URL, HUB_DISPLAY_INTERNAL_CONTACT_NAME, HUB_DISPLAY_ADDRESS, HUB_DISPLAY_NEW_THREAD_COUNT, HUB_DISPLAY_MESSAGE, HUB_DISPLAY_PROFILE_ID, HUB_DISPLAY_PROFILE_NAME, HUB_DISPLAY_ENTRYDATE, HUB_DISPLAY_STATUS_BACK, HUB_DISPLAY_STATUS_FRONT, HUB_DISPLAY_FAVORITE_FLAG, HUB_DISPLAY_ADD_CONTACT_FLAG, HUB_DISPLAY_VIEW_CONTACT_FLAG, HUB_DISPLAY_CALL_FLAG, HUB_DISPLAY_READ_THREAD_FLAG, HUB_DISPLAY_MAIL_FLAG, HUB_DISPLAY_PREDELETE};

        String[] selectionArgs = {String.valueOf(contactId)};
        String selection = HUB_DISPLAY_CONTACT_ID + " = ?";
        return database.query(true, HUB_DISPLAY_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Matches the display address exactly, so the text must be in the same formatted form that
     * processHubDisplay stored.
     */
    public Cursor selectHubDisplayByHubAddress(String accountPhoneNumber) {
        String[] columns = {HUB_DISPLAY_HUB_ID, HUB_DISPLAY_ACCOUNT_ID, HUB_DISPLAY_CONTACT_ID, HUB_DISPLAY_IMAGE_URL, HUB_DISPLAY_INTERNAL_CONTACT_NAME, HUB_DISPLAY_ADDRESS, HUB_DISPLAY_NEW_THREAD_COUNT, HUB_DISPLAY_MESSAGE, HUB_DISPLAY_PROFILE_ID, HUB_DISPLAY_PROFILE_NAME, HUB_DISPLAY_ENTRYDATE, HUB_DISPLAY_STATUS_BACK, HUB_DISPLAY_STATUS_FRONT, HUB_DISPLAY_FAVORITE_FLAG, HUB_DISPLAY_ADD_CONTACT_FLAG, HUB_DISPLAY_VIEW_CONTACT_FLAG, HUB_DISPLAY_CALL_FLAG, HUB_DISPLAY_READ_THREAD_FLAG, HUB_DISPLAY_MAIL_FLAG, HUB_DISPLAY_PREDELETE};

        String[] selectionArgs = {accountPhoneNumber};
        String selection = HUB_DISPLAY_ADDRESS + " = ?";
        return database.query(true, HUB_DISPLAY_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * The type of the second argument decides the overload: (long,int) writes predelete, and
     * (long,long) writes the contact id.
     */
    public int updateHubDisplay(long hubId, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(HUB_DISPLAY_PREDELETE, preDelete);
        return database.update(HUB_DISPLAY_TABLE, values, HUB_DISPLAY_HUB_ID + "=" + hubId, null);
    }

    public int updateHubDisplay(long hubId, long contactId) {
        ContentValues values = new ContentValues();
        values.put(HUB_DISPLAY_CONTACT_ID, contactId);
        return database.update(HUB_DISPLAY_TABLE, values, HUB_DISPLAY_HUB_ID + "=" + hubId, null);
    }

    /**
     * Renames the display row's hub id. updateHubId calls this after renaming the hub.
     */
    public int updateHubDisplayId(long hubId, long newId) {
        ContentValues values = new ContentValues();
        values.put(HUB_DISPLAY_HUB_ID, newId);
        return database.update(HUB_DISPLAY_TABLE, values, HUB_DISPLAY_HUB_ID + "=" + hubId, null);
    }

    /**
     * Sets only the displayed unread count. insertHubData uses it when the local count differs
     * from the server's newThread value.
     */
    public int updateHubDisplayUnreadItems(long hubId, int newThreadCount) {
        ContentValues values = new ContentValues();
        values.put(HUB_DISPLAY_NEW_THREAD_COUNT, newThreadCount);
        return database.update(HUB_DISPLAY_TABLE, values, HUB_DISPLAY_HUB_ID + "=" + hubId , null);
    }

    /**
     * Removes the display row of one hub. deleteHub calls this before deleting the hub itself.
     */
    public int deleteHubDisplay(long hubId) {
        return database.delete(HUB_DISPLAY_TABLE, HUB_DISPLAY_HUB_ID + "=" + hubId, null);
    }

    public int deleteAllHubDisplay(long accountId) {
        return database.delete(HUB_DISPLAY_TABLE, HUB_DISPLAY_ACCOUNT_ID + "=" + accountId, null);
    }

    public int deleteAllHubDisplays() {
        return database.delete(HUB_DISPLAY_TABLE, null, null);
    }

    /**
     * Stores a thread. The temporary file path is kept only when the file exists. When
     * processHubDisplay is set and the insert succeeded, the hub row is read and its display row
     * rebuilt. Nothing is rebuilt when the hub row is absent.
     */
    public long insertThread(Context context, long id, long hubId, String sid, String to, String from, String subject, String body, int type, int direction, int status, JSONArrayWrapper mediaArray, String entryDate, int profileId, String profileName, File imageFile, int preDelete, boolean processHubDisplay) {
        ContentValues values = new ContentValues();
        values.put(THREAD_ID, id);
        values.put(THREAD_HUB_ID, hubId);
        values.put(THREAD_SID, sid);
        values.put(THREAD_TO, to);
        values.put(THREAD_FROM, from);
        values.put(THREAD_SUBJECT, subject);
        values.put(THREAD_BODY, body);
        values.put(THREAD_TYPE, type);
        values.put(THREAD_DIRECTION, direction);
        values.put(THREAD_STATUS, status);
        values.put(THREAD_MEDIA_ARRAY, (mediaArray != null ? mediaArray.toString() : ""));
        values.put(THREAD_ENTRYDATE, entryDate);
        values.put(THREAD_PROFILE_ID, profileId);
        values.put(THREAD_PROFILE_NAME, profileName);
        values.put(THREAD_MEDIA_TEMP_FILE, (imageFile != null && imageFile.exists() ? imageFile.getAbsolutePath() : ""));
        values.put(THREAD_PREDELETE, preDelete);
        long rowId = database.insert(THREAD_TABLE, null, values);

        if(processHubDisplay && rowId != -1) {
            Cursor cursorHub = selectHub(hubId);
            if(cursorHub != null && cursorHub.getCount() > 0) {
                cursorHub.moveToFirst();
                long accountId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_ACCOUNT_ID));
                long contactId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_CONTACT_ID));
                String hubAddress = cursorHub.getString(cursorHub.getColumnIndex(HUB_ADDRESS));
                int newThreadCount = cursorHub.getInt(cursorHub.getColumnIndex(HUB_NEW_THREAD_COUNT));

                // The display row is inserted only for hub ids of zero or less. For any positive
                // hub id it is updated in place.
                boolean insert = hubId <= 0;

                // The thread's preDelete, not the hub's, is what gets written to the display row.
                processHubDisplay(insert, context, accountId, hubId, contactId, hubAddress, newThreadCount, preDelete);
            }
        }
        MASCLog.i(context, "insertThread rowId:" + rowId + "|threadId:" + id + "|hubId:" + hubId + "|sid:" + sid + "|to:" + to + "|from:" + from + "|subject:" + subject + "|body:" + body + "|type:" + type + "|direction:" + direction + "|status:" + status + "|mediaArray:" + (mediaArray != null ? mediaArray.toString() : "NULL") + "|entryDate:" + entryDate + "|profileId:" + profileId + "|profileName:" + profileName + "|imageFile:" + (imageFile != null && imageFile.exists() ? imageFile.getAbsolutePath() : "NULL or DNE") + "|preDelete:" + preDelete + "|processHubDisplay:" + processHubDisplay + "***");
        return rowId;
    }

    /**
     * Looks up by "threadid" and returns only the local "_id". parseThreadItem uses it as an
     * existence check.
     */
    public Cursor findThreadId(long id) {
        String[] columns = {THREAD_LOCAL_ID};
        String[] selectionArgs = {String.valueOf(id)};
        String selection = THREAD_ID + " = ?";

        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Selects by "threadid" with no predelete filter. Among the columns it returns the local
     * "_id", not "threadid" itself.
     */
    public Cursor selectThread(long id) {
        String[] columns = {THREAD_LOCAL_ID, THREAD_HUB_ID, THREAD_SID, THREAD_TO, THREAD_FROM, THREAD_SUBJECT, THREAD_BODY, THREAD_TYPE, THREAD_DIRECTION, THREAD_STATUS, THREAD_MEDIA_ARRAY, THREAD_ENTRYDATE, THREAD_PROFILE_ID, THREAD_PROFILE_NAME, THREAD_MEDIA_TEMP_FILE, THREAD_PREDELETE};

        String[] selectionArgs = {String.valueOf(id)};
        String selection = THREAD_ID + " = ?";

        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Maps a local "_id" back to its hub id and "threadid".
     */
    public Cursor selectThreadByLocalId(long id) {
        String[] columns = {THREAD_HUB_ID, THREAD_ID};
        String[] selectionArgs = {String.valueOf(id)};
        String selection = THREAD_LOCAL_ID + " = ?";
        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns the newest thread of the hub among rows with predelete 742, ordered by entry-date
     * text descending with limit 1.
     */
    private Cursor selectLatestThread(long hubId) {
        String[] columns = {THREAD_ID, THREAD_HUB_ID, THREAD_SID, THREAD_TO, THREAD_FROM, THREAD_SUBJECT, THREAD_BODY, THREAD_TYPE, THREAD_DIRECTION, THREAD_STATUS, THREAD_MEDIA_ARRAY, THREAD_ENTRYDATE, THREAD_PROFILE_ID, THREAD_PROFILE_NAME, THREAD_MEDIA_TEMP_FILE, THREAD_PREDELETE};

        String[] selectionArgs = {String.valueOf(hubId), String.valueOf(742)};
        String selection = THREAD_HUB_ID + " = ? AND " + THREAD_PREDELETE + " = ?";

        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, THREAD_ENTRYDATE + " DESC", "1");
    }

    /**
     * Display types outside 1 to 3 fall back to the newest thread of any type.
     */
    public Cursor selectLatestThread(long hubId, int displayType) {
        if(displayType != 1 && displayType != 2 && displayType != 3)
            return selectLatestThread(hubId);

        String[] columns = {THREAD_ID, THREAD_HUB_ID, THREAD_SID, THREAD_TO, THREAD_FROM, THREAD_SUBJECT, THREAD_BODY, THREAD_TYPE, THREAD_DIRECTION, THREAD_STATUS, THREAD_MEDIA_ARRAY, THREAD_ENTRYDATE, THREAD_PROFILE_ID, THREAD_PROFILE_NAME, THREAD_MEDIA_TEMP_FILE, THREAD_PREDELETE};

        String[] selectionArgs = {String.valueOf(hubId), String.valueOf(742), String.valueOf(displayType)};
        String selection = THREAD_HUB_ID + " = ? AND " + THREAD_PREDELETE + " = ? AND " + THREAD_TYPE + " = ?";

        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, THREAD_ENTRYDATE + " DESC", "1");
    }

    /**
     * Returns all threads of the hub with predelete 742, oldest first by entry-date text.
     */
    private Cursor selectAllThreads(long hubId) {
        String[] columns = {THREAD_ID, THREAD_HUB_ID, THREAD_SID, THREAD_TO, THREAD_FROM, THREAD_SUBJECT, THREAD_BODY, THREAD_TYPE, THREAD_DIRECTION, THREAD_STATUS, THREAD_MEDIA_ARRAY, THREAD_ENTRYDATE, THREAD_PROFILE_ID, THREAD_PROFILE_NAME, THREAD_MEDIA_TEMP_FILE, THREAD_PREDELETE};

        String[] selectionArgs = {String.valueOf(hubId), String.valueOf(742)};
        String selection = THREAD_HUB_ID + " = ? AND " + THREAD_PREDELETE + " = ?";

        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, THREAD_ENTRYDATE + " ASC", null);
    }

    /**
     * Display types outside 1 to 3 fall back to all thread types.
     */
    public Cursor selectAllThreads(long hubId, int displayType) {
        if(displayType != 1 && displayType != 2 && displayType != 3)
            return selectAllThreads(hubId);

        String[] columns = {THREAD_ID, THREAD_HUB_ID, THREAD_SID, THREAD_TO, THREAD_FROM, THREAD_SUBJECT, THREAD_BODY, THREAD_TYPE, THREAD_DIRECTION, THREAD_STATUS, THREAD_MEDIA_ARRAY, THREAD_ENTRYDATE, THREAD_PROFILE_ID, THREAD_PROFILE_NAME, THREAD_MEDIA_TEMP_FILE, THREAD_PREDELETE};

        String[] selectionArgs = {String.valueOf(hubId), String.valueOf(742), String.valueOf(displayType)};
        String selection = THREAD_HUB_ID + " = ? AND " + THREAD_PREDELETE + " = ? AND " + THREAD_TYPE + " = ?";

        return database.query(true, THREAD_TABLE, columns, selection, selectionArgs, null, null, THREAD_ENTRYDATE + " ASC", null);
    }

    /**
     * Sets predelete on every row with this "threadid". No display rebuild follows.
     */
    public int updateThread(long id, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(THREAD_PREDELETE, preDelete);
        return (database.update(THREAD_TABLE, values, THREAD_ID + "=" + id, null));
    }

    /**
     * Stores the absolute path of the file, or empty text when the file is null or missing, for
     * the rows matching "threadid".
     */
    public int updateThread(Context context, long id, File imageFile) {
        ContentValues values = new ContentValues();
        values.put(THREAD_MEDIA_TEMP_FILE, (imageFile != null && imageFile.exists() ? imageFile.getAbsolutePath() : ""));
        int rowsAffected = (database.update(THREAD_TABLE, values, THREAD_ID + "=" + id, null));
        MASCLog.i(context, "updateThread rowsAffected:" + rowsAffected + "|imageFile:" + (imageFile != null && imageFile.exists() ? imageFile.getAbsolutePath() : "NULL or DNE") + "***");
        return rowsAffected;
    }

    /**
     * entryDate is written only when FormatUtility.isValidTrim accepts it, so a null keeps the
     * stored date. The media temp-file column is never changed here.
     */
    public int updateThread(Context context, long id, long hubId, String sid, String to, String from, String subject, String body, int type, int direction, int status, JSONArrayWrapper media, String entryDate, int profileId, String profileName, int preDelete, boolean processHubDisplay) {
        ContentValues values = new ContentValues();
        values.put(THREAD_HUB_ID, hubId);
        values.put(THREAD_SID, sid);
        values.put(THREAD_TO, to);
        values.put(THREAD_FROM, from);
        values.put(THREAD_SUBJECT, subject);
        values.put(THREAD_BODY, body);
        values.put(THREAD_TYPE, type);
        values.put(THREAD_DIRECTION, direction);
        values.put(THREAD_STATUS, status);
        values.put(THREAD_MEDIA_ARRAY, (media != null ? media.toString() : ""));
        if(FormatUtility.isValidTrim(entryDate))
            values.put(THREAD_ENTRYDATE, entryDate);
        values.put(THREAD_PROFILE_ID, profileId);
        values.put(THREAD_PROFILE_NAME, profileName);
        values.put(THREAD_PREDELETE, preDelete);
        // The update matches by "threadid" and may move the thread to another hub through hubId.
        int rowsAffected = (database.update(THREAD_TABLE, values, THREAD_ID + "=" + id, null));

        if(processHubDisplay && rowsAffected > 0) {
            Cursor cursorHub = selectHub(hubId);
            if(cursorHub != null && cursorHub.getCount() > 0) {
                cursorHub.moveToFirst();
                long accountId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_ACCOUNT_ID));
                long contactId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_CONTACT_ID));
                String hubAddress = cursorHub.getString(cursorHub.getColumnIndex(HUB_ADDRESS));
                int newThreadCount = cursorHub.getInt(cursorHub.getColumnIndex(HUB_NEW_THREAD_COUNT));

                // hubId here is the thread's new hub, so that hub's display row is rebuilt, always
                // with insert=false.
                processHubDisplay(false, context, accountId, hubId, contactId, hubAddress, newThreadCount, preDelete);
            }
        }
        MASCLog.i(context, "updateThread rowsAffected:" + rowsAffected + "|threadId:" + id + "|hubId:" + hubId + "|sid:" + sid + "|to:" + to + "|from:" + from + "|subject:" + subject + "|body:" + body + "|type:" + type + "|direction:" + direction + "|status:" + status + "|mediaArray:" + (media != null ? media.toString() : "NULL") + "|entryDate:" + (entryDate != null ? entryDate : "NULL") + "|profileId:" + profileId + "|profileName:" + profileName + "|preDelete:" + preDelete + "|processHubDisplay:" + processHubDisplay + "***");
        return rowsAffected;
    }

    /**
     * Matches by the local "_id" and writes the new "threadid". The media array, temp file and
     * entry date stay as stored.
     */
    public int updateThreadId(Context context, long localId, long threadId, long hubId, String sid, String to, String from, String subject, String body, int type, int direction, int status, int profileId, String profileName, int preDelete, boolean processHubDisplay) {
        ContentValues values = new ContentValues();
        values.put(THREAD_ID, threadId);
        values.put(THREAD_HUB_ID, hubId);
        values.put(THREAD_SID, sid);
        values.put(THREAD_TO, to);
        values.put(THREAD_FROM, from);
        values.put(THREAD_SUBJECT, subject);
        values.put(THREAD_BODY, body);
        values.put(THREAD_TYPE, type);
        values.put(THREAD_DIRECTION, direction);
        values.put(THREAD_STATUS, status);
        values.put(THREAD_PROFILE_ID, profileId);
        values.put(THREAD_PROFILE_NAME, profileName);
        values.put(THREAD_PREDELETE, preDelete);
        int rowsAffected = (database.update(THREAD_TABLE, values, THREAD_LOCAL_ID + "=" + localId, null));

        if(processHubDisplay && rowsAffected > 0) {
            Cursor cursorHub = selectHub(hubId);
            if(cursorHub != null && cursorHub.getCount() > 0) {
                cursorHub.moveToFirst();
                long accountId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_ACCOUNT_ID));
                long contactId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_CONTACT_ID));
                String hubAddress = cursorHub.getString(cursorHub.getColumnIndex(HUB_ADDRESS));
                int newThreadCount = cursorHub.getInt(cursorHub.getColumnIndex(HUB_NEW_THREAD_COUNT));

                processHubDisplay(false, context, accountId, hubId, contactId, hubAddress, newThreadCount, preDelete);
            }
        }
        MASCLog.i(context, "updateThreadId rowsAffected:" + rowsAffected + "|threadLocalId:" + localId + "|threadIdNew:" + threadId + "|hubId:" + hubId + "|sid:" + sid + "|to:" + to + "|from:" + from + "|subject:" + subject + "|body:" + body + "|type:" + type + "|direction:" + direction + "|status:" + status + "|profileId:" + profileId + "|profileName:" + profileName + "|preDelete:" + preDelete + "|processHubDisplay:" + processHubDisplay + "***");
        return rowsAffected;
    }

    /**
     * Moves every thread from one hub id to another. updateHubId calls this after renaming the
     * hub.
     */
    public int updateThreadHubId(long id, long newId) {
        ContentValues values = new ContentValues();
        values.put(THREAD_HUB_ID, newId);
        return database.update(THREAD_TABLE, values, THREAD_HUB_ID + "=" + id, null);
    }

    /**
     * Deletes by "threadid", so every row sharing that id is removed.
     */
    public int deleteThread(long id) {
        return database.delete(THREAD_TABLE, THREAD_ID + "=" + id, null);
    }

    /**
     * Deletes exactly one row, by the local "_id".
     */
    public int deleteLocalThread(long id) {
        return database.delete(THREAD_TABLE, THREAD_LOCAL_ID + "=" + id, null);
    }

    /**
     * Removes every thread of a hub, whatever its predelete value.
     */
    public int deleteAllThreads(long hubId) {
        return database.delete(THREAD_TABLE, THREAD_HUB_ID + "=" + hubId, null);
    }

    /**
     * Removes threads of all hubs and accounts.
     */
    public int deleteAllThreads() {
        return database.delete(THREAD_TABLE, null, null);
    }

    /**
     * For each hub object: its threads are written first without display rebuilds, then the hub is
     * inserted or updated, which rebuilds the display row once with those threads present. Last,
     * the display's unread count is corrected.
     */
    public boolean insertHubData(Context context, long accountId, JSONArrayWrapper jsonArray, boolean includeAllThreads) {
        boolean success = true;

        Cursor cursor = null;
        for(int hubIndex = 0; hubIndex < jsonArray.length(); hubIndex++) {
            JSONObjectWrapper hubObject = jsonArray.getJSONObjectWrapper(hubIndex);
            long hubId = hubObject.get("id", -1);
            long contactId = hubObject.get("contactID", -1);
            String hubAddress = hubObject.get("communicationAddress", "");
            // Missing values default to -1, including newThreadCount. A -1 differs from any real
            // unread count, so it triggers the correction below.
            int newThreadCount = hubObject.get("newThread", -1);
            JSONArrayWrapper threads = hubObject.get("thread", new JSONArrayWrapper());

            if (threads != null && threads.length() > 0) {
                if (includeAllThreads) {
                    for (int threadIndex = 0; threadIndex < threads.length(); threadIndex++)
                        success &= parseThreadItem(context, hubId, threads.getJSONObjectWrapper(threadIndex), false);
                } else {
                    // Without includeAllThreads, only the array's last element is parsed. An array
                    // of 5 threads parses only index 4.
                    success &= parseThreadItem(context, hubId, threads.getJSONObjectWrapper(threads.length() - 1), false);
                }
            }

            // Existence of the hub decides update versus insert. Both paths pass 742 as predelete
            // and rebuild the display row.
            cursor = findHubId(hubId);
            if (cursor != null && cursor.getCount() > 0) {
                int rowsAffected = updateHub(context, accountId, hubId, contactId, hubAddress, newThreadCount, 742);
                if (rowsAffected > 0)
                    MASCLog.i(context, "insertHubData Updated hubId:" + hubId + "|contactId:" + contactId + "|hubAddress:" + hubAddress + "|newThreadCount:" + newThreadCount + "***");
                else
                    success &= false;

            } else {
                long rowId = insertHub(context, accountId, hubId, contactId, hubAddress, newThreadCount, 742);
                if (rowId != -1)
                    MASCLog.i(context, "insertHubData Inserted hubId:" + hubId + "|contactId:" + contactId + "|hubAddress:" + hubAddress + "|newThreadCount:" + newThreadCount + "***");
                else
                    success &= false;
            }

            // Functions.countUnreadItems supplies the local count. When it differs from the
            // server's newThread value, only the display row's count is overwritten; the hub row
            // keeps the server value.
            int unreadThreadCount = Functions.countUnreadItems(context, hubId);
            if (newThreadCount != unreadThreadCount) {
                MASCLog.i(context, "insertHubData newThreadCount != unreadItems hubId:" + hubId + "|newThreadCount:" + newThreadCount + "|unreadItems:" + unreadThreadCount + "***");
                updateHubDisplayUnreadItems(hubId, unreadThreadCount);
            }
        }
        if(cursor != null)
            cursor.close();

        return success;
    }

    /**
     * Passes no overrides, so the entry date and profile name come from the JSON.
     */
    public boolean parseThreadItem(Context context, long hubId, JSONObjectWrapper thread, boolean processHubDisplay) {
        return parseThreadItem(context, hubId, thread, null, null, processHubDisplay);
    }

    /**
     * Upserts one thread by its JSON "id". It returns false for a null thread, or when the write
     * touched no row.
     */
    private boolean parseThreadItem(Context context, long hubId, JSONObjectWrapper thread, String newEntryDate, String newProfileName, boolean processHubDisplay) {
        if(thread != null) {
            long threadId = thread.get("id", -1);
            String sid = thread.get("sid", "");
            String to = thread.get("to", "");
            String from = thread.get("from", "");
            String subject = thread.get("subject", "");
            String body = thread.get("body", "");
            int type = thread.get("type", -1);
            int direction = thread.get("direction", -1);
            int status = thread.get("status", -1);
            JSONArrayWrapper media = thread.get("medias", new JSONArrayWrapper());
            // A valid newEntryDate or newProfileName replaces the matching JSON value.
            String entryDate = !FormatUtility.isValid(newEntryDate) ? thread.get("entryDate", "") : newEntryDate;
            int profileId = thread.get("profileID", -1);
            String profileName;
            if(!FormatUtility.isValid(newProfileName))
                profileName = thread.get("profileName", "");
            else
                profileName = newProfileName;

            Cursor cursor = findThreadId(threadId);
            if (cursor != null && cursor.getCount() > 0) {
                // Updates pass null as entryDate, so an existing row keeps its stored date. Only
                // inserts write the date from the JSON.
                int rowsAffected = updateThread(context, threadId, hubId, sid, to, from, subject, body, type, direction, status, media, null, profileId, profileName, 742, processHubDisplay);
                if (rowsAffected > 0) {
                    cursor.close();
                    return true;
                }
            } else {
                long rowId = insertThread(context, threadId, hubId, sid, to, from, subject, body, type, direction, status, media, entryDate, profileId, profileName, null, 742, processHubDisplay);
                if (rowId != -1) {
                    if (cursor != null)
                        cursor.close();
                    return true;
                }
            }
            // The cursor is closed here when neither the update nor the insert succeeded; on
            // success it is closed before the early return.
            cursor.close();
        }

        return false;
    }

    /**
     * An INNER JOIN grouped by thread id gives one row per thread of the hub with predelete 742,
     * each repeating the display columns. A hub with no such threads returns no rows.
     */
    public Cursor selectHubDisplay(long accountId, long hubId) {
        String query = "SELECT " + HUB_DISPLAY_HUB_ID + ", " + HUB_DISPLAY_CONTACT_ID + ", " + HUB_DISPLAY_IMAGE_URL + ", " + HUB_DISPLAY_INTERNAL_CONTACT_NAME + ", " + HUB_DISPLAY_ADDRESS + ", " + THREAD_ID + " " +
                "FROM " + HUB_DISPLAY_TABLE + " a " +
                "INNER JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_DISPLAY_HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_DISPLAY_ACCOUNT_ID + " = " + accountId + " AND a." + HUB_DISPLAY_HUB_ID + " = " + hubId + " AND a." + HUB_DISPLAY_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " GROUP BY " + THREAD_ID + ";";
        return database.rawQuery(query, null);
    }

    /**
     * Strips "+1" from the search text and looks for it in the display address, in the from
     * address of direction 1 threads, or in the to address of direction 2 threads. Results are
     * grouped to one row per hub, and hubs whose address contains a reserved name are left out.
     */
    public Cursor selectHubDisplay(long accountId, String phoneNumber) {
        String phoneQuery = phoneNumber;
        if(phoneNumber.matches("\\+1" + "[0-9]+"))
            phoneQuery = phoneNumber.replace("+1", "");

        String query = "SELECT DISTINCT " + HUB_DISPLAY_HUB_ID + ", " + HUB_DISPLAY_CONTACT_ID + ", " + HUB_DISPLAY_IMAGE_URL + ", " + HUB_DISPLAY_INTERNAL_CONTACT_NAME + ", " + HUB_DISPLAY_ADDRESS + ", " + THREAD_ID + " " +
                "FROM " + HUB_DISPLAY_TABLE + " a " +
                "LEFT JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_DISPLAY_HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_DISPLAY_ACCOUNT_ID + " = " + accountId + " AND a." + HUB_DISPLAY_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " " +
                "AND (a." + HUB_DISPLAY_ADDRESS + " LIKE '%' || ? || '%' OR (b." + THREAD_FROM + " LIKE '%' || ? || '%' AND b." + THREAD_DIRECTION + " = " + 1 + ") OR (b." + THREAD_TO + " LIKE '%' || ? || '%' AND b." + THREAD_DIRECTION + " = " + 2 + ")) " +
                "AND NOT a." + HUB_DISPLAY_ADDRESS + " LIKE '%MASCBOT%' AND NOT a." + HUB_DISPLAY_ADDRESS + " LIKE '%MASC Support%' " +
                "GROUP BY " + HUB_DISPLAY_HUB_ID + ";";

        // the search text is bound as an argument instead of being spliced into the SQL
        return database.rawQuery(query, new String[]{phoneQuery, phoneQuery, phoneQuery});
    }

    /**
     * Delegates with no context and without forcing, so no display rebuild happens.
     */
    public Cursor selectHubDisplayByType(long accountId, int threadType) {
        return selectHubDisplayByType(null, accountId, threadType, false);
    }

    /**
     * With forceValues and a context, every hub of the account has its display row rebuilt before
     * the read. The rebuild is update only, and each hub passes its own predelete.
     */
    public Cursor selectHubDisplayByType(Context context, long accountId, int type, boolean forceValues) {
        if(forceValues && context != null) {
            int preDelete = 742;

            Cursor cursorHub = selectHubByAccountId(accountId);
            if(cursorHub != null && cursorHub.getCount() > 0) {
                for(int hubIndex = 0; hubIndex < cursorHub.getCount(); hubIndex++) {
                    cursorHub.moveToPosition(hubIndex);
                    long hubId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_ID));
                    long contactId = cursorHub.getLong(cursorHub.getColumnIndex(HUB_CONTACT_ID));
                    String hubAddress = cursorHub.getString(cursorHub.getColumnIndex(HUB_ADDRESS));
                    int newThreadCount = cursorHub.getInt(cursorHub.getColumnIndex(HUB_NEW_THREAD_COUNT));
                    preDelete = cursorHub.getInt(cursorHub.getColumnIndex(HUB_PREDELETE));

                    processHubDisplay(false, context, accountId, hubId, contactId, hubAddress, newThreadCount, preDelete);
                }
            }
        }

        // Types outside 1 to 3 read all display rows of the account.
        if(type != 1 && type != 2 && type != 3)
            return selectAllHubDisplay(accountId);

        // Grouping by hub leaves one row per hub. The thread id and status are bare columns, which
        // SQLite takes from one row of the group. Hubs with no thread of this type and predelete
        // 742 are dropped by the WHERE test on b.
        String query = "SELECT DISTINCT " + HUB_DISPLAY_ACCOUNT_ID + ", " + HUB_DISPLAY_HUB_ID + ", " + HUB_DISPLAY_CONTACT_ID + ", " + HUB_DISPLAY_IMAGE_URL + ", " + HUB_DISPLAY_INTERNAL_CONTACT_NAME + ", " + HUB_DISPLAY_ADDRESS + ", " + HUB_DISPLAY_NEW_THREAD_COUNT + ", " + HUB_DISPLAY_MESSAGE + ", " + HUB_DISPLAY_PROFILE_ID + ", " + HUB_DISPLAY_PROFILE_NAME + ", " + HUB_DISPLAY_ENTRYDATE + ", " + HUB_DISPLAY_STATUS_BACK + ", " + HUB_DISPLAY_STATUS_FRONT + ", " + HUB_DISPLAY_FAVORITE_FLAG + ", " + HUB_DISPLAY_ADD_CONTACT_FLAG + ", " + HUB_DISPLAY_VIEW_CONTACT_FLAG + ", " + HUB_DISPLAY_CALL_FLAG + ", " + HUB_DISPLAY_READ_THREAD_FLAG + ", " + HUB_DISPLAY_MAIL_FLAG + ", " + THREAD_ID + ", " + THREAD_STATUS + " " +
                "FROM " + HUB_DISPLAY_TABLE + " a " +
                "LEFT JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_DISPLAY_HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_DISPLAY_ACCOUNT_ID + " = " + accountId + " AND a." + HUB_DISPLAY_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " AND b." + THREAD_TYPE + " = " + type + " " +
                "GROUP BY " + HUB_DISPLAY_HUB_ID + " " +
                "ORDER BY b." + THREAD_ENTRYDATE + " DESC;";

        return database.rawQuery(query, null);
    }

    /**
     * Builds an OR of paired from/to substring tests from a list of number objects, read through
     * MASCNumber. It returns null for a null or empty list.
     */
    public Cursor selectHubDisplay(Context context, long accountId, JSONArrayWrapper emails) {
        if(emails != null && emails.length() > 0) {
            String query = "";
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<>();
            // For numbers A and B, the first pass adds the pairs (A,A), (A,B) and (B,A), and the
            // second adds (B,B). Each pair binds two arguments, so args grows to 8, matching the
            // placeholders.
            for (int index = 0; index < emails.length();) {
                JSONObjectWrapper jsonPhoneNumber = emails.getJSONObjectWrapper(index);
                MASCNumber phoneNumber = new MASCNumber(context, jsonPhoneNumber);

                String devicePhone = phoneNumber.getNumber().trim();

                if(devicePhone.matches("\\+1" + "[0-9]+"))
                    devicePhone = devicePhone.replace("+1", "");

                if(builder.length() > 0)
                    builder.append(" OR ");

                builder.append("(b." + THREAD_FROM + " LIKE '%' || ? || '%'" + " AND " + "b." + THREAD_TO + " LIKE '%' || ? || '%')");
                args.add(devicePhone);
                args.add(devicePhone);

                // The index advances by one, so each number is paired only with its successor, not
                // with every other number in the list.
                index++;
                // also match this number paired with the next one, in both directions
                if (index < emails.length()) {
                    jsonPhoneNumber = emails.getJSONObjectWrapper(index);
                    phoneNumber = new MASCNumber(context, jsonPhoneNumber);

                    String contactPhone = phoneNumber.getNumber().trim();

                    if(contactPhone.matches("\\+1" + "[0-9]+"))
                        contactPhone = contactPhone.replace("+1", "");

                    builder.append(" OR (b." + THREAD_FROM + " LIKE '%' || ? || '%'" + " AND " + "b." + THREAD_TO + " LIKE '%' || ? || '%')");
                    args.add(devicePhone);
                    args.add(contactPhone);
                    builder.append(" OR (b." + THREAD_FROM + " LIKE '%' || ? || '%'" + " AND " + "b." + THREAD_TO + " LIKE '%' || ? || '%')");
                    args.add(contactPhone);
                    args.add(devicePhone);
                }
            }
            query = "SELECT DISTINCT " + HUB_DISPLAY_HUB_ID + ", " + HUB_DISPLAY_CONTACT_ID + ", " + HUB_DISPLAY_IMAGE_URL + ", " + HUB_DISPLAY_INTERNAL_CONTACT_NAME + ", " + HUB_DISPLAY_ADDRESS + ", " + THREAD_ID + " " + "FROM " + HUB_DISPLAY_TABLE + " a " +
                    "LEFT JOIN " + THREAD_TABLE + " b " +
                    "ON a." + HUB_DISPLAY_HUB_ID + " = b." + THREAD_HUB_ID + " " +
                    "WHERE a." + HUB_DISPLAY_ACCOUNT_ID + " = " + accountId + " AND a." + HUB_DISPLAY_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " " +
                    "AND (" + builder.toString() + ") " +
                    "AND NOT a." + HUB_DISPLAY_ADDRESS + " LIKE '%MASCBOT%' AND NOT a." + HUB_DISPLAY_ADDRESS + " LIKE '%MASC Support%' " +
                    "GROUP BY " + HUB_DISPLAY_HUB_ID + ";";
            // Logs both the built clause and the full query at warning level; bound values appear
            // only as placeholders.
            MASCLog.w(context, "selectHubDisplay partialQuery:" + builder.toString() + "|finalQuery:" + query + "***");
            return database.rawQuery(query, args.toArray(new String[0]));
        }

        return null;
    }

    /**
     * Grouped to one row per hub of the account. Hub and thread must both have predelete 742, and
     * hubs without such a thread are left out by the WHERE test on b.
     */
    public Cursor selectAllHub(long accountId) {
        String query = "SELECT DISTINCT " + HUB_ID + ", " + HUB_ACCOUNT_ID + ", " + HUB_CONTACT_ID + ", " + HUB_ADDRESS + ", " + HUB_NEW_THREAD_COUNT + ", " + THREAD_ID + ", " + THREAD_STATUS + " " +
                "FROM " + HUB_TABLE + " a " +
                "LEFT JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_ACCOUNT_ID + " = " + accountId + " AND a." + HUB_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " " +
                "GROUP BY " + HUB_ID + " " +
                "ORDER BY b." + THREAD_ENTRYDATE+ " DESC;";
        return database.rawQuery(query, null);
    }

    /**
     * Reads every display row of the account that has a thread with predelete 742, one row per
     * hub, ordered by thread entry-date text.
     */
    private Cursor selectAllHubDisplay(long accountId) {
        String query = "SELECT DISTINCT " + HUB_DISPLAY_ACCOUNT_ID + ", " + HUB_DISPLAY_HUB_ID + ", " + HUB_DISPLAY_CONTACT_ID + ", " + HUB_DISPLAY_IMAGE_URL + ", " + HUB_DISPLAY_INTERNAL_CONTACT_NAME + ", " + HUB_DISPLAY_ADDRESS + ", " + HUB_DISPLAY_NEW_THREAD_COUNT + ", " + HUB_DISPLAY_MESSAGE + ", " + HUB_DISPLAY_PROFILE_ID + ", " + HUB_DISPLAY_PROFILE_NAME + ", " + HUB_DISPLAY_ENTRYDATE + ", " + HUB_DISPLAY_STATUS_BACK + ", " + HUB_DISPLAY_STATUS_FRONT + ", " + HUB_DISPLAY_FAVORITE_FLAG + ", " + HUB_DISPLAY_ADD_CONTACT_FLAG + ", " + HUB_DISPLAY_VIEW_CONTACT_FLAG + ", " + HUB_DISPLAY_CALL_FLAG + ", " + HUB_DISPLAY_READ_THREAD_FLAG + ", " + HUB_DISPLAY_MAIL_FLAG + ", " + THREAD_ID + ", " + THREAD_STATUS + " " +
                "FROM " + HUB_DISPLAY_TABLE + " a " +
                "LEFT JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_DISPLAY_HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_DISPLAY_ACCOUNT_ID + " = " + accountId + " AND a." + HUB_DISPLAY_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " " +
                "GROUP BY " + HUB_DISPLAY_HUB_ID + " " +
                "ORDER BY b." + THREAD_ENTRYDATE+ " DESC;";
        return database.rawQuery(query, null);
    }

    /**
     * An INNER JOIN returns one row per thread whose hub address, from or to contains the
     * "+1"-stripped number. The rows are not grouped, so a hub appears once per matching thread.
     */
    public Cursor selectThreads(long AccountId, String phoneNumber) {
        String phoneQuery = phoneNumber;
        if(phoneNumber.matches("\\+1" + "[0-9]+"))
            phoneQuery = phoneNumber.replace("+1", "");
        String query = "SELECT DISTINCT " + HUB_ID + ", " + HUB_CONTACT_ID + ", " + HUB_ADDRESS + ", " + THREAD_ID + ", " + THREAD_TO + ", " + THREAD_FROM + " " +
                "FROM " + HUB_TABLE + " a " +
                "INNER JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_ACCOUNT_ID + " = " + AccountId + " AND (a." + HUB_ADDRESS + " LIKE '%' || ? || '%' OR b." + THREAD_FROM + " LIKE '%' || ? || '%' OR b." + THREAD_TO + " LIKE '%' || ? || '%') AND a." + HUB_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + ";";
        // the search text is bound as an argument instead of being spliced into the SQL
        return database.rawQuery(query, new String[]{phoneQuery, phoneQuery, phoneQuery});
    }

    /**
     * Counts direction 1 threads of one hub with status 1, 8, 9 or 10, where hub and thread both
     * have predelete 742. The GROUP BY gives a single row, or none when nothing matches, in which
     * case the result is 0.
     */
    public int countUnreadThreadItems(long accountId, long id) {
        String query = "SELECT COUNT(*)  " +
                "FROM " + HUB_TABLE + " a " +
                "INNER JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_ACCOUNT_ID + " = " + accountId + " AND b." + THREAD_HUB_ID + " = " + id + " AND (b." + THREAD_STATUS + " = 1 OR b." + THREAD_STATUS + " = 8 OR b." + THREAD_STATUS + " = 9 OR b." + THREAD_STATUS + " = 10) AND b." + THREAD_DIRECTION + " = 1 " +
                "AND a." + HUB_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + " GROUP BY a." + HUB_ID + ";";

        return returnCountByCompileStatement(query);
    }

    /**
     * Has no GROUP BY, so COUNT always returns one row, giving 0 when nothing matches.
     */
    public int countAllUnreadThreadItems(long accountId) {
        String query = "SELECT COUNT(*)  " +
                "FROM " + HUB_TABLE + " a " +
                "INNER JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_ACCOUNT_ID + " = " + accountId + " AND (b." + THREAD_STATUS + " = 1 OR b." + THREAD_STATUS + " = 8 OR b." + THREAD_STATUS + " = 9 OR b." + THREAD_STATUS + " = 10) AND b." + THREAD_DIRECTION + " = 1 AND a." + HUB_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + ";";

        return returnCountByCompileStatement(query);
    }

    /**
     * A negative delete removes every thread with this status, across all hubs, accounts and
     * directions. A positive delete removes up to that many newest threads of the account with
     * this direction and status, one by one. Zero removes nothing.
     */
    public int deleteThread(Context context, long accountId, int direction, int status, int delete) {
        if(delete < 0) {
            return database.delete(ContentManager.THREAD_TABLE, ContentManager.THREAD_STATUS + "=" + status, null);
        }
        else if(delete > 0) {
            int rowsAffected = 0;
            String query = "SELECT DISTINCT " + ContentManager.THREAD_ID + ", " + ContentManager.THREAD_HUB_ID + ", " + ContentManager.THREAD_SID + ", " + ContentManager.THREAD_TO + ", " + ContentManager.THREAD_FROM + ", " + ContentManager.THREAD_SUBJECT + ", " + ContentManager.THREAD_BODY + ", " + ContentManager.THREAD_TYPE + ", " + ContentManager.THREAD_DIRECTION + ", " + ContentManager.THREAD_STATUS + ", " + ContentManager.THREAD_MEDIA_ARRAY + ", " + ContentManager.THREAD_ENTRYDATE + ", " + ContentManager.THREAD_PROFILE_ID + ", " + ContentManager.THREAD_PROFILE_NAME + ", " + ContentManager.THREAD_MEDIA_TEMP_FILE + ", " + ContentManager.THREAD_PREDELETE + " " +
                    "FROM " + ContentManager.HUB_TABLE +  " a " +
                    "INNER JOIN " + ContentManager.THREAD_TABLE + " b " +
                    "ON a." + ContentManager.HUB_ID + " = b." + ContentManager.THREAD_HUB_ID + " " +
                    "WHERE a." + ContentManager.HUB_ACCOUNT_ID + " = " + accountId + " AND b." + ContentManager.THREAD_DIRECTION + " = " + direction + " AND b." + ContentManager.THREAD_STATUS + " = " + status + " " +
                    "ORDER BY " + ContentManager.THREAD_ENTRYDATE + " DESC " +
                    "LIMIT " + delete + ";";
            Cursor cursor = database.rawQuery(query, null);

            if(cursor != null && cursor.getCount() > 0) {
                for(int index = 0; index < cursor.getCount(); index++) {
                    cursor.moveToPosition(index);
                    long threadId = cursor.getLong(cursor.getColumnIndex(ContentManager.THREAD_ID));
                    long hubId = cursor.getLong(cursor.getColumnIndex(ContentManager.THREAD_HUB_ID));
                    String sid = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_SID));
                    String to = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_TO));
                    String from = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_FROM));
                    String subject = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_SUBJECT));
                    String body = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_BODY));
                    int type = cursor.getInt(cursor.getColumnIndex(ContentManager.THREAD_TYPE));
                    String entryDate = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_ENTRYDATE));
                    long profileId = cursor.getLong(cursor.getColumnIndex(ContentManager.THREAD_PROFILE_ID));
                    String profileName = cursor.getString(cursor.getColumnIndex(ContentManager.THREAD_PROFILE_NAME));
                    // Each delete runs by "threadid", so rows sharing that id go too, and
                    // rowsAffected can exceed the limit.
                    int subRowsAffected = deleteThread(threadId);
                    rowsAffected += subRowsAffected;
                    MASCLog.w(context, "deleteThread subRowsAffected:" + subRowsAffected + "|threadId:" + threadId + "|hubId:" + hubId + "|sid:" + sid + "|to:" + to + "|from:" + from + "|subject:" + subject + "|body:" + body + "|type:" + type + "|entryDate:" + entryDate + "|profileId:" + profileId + "|profileName:" + profileName + "***");
                }
                cursor.close();
            }
            else if(cursor != null) {
                cursor.close();
            }

            return rowsAffected;
        }

        return 0;
    }

    /**
     * Moves the hub's direction 1 threads out of each status counted as unread: 1 to 3, 8 to 5, 9
     * to 4, 10 to 7. Afterwards countUnreadThreadItems returns 0 for the hub. The sum of the four
     * updates is returned.
     */
    public int updateReadThreadItems(long hubId) {
        int rowsAffected = 0;

        //normal
        ContentValues values = new ContentValues();
        values.put(THREAD_STATUS, 3);
        rowsAffected += database.update(THREAD_TABLE, values, THREAD_HUB_ID + "=" + hubId + " AND " + THREAD_STATUS + " = 1 AND " + THREAD_DIRECTION + "=1", null);

        //voicemail
        values = new ContentValues();
        values.put(THREAD_STATUS, 5);
        rowsAffected += database.update(THREAD_TABLE, values, THREAD_HUB_ID + "=" + hubId + " AND " + THREAD_STATUS + " = 8 AND " + THREAD_DIRECTION + "=1", null);

        //missed
        values = new ContentValues();
        values.put(THREAD_STATUS, 4);
        rowsAffected += database.update(THREAD_TABLE, values, THREAD_HUB_ID + "=" + hubId + " AND " + THREAD_STATUS + " = 9 AND " + THREAD_DIRECTION + "=1", null);

        //ignored
        values = new ContentValues();
        values.put(THREAD_STATUS, 7);
        rowsAffected += database.update(THREAD_TABLE, values, THREAD_HUB_ID + "=" + hubId + " AND " + THREAD_STATUS + " = 10 AND " + THREAD_DIRECTION + "=1", null);

        return rowsAffected;
    }

    /**
     * Sets status 2 on all rows with this "threadid".
     */
    public int updateSentThreadItem(long threadId) {
        ContentValues values = new ContentValues();
        values.put(THREAD_STATUS, 2);
        return database.update(THREAD_TABLE, values, THREAD_ID + "=" + threadId, null);
    }

    /**
     * Sets status 4 on all rows with this "threadid". updateMissedOutboundThreadItems calls this
     * for each thread it finds.
     */
    public int updateMissedThreadItem(long threadId) {
        ContentValues values = new ContentValues();
        values.put(THREAD_STATUS, 4);
        return database.update(THREAD_TABLE, values, THREAD_ID + "=" + threadId, null);
    }

    /**
     * Sets status 1 on all rows with this "threadid".
     */
    public int updateNewThreadItem(long threadId) {
        ContentValues values = new ContentValues();
        values.put(THREAD_STATUS, 1);
        return database.update(THREAD_TABLE, values, THREAD_ID + "=" + threadId, null);
    }

    /**
     * Changes every direction 2 thread of the account from status 1 to status 4. Ids are read
     * first, then each is updated by "threadid", with no predelete test.
     */
    public int updateMissedOutboundThreadItems(long accountId) {
        int rowsAffected = 0;

        String query = "SELECT DISTINCT " + THREAD_ID + ", " + THREAD_STATUS + " " +
                "FROM " + HUB_TABLE +  " a " +
                "INNER JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_ID + " = b." + THREAD_HUB_ID + " " +
                "WHERE a." + HUB_ACCOUNT_ID + " = " + accountId + " AND b." + THREAD_STATUS + " = 1 AND b." + THREAD_DIRECTION + " = 2;";
        Cursor cursor = database.rawQuery(query, null);

        if(cursor != null && cursor.getCount() > 0) {
            for(int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);
                long threadId = cursor.getLong(cursor.getColumnIndex(THREAD_ID));
                int subRowsAffected = updateMissedThreadItem(threadId);
                rowsAffected += subRowsAffected;
            }
            cursor.close();
        }
        else if(cursor != null) {
            cursor.close();
        }

        return rowsAffected;
    }

    /**
     * Reads direction 2 threads with status 4 or 1 where hub and thread both have predelete 742,
     * including the local "_id" and temp-file column.
     */
    public Cursor selectAllMissedAndNewOutboundThreadItems(long accountId) {
        String query = "SELECT DISTINCT " + THREAD_LOCAL_ID + ", " + THREAD_ID + ", " + THREAD_HUB_ID + ", " + THREAD_SID + ", " + THREAD_TO + ", " + THREAD_FROM + ", " + THREAD_SUBJECT + ", " + THREAD_BODY + ", " + THREAD_TYPE + ", " + ContentManager.THREAD_MEDIA_ARRAY + ", " + THREAD_ENTRYDATE + ", " + THREAD_PROFILE_ID + ", " + THREAD_PROFILE_NAME + ", " + ContentManager.THREAD_MEDIA_TEMP_FILE + " " +
                "FROM " + HUB_TABLE + " a " +
                "INNER JOIN " + THREAD_TABLE + " b " +
                "ON a." + HUB_ID + " = b." + ContentManager.THREAD_HUB_ID + " " +
                "WHERE a." + HUB_ACCOUNT_ID + " = " + accountId + " AND (b." + THREAD_STATUS + " = 4 OR b." + THREAD_STATUS + " = 1) AND b." + THREAD_DIRECTION + " = 2 AND a." + HUB_PREDELETE + " = " + 742 + " AND b." + THREAD_PREDELETE + " = " + 742 + ";";

        return database.rawQuery(query, null);
    }

    /**
     * id is the contact id. The method returns the new row id, or -1 on failure.
     */
    public long insertPhoneNumber(Context context, long id, String number, String description, String country, String countryCode, boolean isDefault, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(NUMBER_CONTACT_ID, id);
        values.put(NUMBER_PHONE, number);
        values.put(NUMBER_DESCRIPTION, description);
        values.put(NUMBER_COUNTRY, country);
        values.put(NUMBER_COUNTRY_CODE, countryCode);
        values.put(NUMBER_DEFAULT, String.valueOf(isDefault));
        values.put(NUMBER_PREDELETE, preDelete);
        long rowId = database.insert(NUMBERS_TABLE, null, values);
        MASCLog.i(context, "insertPhoneNumber rowId:" + rowId + "|contactId:" + id + "|phoneNumber:" + number + "|description:" + description + "|country:" + country + "|countryCode:" + countryCode + "|isDefault:" + isDefault + "|preDelete:" + preDelete + "***");
        return rowId;
    }

    /**
     * Counts the contact's number rows with predelete 742. The left join to contacts does not
     * filter, so numbers whose contact row is gone still count.
     */
    public int countPhoneNumbers(long id) {
        return returnCountByCompileStatement("SELECT COUNT(*)  FROM " + NUMBERS_TABLE + " a LEFT JOIN " + CONTACTS_TABLE + " b ON a." + NUMBER_CONTACT_ID + " = b." + CONTACT_ID + " WHERE a." + NUMBER_CONTACT_ID + " = " + id + " AND a." + NUMBER_PREDELETE + " = " + 742 + ";");
    }

    /**
     * Selects by number id. The contact columns are null when no contact row matches.
     */
    public Cursor selectPhoneNumber(long id) {
        String query = "SELECT " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + ", " + CONTACT_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " +  CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_FAVORITED + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + " " +
                "FROM " + NUMBERS_TABLE + " a " +
                "LEFT JOIN " + CONTACTS_TABLE + " b " +
                "ON a." + NUMBER_CONTACT_ID + " = b." + CONTACT_ID + " " +
                "WHERE a." + NUMBER_ID + " = " + id + " AND a." + NUMBER_PREDELETE + " = " + 742 + ";";

        return database.rawQuery(query, null);
    }

    /**
     * Returns all numbers of one contact with predelete 742, with the contact columns repeated on
     * each row.
     */
    public Cursor selectPhoneNumbers(long id) {
        String query = "SELECT " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + ", " + CONTACT_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " +  CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_FAVORITED + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + " " +
                "FROM " + NUMBERS_TABLE + " a " +
                "LEFT JOIN " + CONTACTS_TABLE + " b " +
                "ON a." + NUMBER_CONTACT_ID + " = b." + CONTACT_ID + " " +
                "WHERE a." + NUMBER_CONTACT_ID + " = " + id + " AND a." + NUMBER_PREDELETE + " = " + 742 + ";";

        return database.rawQuery(query, null);
    }

    /**
     * The account test sits on the joined contact, so numbers without a contact row are left out.
     * Rows are ordered by contact name.
     */
    public Cursor selectAllPhoneNumbers(long accountId) {
        String query = "SELECT " + NUMBER_ID + ", " + NUMBER_PHONE + ", " + NUMBER_DESCRIPTION + ", " + NUMBER_COUNTRY + ", " + NUMBER_COUNTRY_CODE + ", " + NUMBER_DEFAULT + ", " + CONTACT_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", " +  CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_FAVORITED + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + " " +
                "FROM " + NUMBERS_TABLE + " a " +
                "LEFT JOIN " + CONTACTS_TABLE + " b " +
                "ON a." + NUMBER_CONTACT_ID + " = b." + CONTACT_ID + " " +
                "WHERE b." + CONTACT_ACCOUNT_ID + " = " + accountId + " AND a." + NUMBER_PREDELETE + " = " + 742 + " " +
                "ORDER BY " + CONTACT_FIRSTNAME + " ASC, " + CONTACT_LASTNAME + " ASC, " + CONTACT_NICKNAME + " ASC;";

        return database.rawQuery(query, null);
    }

    /**
     * Matches by number id, and through id may move the row to another contact.
     */
    public int updatePhoneNumber(Context context, long id, long numberId, String number, String description, String country, String countryCode, boolean isDefault, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(NUMBER_CONTACT_ID, id);
        values.put(NUMBER_PHONE, number);
        values.put(NUMBER_DESCRIPTION, description);
        values.put(NUMBER_COUNTRY, country);
        values.put(NUMBER_COUNTRY_CODE, countryCode);
        values.put(NUMBER_DEFAULT, String.valueOf(isDefault));
        values.put(NUMBER_PREDELETE, preDelete);
        int rowsAffected = database.update(NUMBERS_TABLE, values, NUMBER_ID + "=" + numberId, null);
        MASCLog.i(context, "updatePhoneNumber rowsAffected:" + rowsAffected + "|contactId:" + id + "|id:" + numberId + "|phoneNumber:" + number + "|description:" + description + "|country:" + country + "|countryCode:" + countryCode + "|isDefault:" + isDefault + "|preDelete:" + preDelete + "***");
        return rowsAffected;
    }

    /**
     * Sets predelete on every number of the contact at once. Rows not set back to 742 afterwards
     * drop out of the number reads, which test for 742.
     */
    public int updatePhoneNumbers(long contactId, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(NUMBER_PREDELETE, preDelete);
        return database.update(NUMBERS_TABLE, values, NUMBER_CONTACT_ID + "=" + contactId, null);
    }

    /**
     * Removes all numbers of a contact. deleteContact calls this after a contact row is removed.
     */
    public int deletePhoneNumbers(long contactId) {
        return database.delete(NUMBERS_TABLE, NUMBER_CONTACT_ID + "=" + contactId, null);
    }

    /**
     * Removes numbers of every contact.
     */
    public int deleteAllPhoneNumbers() {
        return database.delete(NUMBERS_TABLE, null, null);
    }

    /**
     * id is the contact id. The method returns the new row id, or -1 on failure.
     */
    public long insertEmailAddress(Context context,long id, String address, String description, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(EMAIL_CONTACT_ID, id);
        values.put(EMAIL_ADDRESS, address);
        values.put(EMAIL_DESCRIPTION, description);
        values.put(EMAIL_PREDELETE, preDelete);
        long rowId = database.insert(EMAILS_TABLE, null, values);
        MASCLog.i(context, "insertEmailAddress rowId:" + rowId + "|contactId:" + id + "|emailAddress:" + address + "|description:" + description + "|preDelete:" + preDelete + "***");
        return rowId;
    }

    /**
     * Counts the contact's e-mail rows with predelete 742. The left join to contacts does not
     * filter.
     */
    public int countEmailAddresses(long id) {
        return returnCountByCompileStatement("SELECT COUNT(*)  FROM " + EMAILS_TABLE + " a LEFT JOIN " + CONTACTS_TABLE + " b ON a." + EMAIL_CONTACT_ID + " = b." + CONTACT_ID + " WHERE a." + EMAIL_CONTACT_ID + " = " + id + " AND a." + EMAIL_PREDELETE + " = " + 742 + ";");
    }

    /**
     * Requires both the contact id and the e-mail id to match, and predelete 742.
     */
    public Cursor selectEmailAddress(long id, long emailId) {
        String query = "SELECT " + EMAIL_ID + ", " + EMAIL_ADDRESS + ", " + EMAIL_DESCRIPTION + ", " + CONTACT_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", "  + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_FAVORITED + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + " " +
                "FROM " + EMAILS_TABLE + " a " +
                "LEFT JOIN " + CONTACTS_TABLE + " b " +
                "ON a." + EMAIL_CONTACT_ID + " = b." + CONTACT_ID + " " +
                "WHERE a." + EMAIL_CONTACT_ID + " = " + id + " AND a." + EMAIL_ID + " = " + emailId + " AND a." + EMAIL_PREDELETE + " = " + 742 + ";";

        return database.rawQuery(query, null);
    }

    /**
     * Returns all e-mails of one contact with predelete 742.
     */
    public Cursor selectEmailAddresses(long id) {
        String query = "SELECT " + EMAIL_ID + ", " + EMAIL_ADDRESS + ", " + EMAIL_DESCRIPTION + ", " + CONTACT_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", "  + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_FAVORITED + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + " " +
                "FROM " + EMAILS_TABLE + " a " +
                "LEFT JOIN " + CONTACTS_TABLE + " b " +
                "ON a." + EMAIL_CONTACT_ID + " = b." + CONTACT_ID + " " +
                "WHERE a." + EMAIL_CONTACT_ID + " = " + id + " AND a." + EMAIL_PREDELETE + " = " + 742 + ";";

        return database.rawQuery(query, null);
    }

    /**
     * Numbers of e-mails without a contact row are left out by the account test on the joined
     * contact. Rows are ordered by contact name.
     */
    public Cursor selectAllEmailAddresses(long accountId) {
        String query = "SELECT " + EMAIL_ID + ", " + EMAIL_ADDRESS + ", " + EMAIL_DESCRIPTION + ", " + CONTACT_ID + ", " + CONTACT_LASTNAME + ", " + CONTACT_FIRSTNAME + ", " + CONTACT_MIDDLEINITIAL + ", "  + CONTACT_NICKNAME + ", " + CONTACT_COMPANY + ", " + CONTACT_FAVORITED + ", " + CONTACT_IMAGE_URL + ", " + CONTACT_ENTRYDATE + " " +
                "FROM " + EMAILS_TABLE + " a " +
                "LEFT JOIN " + CONTACTS_TABLE + " b " +
                "ON a." + EMAIL_CONTACT_ID + " = b." + CONTACT_ID + " " +
                "WHERE b." + CONTACT_ACCOUNT_ID + " = " + accountId + " AND a." + EMAIL_PREDELETE + " = " + 742 + " " +
                "ORDER BY " + CONTACT_FIRSTNAME + " ASC, " + CONTACT_LASTNAME + " ASC, " + CONTACT_NICKNAME + " ASC;";

        return database.rawQuery(query, null);
    }

    /**
     * Matches by e-mail id, and through id may move the row to another contact.
     */
    public int updateEmailAddress(Context context, long id, long emailId, String address, String description, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(EMAIL_CONTACT_ID, id);
        values.put(EMAIL_ADDRESS, address);
        values.put(EMAIL_DESCRIPTION, description);
        values.put(EMAIL_PREDELETE, preDelete);
        int rowsAffected = database.update(EMAILS_TABLE, values, EMAIL_ID + "=" + emailId, null);
        MASCLog.i(context, "updateEmailAddress rowsAffected:" + rowsAffected + "|contactId:" + id + "|id:" + emailId + "|emailAddress:" + address + "|description:" + description + "|preDelete:" + preDelete + "***");
        return rowsAffected;
    }

    /**
     * Sets predelete on every e-mail of the contact. Only rows with 742 stay visible to the e-mail
     * reads.
     */
    public int updateEmailAddresses(long contactId, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(EMAIL_PREDELETE, preDelete);
        return database.update(EMAILS_TABLE, values, EMAIL_CONTACT_ID + "=" + contactId, null);
    }

    /**
     * Removes all e-mails of a contact. deleteContact calls this after a contact row is removed.
     */
    public int deleteEmailAddresses(long contactId) {
        return database.delete(EMAILS_TABLE, ContentManager.EMAIL_CONTACT_ID + "=" + contactId, null);
    }

    /**
     * Removes e-mails of every contact.
     */
    public int deleteAllEmailAddresses() {
        return database.delete(EMAILS_TABLE, null, null);
    }

    /**
     * Stores the temporary file's getPath value only when the file exists, and empty text
     * otherwise. The method returns -1 on failure.
     */
    public long insertGallery(Context context, long accountId, long galleryId, String galleryName, String galleryUrl, String galleryThumbnailUrl, File tempFile, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(GALLERY_ACCOUNT_ID, accountId);
        values.put(GALLERY_ID, galleryId);
        values.put(GALLERY_NAME, galleryName);
        values.put(GALLERY_URL, galleryUrl);
        values.put(GALLERY_THUMBNAIL_URL, galleryThumbnailUrl);
        values.put(GALLERY_TEMP_FILE, ((tempFile != null && tempFile.exists()) ? tempFile.getPath() : ""));
        values.put(GALLERY_PREDELETE, preDelete);
        long rowId = database.insert(GALLERY_TABLE, null, values);
        MASCLog.i(context, "insertGallery rowId:" + rowId + "|galleryId:" + galleryId + "|galleryName:" + galleryName + "|url:" + galleryUrl + "|thumbnailUrl:" + galleryThumbnailUrl + "|imageFile:" + ((tempFile != null && tempFile.exists()) ? tempFile.getPath() : "DNE") + "|preDelete:" + preDelete + "***");
        return rowId;
    }

    /**
     * Has no predelete filter, unlike selectAllGallery. Rows come highest gallery id first.
     */
    public Cursor selectGallery(long accountId, long galleryId) {
        String[] columns = {GALLERY_ID, GALLERY_NAME, GALLERY_URL, GALLERY_THUMBNAIL_URL, GALLERY_TEMP_FILE, GALLERY_PREDELETE};
        String[] selectionArgs = {String.valueOf(accountId), String.valueOf(galleryId)};
        String selection = GALLERY_ACCOUNT_ID + " = ? AND " + GALLERY_ID + " = ?";
        String orderBy = GALLERY_ID + " DESC";

        return database.query(true, GALLERY_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * Returns only galleries with predelete 742, highest gallery id first.
     */
    public Cursor selectAllGallery(long accountId) {
        String[] columns = {GALLERY_ID, GALLERY_NAME, GALLERY_URL, GALLERY_THUMBNAIL_URL, GALLERY_TEMP_FILE, GALLERY_PREDELETE};
        String[] selectionArgs = {String.valueOf(accountId), String.valueOf(742)};
        String selection = GALLERY_ACCOUNT_ID + " = ? AND " + GALLERY_PREDELETE + " = ?";
        String orderBy = GALLERY_ID + " DESC";

        return database.query(true, GALLERY_TABLE, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * Matches by account plus gallery id. Those two columns are not rewritten, and the temporary
     * file path is cleared when the file is missing.
     */
    public int updateGallery(Context context, long accountId, long galleryId, String galleryName, String galleryUrl, String galleryThumbnailUrl, File tempFile, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(GALLERY_NAME, galleryName);
        values.put(GALLERY_URL, galleryUrl);
        values.put(GALLERY_THUMBNAIL_URL, galleryThumbnailUrl);
        values.put(GALLERY_TEMP_FILE, ((tempFile != null && tempFile.exists()) ? tempFile.getPath() : ""));
        values.put(GALLERY_PREDELETE, preDelete);
        int rowsAffected = database.update(GALLERY_TABLE, values, GALLERY_ACCOUNT_ID + "=" + accountId + " AND " + GALLERY_ID + "=" + galleryId, null);
        MASCLog.i(context, "updateGallery rowsAffected:" + rowsAffected + "|galleryId:" + galleryId + "|galleryName:" + galleryName + "|url:" + galleryUrl + "|thumbnailUrl:" + galleryThumbnailUrl + "|imageFile:" + ((tempFile != null && tempFile.exists()) ? tempFile.getPath() : "DNE") + "|preDelete:" + preDelete + "***");
        return rowsAffected;
    }

    /**
     * Sets predelete on one gallery of the account.
     */
    public int updateGallery(long accountId, long galleryId, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(GALLERY_PREDELETE, preDelete);
        return database.update(GALLERY_TABLE, values, GALLERY_ACCOUNT_ID + "=" + accountId + " AND " + GALLERY_ID + "=" + galleryId, null);
    }

    /**
     * Sets predelete on all galleries of the account at once.
     */
    public int updateAllGallery(long accountId, int preDelete) {
        ContentValues values = new ContentValues();
        values.put(GALLERY_PREDELETE, preDelete);
        return database.update(GALLERY_TABLE, values, GALLERY_ACCOUNT_ID + "=" + accountId, null);
    }

    /**
     * Deletes one gallery, matched by account and gallery id.
     */
    public int deleteGallery(long accountId, long galleryId) {
        return database.delete(GALLERY_TABLE, GALLERY_ACCOUNT_ID + "=" + accountId + " AND " + GALLERY_ID + "=" + galleryId, null);
    }

    /**
     * Deletes all galleries of one account.
     */
    public int deleteAllGallery(long accountId) {
        return database.delete(GALLERY_TABLE, GALLERY_ACCOUNT_ID + "=" + accountId, null);
    }

    /**
     * Deletes galleries of every account.
     */
    public int deleteAllGalleries() {
        return database.delete(GALLERY_TABLE, null, null);
    }

    /**
     * Null statuses are stored as given and logged as "NULL". The method returns the new "_id", or
     * -1 on failure.
     */
    public long insertBrowse(Context context, int fragmentId, long itemId, String itemStatus, String itemSubStatus) {
        ContentValues values = new ContentValues();
        values.put(BROWSE_FRAGMENT_ID, fragmentId);
        values.put(BROWSE_ITEM_ID, itemId);
        values.put(BROWSE_ITEM_STATUS, itemStatus);
        values.put(BROWSE_ITEM_SUBSTATUS, itemSubStatus);
        long rowId = database.insert(BROWSE_TABLE, null, values);
        MASCLog.i(context, "insertBrowse rowId:" + rowId + "|fragmentId:" + fragmentId + "|itemId:" + itemId + "|itemStatus:" + (itemStatus == null ? "NULL" : itemStatus) + "|itemSubstatus:" + (itemSubStatus == null ? "NULL" : itemSubStatus) + "***");
        return rowId;
    }

    /**
     * Selects by "_id" but does not return "_id" among its columns.
     */
    public Cursor selectBrowse(long browseId) {
        String[] columns = {BROWSE_FRAGMENT_ID, BROWSE_ITEM_ID, BROWSE_ITEM_STATUS, BROWSE_ITEM_SUBSTATUS};
        String[] selectionArgs = {String.valueOf(browseId)};
        String selection = BROWSE_ID + " = ?";

        return database.query(true, BROWSE_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns every browse row with its "_id", oldest key first.
     */
    public Cursor selectAllBrowses() {
        String[] columns = {BROWSE_ID, BROWSE_FRAGMENT_ID, BROWSE_ITEM_ID, BROWSE_ITEM_STATUS, BROWSE_ITEM_SUBSTATUS};
        String orderBy = BROWSE_ID + " ASC";

        return database.query(true, BROWSE_TABLE, columns, null, null, null, null, orderBy, null);
    }

    /**
     * Deletes one row by "_id".
     */
    public int deleteBrowse(long browseId) {
        return database.delete(BROWSE_TABLE, BROWSE_ID + "=" + browseId, null);
    }

    /**
     * Deletes every row recorded for the fragment id.
     */
    public int deleteBrowseByFragmentId(int fragmentId) {
        return database.delete(BROWSE_TABLE, BROWSE_FRAGMENT_ID + "=" + fragmentId, null);
    }

    /**
     * Empties the browse table. deleteAllData calls this; resetData does not.
     */
    public int deleteAllBrowses() {
        return database.delete(BROWSE_TABLE, null, null);
    }
}
