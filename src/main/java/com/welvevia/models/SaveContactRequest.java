/*
 * Serializable request pairing a user ID and an account ID with the Contact to save; the three
 * values are set once in the constructor and only read afterwards.
 */
package com.welvevia.models;

import java.io.Serializable;

public class SaveContactRequest implements Serializable {

    private static final long serialVersionUID = 1516072038433609231L;

    private int userID;
    private int accountID;
    private Contact contact;

    public SaveContactRequest(int userID, int accountID, Contact contact) {
        this.userID = userID;
        this.accountID = accountID;
        this.contact = contact;
    }

    public int getUserID() {
        return userID;
    }

    public int getAccountID() {
        return accountID;
    }

    public Contact getContact() {
        return contact;
    }
}
