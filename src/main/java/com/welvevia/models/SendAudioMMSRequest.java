/*
 * Serializable request bundling a user ID, an account ID and an SMS, with the values set in the
 * constructor and read through getters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class SendAudioMMSRequest implements Serializable {

    private static final long serialVersionUID = -3187004352530461881L;

    private int userID;
    private int accountID;
    private SMS sms;

    public SendAudioMMSRequest(int userID, int accountID, SMS sms) {
        this.userID = userID;
        this.accountID = accountID;
        this.sms = sms;
    }

    public int getUserID() {
        return userID;
    }

    public int getAccountID() {
        return accountID;
    }

    public SMS getSMS() {
        return sms;
    }
}
