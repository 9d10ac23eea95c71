/*
 * Serializable value describing one media item by URL, integer type, name and string data, all set
 * by the constructor and exposed read-only.
 */
package com.welvevia.models;

import java.io.Serializable;

public class Media implements Serializable {

    private static final long serialVersionUID = 3186348406305513274L;

    private String url;
    private int type;
    private String name;
    private String data;

    public Media(String url, int type, String name, String data) {
        this.url = url;
        this.type = type;
        this.name = name;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the type field; the getter name differs from the field name.
     */
    public int getMediaType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
