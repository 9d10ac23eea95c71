/*
 * Serializable value that carries a user ID, an account ID and a Mail together as one request; the
 * constructor sets all three and they are read back through getters, with no setters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class MailRequest implements Serializable {

    private static final long serialVersionUID = 2450641200798675645L;

    private int userID;
    private int accountID;
    private Mail mail;

    public MailRequest(int userID, int accountID, Mail mail) {
        this.userID = userID;
        this.accountID = accountID;
        this.mail = mail;
    }

    public int getUserID() {
        return userID;
    }

    public int getAccountID() {
        return accountID;
    }

    public Mail getMail() {
        return mail;
    }
}
