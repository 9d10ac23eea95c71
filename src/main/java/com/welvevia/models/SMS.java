/*
 * Serializable message record holding an integer id, originating and destination numbers, text, an
 * integer status, a date kept as a String and a list of Media attachments, all set by the
 * constructor.
 */
package com.welvevia.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SMS implements Serializable {

    private static final long serialVersionUID = -4771131666304353448L;

    private int id;
    private String originatingNumber;
    private String destinationNumber;
    private String message;
    private int status;
    private String date;
    private ArrayList<Media> media;

    public SMS(int id, String originatingNumber, String destinationNumber, String message, int status, String date, ArrayList<Media> media) {
        this.id = id;
        this.originatingNumber = originatingNumber;
        this.destinationNumber = destinationNumber;
        this.message = message;
        this.status = status;
        this.date = date;
        // The list is stored by reference and getMedia returns that same list, so changes made
        // through either the caller's list or the getter's result show up in this object.
        this.media = media;
    }

    public int getId() {
        return id;
    }

    public String getOriginatingNumber() {
        return originatingNumber;
    }

    public String getDestinationNumber() {
        return destinationNumber;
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

    public ArrayList<Media> getMedia() {
        return media;
    }
}
