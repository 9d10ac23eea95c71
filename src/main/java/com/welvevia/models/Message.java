/*
 * Carries one outgoing message in either shape, SMS or mail, within one class; the fields of the
 * other shape stay unused. messageType decides which key set the JSON constructor reads and
 * getJSONObject writes. A message must therefore be rebuilt with the type it was written with, or
 * its fields are lost. The copy and all-fields constructors build instances directly, and after
 * construction only the local id, destination and file can change.
 */
package com.welvevia.models;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.wrappers.APIRequest;

import org.json.JSONException;

import java.io.File;

/**
 * A hub message on its way out: an SMS/MMS (type 1) or a mail (type 3). It travels to the send
 * tasks as its JSON object and is rebuilt from it with the same type, so getJSONObject writes
 * every key that the JSON constructor reads, the local thread row id and the attached file
 * included. The keys are APIRequest's PARAM_HUB_ keys.
 */
public class Message {

    /**
     * -1 stands for an id that is not yet assigned. id and status also start at -1, so a message
     * from the empty constructor reads like one parsed from JSON that lacks those keys.
     */
    private long localId = -1;
    private long id = -1;
    private int messageType;
    private String originatingNumber;
    private String destinationNumber;
    private String message;
    private int status = -1;
    private String date;
    private JSONArrayWrapper media;
    /**
     * A local file, written to JSON as its path string and rebuilt from it only for non-mail
     * types.
     */
    private File file;
    private String mailSID;
    private String mailTo;
    private String mailFrom;
    private String mailSubject;
    private String mailBody;
    private JSONArrayWrapper mailAttachment;

    /**
     * Leaves messageType at 0, which both JSON methods handle as an SMS, because only 3 selects
     * the mail keys.
     */
    public Message() {
    }

    /**
     * A copy; the media and attachment arrays are shared with the original.
     */
    public Message(Message message) {
        // Every field goes through the full constructor, so a field added there must be added to
        // this call as well.
        this(message.localId, message.id, message.messageType, message.originatingNumber, message.destinationNumber, message.message, message.status, message.date, message.media, message.file,
                message.mailSID, message.mailTo, message.mailFrom, message.mailSubject, message.mailBody, message.mailAttachment);
    }

    /**
     * Reads the mail keys for type 3 and the SMS keys otherwise. A null json gives an empty message
     * of that type; missing keys give -1 for numbers, "" for strings and null for the arrays and
     * the file.
     */
    public Message(JSONObjectWrapper json, int messageType) {
        this.messageType = messageType;
        // Returning here keeps the -1 defaults and the null strings, not the "" that missing keys
        // would give.
        if (json == null) {
            return;
        }
        // The local id uses the same key for both types, so it is read before the branch.
        localId = json.get(APIRequest.PARAM_HUB_MESSAGE_LOCAL_ID, -1);
        // Any type other than 3, including 1, reads the SMS keys.
        if (messageType == 3) {
            id = json.get(APIRequest.PARAM_HUB_EMAIL_ID, -1);
            mailFrom = json.get(APIRequest.PARAM_HUB_EMAIL_FROM, "");
            mailTo = json.get(APIRequest.PARAM_HUB_EMAIL_TO, "");
            mailSubject = json.get(APIRequest.PARAM_HUB_EMAIL_SUBJECT, "");
            mailBody = json.get(APIRequest.PARAM_HUB_EMAIL_BODY, "");
            mailSID = json.get(APIRequest.PARAM_HUB_EMAIL_SID, "");
            // The cast selects the array overload of get, because a bare null would be ambiguous
            // between the wrapper's overloads.
            mailAttachment = json.get(APIRequest.PARAM_HUB_EMAIL_ATTACHMENT, (JSONArrayWrapper) null);
            status = json.get(APIRequest.PARAM_HUB_EMAIL_STATUS, -1);
            date = json.get(APIRequest.PARAM_HUB_EMAIL_DATE, "");
        } else {
            id = json.get(APIRequest.PARAM_HUB_SMS_ID, -1);
            originatingNumber = json.get(APIRequest.PARAM_HUB_SMS_ORIGINATING_NUMBER, "");
            destinationNumber = json.get(APIRequest.PARAM_HUB_SMS_DESTINATION_NUMBER, "");
            message = json.get(APIRequest.PARAM_HUB_SMS_MESSAGE, "");
            status = json.get(APIRequest.PARAM_HUB_SMS_STATUS, -1);
            date = json.get(APIRequest.PARAM_HUB_SMS_DATE, "");
            media = json.get(APIRequest.PARAM_HUB_SMS_MEDIA, (JSONArrayWrapper) null);
            String filePath = json.get(APIRequest.PARAM_HUB_SMS_TEMP_IMAGE_FILE, "");
            // A missing or empty path gives no file rather than a File for "". A path made only of
            // blanks still passes isValid and so still becomes a File.
            file = FormatUtility.isValid(filePath) ? new File(filePath) : null;
        }
    }

    public Message(long localId, long id, int messageType, String originatingNumber, String destinationNumber, String message, int status, String date, JSONArrayWrapper media, File file,
                   String mailSID, String mailTo, String mailFrom, String mailSubject, String mailBody, JSONArrayWrapper mailAttachment) {
        this.localId = localId;
        this.id = id;
        this.messageType = messageType;
        this.originatingNumber = originatingNumber;
        this.destinationNumber = destinationNumber;
        this.message = message;
        this.status = status;
        this.date = date;
        this.media = media;
        this.file = file;
        this.mailSID = mailSID;
        this.mailTo = mailTo;
        this.mailFrom = mailFrom;
        this.mailSubject = mailSubject;
        this.mailBody = mailBody;
        this.mailAttachment = mailAttachment;
    }

    /**
     * The keys that the JSON constructor reads for this type; null values are left out.
     */
    public JSONObjectWrapper getJSONObject() {
        JSONObjectWrapper json = new JSONObjectWrapper();
        try {
            // Written for every type, matching the constructor, which reads this key before its
            // branch.
            json.put(APIRequest.PARAM_HUB_MESSAGE_LOCAL_ID, localId);
            if (messageType == 3) {
                json.put(APIRequest.PARAM_HUB_EMAIL_ID, id);
                json.put(APIRequest.PARAM_HUB_EMAIL_FROM, mailFrom);
                json.put(APIRequest.PARAM_HUB_EMAIL_TO, mailTo);
                json.put(APIRequest.PARAM_HUB_EMAIL_SUBJECT, mailSubject);
                json.put(APIRequest.PARAM_HUB_EMAIL_BODY, mailBody);
                json.put(APIRequest.PARAM_HUB_EMAIL_SID, mailSID);
                // Round-trip example: a type 3 message with id 5 and no attachment writes the
                // email id 5 and no attachment key. Rebuilt with type 3, it gets id 5 and a null
                // attachment. Rebuilt with type 1, it would look for the SMS id key, find none,
                // and get -1.
                json.put(APIRequest.PARAM_HUB_EMAIL_ATTACHMENT, mailAttachment);
                json.put(APIRequest.PARAM_HUB_EMAIL_STATUS, status);
                json.put(APIRequest.PARAM_HUB_EMAIL_DATE, date);
            } else {
                json.put(APIRequest.PARAM_HUB_SMS_ID, id);
                json.put(APIRequest.PARAM_HUB_SMS_ORIGINATING_NUMBER, originatingNumber);
                json.put(APIRequest.PARAM_HUB_SMS_DESTINATION_NUMBER, destinationNumber);
                json.put(APIRequest.PARAM_HUB_SMS_MESSAGE, message);
                json.put(APIRequest.PARAM_HUB_SMS_STATUS, status);
                json.put(APIRequest.PARAM_HUB_SMS_DATE, date);
                json.put(APIRequest.PARAM_HUB_SMS_MEDIA, media);
                // The file is written as its path so the JSON constructor can rebuild it. A null
                // file writes no path, which reads back as "" and then as no file.
                json.put(APIRequest.PARAM_HUB_SMS_TEMP_IMAGE_FILE, file != null ? file.getPath() : null);
            }
        } catch (JSONException e) {
            // put throws only for a null key or a number that is not finite; neither is written here.
        }
        return json;
    }

    public long getLocalId() {
        return localId;
    }

    /**
     * The local id is the only identifier that can change after construction; id and messageType
     * stay fixed.
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getId() {
        return id;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getOriginatingNumber() {
        return originatingNumber;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public JSONArrayWrapper getMedia() {
        return media;
    }

    public File getFile() {
        return file;
    }

    /**
     * Replaces the attached file. The next getJSONObject writes the new path, but only for
     * non-mail types.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public String getMailSID() {
        return mailSID;
    }

    public String getMailTo() {
        return mailTo;
    }

    public String getMailFrom() {
        return mailFrom;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public String getMailBody() {
        return mailBody;
    }

    public JSONArrayWrapper getMailAttachment() {
        return mailAttachment;
    }
}
