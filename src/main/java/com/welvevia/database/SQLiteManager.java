/*
 * Owns the app's SQLite file and its schema: onCreate builds eight tables for contacts, their
 * phone numbers and email addresses, hub entries and their display rows, message threads, gallery
 * items and browse state. Links between tables are plain integer columns such as contactID, hubID
 * and numbersContactId, with no foreign keys. Raising the schema version drops every table and
 * recreates it, so all stored rows are lost on upgrade.
 */
package com.welvevia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteManager extends SQLiteOpenHelper {

	public SQLiteManager(Context context) {
		// Version 37; raising this number makes the next open call onUpgrade, which wipes and
		// rebuilds all tables.
		super(context, "masc.db", null, 37);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Every TEXT column is NOT NULL, so each insert must supply a value for all of them, even
		// if only an empty string, while INTEGER columns accept null. Here id is the primary key,
		// so a plain insert of an existing id fails.
		database.execSQL("CREATE TABLE contacts_table (accountId INTEGER, id INTEGER PRIMARY KEY, profileID INTEGER, lastName TEXT NOT NULL, firstName TEXT NOT NULL, middleInitial TEXT NOT NULL, nickname TEXT NOT NULL, company TEXT NOT NULL, dateOfBirth TEXT NOT NULL, favorited TEXT NOT NULL, preference TEXT NOT NULL, image TEXT NOT NULL, imageUrl TEXT NOT NULL, entryDate TEXT NOT NULL, greeting TEXT NOT NULL, internal TEXT NOT NULL);");
		database.execSQL("CREATE TABLE hub_table (accountId INTEGER, id INTEGER, contactID INTEGER, communicationAddress TEXT NOT NULL, newThread TEXT NOT NULL, hubPredelete INTEGER);");
		database.execSQL("CREATE TABLE hub_display_table (hubDisplayAccountId INTEGER, hubDisplayHubId INTEGER, hubDisplayContactID INTEGER, hubDisplayImageUrl TEXT NOT NULL, hubDisplayInternalContactName TEXT NOT NULL, hubDisplayAddress TEXT NOT NULL, hubDisplayNewThreadCount INTEGER, hubDisplayMessage TEXT NOT NULL, hubDisplayProfileId INTEGER, hubDisplayProfileName TEXT NOT NULL, hubDisplayEntryDate TEXT NOT NULL, hubDisplayStatusBack TEXT NOT NULL, hubDisplayStatusFront TEXT NOT NULL, hubDisplayFavoriteFlag TEXT NOT NULL, hubDisplayAddContactFlag TEXT NOT NULL, hubDisplayViewContactFlag TEXT NOT NULL, hubDisplayCallFlag TEXT NOT NULL, hubDisplayReadThreadFlag TEXT NOT NULL, hubDisplayMailFlag TEXT NOT NULL, hubDisplayPredelete INTEGER);");
		// _id is generated locally; threadid is an ordinary column with no uniqueness rule.
		database.execSQL("CREATE TABLE thread_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, threadid INTEGER, hubID INTEGER, sid TEXT NOT NULL, toColumn TEXT NOT NULL, fromColumn TEXT NOT NULL, subject TEXT NOT NULL, body TEXT NOT NULL, type INTEGER, direction INTEGER, status INTEGER, medias TEXT NOT NULL, entryDate TEXT NOT NULL, profileID INTEGER, profileName TEXT NOT NULL, mediaTemporaryFile TEXT NOT NULL, threadPredelete INTEGER);");
		database.execSQL("CREATE TABLE phone_numbers_table (numberId INTEGER PRIMARY KEY AUTOINCREMENT, numbersContactId INTEGER, phoneNumber TEXT NOT NULL, phoneDescription TEXT NOT NULL, country TEXT NOT NULL, countryCode TEXT NOT NULL, isDefault TEXT NOT NULL, numberPredelete INTEGER);");
		database.execSQL("CREATE TABLE email_addresses_table (emailId INTEGER PRIMARY KEY AUTOINCREMENT, emailsContactId INTEGER, emailAddress TEXT NOT NULL, emailDescription TEXT NOT NULL, emailPredelete INTEGER);");
		database.execSQL("CREATE TABLE gallery_table (galleryAccountId INTEGER, galleryId INTEGER, galleryName TEXT NOT NULL, galleryUrl TEXT NOT NULL, galleryThumbnailUrl TEXT NOT NULL, galleryTemporaryFile TEXT NOT NULL, galleryPredelete INTEGER);");
		database.execSQL("CREATE TABLE browse_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, fragmentId INTEGER, itemId INTEGER, itemStatus TEXT NOT NULL, itemSubstatus TEXT NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// IF EXISTS lets the drop succeed even when a table is absent in the older file.
		database.execSQL("DROP TABLE IF EXISTS contacts_table");
		database.execSQL("DROP TABLE IF EXISTS hub_table");
		database.execSQL("DROP TABLE IF EXISTS hub_display_table");
		database.execSQL("DROP TABLE IF EXISTS thread_table");
		database.execSQL("DROP TABLE IF EXISTS phone_numbers_table");
		database.execSQL("DROP TABLE IF EXISTS email_addresses_table");
		database.execSQL("DROP TABLE IF EXISTS gallery_table");
		database.execSQL("DROP TABLE IF EXISTS browse_table");
		// Rebuilds the current schema on the emptied file; no data is carried over.
		onCreate(database);
	}

	@Override
	public void close() {
		super.close();
	}
}
