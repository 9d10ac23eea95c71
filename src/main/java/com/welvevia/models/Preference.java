/*
 * Serializable set of five boolean flags (call, text, email, favorite, override DND) plus an
 * integer call setting, all fixed by the constructor and read through getters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class Preference implements Serializable {

    private static final long serialVersionUID = -364341602601726626L;

    private boolean isCall;
    private boolean isText;
    private boolean isEmail;
    private boolean isFavorite;
    private boolean isOverrideDND;
    private int callSetting;

    /**
     * Arguments are positional and five of them are booleans, so callers must keep the order call,
     * text, email, favorite, override DND, then callSetting.
     */
    public Preference(boolean isCall, boolean isText, boolean isEmail, boolean isFavorite,
                      boolean isOverrideDND, int callSetting){
        this.isCall = isCall;
        this.isText = isText;
        this.isEmail = isEmail;
        this.isFavorite = isFavorite;
        this.isOverrideDND = isOverrideDND;
        this.callSetting = callSetting;
    }

    public boolean isCall() {
        return isCall;
    }

    public boolean isText() {
        return isText;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isOverrideDND() {
        return isOverrideDND;
    }

    public int getCallSetting() {
        return callSetting;
    }
}
