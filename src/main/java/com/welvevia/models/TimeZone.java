/*
 * Serializable time zone entry with an integer id, country code, country name and description,
 * built from values or from a JSONObjectWrapper. It shares its simple name with
 * java.util.TimeZone, so code that uses both must qualify one of them.
 */
package com.welvevia.models;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.Serializable;

public class TimeZone implements Serializable {

    private static final long serialVersionUID = -4452933594957690819L;

    private int id;
    private String countryCode;
    private String countryName;
    private String description;

    public TimeZone(int id, String countryCode, String countryName, String description){
        this.id = id;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.description = description;
    }

    public TimeZone(JSONObjectWrapper json){
        // With a null json every field keeps its Java default, id 0 and strings null; with a json,
        // missing keys give id 0 and empty strings.
        if(json != null){
            id = json.get("id", 0);
            countryCode = json.get("countryCode", "");
            countryName = json.get("countryName", "");
            description = json.get("description", "");
        }
    }

    public int getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDescription() {
        return description;
    }
}
