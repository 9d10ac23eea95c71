/*
 * Serializable request carrying an account ID, one SMS and a list of phone number strings, with no
 * user ID.
 */
package com.welvevia.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SendImageGroupMMSRequest implements Serializable {

    private static final long serialVersionUID = 9052369472136982134L;

    private int accountID;
    private SMS sms;
    private ArrayList<String> phones;

    public SendImageGroupMMSRequest(int accountID, SMS sms, ArrayList<String> phones) {
        this.accountID = accountID;
        this.sms = sms;
        // The phones list is kept by reference, and getPhones returns that same instance.
        this.phones = phones;
    }

    public int getAccountID() {
        return accountID;
    }

    public SMS getSMS() {
        return sms;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }
}
