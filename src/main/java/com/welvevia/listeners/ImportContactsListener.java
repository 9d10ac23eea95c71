/*
 * Declares callbacks to import all contacts, import chosen ids, or cancel.
 */
package com.welvevia.listeners;

import java.util.ArrayList;

public interface ImportContactsListener {

    void onImportAllContacts();

    void onImportSelectedContacts(ArrayList<Long> contactIds);

    void onImportContactsCancel();

}
