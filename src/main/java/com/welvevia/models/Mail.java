/*
 * A plain value holder that is filled once through its constructor with every mail field. It has
 * no accessors, so its contents are reached only by serializing its fields under their names.
 */
package com.welvevia.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable mail as Gson sends it inside a MailRequest: the field names are the JSON keys of
 * "mail" (APIRequest.PARAM_HUB_EMAIL_*).
 */
public class Mail implements Serializable {

    private static final long serialVersionUID = -2384519027365410853L;

    private String from;
    private String to;
    private String subject;
    private String body;
    private int communicationType;
    private int status;
    /**
     * Attachments serialize as a list under this field name. Gson leaves a null field out by
     * default, so a null list sends no attachment key.
     */
    private ArrayList<MailAttachment> attachment;

    public Mail(String from, String to, String subject, String body, int communicationType, int status, ArrayList<MailAttachment> attachment) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.communicationType = communicationType;
        this.status = status;
        this.attachment = attachment;
    }
}
