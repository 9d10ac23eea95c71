/*
 * Serializable holder for three strings, sms, email and voicemail, built either directly from
 * values or from a JSONObjectWrapper.
 */
package com.welvevia.models;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.Serializable;

public class Notification implements Serializable {

    private static final long serialVersionUID = -1198901959675124798L;

    private String sms;
    private String email;
    private String voicemail;

    public Notification(JSONObjectWrapper json){
        // A null json leaves all three fields null; otherwise each missing key falls back to an
        // empty string, so a JSON with only sms yields empty email and voicemail.
        if(json != null){
            sms = json.get("sms", "");
            email = json.get("email", "");
            voicemail = json.get("voicemail", "");
        }
    }

    public Notification(String sms, String email, String voicemail){
        this.sms = sms;
        this.email = email;
        this.voicemail = voicemail;
    }

    public String getSms() {
        return sms;
    }

    public String getEmail() {
        return email;
    }

    public String getVoicemail() {
        return voicemail;
    }
}
