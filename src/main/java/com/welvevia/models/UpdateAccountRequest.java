/*
 * Serializable request pairing a user ID with the Account to update; both values are set once in
 * the constructor and exposed through getters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class UpdateAccountRequest implements Serializable {

    private static final long serialVersionUID = -3817118193508380884L;

    private int userID;
    private Account account;

    public UpdateAccountRequest(int userID, Account account) {
        this.userID = userID;
        this.account = account;
    }

    public int getUserID() {
        return userID;
    }

    public Account getAccount() {
        return account;
    }
}
