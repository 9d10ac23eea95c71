/*
 * Serializable request holding only an account ID and an SMS, both set in the constructor and read
 * through getters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class SendImageMMSRequest implements Serializable {

    private static final long serialVersionUID = 1494414997477252788L;

    private int accountID;
    private SMS sms;

    public SendImageMMSRequest(int accountID, SMS sms) {
        this.accountID = accountID;
        this.sms = sms;
    }

    public int getAccountID() {
        return accountID;
    }

    public SMS getSMS() {
        return sms;
    }
}
